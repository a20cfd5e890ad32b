// Stand-in for Simple Facebook's Permission (sign-in service wrapper): the kinds of permission.
package com.sromku.simple.fb;

public class Permission {

	public enum Type {
	}
}
