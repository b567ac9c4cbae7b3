/*
 * Table cell editor that edits every cell through one reused DesignComponentNameField. The cell
 * value's text, or an empty string for null, is loaded into the field, and the field's trimmed
 * text is returned as the edited value.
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

public class DesignComponentNameTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	GAppBean callingBean;
	DesignComponentNameField nameEditor;
	
	public DesignComponentNameTableCellEditor(Design design, Class<?> [] componentTypes, GAppBean callingBean)
	{
		nameEditor = new DesignComponentNameField(design, componentTypes, callingBean);
	}
	
    @Override 
    public Object getCellEditorValue() 
    {
        return nameEditor.getComponentName(); 
    }

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		if(value != null)
			nameEditor.setComponentName(value.toString());
		else
			nameEditor.setComponentName("");		

		return nameEditor;
	}
	
    @Override 
    public boolean isCellEditable(EventObject e) 
    {
        if (e instanceof MouseEvent) 
        { 
            // Mouse edits start only on a double click; key and other events follow the default
            // rule.
            return super.isCellEditable(e) && ((MouseEvent)e).getClickCount() > 1; 
        }
        
        return super.isCellEditable(e);
    }
}
