/*
 * Holds a message parsed once into ordered literal and {{...}} variable tokens, and answers every
 * IMessageWithVariables query by walking that one list. resolve attaches a Design value to each
 * variable token. After that, getResolvedMessage substitutes the values and getVariableValues
 * returns the number values. Without resolve, variable tokens render as their bare names.
 */
package com.norsavia.design.utils;

import com.norsavia.common.Data;
import com.norsavia.design.Design;

import java.util.ArrayList;

/**
 * MessageWithVariables implementation that handles Handlebars.js resolution
 * 
 *
 */
public class MessageWithHandlebarVariables implements IMessageWithVariables {

	/**
	 * Literal tokens are never resolved, so processedString returns their text unchanged.
	 */
	ArrayList<MessageToken> tokens;
	
	public MessageWithHandlebarVariables(String mesg) {
		this(mesg, false);
	}
	
	/**
	 * The htmlMessage flag does not change tokenization here; both forms use the Handlebars
	 * tokenizer.
	 */
	public MessageWithHandlebarVariables(String mesg, boolean htmlMessage) {
		tokens = MessageToken.tokenizeHandlebarMessage(mesg);
	}

	/**
	 * Each variable name is passed through VariableUtilities.updateVariableComponentName and
	 * wrapped in braces again, and literal text is copied as is. Because the tokenizer trims
	 * names, "{{ comp.x }}" is written back without the inner spaces.
	 */
	public static String updateComponentName(String message, String oldName, String newName) {
		ArrayList<MessageToken> tokens = MessageToken.tokenizeHandlebarMessage(message);
		StringBuilder buffer = new StringBuilder();

		tokens.forEach(token -> {
			if (token.isVariable) {
				buffer.append("{{").append(VariableUtilities.updateVariableComponentName(token.getToken(), oldName, newName)).append("}}");
			} else {
				buffer.append(token.getToken());
			}
		});

		return buffer.toString();
	}
	
	/**
	 * A token whose resolution throws is left unresolved, and the remaining tokens still resolve.
	 */
	public void resolve(Design design) {
		tokens.forEach((tok) -> {
			try {
				tok.resolveVariable(design);
			} catch (Exception e) {
				
			}
		});
	}
	
	/**
	 * An unresolved variable prints its bare name without braces: "Hi {{comp.x}}" becomes "Hi
	 * comp.x".
	 */
	public String getResolvedMessage() {	
		StringBuilder strBuilder = new StringBuilder();	
		tokens.forEach((tok) -> {
			try {
				strBuilder.append(tok.processedString());
			} catch (Exception e) {
			}
		});
		
		return strBuilder.toString();
	}
	
	/**
	 * Each variable becomes one "?" in token order, so placeholder positions match
	 * getVariableNames. For example, "WHERE a = {{comp.x}}" gives "WHERE a = ?".
	 */
	public String getSqlParameterizedString() {
		StringBuilder strBuilder = new StringBuilder();
		tokens.forEach((tok) -> {
			if (tok.isVariable) {
				strBuilder.append("?");
			} else {
				try {
					strBuilder.append(tok.processedString());
				} catch (Exception e) {
				}
			}
						
		});
		
		return strBuilder.toString();
	}
	
	/**
	 * Repeated references are counted once per occurrence.
	 */
	public int getVariablesCount() {
		int counts = 0;
		for (MessageToken tok : tokens) {
			if (tok.isVariable)
				counts++;
		}
		return counts;
	}
	
	/**
	 * Only tokens resolved as number variables contribute, so the array can hold fewer entries
	 * than getVariablesCount.
	 */
	public Data[] getVariableValues() throws Exception {
		ArrayList<Data> results = new ArrayList<Data>();
		for (MessageToken tok : tokens) {
			if (tok.isVariable) {
				if (tok.getResolvedNumberVariable() != null) {
					results.add(tok.getResolvedNumberVariable().getNumberValue());
				}
			}
		}
		return results.toArray(new Data[results.size()]);
	}
	
	/**
	 * A message with no variables is valid. Otherwise every variable must match at least one of
	 * the four kinds.
	 */
	public boolean validateMessage(Design design) {
		for (MessageToken tok : tokens) {
			if (tok.isVariable) {
				if (!(design.isValidNumberVariable(tok.getToken()) || 
						design.isValidNumberArrayVariable(tok.getToken()) ||
						design.isValidStringVariable(tok.getToken()) ||
						design.isValidStringArrayVariable(tok.getToken())))
					return false;
			}
		}
		
		return true;
	}
	
	public String[] getVariableNames() {
		ArrayList<String> vars = new ArrayList<String>();
		for (MessageToken tok : tokens) {
			if (tok.isVariable) {
				vars.add(tok.getToken());
			}
		}
		return vars.toArray(new String[vars.size()]);
	}
	
	/**
	 * Returns every non-blank token, literal or variable, with its original spacing.
	 */
	public String[] getKeywords() {
		ArrayList<String> retList = new ArrayList<String>();
		for (MessageToken tok : tokens) {
			if (!tok.getToken().trim().equals(""))
				retList.add(tok.getToken());
		}
		return retList.toArray(new String[retList.size()]);
	}
}
