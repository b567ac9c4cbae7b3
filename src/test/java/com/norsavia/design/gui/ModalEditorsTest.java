/*
 * Works the "..." buttons of a variable field, the variable table cell editor, the component-name
 * editor and the comment editor the way a user would. Each opener clicks on the event thread,
 * where the modal dialog blocks, while drive works that dialog from a helper thread. The
 * constructor builds the design with V, S, S2 and R, and R's bean acts as the caller for the
 * component chooser. Windows are disposed after each test so the next test's await cannot pick up
 * a leftover dialog.
 */
package com.norsavia.design.gui;

import static com.norsavia.design.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.beans.ReceiverBean;
import com.norsavia.design.beans.StarterBean;
import com.norsavia.design.beans.VariablesBean;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Jobs 17 to 19 as a user works them: each field's "..." opens its modal dialog. */
@Timeout(60)
class ModalEditorsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own design.
     */
    final Design design = new Design();
    final DesignComponent caller;

    ModalEditorsTest() throws Exception {
        add(design, VariablesBean.class, "V");
        add(design, StarterBean.class, "S");
        add(design, StarterBean.class, "S2");
        caller = add(design, ReceiverBean.class, "R");
    }

    @AfterEach
    void close() throws Exception {
        edt(GuiTestSupport::disposeWindows);
    }

    @Test
    void variableFieldKeepsTheChooserOpenUntilAVariableIsChosen() throws Exception {
        DesignVariableTextField field = new DesignVariableTextField();
        field.setDesign(design);
        field.setVariableType(2);
        drive(w -> w instanceof DesignVariableChooser, w -> {
            // Clicking OK with nothing chosen must show a message pane and leave the chooser open.
            // This nested drive runs on the outer drive's helper thread, so its opener is the one
            // that blocks the event thread until the pane is dismissed.
            drive(OPTION_PANE, pane -> edt(pane::dispose), () -> button(w, "OK").doClick());
            assertTrue(w.isShowing());
            edt(() -> {
                // Picking and clicking OK happen in one event-thread call, so the chooser closes
                // and the field takes the choice before the outer opener returns.
                pick(w, "V", "Str");
                button(w, "OK").doClick();
            });
        }, () -> button(field, "...").doClick());
        assertEquals("V.Str", field.getSelectedVariable());
    }

    @Test
    void tableCellEditorAppendsTheChosenVariableAsHandlebarsOnDoubleClick() throws Exception {
        VariableTableCellEditor editor = new VariableTableCellEditor(design, 1, null);
        // In append mode the choice is added to the existing cell text "Sum" after a space,
        // wrapped in double braces.
        editor.setAppendMode(true);
        Container field = (Container) editor.getTableCellEditorComponent(null, "Sum", false, 0, 0);
        drive(w -> w instanceof DesignVariableChooser, w -> edt(() -> {
            pick(w, "V", "Num");
            button(w, "OK").doClick();
        }), () -> button(field, "...").doClick());
        assertEquals("Sum {{V.Num}}", editor.getCellEditorValue());
        // The two events differ only in click count, 1 and then 2: only a double click starts
        // editing.
        assertFalse(editor.isCellEditable(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
        assertTrue(editor.isCellEditable(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 2, false)));
    }

    @Test
    void componentChooserListsOnlyTheGivenClassesButTheCallerAndReturnsTheChosenOne() throws Exception {
        DesignComponentNameTableCellEditor editor = new DesignComponentNameTableCellEditor(design,
                new Class<?>[] {StarterBean.class, ReceiverBean.class}, caller.getGAppBean());
        DesignComponentNameField field = (DesignComponentNameField) editor.getTableCellEditorComponent(null, "old", false, 0, 0);
        List<String> fired = new ArrayList<>();
        field.addActionListener(e -> fired.add(e.getActionCommand()));
        drive(w -> w instanceof DesignComponentChooserDialog, w -> edt(() -> {
            JList<?> list = find(w, JList.class, l -> true);
            // Only S and S2 are offered, in that order: V is not of an allowed class and R is the
            // caller.
            assertEquals("S, S2", list.getModel().getElementAt(0) + ", " + list.getModel().getElementAt(1));
            assertEquals(2, list.getModel().getSize());
            list.setSelectedIndex(1);
            button(w, "OK").doClick();
        }), () -> button(field, "...").doClick());
        assertEquals("S2", editor.getCellEditorValue());
        // Choosing a component fires exactly one action event, with command "componentName".
        assertEquals(List.of("componentName"), fired);
        field.setEnabled(false);
        // Disabling the field disables its "..." button as well.
        assertFalse(button(field, "...").isEnabled());
    }

    @Test
    void commentEditorKeepsTheEditedTextAndCancelKeepsTheOld() throws Exception {
        DesignComment comment = new DesignComment(CommentCustomizer.addHtmlTags("old"));
        // Button, text shown, text typed; the comment keeps what OK took.
        for (String[] edit : new String[][] {{"OK", "old", "one\ntwo"}, {"Cancel", "one\ntwo", "dropped"}}) {
            drive(w -> w instanceof CommentCustomizer, w -> edt(() -> {
                JTextArea text = find(w, JTextArea.class, t -> true);
                assertEquals(edit[1], text.getText());
                text.setText(edit[2]);
                button(w, edit[0]).doClick();
            }), () -> comment.changeComment(null));
            // Each newline is stored as "<br>" followed by the newline, inside an <HTML> wrapper.
            assertEquals("<HTML>one<br>\ntwo</HTML>", comment.getComment());
        }
        // Text that already holds tags keeps them with their case as typed and only gets the outer
        // wrapper; its newline gets no "<br>".
        assertEquals("<HTML><div>a</DIV>\nb</HTML>", CommentCustomizer.addHtmlTags("<div>a</DIV>\nb"));
        // removeHtmlTags undoes addHtmlTags, blank line included.
        assertEquals("a\n\nb", CommentCustomizer.removeHtmlTags(CommentCustomizer.addHtmlTags("a\n\nb")));
    }
}
