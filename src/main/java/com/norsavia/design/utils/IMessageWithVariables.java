/*
 * Defines messages whose variable references are resolved against a Design, plus static helpers
 * that detect, validate and rewrite those references. Two syntaxes are recognised: Handlebars, as
 * in {{comp.x}}, and legacy angle brackets, as in <comp.x>. create picks the Handlebars
 * implementation when at least one valid {{...}} reference is present. In the implementations
 * shown, resolve must run before getResolvedMessage or getVariableValues yields values.
 */
package com.norsavia.design.utils;

import com.norsavia.common.Data;
import com.norsavia.design.Design;
import com.norsavia.utils.text.StringUtilities;

/**
 * Helper interface that allows intercomponent elements
 * to provide a "resolved" message that contains
 * runtime values for each variable
 * 
 *
 */
public interface IMessageWithVariables {
	
	void resolve(Design design);
	
	String getResolvedMessage();
	
	String getSqlParameterizedString();
	
	int getVariablesCount();
	
	Data[] getVariableValues() throws Exception;

	boolean validateMessage(Design design);
	
	String[] getVariableNames();
	
	String[] getKeywords();

	/**
	 * True only when the characters at index and index + 1 both equal delimiter. A null message,
	 * or an index at the last character, gives false.
	 */
	static boolean isConsecutiveDelimiter(String message, int index, char delimiter) {
		return message != null && index >= 0 && index + 1 < message.length() && message.charAt(index) == delimiter && message.charAt(index + 1) == delimiter;
	}

	static boolean usesHandlebars(String message) {
		if (message == null) {
			return false;
		}

		for (int i = 0; i < message.length() - 1; i++) {
			if (!isConsecutiveDelimiter(message, i, '{')) {
				continue;
			}

			// A "{{" with no later "}}" ends the scan, since any later "{{" could not be closed
			// either.
			int close = message.indexOf("}}", i + 2);
			if (close < 0) {
				return false;
			}

			// When the braces hold something that is not a reference, scanning resumes one
			// character later, so "{{{comp.x}}" still matches at the second brace.
			String varName = message.substring(i + 2, close).trim();
			if (!varName.isEmpty() && isVariableReference(varName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rewrites legacy angle-bracket references as Handlebars. For example "<b>Hi <comp.x></b>"
	 * becomes "<b>Hi {{comp.x}}</b>". Text from an unmatched '<' with no later '>' is copied
	 * unchanged, and so is text from a '<' up to a later '<' before the '>', as in "a <= <comp.x>".
	 */
	static String migrateLegacyVariablesToHandlebars(String message) {
		if (message == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder();
		int index = 0;
		while (index < message.length()) {
			int openIndex = message.indexOf('<', index);
			if (openIndex < 0) {
				buffer.append(message.substring(index));
				break;
			}

			int closeIndex = message.indexOf('>', openIndex + 1);
			if (closeIndex < 0) {
				buffer.append(message.substring(index));
				break;
			}

			// The '<' nearest to the '>' starts the token, and everything from index up to it is
			// copied verbatim.
			openIndex = message.lastIndexOf('<', closeIndex);
			buffer.append(message.substring(index, openIndex));
			String legacyToken = message.substring(openIndex, closeIndex + 1);
			String tokenText = message.substring(openIndex + 1, closeIndex).trim();
			// Text accepted by isValidHtmlTag, and bracketed text that is not a dotted reference
			// such as "<b>", is kept as written.
			if (StringUtilities.isValidHtmlTag(legacyToken) || !isVariableReference(tokenText)) {
				buffer.append(legacyToken);
			} else {
				buffer.append("{{").append(tokenText).append("}}");
			}
			index = closeIndex + 1;
		}

		return buffer.toString();
	}
	
	static String toHandlebarVariable(String variableName) {
		return "{{" + variableName + "}}";
	}

	/**
	 * Accepts trimmed text made of letters, digits, '_', '-', '[', ']' and dots, with at least two
	 * non-empty dot segments. "comp.list[0]" passes; "comp.", ".x", "comp..x" and "a b.c" fail.
	 */
	static boolean isVariableReference(String tokenText) {
		if (tokenText == null) {
			return false;
		}

		String trimmedToken = tokenText.trim();
		if (trimmedToken.isEmpty() || trimmedToken.indexOf('.') < 0) {
			return false;
		}

		for (int i = 0; i < trimmedToken.length(); i++) {
			char ch = trimmedToken.charAt(i);
			if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '-' && ch != '.' && ch != '[' && ch != ']') {
				return false;
			}
		}

		// split drops trailing empty strings, so "comp." becomes a single segment and fails here,
		// while inner empty segments, as in "comp..x", fail in the loop below.
		String[] segments = trimmedToken.split("\\.");
		if (segments.length < 2) {
			return false;
		}

		for (String segment : segments) {
			if (segment.isEmpty()) {
				return false;
			}
		}

		return true;
	}

	static IMessageWithVariables create(String message) {
		return create(message, false);
	}

	/**
	 * A message with no valid {{...}} reference, including null, goes to MessageWithVariables,
	 * which uses the angle-bracket or HTML tokenizer.
	 */
	static IMessageWithVariables create(String message, boolean htmlMessage) {
		if (usesHandlebars(message)) {
			return new MessageWithHandlebarVariables(message, htmlMessage);
		}
		return new MessageWithVariables(message, htmlMessage);
	}

	/**
	 * Legacy references are migrated first, so the result is in Handlebars form whenever any
	 * reference was converted. The angle-bracket updater runs only when no valid Handlebars
	 * reference exists after migration.
	 */
	static String updateComponentName(String message, String oldName, String newName) {
		String migratedMessage = migrateLegacyVariablesToHandlebars(message);
		if (usesHandlebars(migratedMessage)) {
			return MessageWithHandlebarVariables.updateComponentName(migratedMessage, oldName, newName);
		}
		return MessageWithVariables.updateComponentName(migratedMessage, oldName, newName);
	}
}
