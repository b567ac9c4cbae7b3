/*
 * Collects fully qualified variable names from a GAppBean, grouped by kind, and extracts number
 * variable references from expression code. The scalar and array collectors walk the bean's branch
 * tree depth first and join each level's names to the path with dots. The matrix collectors read
 * only one level. extractVariablesFromCode splits code on operators and whitespace and keeps the
 * tokens that the Design accepts as number variables.
 */
package com.norsavia.design.utils;

import com.norsavia.design.Design;
import com.norsavia.design.GAppBean;
import com.norsavia.utils.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class DesignUtils {

	/**
	 * A null basePath means the root, so no prefix is added. Names at the current level come
	 * before names from each branch, in branch order. For basePath "comp", name "x" and branch
	 * "sub" holding "y", the result is ["comp.x", "comp.sub.y"].
	 */
	public static String[] GetAllNumberVariables(GAppBean appBean, String basePath) {
		ArrayList<String> varList = new ArrayList<String>();
		String[] names = appBean.getNumberVariableNames(basePath);
		String prefix = basePath == null ? "" : basePath + ".";
		for (String name : names)
			varList.add(prefix + name);
		
		// Search branches
		String[] branches = appBean.getNumberVariableBranchNames(basePath);
		for (String branch : branches) {			
			String fullBranch = prefix + branch;						
			// The recursive call receives the full dotted path, so nested names already carry
			// every ancestor segment and are added without further prefixing.
			Collections.addAll(varList,GetAllNumberVariables(appBean, fullBranch));
		}
		
		return varList.toArray(new String[varList.size()]);
	}
	
	/**
	 * Same walk as GetAllNumberVariables, but names come from getNumberArrayVariableNames while
	 * branches come from getNumberVariableBranchNames.
	 */
	public static String[] GetAllNumberArrayVariables(GAppBean appBean, String basePath) {
		ArrayList<String> varList = new ArrayList<String>();
		String[] names = appBean.getNumberArrayVariableNames(basePath);
		String prefix = basePath == null ? "" : basePath + ".";
		for (String name : names)
			varList.add(prefix + name);
		
		// Search branches
		String[] branches = appBean.getNumberVariableBranchNames(basePath);
		for (String branch : branches) {			
			String fullBranch = prefix + branch;						
			Collections.addAll(varList,GetAllNumberArrayVariables(appBean, fullBranch));
		}
		
		return varList.toArray(new String[varList.size()]);
	}
	
	public static String[] GetAllStringVariables(GAppBean appBean, String basePath) {
		ArrayList<String> varList = new ArrayList<String>();
		String[] names = appBean.getStringVariableNames(basePath);
		String prefix = basePath == null ? "" : basePath + ".";
		for (String name : names)
			varList.add(prefix + name);
		
		// Search branches
		String[] branches = appBean.getStringVariableBranchNames(basePath);
		for (String branch : branches) {			
			String fullBranch = prefix + branch;						
			Collections.addAll(varList,GetAllStringVariables(appBean, fullBranch));
		}
		
		return varList.toArray(new String[varList.size()]);
	}
		
	/**
	 * Reads string array names at each level and descends through the branches returned by
	 * getStringVariableBranchNames.
	 */
	public static String[] GetAllStringArrayVariables(GAppBean appBean, String basePath) {
		ArrayList<String> varList = new ArrayList<String>();
		String[] names = appBean.getStringArrayVariableNames(basePath);
		String prefix = basePath == null ? "" : basePath + ".";
		for (String name : names)
			varList.add(prefix + name);
		
		// Search branches
		String[] branches = appBean.getStringVariableBranchNames(basePath);
		for (String branch : branches) {			
			String fullBranch = prefix + branch;						
			Collections.addAll(varList,GetAllStringArrayVariables(appBean, fullBranch));
		}
		
		return varList.toArray(new String[varList.size()]);
	}
	
	/**
	 * There is no branch walk here: only names directly under basePath are returned, prefixed the
	 * same way as in the other collectors.
	 */
	public static String[] GetAllNumberMatrixVariables(GAppBean appBean, String basePath) {
		ArrayList<String> varList = new ArrayList<String>();
		String[] names = appBean.getNumberMatrixVariableNames(basePath);
		String prefix = basePath == null ? "" : basePath + ".";
		for (String name : names)
			varList.add(prefix + name);
		
		return varList.toArray(new String[varList.size()]);
	}
	
	public static String[] GetAllStringMatrixVariables(GAppBean appBean, String basePath) {
		ArrayList<String> varList = new ArrayList<String>();
		String[] names = appBean.getStringMatrixVariableNames(basePath);
		String prefix = basePath == null ? "" : basePath + ".";
		for (String name : names)
			varList.add(prefix + name);
		
		return varList.toArray(new String[varList.size()]);
	}
	
	/**
	 * Delimiters come back as tokens. '.', '[' and ']' are not delimiters, so a dotted name such
	 * as comp.x stays one token. A token is kept when TextUtils.isDouble rejects it, it is not
	 * blank, it does not start with '.', and the design accepts it as a number variable. Repeats
	 * are kept: "a.b*2+a.b" yields a.b twice if a.b is valid.
	 */
	public static String[] extractVariablesFromCode(String code, Design design) {
		final String DELIMITERS = "=+-/*(,);&^|?:<>!% \t\n\r";
		ArrayList<String> vars = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(code, DELIMITERS, true);

        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (!TextUtils.isDouble(s) && !s.trim().isEmpty() && s.indexOf('.')!=0 && design.isValidNumberVariable(s)) {
                vars.add(s);
            }
        }

		return vars.toArray(new String[0]);
	}
	
}
