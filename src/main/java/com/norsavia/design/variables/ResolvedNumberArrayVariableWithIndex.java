/*
 * Presents the array element chosen by another number variable as a single number variable. The
 * index is re-read from that variable on every call, so the element follows changes to it. Value
 * reads and writes reject a bad or out-of-range index with an exception, while status calls pass
 * the index straight to the array.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.INumberArrayVariable;

/* Class to implement a resolved array variable with a resolved index, reduced to an IResolvedNumberVariable that treats
   this as a single number variable.
 */
public class ResolvedNumberArrayVariableWithIndex implements IResolvedNumberVariable {
    String variableName;
    INumberArrayVariable variable;
    /**
     * Its value, taken through getIntValue at each access, selects the element.
     */
    IResolvedNumberVariable indexVariable;

    public ResolvedNumberArrayVariableWithIndex(String variableName, INumberArrayVariable variable, IResolvedNumberVariable indexVar) {
        this.variableName = variableName;
        this.variable = variable;
        this.indexVariable = indexVar;
    }

    @Override
    public Data getNumberValue() throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        // -99999 is checked first so that the message names the index variable; without this
        // check, that index would be reported as out of range.
        if (arrayIndex == -99999){
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        } else if (arrayIndex < 0 || arrayIndex >= variable.getArraySize()){
            // Valid indices run from 0 to size minus 1: for size 5, index 5 throws "Invalid Array
            // index 5 for an array of size 5".
            throw new Exception("Invalid Array index " + arrayIndex + " for an array of size " + variable.getArraySize());

        } else {
            return variable.getData(arrayIndex);
        }
    }

    @Override
    public double getDoubleValueOrBad() throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        if (arrayIndex == -99999){
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        } else if (arrayIndex < 0 || arrayIndex >= variable.getArraySize()){
            throw new Exception("Invalid Array index " + arrayIndex + " for an array of size " + variable.getArraySize());
        } else {
            // After the index checks, a status of 2 on the element gives -99999 instead of its
            // double.
            if (variable.getStatus(arrayIndex) == 2) {
                return -99999;
            } else {
                return variable.getDoubleValue(arrayIndex);
            }
        }
    }

    @Override
    public void setNumberValue(Data value) throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        if (arrayIndex == -99999){
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        } else if (arrayIndex < 0 || arrayIndex >= variable.getArraySize()){
            throw new Exception("Invalid Array index " + arrayIndex + " for an array of size " + variable.getArraySize());

        } else {
            // Double first, then the incoming status, both at the index checked above.
            variable.setDoubleValue(value.getDoubleValue(), arrayIndex);
            variable.setStatus(value.getStatus(), arrayIndex);
        }
    }

    @Override
    public String getName() {
        return variableName;
    }

    @Override
    public int getStatus() throws Exception {
        // No index checks here; the current index goes to the array as it is.
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        return variable.getStatus(arrayIndex);
    }

    @Override
    public void setStatus(int status) throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        variable.setStatus(status, arrayIndex);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
