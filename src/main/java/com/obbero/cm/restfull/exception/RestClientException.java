package com.obbero.cm.restfull.exception;

/**
 * Thrown when the server answers with an HTTP error status; the status travels with it.
 */
public class RestClientException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the status the server answered, for example 404 or 500, and never 200.
	 */
	private final int mErrorStatus;

	public RestClientException(String message, int errorStatus) {
		super(message);
		mErrorStatus = errorStatus;
	}

	public int getErrorStatus() {
		return mErrorStatus;
	}
}
