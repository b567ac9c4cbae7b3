/*
 * Builds variable choosers directly over a design with variables V, index providers I1 and I2, and
 * a receiver R that I2 feeds. The tests read what each chooser offers through its visible tree
 * rows and what it returns through the selected-variable getters. The choosers are never opened,
 * so the test thread works them without drive; windows are still disposed after each test.
 */
package com.norsavia.design.gui;

import static com.norsavia.design.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.GAppBean;
import com.norsavia.design.beans.GuiIndexBean;
import com.norsavia.design.beans.ReceiverBean;
import com.norsavia.design.beans.VariablesBean;

import java.awt.Dialog.ModalityType;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Job 17: picking a variable. I1 and I2 offer index variables; I2 feeds R. */
@Timeout(60)
class VariablePickerTest {
    final Design design = new Design();
    final DesignComponent r;

    VariablePickerTest() throws Exception {
        add(design, VariablesBean.class, "V");
        add(design, GuiIndexBean.class, "I1");
        DesignComponent i2 = add(design, GuiIndexBean.class, "I2");
        r = add(design, ReceiverBean.class, "R");
        // Linking I2's output to R's input is what the first test expects to make I2.Count the
        // default index when R is the calling bean.
        design.addLink(new DesignComponentLink(i2, i2.getGAppBean().getTriggerOutputs()[0], r, r.getGAppBean().getTriggerInputs()[0]));
    }

    DesignVariableChooser chooser(int type, GAppBean callingBean) {
        return new DesignVariableChooser(new JPanel(), design, type, callingBean);
    }

    static String pickName(DesignVariableChooser chooser, String bean, String variable) {
        pick(chooser, bean, variable);
        // The returned text also includes whatever the index boxes currently hold.
        return chooser.getSelectedVariableString();
    }

    static List<String> rows(DesignVariableChooser chooser) {
        // Only visible rows are listed, so the children of collapsed nodes are not included.
        JTree tree = find(chooser, JTree.class, t -> true);
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
        }
        return rows;
    }

    @AfterEach
    void close() throws Exception {
        edt(GuiTestSupport::disposeWindows);
    }

    @Test
    void eachTypeListsItsBeansAndReturnsTheFullNameWithTheIndexChosen() throws Exception {
        // A number for R: R's own variables are left out, and every index box starts at the
        // variable of the index provider that feeds R.
        DesignVariableChooser number = chooser(1, r.getGAppBean());
        // R does not appear, because R is the calling bean.
        assertEquals(List.of("_Application", "I1", "I2", "V"), rows(number));
        assertEquals("V.Num", pickName(number, "V", "Num"));
        // The array's single index and both indexes of the matrix start at I2.Count.
        assertEquals("V.NArr[I2.Count]", pickName(number, "V", "NArr"));
        assertEquals("V.NMat[I2.Count][I2.Count]", pickName(number, "V", "NMat"));

        DesignVariableChooser string = chooser(2, null);
        // With this type and no caller, I1, I2 and R are not offered at all.
        assertEquals(List.of("_Application", "V"), rows(string));
        assertEquals("V.Str", pickName(string, "V", "Str"));

        // A number array: an array is taken whole; a matrix row is chosen in the one index box,
        // which offers the index providers' variables.
        DesignVariableChooser array = chooser(3, null);
        assertEquals("V.NArr", pickName(array, "V", "NArr"));
        pick(array, "V", "NMat");
        // The index box is the combo box inside the chooser's DesignVariableTextField; of its two
        // items, item 1 is the one that gives I2.Count.
        JComboBox<?> index = find(find(array, DesignVariableTextField.class, f -> true), JComboBox.class, c -> true);
        assertEquals(2, index.getItemCount());
        index.setSelectedIndex(1);
        assertEquals("V.NMat[I2.Count]", array.getSelectedVariableString());
        // getSelectedVariables holds the same single reference as the string form.
        assertArrayEquals(new String[] {"V.NMat[I2.Count]"}, array.getSelectedVariables());

        assertEquals("V.SMat", pickName(chooser(6, null), "V", "SMat"));

        DesignVariableChooser data = chooser(7, null);
        // This type offers only V, without even _Application.
        assertEquals(List.of("V"), rows(data));
        assertEquals("V.MData", pickName(data, "V", "MData"));

        assertEquals(ModalityType.MODELESS,
                new DesignVariableChooser(new JPanel(), design, 1, false, null, ModalityType.MODELESS).getModalityType());
    }

    @Test
    void findBoxSelectsTheFirstBeanItsTextStarts() {
        DesignVariableChooser any = chooser(0, null);
        // The find box is the text field that sits outside any DesignVariableTextField, since that
        // field holds text fields of its own.
        JTextField findBox = find(any, JTextField.class, t -> SwingUtilities.getAncestorOfClass(DesignVariableTextField.class, t) == null);
        JTree tree = find(any, JTree.class, t -> true);
        for (String text : new String[] {"v", "I2"}) {
            findBox.setText(text);
            // The key listeners are called directly with a key-release event, so matching runs at
            // once on this thread; both texts use the same key, so the box's text decides the
            // match.
            for (KeyListener l : findBox.getKeyListeners()) {
                l.keyReleased(new KeyEvent(findBox, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
            }
            // Lower-case "v" selects V, so the match ignores case; "I2" selects I2 rather than I1,
            // so the whole typed text is matched.
            assertEquals(text.toUpperCase(), tree.getSelectionPath().getLastPathComponent().toString());
        }
        // With no caller and type 0, R is listed too.
        assertEquals(List.of("_Application", "I1", "I2", "R", "V"), rows(any));
    }
}
