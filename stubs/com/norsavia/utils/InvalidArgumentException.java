// Working replacement, written for this project, of the maker's checked exception (their
// library can't be had).
package com.norsavia.utils;

public class InvalidArgumentException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidArgumentException(String message) {
		super(message);
	}
}
