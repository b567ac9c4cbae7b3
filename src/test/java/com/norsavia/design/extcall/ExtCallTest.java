/*
 * Checks three things about external calls. A CallParameter turns its stored reference text into
 * the Java value for its ExtValueType by resolving the text against a Design. Renaming a component
 * rewrites that stored text. A bean's callReturned writes the returned values back into its design
 * variables. Each test builds its own Design with one bean component through design, so no test
 * sees another's variables.
 */
package com.norsavia.design.extcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.Data;
import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.StringVariable;
import com.norsavia.design.beans.ExtCallTestBean;
import com.norsavia.design.beans.VariablesBean;
import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.ReturnParameterValues;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExtCallTest {

    /**
     * The component name becomes the prefix of every variable the test resolves, such as "A.Num"
     * for name "A"; the component runs on the design's default thread.
     */
    private static Design design(String beanClass, String name) throws Exception {
        Design design = new Design();
        design.addComponent(new DesignComponent(beanClass, name, design.getDefaultThreadName()));
        return design;
    }

    private static CallParameter parameter(ExtValueType type, String value) {
        // The parameter info is always named "p"; the boolean and null arguments are passed as
        // they stand, and only the type and the stored text vary between cases.
        CallParameter param = new CallParameter(new CallParamInfo("p", "p", type, false, true, null));
        param.setValue(value);
        return param;
    }

    @Test
    void callParameterGivesTheJavaValueOfEachTypeFromDesignVariables() throws Exception {
        Design design = design(VariablesBean.class.getName(), "A");
        // Each row holds the type, the stored reference text and the expected printed value.
        // Single references and indexed ones like A.NArr[A.Idx] are resolved, LIST_OF_ types take
        // comma-separated references, and the OPEN_FILE_PATH text comes back unchanged.
        Object[][] cases = {
            {ExtValueType.BOOLEAN, "A.Num", "true"},
            {ExtValueType.DOUBLE, "A.Num", "3.0"},
            {ExtValueType.LONG, "A.NArr[A.Idx]", "20"},
            {ExtValueType.BOOLEAN_ARRAY, "A.NArr", "[true, true, true]"},
            {ExtValueType.DOUBLE_ARRAY, "A.NArr", "[10.0, 20.0, 30.0]"},
            {ExtValueType.LONG_ARRAY, "A.NArr", "[10, 20, 30]"},
            {ExtValueType.STRING, "A.Str", "hello"},
            {ExtValueType.OPEN_FILE_PATH, "/data/in.csv", "/data/in.csv"},
            {ExtValueType.STRING_ARRAY, "A.SArr", "[a, b, c]"},
            {ExtValueType.DOUBLE_MATRIX, "A.NMat", "[[1.0, 2.0], [3.0, 4.0]]"},
            {ExtValueType.LIST_OF_DOUBLE, "A.Num,A.Other", "[3.0, 16.0]"},
            {ExtValueType.LIST_OF_DOUBLE_ARRAY, "A.NArr,A.NArr", "[[10.0, 20.0, 30.0], [10.0, 20.0, 30.0]]"},
            {ExtValueType.LIST_OF_STRING, "A.Str,A.Str", "[hello, hello]"},
            {ExtValueType.MULTI_DIMENSIONAL_DATA, "A.MData", "[[1,2],[3,4]]"},
        };
        for (Object[] c : cases) {
            Object value = parameter((ExtValueType) c[0], (String) c[1]).getValue(design);
            // Wrapping the value in a one-element array and deep-printing it compares arrays,
            // matrices and lists by content, so LONG_ARRAY must print "[[10, 20, 30]]"; the type's
            // name is the failure message.
            assertEquals("[" + c[2] + "]", Arrays.deepToString(new Object[] {value}), c[0].toString());
        }

        CallParameter notSet = parameter(ExtValueType.DOUBLE, "A.Num");
        // A parameter marked not set yields null even though its reference resolves.
        notSet.setNotSet(true);
        assertNull(notSet.getValue(design));
        // After A.Num is set with the arguments 5 and 2, resolving it as DOUBLE must throw; the
        // test only requires some RuntimeException.
        design.setNumberVariableValue("A.Num", 5, 2);
        assertThrows(RuntimeException.class, () -> parameter(ExtValueType.DOUBLE, "A.Num").getValue(design));
    }

    @Test
    void renameRewritesEveryEntryOfAStoredList() {
        // Only the whole component name before a dot is renamed: "AB.Num" stays, while "a.NArr"
        // and the index reference inside the brackets both become B, so the expected match ignores
        // case.
        CallParameter list = parameter(ExtValueType.LIST_OF_DOUBLE, "A.Num,AB.Num,a.NArr[A.Idx]");
        list.designComponentNameChanged("A", "B");
        assertEquals("B.Num,AB.Num,B.NArr[B.Idx]", list.getValue());
    }

    @Test
    void returnResultWritesEachReturnedValueIntoItsVariableAndMarksMissingOnesBad() throws Exception {
        Design design = design(ExtCallTestBean.class.getName(), "Call");
        ExtCallTestBean bean = (ExtCallTestBean) design.getComponentFromName("Call").getGAppBean();
        // The returned values are keyed by variable name; Note has no entry, which is the missing
        // value the last checks look at.
        bean.callReturned(new ReturnParameterValues(Map.of("Flag", true, "Counts", new Long[] {4L, 5L},
                "Names", new String[] {"p", "q"}, "Grid", new Double[][] {{1.0, Double.NaN}, {3.0, 4.5}})));

        // The returned boolean true is stored as the number 1.0, and the Long array comes back as
        // doubles.
        assertEquals(1.0, design.getNumberVariableValue("Call.Flag").getDoubleValue());
        assertEquals("[4.0, 5.0]", Arrays.toString(design.getNumberArrayVariableValue("Call.Counts")));
        assertEquals("[p, q]", Arrays.toString(design.getStringArrayVariableValue("Call.Names")));
        Data[][] grid = design.resolveNumberMatrixVariable("Call.Grid").getNumberMatrix();
        // The NaN cell must come back as a Data marked bad, which prints as -99999.0, while the
        // other cells keep their values.
        assertEquals("[[1.0, -99999.0], [3.0, 4.5]]", Arrays.deepToString(grid));
        assertTrue(grid[0][1].isBad());
        assertEquals(4.5, design.getNumberVariableValue("Call.Grid[1][1]").getDoubleValue());
        // Note got no value: it reads as an empty string, and its variable, the fifth of the
        // bean's design variables, must carry status 2.
        assertEquals("", design.getStringVariableValue("Call.Note"));
        assertEquals(2, ((StringVariable) bean.getDesignVariables()[4]).getStatus());
    }
}
