/*
 * Checks the editor panel for external call parameters against a design with one VariablesBean, V.
 * One test builds an editor for every value type and several choice forms, stores values, clears
 * them and checks that applySettings writes each one back from its editor; it then spoils one
 * editor at a time and expects checkConfigured to refuse it with a set message. Another checks
 * that a number default survives a decimal-comma locale, and the last drives the dialog that adds,
 * removes and reorders the variables of a list. Windows are disposed on the event thread after
 * each test.
 */
package com.norsavia.design.extcall;

import static com.norsavia.design.gui.GuiTestSupport.*;
import static com.norsavia.extcall.ExtValueType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.design.Design;
import com.norsavia.design.beans.VariablesBean;
import com.norsavia.design.gui.DesignVariableChooser;
import com.norsavia.design.gui.DesignVariableTextField;
import com.norsavia.design.gui.GuiTestSupport;
import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.utils.InvalidArgumentException;
import com.norsavia.utils.ui.FilePathTextField;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Job 21: editing the parameters of an external call over a design with one VariablesBean, V. */
@Timeout(60)
class CallParametersEditorPanelTest {
    /**
     * Built for each test, since JUnit makes a new test instance per test method.
     */
    final Design design = new Design();

    CallParametersEditorPanelTest() throws Exception {
        // Uses add from GuiTestSupport, so V is added the same way as in the GUI tests.
        add(design, VariablesBean.class, "V");
    }

    @AfterEach
    void close() throws Exception {
        // Disposing on the event thread closes windows a test left open before the next test
        // starts.
        edt(GuiTestSupport::disposeWindows);
    }

    @Test
    void everyEditorStoresTheValueItWasGivenAndChecksRefuseAMissingValueAndABadNumber() throws Exception {
        File file = File.createTempFile("call", ".csv");
        file.deleteOnExit();
        // One parameter of each value type, in ExtValueType order, then a number from a variable,
        // a string from a variable, a number from named choices, from numeric choices and from a
        // spinner, a string choice, and a blank optional string.
        String[] values = {"1", "0.123456", "5000000000", "text", "V.NArr", "V.NArr", "V.NArr", "V.SArr", "V.NMat",
            "V.Num,V.Other", "V.NArr", "V.Str", file.getPath(), "out.csv", file.getParent(), "out", "V.MData",
            "V.Num", "V.Str", "1", "2.5", "7", "b", ""};
        List<CallParamInfo> infos = new ArrayList<>();
        for (ExtValueType type : ExtValueType.values()) {
            // One parameter per value type in ExtValueType order, so a type's ordinal is also the
            // index of its value and of its editor.
            infos.add(new CallParamInfo(type.name(), type.name(), type, false, false, null));
        }
        double nan = Double.NaN;
        Collections.addAll(infos, new CallParamInfo("Var", "Var", DOUBLE, false, true, null),
                new CallParamInfo("StrVar", "StrVar", STRING, false, true, null),
                new CallParamInfo("Level", "Level", DOUBLE, false, false, null, new String[] {"low", "high"}, null, null, nan, nan, nan),
                new CallParamInfo("Step", "Step", DOUBLE, false, false, null, new String[] {"1.5", "2.5"}, null, null, nan, nan, nan),
                new CallParamInfo("Count", "Count", LONG, false, false, null, null, null, null, 0, 10, 1),
                new CallParamInfo("Pick", "Pick", STRING, false, false, null, new String[] {"a", "b"}, null, null, nan, nan, nan),
                new CallParamInfo("Spare", "Spare", STRING, true, false, null));
        CallParameter[] args = new CallParameter[values.length];
        for (int i = 0; i < args.length; i++) {
            // Each parameter gets its value before the panel is built, so every editor starts from
            // that value.
            args[i] = new CallParameter(infos.get(i));
            args[i].setValue(values[i]);
        }
        CallParametersEditorPanel panel = new CallParametersEditorPanel(infos.toArray(new CallParamInfo[0]), args, design, null);
        // With all values valid this must not throw.
        panel.checkConfigured();
        // Clearing every stored value makes applySettings write each one back, so the check below
        // cannot pass on a value left from before.
        for (CallParameter arg : args) {
            arg.setValue(null);
        }
        panel.applySettings();
        // The last parameter, Spare, was given an empty value and must read back as not set rather
        // than as text.
        for (int i = 0; i < args.length - 1; i++) {
            assertEquals(values[i], args[i].getValue(), infos.get(i).getName());
        }
        assertTrue(args[args.length - 1].isNotSet());

        ((FilePathTextField) panel.editors[OPEN_FILE_PATH.ordinal()]).setText(" ");
        assertEquals("Enter a valid value for OPEN_FILE_PATH",
                assertThrows(InvalidArgumentException.class, panel::checkConfigured).getMessage());
        ((FilePathTextField) panel.editors[OPEN_FILE_PATH.ordinal()]).setText(file.getPath());
        ((DesignVariableTextField) panel.editors[DOUBLE_MATRIX.ordinal()]).setSelectedVariable("");
        assertEquals("Invalid number matrix value for DOUBLE_MATRIX",
                assertThrows(InvalidArgumentException.class, panel::checkConfigured).getMessage());
        ((DesignVariableTextField) panel.editors[DOUBLE_MATRIX.ordinal()]).setSelectedVariable("V.NMat");
        // values().length is the Var editor, so one past it is StrVar.
        DesignVariableTextField strVar = (DesignVariableTextField) panel.editors[ExtValueType.values().length + 1];
        strVar.setSelectedVariable("");
        assertEquals("Invalid string value for StrVar",
                assertThrows(InvalidArgumentException.class, panel::checkConfigured).getMessage());
        strVar.setSelectedVariable("V.Str");
        ((JFormattedTextField) panel.editors[DOUBLE.ordinal()]).setText("0.1x");
        assertEquals("Invalid number value for DOUBLE",
                assertThrows(InvalidArgumentException.class, panel::checkConfigured).getMessage());

        // A stored list of strings naming a variable that is gone.
        args[LIST_OF_STRING.ordinal()].setValue("V.Str,V.Gone");
        CallParametersEditorPanel list = new CallParametersEditorPanel(new CallParamInfo[] {infos.get(LIST_OF_STRING.ordinal())},
                new CallParameter[] {args[LIST_OF_STRING.ordinal()]}, design, null);
        assertEquals("Invalid string variable V.Gone in list of variables for LIST_OF_STRING",
                assertThrows(InvalidArgumentException.class, list::checkConfigured).getMessage());
    }

