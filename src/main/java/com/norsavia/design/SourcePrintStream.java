/*
 * Writes generated source text with indentation: println(String) puts indentString in front of the
 * line once for each indent level, and autoflush sends each line out at once. Other print methods
 * add no indent.
 */
package com.norsavia.design;

import java.io.OutputStream;
import java.io.PrintStream;

public class SourcePrintStream extends PrintStream {
	public SourcePrintStream(OutputStream outStream) {
		super(outStream, true);
	}
	
	private int numIndents = 0;
	public void indent(){
		numIndents++;
	}
	public void unindent(){
		// Extra unindent calls stop at level zero instead of going negative.
		numIndents--;
		if(numIndents<0) numIndents=0;
	}
	private String indentString = "    ";
	
	/**
	 * Only stored and returned here.
	 */
	private int currentCodeSection;
	
	/**
	 * set the String to use as an indent
	 * @param indent
	 */
	public void setIndentString(String indent){
		indentString = indent;
	}
	
	public String getIndentString(){
		return indentString;
	}
	@Override
	public void println(String code) {
		String spaces = "";
		for(int i=0; i<numIndents; i++)
			spaces += indentString;
		
		super.println(spaces + code);
	}
	
	public int getCurrentCodeSection() {
		return currentCodeSection;
	}
	public void setCurrentCodeSection(int val) {
		currentCodeSection = val;
	}
}
