/*
 * Lets a table cell be edited in one shared VariableEditor with a browse button. Each edit loads
 * the cell value into that editor, and the editor's trimmed text becomes the committed value.
 */
package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.GAppBean;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class VariableTableCellEditor extends AbstractCellEditor
        implements TableCellEditor {
    protected Design design;
    protected VariableEditor variableEditor;
    
    public VariableTableCellEditor(Design design, int variableType, GAppBean callingBean) {
        this (design, variableType, callingBean, false);
    }

    public VariableTableCellEditor(Design design, int variableType, GAppBean callingBean,
            boolean allowArray) {
        this.design = design;
        // This single editor component is reused for every cell. These constructors never turn on
        // its combo box, so editing happens in its text field.
        variableEditor = new VariableEditor(design, variableType, callingBean, allowArray);
    }

    @Override
    public Object getCellEditorValue() {
        return variableEditor.getVariableName();
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        
        // A null cell is shown as empty text, not as "null".
        if (value != null) {
            variableEditor.setVariableName(value.toString());          
        } else {
            variableEditor.setVariableName("");
        }
        return variableEditor;
    }
    
    public void setAppendMode(boolean val) {
        variableEditor.setAppendMode(val);
    }
    
    @Override
    public boolean isCellEditable(EventObject e) {
        // A mouse edit starts only on a double-click or more. Keyboard and other events use
        // AbstractCellEditor's default.
        if (e instanceof MouseEvent me) {
            return super.isCellEditable(me)
                    && me.getClickCount() > 1;
        } else {
            return super.isCellEditable(e);
        }
    }
}
