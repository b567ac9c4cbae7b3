/*
 * Panel that holds a component name, with a text field for typing it and a browse button that
 * opens DesignComponentChooserDialog with the stored design, component types and calling bean.
 * When the dialog returns anything but CANCEL_OPTION, the chosen component's name replaces the
 * text and every registered ActionListener gets an event with command "componentName". Typing in
 * the field sends no event. The no-argument constructor leaves design, types and bean null until
 * the setters fill them.
 */
package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.GAppBean;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DesignComponentNameField extends JPanel
{
	
	private Design design;
	GAppBean callingBean;
	Class<?> [] componentTypes;
	
	/**
	 * Creates new form DesignComponentNameField
	 */
	public DesignComponentNameField() 
	{
		initComponents();
	}
	
	public DesignComponentNameField(Design design, Class<?> [] componentTypes, GAppBean callingBean)
	{
		this.design = design;
		this.callingBean = callingBean;
		this.componentTypes = componentTypes;
		
		initComponents();
	}
	
	public Design getDesign()
	{
		return design;
	}
	
	public void setDesign(Design design)
	{
		this.design = design;
	}
	
	public GAppBean getCallingBean()
	{
		return callingBean;
	}
	
	public void setCallingBean(GAppBean callingBean)
	{
		this.callingBean = callingBean;
	}

	public Class<?>[] getComponentTypes()
	{
		return componentTypes;
	}
	
	public void setComponentTypes(Class<?>[] componentTypes)
	{
		this.componentTypes = componentTypes;
	}
	
	public String getComponentName() 
	{
		// Trimmed, so spaces typed around the name are not part of it.
		return textField.getText().trim();
	}
	
	public void setComponentName(String name)
	{
		textField.setText(name);
	}	
	
	/**
	 * Listeners are called in registration order; a listener added twice is called twice, and
	 * remove drops only its first copy.
	 */
	ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	
	public void addActionListener(ActionListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeActionListener(ActionListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		textField = new JTextField();
		browseButton = new JButton();

		setLayout(new BorderLayout());

		add(textField, BorderLayout.CENTER);

		browseButton.setText("...");
		browseButton.setMargin(new Insets(2, 4, 2, 4));
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				browseButtonActionPerformed(evt);
			}
		});

		add(browseButton, BorderLayout.EAST);

	}

	private void browseButtonActionPerformed(ActionEvent evt)
	{
		// The dialog gets the fields as they are at the moment of the click, so setter changes
		// take effect on the next browse.
		DesignComponentChooserDialog chooser = new DesignComponentChooserDialog(this, design, componentTypes, callingBean);
		chooser.setLocationRelativeTo(this);
		int chooserResponse = chooser.showDialog();
		
		// CANCEL_OPTION leaves the field and listeners untouched; any other response reads the
		// selection.
		if (chooserResponse == DesignComponentChooserDialog.CANCEL_OPTION) return;
		
		textField.setText(chooser.getSelectedComponent().getName());
		
		listeners.forEach(listener ->
		{
			// Each listener gets its own event with this panel as the source.
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "componentName"));
		});
	}

	
	@Override
	public void setEnabled(boolean val)
	{
		// The text field and the browse button change; the panel's own enabled state is left as
		// it was.
		textField.setEnabled(val);
		browseButton.setEnabled(val);
	}
	
	private JButton browseButton;
	private JTextField textField;
}
