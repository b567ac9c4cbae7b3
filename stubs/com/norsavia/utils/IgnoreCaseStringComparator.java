// Working replacement, written for this project, of the maker's comparator (their library can't
// be had).
package com.norsavia.utils;

import java.util.Comparator;

public class IgnoreCaseStringComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return String.CASE_INSENSITIVE_ORDER.compare(a, b);
	}
}
