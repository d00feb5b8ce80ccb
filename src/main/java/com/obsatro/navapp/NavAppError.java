/*
 * Immutable carrier of one failure message; ApiServiceClient.fail builds it for the ErrorCallback.
 */
package com.obsatro.navapp;

/**
 * An error of a NavAppClient, handed to its ErrorCallback.
 */
public class NavAppError {
	private final String mErrorMessage;

	public NavAppError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
