// Stand-in for the Facebook SDK 3.x FacebookRequestError (sign-in service's Graph error).
package com.facebook;

/**
 * Only the error code has a getter here; the SDK class also returns the error type and message.
 */
public class FacebookRequestError {

	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "{errorCode: " + errorCode + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
	}
}