    @Test
    void numberFieldReadsBackItsDefaultInADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default is changed only inside try and restored in finally, so other tests keep
        // their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            CallParamInfo info = new CallParamInfo("Gain", "Gain", DOUBLE, false, false, "2.5");
            CallParameter[] args = {new CallParameter(info)};
            CallParametersEditorPanel panel = new CallParametersEditorPanel(new CallParamInfo[] {info}, args, design, null);
            panel.checkConfigured();
            panel.applySettings();
            // The stored value must stay "2.5" and not come back in the locale's form with a
            // decimal comma.
            assertEquals("2.5", args[0].getValue());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void listEditorAddsRemovesAndReordersVariables() throws Exception {
        ListOfVariablesTextField field = new ListOfVariablesTextField(design, null, 1, new String[] {"V.Num", "V.Idx"});
        // drive is given the test for the window to find, the steps to run in it, and the click
        // that opens it.
        drive(w -> w instanceof ListOfVariablesEditorDialog, w -> {
            drive(c -> c instanceof DesignVariableChooser, c -> edt(() -> {
                // Picks variable Other of component V, so the list becomes V.Num, V.Idx, V.Other.
                pick(c, "V", "Other");
                button(c, "OK").doClick();
            }), () -> button(w, "Add").doClick());
            edt(() -> {
                // The expected order follows if the added V.Other stays selected for Up (V.Num,
                // V.Other, V.Idx), index 0 is removed (V.Other, V.Idx) and Down then moves V.Other
                // below V.Idx.
                button(w, "Up").doClick();
                find(w, JList.class, l -> true).setSelectedIndex(0);
                button(w, "Remove").doClick();
                button(w, "Down").doClick();
                button(w, "OK").doClick();
            });
        }, () -> button(field, "Edit").doClick());
        assertArrayEquals(new String[] {"V.Idx", "V.Other"}, field.getVariables());
    }
}
