// Stand-in for the Facebook SDK 3.x HttpMethod (sign-in service's Graph call method).
package com.facebook;

public enum HttpMethod {
	POST
}
