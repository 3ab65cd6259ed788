package com.syvodor.push.exception;

/** A push setup or message that can't be handled. */
public class PushException extends Exception {
	public PushException(String message) {
		super(message);
	}
}
