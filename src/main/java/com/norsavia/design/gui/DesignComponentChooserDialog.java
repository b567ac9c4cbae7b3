/*
 * Modal dialog listing the design's components whose bean is an instance of one of the given
 * classes, leaving out the calling bean's own component. Each entry wraps a component so that the
 * list shows its name. showDialog blocks until OK or Cancel hides the dialog, then returns
 * APPROVE_OPTION or CANCEL_OPTION, after which getSelectedComponent is read. OK and Cancel save
 * the dialog size as user preferences, and the constructor restores it.
 */
package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.GAppBean;
import com.norsavia.utils.ui.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Dialog for selecting a design component.
 */
public class DesignComponentChooserDialog extends JDialog
{
	// Constants returned by showDialog.
	public static final int APPROVE_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
   
	// Dialog was either canceled or approved.
	private int dialogReturn = CANCEL_OPTION;
	
	Preferences preferences;

	/** Creates new form DesignComponentChooserDialog */
	public DesignComponentChooserDialog(JComponent parentComponent, Design design, Class<?>[] componentTypes, GAppBean callingBean)
	{
		super(SwingUtilities.getWindowAncestor(parentComponent), "Design Component", DEFAULT_MODALITY_TYPE);
		initComponents();
		
		DefaultListModel model = new DefaultListModel();
		for (DesignComponent comp : design.getComponentList())
		{
			// Compared by reference, so only the calling bean object itself is skipped.
			if (comp.getGAppBean() != callingBean)
			{
				if (matchesComponentType(comp, componentTypes))
				{
					model.addElement(new ComponentWrapper(comp));
				}
			}
		}
		selectionJList.setModel(model);
		
		selectionJList.addMouseListener(
		new MouseAdapter()
		{
			// A double-click selects the row under the pointer and runs the same OK check as the
			// button.
			public void mouseClicked(MouseEvent evt)
			{
				if (evt.getClickCount() >= 2)
				{
					int index = selectionJList.locationToIndex(evt.getPoint());
					selectionJList.setSelectedIndex(index);
					okButtonActionPerformed(null);
				}
			}
		});
		
		// Width and height come from this package's user node, defaulting to 400 by 500, and
		// replace the size pack chose in initComponents.
		preferences = Preferences.userNodeForPackage(this.getClass());
		int w = preferences.getInt("width", 400);
		int h = preferences.getInt("height", 500);
		setSize(w, h);
	}
	
	/**
	 * An empty type array matches nothing and leaves the list empty.
	 */
	private boolean matchesComponentType(DesignComponent comp, Class<?>[] compTypes)
	{
		for (Class<?> compType : compTypes)
			if (compType.isInstance(comp.getGAppBean())) return true;
		return false;
	}

	/**
	 * A failed flush is ignored, so the size may not persist, but the dialog still closes.
	 */
	private void savePreferences()
	{
		preferences.putInt("width", getSize().width);
		preferences.putInt("height", getSize().height);
		try
		{
			preferences.flush();
		}
		catch (Exception ex)
		{
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		jPanel1 = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		jScrollPane3 = new JScrollPane();
		selectionJList = new JList();
		
		// Closing with the window button disposes the dialog without setting dialogReturn or
		// saving the size, so showDialog returns whatever value the field held, which is
		// CANCEL_OPTION on first use.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});
		
		jPanel1.add(okButton);
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});
		
		jPanel1.add(cancelButton);
		
		getContentPane().add(jPanel1, BorderLayout.PAGE_END);
		
		// The constructor replaces this model with the filtered components.
		selectionJList.setModel(new AbstractListModel()
		{
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			public int getSize() { return strings.length; }
			public Object getElementAt(int i) { return strings[i]; }
		});
		
		selectionJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane3.setViewportView(selectionJList);
		
		getContentPane().add(jScrollPane3, BorderLayout.CENTER);
		
		pack();
	}


	private void cancelButtonActionPerformed(java.awt.event.ActionEvent	evt)
	{
		dialogReturn = CANCEL_OPTION;
		savePreferences();
		setVisible(false);
	}


	private void okButtonActionPerformed(java.awt.event.ActionEvent	evt)
	{
		// With nothing selected, the dialog stays open and shows an error, so APPROVE_OPTION is
		// set only while an entry is selected.
		if(selectionJList.getSelectedValue() == null)
		{
			JOptionPane.showMessageDialog(this, "Select a component.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		dialogReturn = APPROVE_OPTION;
		savePreferences();
		setVisible(false);
	}

	
	/**
	 * Casts the selected entry back to its wrapper; with no selection the value is null and this
	 * throws NullPointerException, so call it after APPROVE_OPTION.
	 */
	public DesignComponent getSelectedComponent()
	{
		return ((ComponentWrapper)selectionJList.getSelectedValue()).getComponent();
	}
	
	/**
	 * Because the dialog is modal, setVisible(true) returns only after a button hides the dialog
	 * or it is disposed.
	 */
	public int showDialog()
	{
		GuiUtilities.placeItAtTheCenterOfTheScreen(this);
		setVisible(true);
		return dialogReturn;
	}
	
	private JButton cancelButton;
	private JPanel jPanel1;
	private JScrollPane jScrollPane3;
	private JButton okButton;
	private JList selectionJList;

	class ComponentWrapper
	{
		DesignComponent component;

		public ComponentWrapper(DesignComponent comp)
		{
			component = comp;
		}
		
		public DesignComponent getComponent()
		{
			return component;
		}
		
		public String toString()
		{
			return component.getName();
		}
	}
}
