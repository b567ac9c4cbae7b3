package com.norsavia.design.utils;

import com.norsavia.design.Design;
import com.norsavia.design.variables.IResolvedNumberArrayVariable;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.design.variables.IResolvedStringArrayVariable;
import com.norsavia.design.variables.IResolvedStringVariable;
import com.norsavia.utils.text.PushBackStringTokenizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

/**
 * Helper class that allows a message to be tokenized
 * with variables versus real text.
 * 
 *
 */
public class MessageToken {

	public String token;
	public boolean isVariable;
	public IResolvedNumberVariable resolvedNumberVariable = null;
	public IResolvedStringVariable resolvedStringVariable = null;
	public IResolvedNumberArrayVariable resolvedNumberArrayVariable = null;
	public IResolvedStringArrayVariable resolvedStringArrayVariable = null;
	
	public MessageToken(String _token, boolean isVar) {
		token = _token;
		isVariable = isVar;
	}
	
	/**
	 * The checks run in a fixed order and the first kind that accepts the name wins. If no kind
	 * matches, every resolved field stays null and processedString returns the raw name.
	 */
	public void resolveVariable(Design design) throws Exception {
		if (isVariable) {
			if (design.isValidNumberVariable(token)) {
				resolvedNumberVariable = design.resolveNumberVariable(token);
			} else if (design.isValidNumberArrayVariable(token)) {
				resolvedNumberArrayVariable = design.resolveNumberArrayVariable(token);
			} else if (design.isValidStringVariable(token)) {
				resolvedStringVariable = design.resolveStringVariable(token);
			} else if (design.isValidStringArrayVariable(token)) {
				resolvedStringArrayVariable = design.resolveStringArrayVariable(token);
			}
		}
	}
	
	/**
	 * Number arrays and string arrays render through Arrays.toString, as "[a, b]". A literal
	 * token, or one left unresolved, returns its text unchanged.
	 */
	public String processedString() throws Exception {
		if (resolvedNumberVariable!=null)
			return resolvedNumberVariable.getNumberValue().valueString();
		
		if (resolvedNumberArrayVariable != null) {
			return Arrays.toString(resolvedNumberArrayVariable.getNumberArray());
		}
		
		if (resolvedStringVariable != null) {
			return resolvedStringVariable.getStringValue();
		}
		
		if (resolvedStringArrayVariable != null) {
			return Arrays.toString(resolvedStringArrayVariable.getStringArray());
		}
			
		return token;
	}

	public String getToken() {
		return token;
	}
	
	public IResolvedNumberVariable getResolvedNumberVariable() {
		return resolvedNumberVariable;
	}

	/**
	 * Will take the message, and extract HTML markup variables
	 * relocating variables as a separate token.
	 *  
	 * @param msg
	 * @return
	 */
	public static ArrayList<MessageToken> tokenizeMessage(String msg) {
		ArrayList<MessageToken> retList = new ArrayList<MessageToken>();
		
		// Angle brackets come back as separate tokens. A token that runs past the next '>' is
		// pushed back so it can start a new tag.
		PushBackStringTokenizer strtok = new PushBackStringTokenizer(msg,"<>",true);
		
		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();
			if (token.equals("<")) {
				// Start of a html tag OR variable
				if (strtok.hasMoreTokens()) {
					String varName = strtok.nextToken();
					// "<<" turns into a single literal "<", and "<>" stays literal.
					if (varName.equals("<")) {
						// Escaped character, < followed by <
						retList.add(new MessageToken("<",false));
					} else if (varName.equals(">")) {
						// Could be SQL Value <>
						retList.add(new MessageToken("<>",false));
					} else {
						// Multi-character token, could be variable or could be html tag or could be just text
						if (strtok.hasMoreTokens()) {
							String endChar = strtok.nextToken();
							if (endChar.equals(">")) {
								// Any non-blank text between brackets, dotted or not, is marked a
								// variable, trimmed, and left to Design for validation. "a<b.c>d"
								// gives "a", variable "b.c", "d". Blank "< >" stays literal.
								if (!varName.trim().isEmpty()) {
									// possible variable
									retList.add(new MessageToken(varName.trim(),true));
								} else 
									retList.add(new MessageToken("<"+varName+">",false));
							} else {
								// In "<x<", the text "<x" is kept as literal and the second '<' is
								// pushed back to open the next candidate.
								retList.add(new MessageToken("<"+varName,false));
								strtok.pushBack(endChar);
							}
						} else {
							retList.add(new MessageToken("<"+varName,false));
						}
					}
				} else 
					retList.add(new MessageToken("<",false));
				
				
			} else
				retList.add(new MessageToken(token,false));
		}	
		
