// Working replacement, written for this project, of the maker's number helpers (their library
// can't be had).
package com.norsavia.utils;

public final class DoubleMath {
	/** The marker value of bad data. */
	private static final double BAD_VALUE = -99999.0;

	private DoubleMath() {
	}

	public static boolean IsBad(double value) {
		return value == BAD_VALUE;
	}
}
