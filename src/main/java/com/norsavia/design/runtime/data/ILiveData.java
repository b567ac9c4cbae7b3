/*
 * One named variable's type code, current value and status code.
 */
package com.norsavia.design.runtime.data;

public interface ILiveData {
    String getVariableName();
    int getVariableType();
    
    Object getValue();
    
    int getStatus();
}
