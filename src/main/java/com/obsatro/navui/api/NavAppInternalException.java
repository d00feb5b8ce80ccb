/*
 * Unchecked exception for the API's own failures, so callers need not declare it; its three
 * constructors mirror RuntimeException's message and cause forms.
 */
package com.obsatro.navui.api;

/**
 * A fault inside the NavApp API itself (protocol, reflection, JSON), not one of the caller.
 */
public class NavAppInternalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NavAppInternalException(String message) {
		super(message);
	}

	public NavAppInternalException(String message, Throwable cause) {
		super(message, cause);
	}

	public NavAppInternalException(Throwable cause) {
		super(cause);
	}
}
