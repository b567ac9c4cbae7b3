/*
 * Holds a message parsed once into ordered literal and variable tokens, using the Jsoup HTML
 * tokenizer when htmlMessage is set and the angle-bracket tokenizer otherwise. Every query walks
 * that shared token list. resolve must run before getResolvedMessage or getVariableValues yields
 * values; before that, variable tokens render as their bare names. updateComponentName is static
 * and works on the angle-bracket syntax only.
 */
package com.norsavia.design.utils;

import com.norsavia.common.Data;
import com.norsavia.design.Design;

import java.util.ArrayList;

/**
 * This class provides a default implementation of MessageWithVariables
 * 
 *
 */
public class MessageWithVariables implements IMessageWithVariables {

	ArrayList<MessageToken> tokens;
	
	public MessageWithVariables(String mesg) {
		this(mesg, false);
	}
	
	/**
	 * In HTML mode, variables are elements whose tag name contains a dot, and literal tokens
	 * include the markup Jsoup produces around them.
	 */
	public MessageWithVariables(String mesg, boolean htmlMessage) {
		if (htmlMessage) {
			tokens = MessageToken.tokenizeHtmlMessage(mesg);
		} else 
			tokens = MessageToken.tokenizeMessage(mesg);
	}

	/**
	 * Tokenizes with the angle-bracket tokenizer even for HTML messages, so every non-blank <...>
	 * token, including a tag such as <b>, is treated as a variable and rewritten through
	 * VariableUtilities. Names are trimmed, so "< comp.x >" is written back as "<comp.x>".
	 */
	public static String updateComponentName(String message, String oldName, String newName) {
		ArrayList<MessageToken> tokens = MessageToken.tokenizeMessage(message);
		StringBuilder buffer = new StringBuilder();

		tokens.forEach(token -> {
			if (token.isVariable) {
				buffer.append("<").append(VariableUtilities.updateVariableComponentName(token.getToken(), oldName, newName)).append(">");
			} else {
				buffer.append(token.getToken());
			}
		});

		return buffer.toString();
	}
	
	@Override
	public void resolve(Design design) {
		// A token whose resolution throws stays unresolved, and the rest still resolve.
		tokens.forEach((tok) -> {
			try {
				tok.resolveVariable(design);
			} catch (Exception e) {
				
			}
		});
	}
	
	@Override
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
	
	@Override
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
	
	@Override
	public int getVariablesCount() {
		int counts = 0;
		for (MessageToken tok : tokens) {
			if (tok.isVariable)
				counts++;
		}
		return counts;
	}
	
	@Override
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
	@Override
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

	@Override
	public String[] getVariableNames() {
		ArrayList<String> vars = new ArrayList<String>();
		for (MessageToken tok : tokens) {
			if (tok.isVariable) {
				vars.add(tok.getToken());
			}
		}
		return vars.toArray(new String[vars.size()]);
	}

	@Override
	public String[] getKeywords() {
		ArrayList<String> retList = new ArrayList<String>();
		for (MessageToken tok : tokens) {
			if (!tok.getToken().trim().equals(""))
				retList.add(tok.getToken());
		}
		return retList.toArray(new String[retList.size()]);
	}
}