		return retList;
	}

	/**
	 * Finds variable expressions wrapped in Handlebars syntax, and keeps plain text outside those tokens unchanged.
	 *
	 * @param msg message content that may contain Handlebars expressions
	 * @return ordered token list where Handlebars expressions are marked as variables
	 */
	public static ArrayList<MessageToken> tokenizeHandlebarMessage(String msg) {
		ArrayList<MessageToken> retList = new ArrayList<MessageToken>();
		// A null message yields an empty list, not an exception.
		if (msg == null) {
			return retList;
		}

		StringBuilder literal = new StringBuilder();
		int i = 0;
		int len = msg.length();

		while (i < len) {
			// Each character either adds to the literal buffer or completes a variable, so text
			// order is kept exactly.
			if (IMessageWithVariables.isConsecutiveDelimiter(msg, i, '{')) {
				int close = msg.indexOf("}}", i + 2);
				if (close >= 0) {
					String varName = msg.substring(i + 2, close).trim();
					if (!varName.isEmpty() && IMessageWithVariables.isVariableReference(varName)) {
						// Pending literal text is flushed first so tokens keep source order.
						if (literal.length() > 0) {
							retList.add(new MessageToken(literal.toString(), false));
							literal.setLength(0);
						}
						retList.add(new MessageToken(varName, true));
						i = close + 2;
						continue;
					}
				}

				// Only one '{' is consumed, so the next brace can still begin a match. "{{{a.b}}}"
				// gives "{", variable "a.b", "}". An unclosed "{{" stays literal.
				literal.append('{');
				i++;
				continue;
			}

			literal.append(msg.charAt(i));
			i++;
		}

		if (literal.length() > 0) {
			retList.add(new MessageToken(literal.toString(), false));
		}

		return retList;
	}
	
	public static ArrayList<MessageToken> tokenizeHtmlMessage(String msg) {
		
		ArrayList<MessageToken> tokens = new ArrayList<MessageToken>();
		// The builder is reset with setLength rather than replaced, because the anonymous visitor
		// can only capture an effectively final local.
		StringBuilder curStr = new StringBuilder();
		
		// Jsoup wraps the input in a full document, so the literal tokens include html, head and
		// body tags that were not in msg. Pretty printing is off, so text keeps its spaces.
		Jsoup.parse(msg).outputSettings(new Document.OutputSettings().prettyPrint(false)).traverse(new NodeVisitor() {
							
			@Override
			public void head(Node node, int depth) {
				if (node instanceof Element) {
					Element element = (Element)node;
					
					// An element whose tag name contains a dot is taken as a variable. It adds no
					// opening or closing tag, and the text built so far becomes its own token
					// first.
					if (element.tagName().contains(".")) {
						// reset current string
						if (curStr.length()>0) {
							tokens.add(new MessageToken(curStr.toString(),false));
						}
						curStr.setLength(0);
						tokens.add(new MessageToken(element.tagName(),true));
					} else {
						// add opening tag
						if (!element.tagName().equals("#root"))
							curStr.append(openingTag(element));
					}
				} else {
					// add inner html
					curStr.append(node.outerHtml());
				}
			}
			
			@Override
			public void tail(Node node, int depth) {
				if (node instanceof Element) {
					Element element = (Element)node;						
					if (!element.tagName().contains(".") && !element.tagName().equals("#root") && !element.tag().isEmpty()) {
						// add closing tag, except for void tags such as br
						curStr.append("</"+element.tagName()+">");
					}
				}

			}
		});
		
		if (curStr.length()>0)
			tokens.add(new MessageToken(curStr.toString(),false));
		
		return tokens;
	}
	
	
	private static String openingTag(Element element) {
		
		StringBuilder openingTag = new StringBuilder();
		
		openingTag.append("<").append(element.tagName());
		
		// Attributes are rewritten with every value in double quotes.
		for (Attribute attr : element.attributes()) {
			openingTag.append(" ").append(attr.getKey()).append("=\"").append(attr.getValue()).append("\"");
		}
		openingTag.append(">");
		
		return openingTag.toString();
	}
	
	public static final void main(String[] args) {
		
		String html = "<html><head><title>My Title</title></head><body><p><table align=\"center\"><tr><td><component.variable></td></tr><tr><td><component2.variable></td></tr><tr><td><component3.variable></td></tr><tr><td><component4.variable></td></tr></table></p></body></html>";
		
		ArrayList<MessageToken> toks = tokenizeHtmlMessage(html);
		for (MessageToken tok : toks) {
			System.out.println("Token ("+tok.isVariable+") : "+tok.getToken());
		}
	}
}
