/*
 * Unchecked app exception carrying a message and, optionally, the underlying cause.
 */
package com.telnonor.mycc;

public class MyccException extends RuntimeException {

	public MyccException(String detailMessage) {
		super(detailMessage);
	}

	public MyccException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
