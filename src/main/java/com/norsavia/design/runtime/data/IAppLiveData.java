/*
 * Read access to a running app's variables by name: existence checks and reads for numbers, number
 * arrays, strings and string arrays, plus name listings and display text. The string reads are
 * declared to throw; AppRealtimeData catches those from the plain and array string reads and
 * answers null.
 */
package com.norsavia.design.runtime.data;

import com.norsavia.design.Design;
import com.norsavia.utils.InvalidArgumentException;

public interface IAppLiveData {
    public String[] getCompletedThreadNames();
    
    public boolean hasDoubleValue(String varName);
    public boolean hasDoubleArrayValue(String varName);
    public Double getDoubleValue(String varName);
    public double[] getDoubleArrayValue(String varName);
    
    boolean hasStringArrayValue(String varName);
    String[] getStringArrayValue(String varName) throws Exception;
    
    boolean hasStringValue(String varName);
    String getStringValue(String varName) throws Exception;
    String getStringVariableValue(Design design, String varName) throws Exception;


    public String[] getVariableNames();
    public String[] getVariableNames(int variableType) throws InvalidArgumentException;
    public String getVariableDisplayValue(Design design, String variableName);
    public Object getVariableValue(String variableName);
}
