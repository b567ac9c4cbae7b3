// Working replacement, written for this project, of the maker's text helpers (their library
// can't be had).
package com.norsavia.utils.text;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class TextUtils {
	private static final Pattern DOUBLE = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	private TextUtils() {
	}

	/**
	 * Splits text at delimiter into at most max parts; the last part keeps the rest of the text,
	 * delimiters included. Text without the delimiter gives one part.
	 */
	public static String[] tokenize(String text, char delimiter, int max) {
		ArrayList<String> parts = new ArrayList<>();
		int start = 0;
		int at;
		while (parts.size() < max - 1 && (at = text.indexOf(delimiter, start)) >= 0) {
			parts.add(text.substring(start, at));
			start = at + 1;
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * The contents of each top-level [...] in order, nested brackets kept: "A[B[1]][2]" gives
	 * "B[1]" and "2". Never null; an unclosed bracket, or text after the subscripts ("A[1]*2"),
	 * gives no part.
	 */
	public static String[] GetArraySubscripts(String text) {
		ArrayList<String> subscripts = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '[' && depth++ == 0) {
				start = i + 1;
			} else if (ch == ']' && depth > 0 && --depth == 0) {
				subscripts.add(text.substring(start, i));
			} else if (depth == 0 && !subscripts.isEmpty() && !Character.isWhitespace(ch)) {
				return new String[0];
			}
		}
		return subscripts.toArray(new String[0]);
	}

	/** True for a plain decimal number such as "2", "-1.5", ".5" or "1e-3", spaces around allowed. */
	public static boolean isDouble(String text) {
		return text != null && DOUBLE.matcher(text.trim()).matches();
	}

	/** A whole number prints without fraction ("3"), any other value as Double.toString does. */
	public static String FormatDouble(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}
}
