package com.norsavia.design.utils;

import com.norsavia.design.Design;

import java.util.StringTokenizer;

public class VariableUtilities {

    /**
     * Helper method to resolve the array index, if there is one.
     * If the index can be resolved to a number, this method returns the
     * variable name with the index replaced by its value, else this method
     * returns the variable as referenced in <code>varName</code>.
     *
     * @param varName   The variable name string, possibly with the array index
     * @param design    The reference to a design instance
     * @return The variable name with a resolved index, or <code>varName</code> unchanged
     */
    public static String resolveIndexIfAny(String varName, Design design) {
        // Only a name ending in ']' with a non-empty index after its first '[' qualifies, so "a",
        // "a[]" and "a[1]x" come back unchanged. The index text runs from the first '[' to the
        // last ']', so "a[b[c]]" resolves "b[c]".
        int startIndex;
        int endIndex;

        if ((startIndex = varName.indexOf("[") + 1) <= 0 || (endIndex = varName.lastIndexOf("]")) <= 0
                || startIndex >= endIndex || endIndex != varName.length() - 1) {
            return varName;
        }

        String indexString = varName.substring(startIndex, endIndex);
        int indexValue;
        try {
            // If the index text resolves to 3, "arr[i]" becomes "arr[3]". Any resolution failure
            // returns the name unchanged.
            indexValue = design.getNumberVariableValue(indexString).getIntValue();
        } catch (Exception ex) {
            return varName;
        }

        return varName.substring(0, startIndex - 1) + "[" + indexValue + "]";
    }

    /**
     * Renames each bracket-separated segment that equals oldName, or starts with oldName plus a
     * dot, ignoring case. "OldNameX" is kept because it has no dot.
     */
    public static String updateVariableComponentName(String variable, String oldName, String newName) {
        if (variable == null) {
            return null;
        }

        // Returning the delimiters as tokens keeps the brackets in the output.
        StringTokenizer strTok = new StringTokenizer(variable, "[]", true);
        StringBuilder retval = new StringBuilder();

        while (strTok.hasMoreTokens()) {
            String tok = strTok.nextToken();
            
            if (tok.toLowerCase().startsWith(oldName.toLowerCase() + ".")) {
                retval.append(newName).append(tok.substring(tok.indexOf('.')));
            } else if (tok.equalsIgnoreCase(oldName)) {
                retval.append(newName);
            } else {
                retval.append(tok);
            }
        }

        return retval.toString();
    }

    /**
     * Rewrites the array in place; null elements stay null.
     */
    public static void updateVariableComponentName(String[] variables, String oldName, String newName) {
        if (variables == null) {
            return;
        }

        for (int i = 0; i < variables.length; i++) {
            variables[i] = VariableUtilities.updateVariableComponentName(variables[i], oldName, newName);
        }
    }

    /**
     * Prints "NewName.Variable[NewName.B[NewName.C]]".
     */
    public static void main(String[] args) {
        System.out.println(updateVariableComponentName("OldName.Variable[OldName.B[oldname.C]]", "OldName", "NewName"));
    }
}
