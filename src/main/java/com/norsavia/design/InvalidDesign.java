package com.norsavia.design;

/**
 * Exception to throw when validating designs.  It should describe what was wrong with the design in the 
 * message object. This allows the runtime to provide usable error messages during validation
 */
public class InvalidDesign extends Exception {

	/**
	 * The message is the only detail carried, since no cause exception is chained to it.
	 */
	public InvalidDesign(String message) {
		super(message);
	}
}
