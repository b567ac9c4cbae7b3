/*
 * Holds one argument of an external call: its name and ExtValueType copied from a CallParamInfo,
 * plus a text value naming a design variable or a comma-joined list of them. getValue(Design)
 * turns that text into a Java value. On first use it asks the Design to resolve the text into
 * variable handles and caches them in transient fields. It then converts the handles' current Data
 * into Booleans, Doubles, Longs, Strings, arrays of them, or JSON data, according to the value
 * type. Because the caches are transient, a deserialized instance resolves again on its next
 * getValue call.
 */
package com.norsavia.design.extcall;

import com.norsavia.common.Data;
import com.norsavia.design.Design;
import com.norsavia.design.utils.VariableUtilities;
import com.norsavia.design.variables.IResolvedMultidimensionalDataVariable;
import com.norsavia.design.variables.IResolvedNumberArrayVariable;
import com.norsavia.design.variables.IResolvedNumberMatrixVariable;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.design.variables.IResolvedStringArrayVariable;
import com.norsavia.design.variables.IResolvedStringVariable;
import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.ExtValueType;

import java.io.Serializable;
import java.util.ArrayList;

public class CallParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only name, value type and the variable flag are copied; value stays null and notSet stays
     * false until set.
     */
    public CallParameter(CallParamInfo callParam){
        this.name = callParam.getName();
        this.valueType = callParam.getValueType();
        useVariable = callParam.isUseGriffinVariable();
    }

    /**
     * Field initializers run before the constructor body, so this empty default is always replaced
     * by the CallParamInfo's name.
     */
    private String name = "";
    public String getName() {
        return name;
    }

    private final ExtValueType valueType;
    public ExtValueType getValueType() {
        return valueType;
    }

    private String value;
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Clearing notSet here means the next getValue resolves the new text instead of returning
        // null.
        this.value = value;
        notSet = false;
    }

    private boolean useVariable = false;
    /**
     * While true, getValue returns null at once and never touches the Design or the cached
     * handles.
     */
    private boolean notSet;
    /**
     * Handle caches filled lazily by getValue, one field per value-type family; since valueType is
     * final, an instance only ever fills the field for its own family. Being transient, they are
     * not serialized.
     */
    transient IResolvedNumberVariable resolvedNumber;
    transient IResolvedNumberArrayVariable resolvedNumberArray;
    transient IResolvedStringVariable resolvedString;
    transient IResolvedStringArrayVariable resolvedStringArray;
    transient IResolvedNumberMatrixVariable resolvedNumberMatrix;
    transient IResolvedNumberVariable[] resolvedNumberList;
    transient IResolvedNumberArrayVariable[] resolvedNumberArrayList;
    transient IResolvedStringVariable[] resolvedStringList;
    transient IResolvedMultidimensionalDataVariable resolvedMultidimensionalData;

    public boolean isUseVariable() {
        return useVariable;
    }

    public void setUseVariable(boolean useVariable) {
        this.useVariable = useVariable;
    }

    /**
     * Only the stored text is rewritten, each entry of a comma-joined list on its own; a handle
     * already cached in the transient fields is kept.
     */
    public void designComponentNameChanged(String oldName, String newName) {
        // The -1 limit keeps trailing empty entries, so "a,,b," splits into four entries and
        // rejoins as "a,,b,", keeping the text's shape apart from renamed entries.
        String[] entries = value == null ? null : value.split(",", -1);
        VariableUtilities.updateVariableComponentName(entries, oldName, newName);
        value = entries == null ? null : String.join(",", entries);
    }

    public boolean isNotSet() {
        return notSet;
    }

    public void setNotSet(boolean notSet) {
        this.notSet = notSet;
    }

    /**
     * Resolution happens at most once per handle field, but the value is read from the handle on
     * every call. Value types not handled by any case reach the default branch and throw.
     */
    public Object getValue(Design design) throws Exception {
        if (notSet)
            return null;
        switch (valueType) {
            case BOOLEAN:
            case DOUBLE:
            case LONG:
                if (resolvedNumber == null)
                    resolvedNumber = design.resolveNumberVariable(value);
                // The Data is converted by dataToValue, which switches on valueType again to pick
                // boolean, double or long.
                return dataToValue(resolvedNumber.getNumberValue());
            case BOOLEAN_ARRAY:
            case DOUBLE_ARRAY:
            case LONG_ARRAY:
                if (resolvedNumberArray == null)
                    resolvedNumberArray = design.resolveNumberArrayVariable(value);
                return dataToValue(resolvedNumberArray.getNumberArray());
            case OPEN_FILE_PATH:
            case SAVE_FILE_PATH:
            case SAVE_FOLDER_PATH:
            case OPEN_FOLDER_PATH:
            case STRING:
                if (resolvedString == null)
                    resolvedString = design.resolveStringVariable(value);
                return resolvedString.getStringValue();
            case STRING_ARRAY:
                if (resolvedStringArray == null)
                    resolvedStringArray = design.resolveStringArrayVariable(value);
                return resolvedStringArray.getStringArray();
            case DOUBLE_MATRIX:
                if (resolvedNumberMatrix == null)
                    resolvedNumberMatrix = design.resolveNumberMatrixVariable(value);
                return dataToMatrix(resolvedNumberMatrix.getNumberMatrix());
            case LIST_OF_DOUBLE:
                if (resolvedNumberList == null) {
                    // value must be non-null here. Blank entries are skipped and the rest are
                    // passed untrimmed, so "x, ,y" resolves "x" and "y", while "x, y" resolves "x"
                    // and " y".
                    String[] numbers = value.split(",");
                    ArrayList<IResolvedNumberVariable> list = new ArrayList<>();
                    for (String num : numbers) {
                        if (!num.trim().isEmpty())
                            list.add(design.resolveNumberVariable(num));
                    }
                    // An all-blank value such as "" yields an empty handle array, which is cached
                    // and makes this case return an empty Double[].
                    resolvedNumberList = list.toArray(new IResolvedNumberVariable[list.size()]);
                }
                return variableListToDoubleArray(resolvedNumberList);
            case LIST_OF_DOUBLE_ARRAY:
                if (resolvedNumberArrayList == null) {
                    // Same split-and-skip rule as the list of numbers, but each entry names a
                    // number array and becomes one row of the result.
                    String[] arrs = value.split(",");
                    ArrayList<IResolvedNumberArrayVariable> list = new ArrayList<>();
                    for (String arr : arrs) {
                        if (!arr.trim().isEmpty())
                            list.add(design.resolveNumberArrayVariable(arr));
                    }
                    resolvedNumberArrayList = list.toArray(new IResolvedNumberArrayVariable[list.size()]);
                }
                return variableListToDoubleMatrix(resolvedNumberArrayList);
            case LIST_OF_STRING:
                if (resolvedStringList == null) {
                    String[] strs = value.split(",");
                    ArrayList<IResolvedStringVariable> list = new ArrayList<>();
                    for (String str : strs) {
                        if (!str.trim().isEmpty())
                            list.add(design.resolveStringVariable(str));
                    }
                    resolvedStringList = list.toArray(new IResolvedStringVariable[list.size()]);
                }
                return variableListToStringArray(resolvedStringList);
            case MULTI_DIMENSIONAL_DATA:
                if(resolvedMultidimensionalData == null){
                    resolvedMultidimensionalData = design.resolveMultidimensionalDataVariable(value);
                }
                // The JSON data is returned as the handle gives it, with no conversion.
                return resolvedMultidimensionalData.getJSONData();
            default:
                throw new Exception("Call argument " + name + " has bad variable type");
        }
    }

    /**
     * A bad value is rejected before any conversion, so a scalar caller never gets a value read
     * from bad Data.
     */
    private Object dataToValue(Data val) throws RuntimeException {
        if (val.isBad())
            throw new RuntimeException("Call argument " + name + " has BAD value");
        switch (valueType) {
            case BOOLEAN:
                return val.getDigtialValue();
            case DOUBLE:
                return val.getDoubleValue();
            case LONG:
                return val.getLongValue();
            default:
                throw new RuntimeException("Call argument " + name + " has invalid data type");
        }
    }

    /**
     * Arrays come back boxed, as Boolean[], Double[] or Long[]; for boolean and long arrays the
     * first bad element throws and no partial array is returned.
     */
    private Object dataToValue(Data[] val) throws RuntimeException {
        switch (valueType) {
            case BOOLEAN_ARRAY:
                Boolean[] boolArr = new Boolean[val.length];
                for (int i=0; i<val.length; i++) {
                    if (val[i].isBad())
                        throw new RuntimeException("Call argument " + name + " has BAD value");
                    boolArr[i] = val[i].getDigtialValue();
                }
                return boolArr;
            case DOUBLE_ARRAY:
                Double[] dblArr = new Double[val.length];
                for (int i=0; i<val.length; i++)
                    dblArr[i] = val[i].getDoubleValue();
                return dblArr;
            case LONG_ARRAY:
                Long[] longArr = new Long[val.length];
                for (int i=0; i<val.length; i++) {
                    if (val[i].isBad())
                        throw new RuntimeException("Call argument " + name + " has BAD value");
                    longArr[i] = val[i].getLongValue();
                }
                return longArr;
            default:
                throw new RuntimeException("Call argument " + name + " has invalid data type");
        }
    }

    /**
     * Rows keep their own lengths, so a jagged Data matrix yields an equally jagged Double[][].
     */
    private Object dataToMatrix(Data[][] val) {
        Double[][] dblMat = new Double[val.length][];
        for (int i=0; i<val.length; i++) {
            dblMat[i] = new Double[val[i].length];
            for (int j=0; j<val[i].length; j++)
                dblMat[i][j] = val[i][j].getDoubleValue();
        }
        return dblMat;
    }

    /**
     * Each call reads the current number from every cached handle, so repeated calls see changed
     * variable values without resolving again.
     */
    private Object variableListToDoubleArray(IResolvedNumberVariable[] list) throws Exception {
        Double[] retval = new Double[list.length];
        for (int i=0; i<retval.length; i++)
            retval[i] = list[i].getNumberValue().getDoubleValue();
        return retval;
    }

    private Object variableListToDoubleMatrix(IResolvedNumberArrayVariable[] list) throws Exception {
        // Row i is sized to the array returned by handle i, so rows may differ in length.
        Double[][] retval = new Double[list.length][];
        for (int i=0; i<retval.length; i++) {
            Data[] val = list[i].getNumberArray();
            retval[i] = new Double[val.length];
            for (int j=0; j<retval[i].length; j++)
                retval[i][j] = val[j].getDoubleValue();
        }
        return retval;
    }

    private Object variableListToStringArray(IResolvedStringVariable[] list) throws Exception {
        // The result keeps the order of the entries in the comma-joined value, minus the skipped
        // blank ones.
        String[] retval = new String[list.length];
        for (int i=0; i<retval.length; i++)
            retval[i] = list[i].getStringValue();
        return retval;
    }
}
