/*
 * Looks up a variable name in a Design and keeps a resolved handle for whichever of six kinds it
 * turns out to be: number, number array, number matrix, string, string array or string matrix.
 * Only the reference for the matched kind is set; the other five stay null, and variableType
 * records which one to use. getValue then dispatches on that type, so callers can read any kind
 * through one Object-returning call and cast according to getVariableType.
 */
package com.norsavia.design.variables;

import com.norsavia.design.Design;
import com.norsavia.design.DesignVariable;

public class ResolvedVariable {

    String variableName;
    /**
     * False until one of the six lookups succeeds; an unknown name leaves it false rather than
     * throwing.
     */
    boolean valid;
    // 1 number, 2 string, 3 number array, 4 string array, 5 number matrix, 6 string matrix
    int variableType;

    IResolvedNumberVariable number;
    IResolvedNumberArrayVariable numberArray;
    IResolvedNumberMatrixVariable numberMatrix;

    IResolvedStringVariable string;
    IResolvedStringArrayVariable stringArray;
    IResolvedStringMatrixVariable stringMatrix;

    /**
     * Creates a new instance of ResolvedVariable
     */
    public ResolvedVariable(String variableName, Design design) throws Exception {
        this.variableName = variableName;
        valid = false;

        // Kinds are tried in a fixed order, numbers before strings and, within each group, single
        // values before arrays before matrices; the first match wins, so a name valid for several
        // kinds resolves to the earliest.
        if (design.isValidNumberVariable(variableName)) {
            number = design.resolveNumberVariable(variableName);
            variableType = DesignVariable.NUMBER_TYPE;
            valid = true;
        } else if (design.isValidNumberArrayVariable(variableName)) {
            numberArray = design.resolveNumberArrayVariable(variableName);
            variableType = DesignVariable.NUMBER_ARRAY_TYPE;
            valid = true;

        } else if (design.isValidNumberMatrixVariable(variableName)) {
            numberMatrix = design.resolveNumberMatrixVariable(variableName);
            variableType = DesignVariable.NUMBER_MATRIX_TYPE;
            valid = true;

        } else if (design.isValidStringVariable(variableName)) {
            string = design.resolveStringVariable(variableName);
            variableType = DesignVariable.STRING_TYPE;
            valid = true;

        } else if (design.isValidStringArrayVariable(variableName)) {
            stringArray = design.resolveStringArrayVariable(variableName);
            variableType = DesignVariable.STRING_ARRAY_TYPE;
            valid = true;

        } else if (design.isValidStringMatrixVariable(variableName)) {
            stringMatrix = design.resolveStringMatrixVariable(variableName);
            variableType = DesignVariable.STRING_MATRIX_TYPE;
            valid = true;

        }
    }

    public String getVariableName() {
        return variableName;
    }

    public boolean isValid() {
        return valid;
    }

    public int getVariableType() {
        return variableType;
    }
    
    /**
     * Each of these getters returns null unless getVariableType matches its kind.
     */
    public IResolvedNumberVariable getNumber() {
    	return number;
    }

    public IResolvedNumberArrayVariable getNumberArray() {
    	return numberArray;
    }

    public IResolvedNumberMatrixVariable getNumberMatrix() {
    	return numberMatrix;
    }

    public IResolvedStringVariable getString() {
    	return string;
    }

    public IResolvedStringArrayVariable getStringArray() {
    	return stringArray;
    }

    public IResolvedStringMatrixVariable getStringMatrix() {
    	return stringMatrix;
    }

    public Object getValue() throws Exception {
        switch (variableType) {
            case DesignVariable.NUMBER_TYPE:
                return number.getNumberValue();
            case DesignVariable.NUMBER_ARRAY_TYPE:
                return numberArray.getNumberArray();
            case DesignVariable.NUMBER_MATRIX_TYPE:
                return numberMatrix.getNumberMatrix();
            case DesignVariable.STRING_TYPE:
                return string.getStringValue();
            case DesignVariable.STRING_ARRAY_TYPE:
                return stringArray.getStringArray();
            case DesignVariable.STRING_MATRIX_TYPE:
                return stringMatrix.getStringMatrix();
        }
        // Reached when variableType matches none of the six cases; an unresolved variable keeps
        // the default 0.
        return null;
    }
}
