/*
 * A modal Swing dialog that edits an ordered list of variable names. The constructor copies the
 * given names into listModel and lays out the list and buttons. Add opens a DesignVariableChooser
 * on the same design and appends whatever it approves. Remove, Up and Down change the selected
 * entry in place. OK and Cancel only set result and dispose. The caller reads getResult and
 * getSelectedVariables after setVisible returns, and because edits stay in listModel whichever
 * button closed the dialog, result alone says whether to use them.
 */
package com.norsavia.design.extcall;

import com.norsavia.design.Design;
import com.norsavia.design.GAppBean;
import com.norsavia.design.gui.DesignVariableChooser;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Modal editor for an ordered list of design variable names. Entries are added through a
 * DesignVariableChooser, and can be removed or moved up and down. The array passed to the
 * constructor is copied into the list model and never changed.
 */
public class ListOfVariablesEditorDialog extends JDialog {
    /**
     * Only passed on to each chooser that Add opens.
     */
    Design design;
    GAppBean callingBean;
    int variableType;
    /**
     * The single store of entries. The JList shows it directly and getSelectedVariables copies
     * from it, so it still holds the edits after Cancel.
     */
    DefaultListModel<String> listModel;
    /**
     * Starts as cancel so a dialog closed any other way than OK reports JOptionPane.CANCEL_OPTION.
     */
    private int result = JOptionPane.CANCEL_OPTION;

    /**
     * @param owner the owner window, may be null
     * @param design design from which the chooser obtains variables
     * @param callingBean the bean whose own variables the chooser excludes
     * @param variableType variable type code, passed on unchanged to DesignVariableChooser
     * @param variables the initial entries; copied, not edited. null is treated as empty.
     */
    public ListOfVariablesEditorDialog(Window owner, Design design, GAppBean callingBean, int variableType, String[] variables) {
        // APPLICATION_MODAL makes setVisible(true) block until the dialog is closed.
        super(owner, "Variables", ModalityType.APPLICATION_MODAL);
        this.design = design;
        this.callingBean = callingBean;
        this.variableType = variableType;
        listModel = new DefaultListModel<>();
        if (variables != null) {
            for (String variable : variables) {
                listModel.addElement(variable);
            }
        }
        initComponents();
        // Set after initComponents, because variableList is only created there.
        variableList.setModel(listModel);
    }

