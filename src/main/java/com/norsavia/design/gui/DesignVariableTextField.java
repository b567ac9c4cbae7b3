package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.GAppBean;
import com.norsavia.utils.ui.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text box used to pick a variable from the Design. A browse button on the
 * right of the field is used to display the selection dialog.
 */
public class DesignVariableTextField extends JPanel
{

	Design design;
	int variableType;
	GAppBean excludeBean;
	/**
	 * Both flags start false, so the text field is the initial editor.
	 */
	boolean allowArraySelection = false;
	boolean useComboBox = false;

	/**
	 * Creates new form DesignVariableTextField
	 */
	public DesignVariableTextField()
	{
		initComponents();
	}

	/**
	 * Sets the design that this field can select from.
	 */
	public void setDesign(Design design)
	{
		this.design = design;
	}

	/**
	 * Sets the type of variable that this field can select.
	 */
	public void setVariableType(int variableType)
	{
		this.variableType = variableType;
	}

	/**
	 * Sets the bean that should be excluded from the selection list.
	 */
	public void setExcludeBean(GAppBean bean)
	{
		this.excludeBean = bean;
	}

	/**
	 * Returns the selected variable within the field.
	 */
	public String getSelectedVariable()
	{
		if (useComboBox)
		{
			Object selectedItem = comboBox.getSelectedItem();
			// A null selection reads as an empty string.
			return selectedItem == null ? "" : selectedItem.toString().trim();
		}
		else
		{
			return textField.getText().trim();
		}
	}

	/**
	 * Sets the selected variable within the field.
	 */
	public void setSelectedVariable(String variable)
	{
		if (useComboBox)
		{
			comboBox.setSelectedItem(variable);
		}
		else
		{
			textField.setText(variable);
		}
	}

	/**
	 * Tests to see if the field allows the selection of array elements.
	 */
	public boolean isAllowArraySelection()
	{
		return allowArraySelection;
	}

	/**
	 * Allows the selection of array elements if set to true.
	 */
	public void setAllowArraySelection(boolean allowArraySelection)
	{
		this.allowArraySelection = allowArraySelection;
	}
	
	/**
	 * Switching carries the current value across and does nothing if the mode is unchanged. Only
	 * the combo-to-text direction trims.
	 */
	public void setUseComboBox(boolean use)
	{
		if (useComboBox == use) return;
		
		if (use)
		{
			// Both editors use BorderLayout.CENTER, so the old one is removed before the other is
			// added.
			remove(textField);
			comboBox.setSelectedItem(textField.getText());
			add(comboBox, java.awt.BorderLayout.CENTER);
		}
		else
		{
			remove(comboBox);
			Object selectedItem = comboBox.getSelectedItem();
			if (selectedItem != null)
			{
				textField.setText(selectedItem.toString().trim());
			}
			else
			{
				textField.setText("");
			}
			add(textField, java.awt.BorderLayout.CENTER);
		}
		
		this.useComboBox = use;
		
		revalidate();
	}
	
	public void setComboBoxEntries(String[] entries)
	{
		comboBox.setModel(new DefaultComboBoxModel<String>(entries));
		revalidate();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// getComponents returns only added children, so the hidden editor keeps its old enabled
		// state until swapped in.
		for (Component comp : getComponents())
		{
			GuiUtilities.setChildrenEnabled(comp, enabled);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{

		comboBox = new JComboBox<String>();
		textField = new JTextField();
		browseButton = new JButton();

		// Editable, so a variable name can be typed as well as picked.
		comboBox.setEditable(true);
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[]
		{ "Item 1", "Item 2", "Item 3", "Item 4" }));

		setMinimumSize(new Dimension(31, 20));
		setPreferredSize(new Dimension(300, 20));
		setLayout(new BorderLayout(2, 0));

		textField.setMinimumSize(new Dimension(4, 20));
		textField.setPreferredSize(new Dimension(4, 20));
		add(textField, BorderLayout.CENTER);

		browseButton.setText("...");
		browseButton.setMargin(new Insets(2, 5, 2, 5));
		browseButton.setMaximumSize(new Dimension(20, 20));
		// The maximum width (20) is below the minimum and preferred widths (25). BorderLayout
		// sizes the EAST button by its preferred width.
		browseButton.setMinimumSize(new Dimension(25, 20));
		browseButton.setPreferredSize(new Dimension(25, 20));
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
		// Fields are passed as currently set; variableType is 0 and design is null until their
		// setters are called.
		DesignVariableChooser chooser = new DesignVariableChooser(this, design, variableType, allowArraySelection, excludeBean);
		int chooserResponse = chooser.showDialog();
		
		// Only APPROVE_OPTION updates the field.
		if (chooserResponse != DesignVariableChooser.APPROVE_OPTION) return;
				
		if (useComboBox)
		{
				comboBox.setSelectedItem(chooser.getSelectedVariableString());
			}
		else
		{
			textField.setText(chooser.getSelectedVariableString());
		}

	}

	private JButton browseButton;
	private JComboBox<String> comboBox;
	private JTextField textField;
}
