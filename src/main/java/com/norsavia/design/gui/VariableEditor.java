package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.GAppBean;
import com.norsavia.design.utils.IMessageWithVariables;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor panel with a "..." browse button on the east side. The center holds either a text field
 * or an editable combo box, chosen once at construction.
 */
public class VariableEditor extends JPanel {
    private Design design;
    GAppBean callingBean;
    boolean appendMode;
    int variableType;
    boolean allowArray;
    boolean useComboBox;

    /**
     * Creates new form VariableEditor
     * @param design the active Design
     * @param variableType the PropertyType that will be allowed in the editor
     * @param callingBean the GAppBean that contains the property for which we
     * will allow the VariableType
     */
    public VariableEditor(Design design, int variableType, GAppBean callingBean) {  
        this(design, variableType, callingBean, false);
    }

    /**
     * Creates new form VariableEditor
     * @param design the active Design
     * @param variableType the PropertyType that will be allowed in the editor
     * @param callingBean the GAppBean that contains the property for which we
     * will allow the VariableType
     * @param allowArray whether to retrieve array variables from the VariableChooser
     */
    public VariableEditor(Design design, int variableType, GAppBean callingBean,
            boolean allowArray) {
        this (design, variableType, callingBean, allowArray, false);
    }
    /**
     * Creates new form VariableEditor
     * @param design the active Design
     * @param variableType the PropertyType that will be allowed in the editor
     * @param callingBean the GAppBean that contains the property for which we
     * will allow the VariableType
     * @param allowArray whether to retrieve array variables from the VariableChooser
     * @param useComboBox whether to use a JComboBox for the editor
     */
    public VariableEditor(Design design, int variableType, GAppBean callingBean,
            boolean allowArray, boolean useComboBox) {
        // Must run first, because the combo-box swap below removes and adds components that this
        // call creates.
        initComponents();     

        this.design = design;
        this.variableType = variableType;
        this.callingBean = callingBean;
        this.allowArray = allowArray;
        // Always starts in overwrite mode. Only setAppendMode switches it to appending.
        appendMode = false;
        this.useComboBox = useComboBox;

        // The text field was added in initComponents, so it is taken out before the combo box goes
        // into the same CENTER slot.
        if (useComboBox) {
            this.remove(textField);
            this.add(comboBox, BorderLayout.CENTER);
            this.revalidate();
        }
    }

    private void initComponents() {
        comboBox = new JComboBox<>();
        textField = new JTextField();
        browseButton = new JButton();

        comboBox.setEditable(true);
        // Placeholder entries that stay until setComboBoxEntries replaces the model.
        comboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        
        this.setLayout(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        
        browseButton.setText("...");
        browseButton.setMargin(new Insets(2, 4, 2, 4));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });
        add(browseButton, BorderLayout.EAST);
    }

    /**
     * Opens a DesignVariableChooser to allow the user to select a design variable
     * based on the constructor's variableType that will be inserted into this
     * VariableEditor's text field
     * @param evt the ActionEvent that signals to pop up the chooser
     */
    private void browseButtonActionPerformed(ActionEvent evt) {
        DesignVariableChooser chooser = new DesignVariableChooser(this, design,
                                                                  variableType,
                                                                  allowArray, callingBean);

        // a cancelled dialog leaves the current text untouched
        if (chooser.showDialog() == DesignVariableChooser.CANCEL_OPTION) {
            return;
        }
        // In append mode the chosen variable is added after the current text, separated by one
        // space unless the text is empty. The whole result is then passed through the
        // legacy-to-handlebars migration.
        if (appendMode) {
            String curText = getText();
            if (!curText.equals(""))
                curText += " ";
            setText(IMessageWithVariables.migrateLegacyVariablesToHandlebars(curText + IMessageWithVariables.toHandlebarVariable(chooser.getSelectedVariableString())));
        } else
            setText(chooser.getSelectedVariableString());
    }

    /**
     * Sets the entries in the underlying comboBox whn the VariableEditor is
     * being used with a JComboBox rather than a JTextField
     * @param entries the entries to add to the internal comboBox
     */
    public void setComboBoxEntries(String[] entries) {
        // Replaces the whole model, so any earlier entries and the current selection are dropped.
        comboBox.setModel(new DefaultComboBoxModel<>(entries));
    }

    /**
     * Gets the currently-selected comboBox item (if useComboBox) or the textField
     * value
     * @return the selected comboBox item or the text in the textField
     */
    private String getText() {
        if (useComboBox) {
            Object selectedItem = comboBox.getSelectedItem();
            // A null selection reads as empty text, so callers never get null. Combo text is
            // trimmed here; text-field text is not.
            return selectedItem == null ? "" : selectedItem.toString().trim();
        } else
            return textField.getText();
    }

    /**
     * Sets the value of the comboBox and the textField with the given text
     * @param text the text to display in the editor component
     */
    private void setText(String text) {
        // Both components are updated whichever one is shown, so they always hold the same value.
        textField.setText(text);
        comboBox.setSelectedItem(text);
    }

    /**
     * Gets the active Design for this editor
     * @return the active Design
     */
    public Design getDesign() {
        return design;
    }

    /**
     * Sets the active Design for this editor
     * @param design the active Design
     */
    public void setDesign(Design design) {
        this.design = design;
    }

    /**
     * Gets the text in the internal comboBox or textField
     * @return the variableName from the internal editor component
     */
    public String getVariableName() {
        // Trims again so that text-field input is also returned without surrounding whitespace.
        return getText().trim();
    }

    /**
     * Sets the variableName text in the internal comboBox or textField
     * @param value the variableName to use for the internal editor component
     */
    public void setVariableName(String value) {
        setText(value);
    }

    /**
     * Sets the current PropertyType for this editor
     * @param type the next PropertyType to use
     */
    public void setVariableType(int type) {
        this.variableType = type;
    }

    /**
     * Sets the appendMode of this editor
     * @param val true if we want to allow adding the next variable to the end
     * of our current text; false to overwrite the text
     */
    public void setAppendMode(boolean val) {
        appendMode = val;
    }
    
    private JButton browseButton;
    private JComboBox<String> comboBox;
    private JTextField textField;
    
}
