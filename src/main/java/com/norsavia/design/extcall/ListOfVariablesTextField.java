/*
 * Shows a chosen list of design variable names as read-only, comma-joined text, with an Edit
 * button beside it. The button opens ListOfVariablesEditorDialog on the current names. When that
 * dialog reports OK_OPTION, its selection replaces the stored array and the text is refreshed.
 * getVariables returns that stored array, which CallParametersEditorPanel validates and joins into
 * a comma-separated value.
 */
package com.norsavia.design.extcall;

import com.norsavia.design.Design;
import com.norsavia.design.GAppBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ListOfVariablesTextField extends JPanel {
    Design design;
    GAppBean callingBean;
    /**
     * The array passed to the constructor until an OK from the dialog replaces it. Cancelling
     * keeps it.
     */
    String[] variables;
    int variableType;

    public ListOfVariablesTextField(Design design, GAppBean callingBean, int variableType, String[] variables) {
        this.design = design;
        this.callingBean = callingBean;
        this.variableType = variableType;
        this.variables = variables;
        // Must run before the next line, because textField is created in initComponents.
        initComponents();
        textField.setText(String.join(",", variables));
    }

    private void initComponents() {

        textField = new JTextField();
        editButton = new JButton();

        // The text can be changed only through the dialog, so the display always matches
        // variables.
        textField.setEditable(false);

        editButton.setText("Edit");
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(textField, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(editButton))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(textField)
                        .addComponent(editButton)
        );
    }

    private void editButtonActionPerformed(ActionEvent evt) {
        ListOfVariablesEditorDialog dialog = new ListOfVariablesEditorDialog(SwingUtilities.getWindowAncestor(this), design, callingBean, variableType, variables);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The result is read as soon as setVisible returns. Any other result leaves both the names
        // and the text unchanged.
        if(dialog.getResult() == JOptionPane.OK_OPTION) {
            variables = dialog.getSelectedVariables();
            textField.setText(String.join(",", variables));
        }
    }

    public String[] getVariables() {
        return variables;
    }

    // Variables declaration
    private JButton editButton;
    private JTextField textField;
    // End of variables declaration
}
