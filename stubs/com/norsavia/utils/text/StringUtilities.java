// Working replacement, written for this project, of the maker's string helpers (their library
// can't be had).
package com.norsavia.utils.text;

import java.util.regex.Pattern;

public final class StringUtilities {
	/** An opening, closing or empty-element tag: a name of letters and digits, then attributes. */
	private static final Pattern HTML_TAG = Pattern.compile("</?[A-Za-z][A-Za-z0-9]*(\\s[^<>]*)?/?>");

	private StringUtilities() {
	}

	/** True when the whole token is one HTML tag, such as "<b>", "</p>" or "<br/>"; "<Comp.Var>" is not. */
	public static boolean isValidHtmlTag(String token) {
		return token != null && HTML_TAG.matcher(token.trim()).matches();
	}
}
