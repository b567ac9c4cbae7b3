package com.norsavia.design;

/**
 * Exception to throw when validating design arguments
 */
public class InvalidDesignArgument extends Exception {
	/**
	 * Carries only a message, since no cause exception is chained to it.
	 */
	public InvalidDesignArgument(String message) {
		super(message);
	}
}
