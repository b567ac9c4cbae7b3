// Working replacement, written for this project, of the maker's tokenizer (their library can't
// be had): a StringTokenizer whose tokens can be pushed back to be read again.
package com.norsavia.utils.text;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.StringTokenizer;

public class PushBackStringTokenizer {
	private final StringTokenizer tokenizer;
	private final Deque<String> pushedBack = new ArrayDeque<>();

	public PushBackStringTokenizer(String text, String delims, boolean returnDelims) {
		tokenizer = new StringTokenizer(text, delims, returnDelims);
	}

	public boolean hasMoreTokens() {
		return !pushedBack.isEmpty() || tokenizer.hasMoreTokens();
	}

	public String nextToken() {
		return pushedBack.isEmpty() ? tokenizer.nextToken() : pushedBack.pop();
	}

	/** The token comes back from the next nextToken(). */
	public void pushBack(String token) {
		pushedBack.push(token);
	}
}