    private void initComponents() {

        variableScrollPane = new JScrollPane();
        variableList = new JList<>();
        addButton = new JButton();
        removeButton = new JButton();
        upButton = new JButton();
        downButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();

        // DISPOSE_ON_CLOSE disposes the window when it is closed, which also lets the blocked
        // setVisible call return.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Closing the window counts as cancel, even if the dialog was confirmed before.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                result = JOptionPane.CANCEL_OPTION;
            }
        });

        // Remove, Up and Down act on a single entry.
        variableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        variableScrollPane.setViewportView(variableList);

        addButton.setText("Add");
        // Each button forwards to a private handler below, and every handler reads the current
        // selection at the moment of the click.
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        upButton.setText("Up");
        upButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        downButton.setText("Down");
        downButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // The list fills the left side and grows with the window from a preferred size of 250 by
        // 200. The editing buttons stack to its right, and OK and Cancel sit at the bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(variableScrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(addButton)
                                        .addComponent(removeButton)
                                        .addComponent(upButton)
                                        .addComponent(downButton)))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(okButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cancelButton))
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(variableScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(addButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(removeButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(upButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(downButton)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(okButton)
                                .addComponent(cancelButton))
        );
        // Linking the sizes gives each group of buttons one common width, whatever their label
        // lengths.
        layout.linkSize(SwingConstants.HORIZONTAL, addButton, removeButton, upButton, downButton);
        layout.linkSize(SwingConstants.HORIZONTAL, okButton, cancelButton);

        // pack sizes the dialog from the preferred sizes above; positioning and showing it are
        // left to the caller.
        pack();
    }

    private void addButtonActionPerformed(ActionEvent evt) {
        // The chooser takes its owner window from the component, so it is owned by this dialog.
        DesignVariableChooser chooser = new DesignVariableChooser(addButton, design, variableType, false, false,
                callingBean, ModalityType.APPLICATION_MODAL);
        // Blocks until the chooser closes, since it is opened application-modal.
        int chooserResult = chooser.showDialog();
        if (chooserResult == DesignVariableChooser.APPROVE_OPTION) {
            String[] chosen = chooser.getSelectedVariables();
            // With no list entry selected, the chooser can still approve a single name.
            if (chosen == null || chosen.length == 0) {
                String single = chooser.getSelectedVariableString();
                // A blank single name adds nothing, so approving the chooser with nothing typed
                // leaves the list as it was.
                chosen = (single == null || single.trim().isEmpty()) ? new String[0] : new String[] {single};
            }
            // Names are appended as given with no duplicate check, so the same variable can appear
            // twice.
            for (String variable : chosen) {
                listModel.addElement(variable);
            }
            if (chosen.length > 0) {
                // Selects the last added entry, so a following Up or Remove acts on it.
                int last = listModel.size() - 1;
                variableList.setSelectedIndex(last);
                variableList.ensureIndexIsVisible(last);
            }
        }
        // The chooser only hides itself on OK/Cancel.
        chooser.dispose();
    }

    private void removeButtonActionPerformed(ActionEvent evt) {
        int index = variableList.getSelectedIndex();
        // With nothing selected, Remove does nothing.
        if (index < 0) {
            return;
        }
        listModel.remove(index);
        // Keep a selection so repeated Remove clicks keep working.
        if (!listModel.isEmpty()) {
            // Selects the entry that moved into the gap, or the new last one: removing index 2 of
            // [a, b, c] leaves [a, b] and selects index 1.
            variableList.setSelectedIndex(Math.min(index, listModel.size() - 1));
        }
    }

    private void upButtonActionPerformed(ActionEvent evt) {
        int index = variableList.getSelectedIndex();
        // Index 0 cannot move up, and -1 means nothing is selected, so both are ignored.
        if (index <= 0) {
            return;
        }
        // Removing the entry and reinserting it one place earlier swaps it with its neighbour: [a,
        // b, c] with b selected becomes [b, a, c], with b still selected at index 0.
        String variable = listModel.remove(index);
        listModel.add(index - 1, variable);
        variableList.setSelectedIndex(index - 1);
        variableList.ensureIndexIsVisible(index - 1);
    }

    private void downButtonActionPerformed(ActionEvent evt) {
        int index = variableList.getSelectedIndex();
        // The last entry cannot move down: with three entries, index 2 is ignored, and so is -1.
        if (index < 0 || index >= listModel.size() - 1) {
            return;
        }
        String variable = listModel.remove(index);
        listModel.add(index + 1, variable);
        variableList.setSelectedIndex(index + 1);
        variableList.ensureIndexIsVisible(index + 1);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // result must be set before dispose, because closing releases the blocked setVisible call.
        result = JOptionPane.OK_OPTION;
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // The edits already made to listModel are kept; only result tells the caller to ignore
        // them.
        result = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    /**
     * @return JOptionPane.OK_OPTION (0) after OK, JOptionPane.CANCEL_OPTION after Cancel, closing the
     * window, or when the dialog was never confirmed
     */
    public int getResult() {
        return result;
    }

    /**
     * @return a new array with the current list entries in order; empty, never null, when the list
     * is empty
     */
    public String[] getSelectedVariables() {
        // Builds a new array on each call, so the caller may keep or change it without affecting
        // the list.
        String[] selected = new String[listModel.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = listModel.get(i);
        }
        return selected;
    }

    // Variables declaration
    private JButton addButton;
    private JButton cancelButton;
    private JButton downButton;
    private JButton okButton;
    private JButton removeButton;
    private JButton upButton;
    private JList<String> variableList;
    private JScrollPane variableScrollPane;
    // End of variables declaration
}
