package com.norsavia.design.variables;

import com.norsavia.design.Design;

/**
 * Looks up a name in a design once and keeps the matching resolved wrapper. When valid, exactly
 * one of the six wrapper fields is set and the rest stay null.
 */
public class ResolvedVariable {

    String variableName;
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
        // If no kind matches, valid stays false, variableType stays 0 and every wrapper stays
        // null.
        valid = false;

        // Kinds are tried in this order: number, number array, number matrix, string, string
        // array, string matrix. The first match wins, so a name valid as more than one kind
        // resolves to the earliest.
        if (design.isValidNumberVariable(variableName)) {
            number = design.resolveNumberVariable(variableName);
            variableType = 1;
            valid = true;
        } else if (design.isValidNumberArrayVariable(variableName)) {
            numberArray = design.resolveNumberArrayVariable(variableName);
            variableType = 3;
            valid = true;

        } else if (design.isValidNumberMatrixVariable(variableName)) {
            numberMatrix = design.resolveNumberMatrixVariable(variableName);
            variableType = 5;
            valid = true;

        } else if (design.isValidStringVariable(variableName)) {
            string = design.resolveStringVariable(variableName);
            variableType = 2;
            valid = true;

        } else if (design.isValidStringArrayVariable(variableName)) {
            stringArray = design.resolveStringArrayVariable(variableName);
            variableType = 4;
            valid = true;

        } else if (design.isValidStringMatrixVariable(variableName)) {
            stringMatrix = design.resolveStringMatrixVariable(variableName);
            variableType = 6;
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

    /**
     * The result type depends on variableType: Data for 1, Data[] for 3, Data[][] for 5 and 6,
     * String for 2 and String[] for 4. An unresolved variable (type 0) returns null.
     */
    public Object getValue() throws Exception {
        switch (variableType) {
            case 1:
                return number.getNumberValue();
            case 3:
                return numberArray.getNumberArray();
            case 5:
                return numberMatrix.getNumberMatrix();
            case 2:
                return string.getStringValue();
            case 4:
                return stringArray.getStringArray();
            case 6:
                return stringMatrix.getStringMatrix();
        }
        return null;
    }
}
