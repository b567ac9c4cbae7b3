/*
 * A dialog for choosing one design variable, or several, by browsing a tree of beans and their
 * nested branches and then picking a name from a list. The constructor builds a lazily expanded
 * tree from the design for the requested variable type and leaves out the calling bean. Selecting
 * a tree node rebuilds the list, and selecting a list entry shows an index panel whose combo boxes
 * supply array or matrix subscripts. getSelectedVariableString and getSelectedVariables join bean,
 * branch path, name and subscript into dotted text such as "Bean.path.name[Loop.i]". OK checks
 * that text against the design before setting APPROVE_OPTION, which showDialog returns once the
 * dialog is hidden.
 */
package com.norsavia.design.gui;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.Design;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.GAppBean;
import com.norsavia.design.variables.IProvideArrayIndexVariable;
import com.norsavia.utils.IgnoreCaseStringComparator;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;

/**
 * Dialog to select design variables.
 */
public class DesignVariableChooser extends javax.swing.JDialog {

    /** Return option for when user takes approved action (e.g., OK). */
    public final static int APPROVE_OPTION = 1;
    /** Return option for when user cancels. */
    public final static int CANCEL_OPTION = 2;
    /**
     * Source of every bean, variable name and validity check shown in the dialog. It is also
     * handed to the three index selectors.
     */
    private Design design;
    /**
     * One of the type codes 0 to 7 listed in the constructor docs. The tree model, the tree nodes,
     * the list builder, the subscript logic and OK validation all switch on it. A value outside
     * those cases gives an empty tree and an empty list, and OK passes without a type check.
     */
    private int variableType;
    /**
     * Result read by showDialog. Only the OK handler sets APPROVE_OPTION, and showDialog resets
     * the field to CANCEL_OPTION before every showing.
     */
    private int dialogReturn = CANCEL_OPTION;
    /**
     * Bean whose own variables are hidden. It is also the starting point when looking upstream for
     * a default loop index.
     */
    private GAppBean callingBean = null;
    /**
     * Beans left out of the tree and out of the index choices. In the shown code it holds at most
     * the calling bean.
     */
    private ArrayList<GAppBean> ignoreList;
    /**
     * When true, a number or string request also accepts a matching array variable at OK time.
     */
    private boolean allowArraySelection = false;
    /**
     * When true, a number request also accepts a number matrix variable at OK time. String
     * requests ignore this flag.
     */
    private boolean allowMatrixSelection = false;
    /**
     * Per-package user preference node. It holds the keys "width", "height" and "splitterLocation"
     * written by savePreferences, so any class in the same package that uses the same node and
     * keys shares these values.
     */
    Preferences preferences;

    /**
     * Create a new instance of the dialog. The modal type is set to {@link #DEFAULT_MODALITY_TYPE}.
     *
     * @param parentComponent parent component whose window is treated as the parent for this dialog
     * @param design design from which to obtain variables
     * @param variableType integer defining type of variables to display: 0 = any variable, 1 = number,
     * 2 = string, 3 = number array, 4 = string array, 5 = number matrix, 6 = string matrix,
     * 7 = multidimensional data.
     * @param callingBean the bean from which to exclude variables
     */
    public DesignVariableChooser(JComponent parentComponent, Design design, int variableType,
            GAppBean callingBean) {
        // Delegates with array selection turned off.
        this(parentComponent, design, variableType, false, callingBean);
    }

    /**
     * Create a new instance of the dialog. The modal type is set to {@link #DEFAULT_MODALITY_TYPE}.
     *
     * @param parentComponent parent component whose window is treated as the parent for this dialog
     * @param design design from which to obtain variables
     * @param variableType integer defining type of variables to display: 0 = any variable, 1 = number,
     * 2 = string, 3 = number array, 4 = string array, 5 = number matrix, 6 = string matrix,
     * 7 = multidimensional data.
     * @param allowArraySelection true to allow the selection of array variables
     * @param callingBean the bean from which to exclude variables
     */
    public DesignVariableChooser(JComponent parentComponent, Design design, int variableType, boolean allowArraySelection,
            GAppBean callingBean) {
        // Delegates with the default dialog modality.
        this(parentComponent, design, variableType, allowArraySelection, callingBean, DEFAULT_MODALITY_TYPE);
    }

    /**
     * Create a new instance of the dialog. The modal type is the one requested.
     *
     * @param parentComponent parent component whose window is treated as the parent for this dialog
     * @param design design from which to obtain variables
     * @param variableType integer defining type of variables to display: 0 = any variable, 1 = number,
     * 2 = string, 3 = number array, 4 = string array, 5 = number matrix, 6 = string matrix,
     * 7 = multidimensional data.
     * @param allowArraySelection true to allow the selection of array variables
     * @param callingBean the bean from which to exclude variables
     * @param modalityType the requested modality type
     */
    public DesignVariableChooser(JComponent parentComponent, Design design, int variableType, boolean allowArraySelection,
            GAppBean callingBean, Dialog.ModalityType modalityType) {
        // Delegates with matrix selection turned off.
        this(parentComponent, design, variableType, allowArraySelection, false, callingBean, modalityType);
    }

    /**
     * Create a new instance of the dialog.
     *
     * @param parentComponent parent component whose window is treated as the parent for this dialog
     * @param design design from which to obtain variables
     * @param variableType integer defining type of variables to display: 0 = any variable, 1 = number,
     * 2 = string, 3 = number array, 4 = string array, 5 = number matrix, 6 = string matrix,
     * 7 = multidimensional data.
     * @param allowArraySelection true to allow the selection of array variables
     * @param allowMatrixSelection true to allow the selection of matrix variables
     * @param callingBean the bean from which to exclude variables
     * @param modalityType the modality type of this dialog
     */
    public DesignVariableChooser(JComponent parentComponent, Design design, int variableType, boolean allowArraySelection,
            boolean allowMatrixSelection, GAppBean callingBean, Dialog.ModalityType modalityType) {
        // The owner window is looked up from the component, so the dialog centres and stacks
        // relative to the frame holding it. initComponents must run before any field set below is
        // used, because splitPane, variableTree and the index selectors only exist after it
        // returns.
        super(SwingUtilities.getWindowAncestor(parentComponent), "Design Variable", modalityType);
        initComponents();
        this.allowArraySelection = allowArraySelection;
        this.allowMatrixSelection = allowMatrixSelection;
        this.design = design;
        this.variableType = variableType;
        this.callingBean = callingBean;
        ignoreList = new ArrayList<>();
        if (callingBean != null) {
            ignoreList.add(callingBean);
        }

        // restore the splitter location
        preferences = Preferences.userNodeForPackage(getClass());
        // Falls back to 200 when no value was saved. Either way this replaces the 450 that
        // initComponents set.
        int splitLocation = preferences.getInt("splitterLocation", 200);
        splitPane.setDividerLocation(splitLocation);

        // Set up the variable tree
        VariableTreeModel model = new VariableTreeModel();
        // Replaces the one-node model created in initComponents. It has to come after design,
        // variableType and ignoreList are assigned, because the model constructor reads all three.
        variableTree.setModel(model);
        // The model is also its own will-expand listener, so a node loads its children just before
        // the tree first shows them.
        variableTree.addTreeWillExpandListener(model);
        // The root is hidden, so row 0 is the first bean in sorted order, and expanding it loads
        // that bean's branches. With no beans there is no row 0, and JTree then ignores the call.
        variableTree.expandRow(0);
        // Every change of tree selection rebuilds the variable list from scratch for the newly
        // selected node.
        variableTree.addTreeSelectionListener((TreeSelectionEvent e) -> {
            updateVariableList();
        });
        variableTree.putClientProperty("JTree.lineStyle", "Angled");
        variableTree.setShowsRootHandles(true);

        // set up array indexing combo box
        arrayIndexCB.setDesign(design);
        // All three index selectors offer only number variables and skip the calling bean, because
        // a subscript has to be a number taken from another bean.
        arrayIndexCB.setExcludeBean(callingBean);
        arrayIndexCB.setVariableType(DesignVariable.NUMBER_TYPE);
        rowIndexCB.setDesign(design);
        rowIndexCB.setExcludeBean(callingBean);
        rowIndexCB.setVariableType(DesignVariable.NUMBER_TYPE);
        columnIndexCB.setDesign(design);
        columnIndexCB.setExcludeBean(callingBean);
        columnIndexCB.setVariableType(DesignVariable.NUMBER_TYPE);
        // Runs last because it reads design, ignoreList and callingBean and fills the selectors
        // configured just above.
        setupArrayIndexSelector();

        // set focus to the find text field
        SwingUtilities.invokeLater(() -> {
            // Deferred so the request runs after construction has returned and pending events are
            // handled.
            findText.requestFocusInWindow();
        });
    }

    /**
     * Use this designation if this will be used as a viewer.
     */
    public void setAsViewer() {
        // Hiding OK leaves Close as the only button, and Close still runs the cancel handler.
        // Double-clicking a list entry calls the OK handler directly, so the button's visibility
        // does not affect that path.
        okButton.setVisible(false);
        cancelButton.setText("Close");
    }

    /**
     * Writes the current dialog size and divider position to the preference node. A failed flush
     * is caught and dropped, so closing goes ahead whether or not the values reach the backing
     * store.
     */
    private void savePreferences() {
        preferences.putInt("width", getSize().width);
        preferences.putInt("height", getSize().height);
        preferences.putInt("splitterLocation", splitPane.getDividerLocation());
        try {
            preferences.flush();
        } catch (BackingStoreException ex) {
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // arrayIndexPanel and matrixIndexPanel are laid out here but not added to any container.
        // variableJListValueChanged attaches one of them below the list when the selected variable
        // needs a subscript.
        arrayIndexPanel = new javax.swing.JPanel();
        arrayIndexLabel = new javax.swing.JLabel();
        arrayIndexCB = new com.norsavia.design.gui.DesignVariableTextField();
        matrixIndexPanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        columnIndexCB = new com.norsavia.design.gui.DesignVariableTextField();
        rowIndexCB = new com.norsavia.design.gui.DesignVariableTextField();
        jPanel1 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        findText = new javax.swing.JTextField();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        splitPane = new javax.swing.JSplitPane();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        variableTree = new javax.swing.JTree();
        variableListPanel = new javax.swing.JPanel();
        variableListScrollPane = new javax.swing.JScrollPane();
        variableJList = new javax.swing.JList<>();

        arrayIndexLabel.setText("Array Index :");

        javax.swing.GroupLayout arrayIndexPanelLayout = new javax.swing.GroupLayout(arrayIndexPanel);
        arrayIndexPanel.setLayout(arrayIndexPanelLayout);
        arrayIndexPanelLayout.setHorizontalGroup(
            arrayIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(arrayIndexPanelLayout.createSequentialGroup()
                .addComponent(arrayIndexLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(arrayIndexCB, javax.swing.GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE))
        );
        arrayIndexPanelLayout.setVerticalGroup(
            arrayIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, arrayIndexPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(arrayIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(arrayIndexLabel)
                    .addComponent(arrayIndexCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                )
        );

        jLabel2.setText("Column Index: ");

        jLabel3.setText("Row Index: ");

        javax.swing.GroupLayout matrixIndexPanelLayout = new javax.swing.GroupLayout(matrixIndexPanel);
        matrixIndexPanel.setLayout(matrixIndexPanelLayout);
        matrixIndexPanelLayout.setHorizontalGroup(
            matrixIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(matrixIndexPanelLayout.createSequentialGroup()
                .addGroup(matrixIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matrixIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(rowIndexCB, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .addComponent(columnIndexCB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        matrixIndexPanelLayout.setVerticalGroup(
            matrixIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(matrixIndexPanelLayout.createSequentialGroup()
                .addGroup(matrixIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(columnIndexCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matrixIndexPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(rowIndexCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        // Closing the window disposes it without the cancel handler, so preferences are not saved
        // and dialogReturn keeps the CANCEL_OPTION that showDialog set.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Zero preferred width lets BorderLayout set the bar's width, while 45 fixes its height.
        jPanel1.setPreferredSize(new java.awt.Dimension(0, 45));

        jPanel5.setPreferredSize(new java.awt.Dimension(25, 25));

        jLabel1.setText("Find :");

        // Each key release reruns the tree search with the whole current text.
        findText.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                findTextKeyReleased(evt);
            }
        });

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(findText, javax.swing.GroupLayout.PREFERRED_SIZE, 397, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(13, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(findText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, 466, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 108, Short.MAX_VALUE)
                .addComponent(okButton)
                .addGap(5, 5, 5)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
        );

        // Bottom bar holding the find field and the OK and Cancel buttons.
        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        jPanel2.setLayout(new java.awt.BorderLayout());

        splitPane.setDividerLocation(450);
        splitPane.setDividerSize(6);
        // Gives the tree side a quarter of any extra width when the dialog grows, and the list
        // side the rest.
        splitPane.setResizeWeight(0.25);
        splitPane.setOneTouchExpandable(true);

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Component"));
        jPanel3.setPreferredSize(new java.awt.Dimension(321, 560));
        jPanel3.setLayout(new java.awt.BorderLayout());

        // Placeholder model, replaced in the constructor by VariableTreeModel.
        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
        variableTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        // The hidden root lets the bean nodes appear as top-level rows.
        variableTree.setRootVisible(false);
        jScrollPane1.setViewportView(variableTree);

        jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        splitPane.setLeftComponent(jPanel3);

        variableListPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Variable"));
        variableListPanel.setPreferredSize(new java.awt.Dimension(700, 176));
        variableListPanel.setLayout(new java.awt.BorderLayout(3, 3));

        // Only the click count matters: two or more clicks act like OK.
        variableJList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                variableJListMouseClicked(evt);
            }
        });
        // Swaps in the right index panel for the newly selected entry.
        variableJList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                variableJListValueChanged(evt);
            }
        });
        variableListScrollPane.setViewportView(variableJList);

        variableListPanel.add(variableListScrollPane, java.awt.BorderLayout.CENTER);

        splitPane.setRightComponent(variableListPanel);

        jPanel2.add(splitPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Starting with the given bean and moving upstream through the design's previous beans,
     * returns the first bean that provides an array index variable. Only the first previous bean
     * is followed at each step. The result is null for a null bean, or when a bean with no
     * previous beans is reached without a match. The given bean itself is returned if it
     * qualifies.
     */
    private static GAppBean findRepeaterBean(GAppBean bean) {
        if (bean != null) {
            if (bean instanceof IProvideArrayIndexVariable) {
                return bean;
            }

            GAppBean[] prevBeans = bean.getDesign().getPreviousBeans(bean);
            if (prevBeans.length > 0) {
                // Recursion walks one upstream link per call until a provider is found or the
                // chain ends.
                return findRepeaterBean(prevBeans[0]);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Fills the array, column and row index selectors with the same list of candidates. Each
     * candidate is one entry per index-providing bean that is not ignored, formed from the bean
     * name and its first number variable name, e.g. bean "Loop" with number variables {"i","n"}
     * gives "Loop.i". When an index provider lies upstream of the calling bean, that provider's
     * first design variable is preselected in all three.
     */
    private void setupArrayIndexSelector() {
        GAppBean[] beans = design.getBeansWithNumberVariable();
        ArrayList<String> indexVariables = new ArrayList<>();
        for (GAppBean bean : beans) {
            // Keeps the calling bean's own index out of its own subscript choices.
            if (!ignoreList.contains(bean)) {
                if (bean instanceof IProvideArrayIndexVariable) {
                    // A null path asks for the bean's top-level number variables only. Branches
                    // are not searched here.
                    String[] variables = bean.getNumberVariableNames(null);
                    if (variables.length > 0) {
                        // Beans that provide an index but report no number variable are skipped
                        // rather than offered with an empty name.
                        indexVariables.add(bean.getName() + "." + variables[0]);
                    }
                }
            }
        }
        String defaultIndexVariable = null;
        if (callingBean != null) {
            GAppBean repeaterBean = findRepeaterBean(callingBean);
            // The second test rules out the calling bean as its own default, matching its
            // exclusion from the candidate list above.
            if ((repeaterBean != null) && (repeaterBean != callingBean)) {
                // The cast assumes every index-providing bean reached this way extends
                // AbstractGAppBean, and a ClassCastException follows if one does not.
                AbstractGAppBean repeater = (AbstractGAppBean) repeaterBean;
                DesignVariable[] variables = repeater.getDesignVariables();
                if (variables.length > 0) {
                    // getUniqueName supplies the preselected text, so it is expected to match one
                    // of the combo entries built above for the default to show.
                    defaultIndexVariable = variables[0].getUniqueName();
                }
            }
        }

        // One shared array backs all three selectors, so they always offer the same candidates.
        String[] indexVars = indexVariables.toArray(new String[indexVariables.size()]);
        arrayIndexCB.setUseComboBox(true);
        arrayIndexCB.setComboBoxEntries(indexVars);
        if (defaultIndexVariable != null) {
            arrayIndexCB.setSelectedVariable(defaultIndexVariable);
        }

        columnIndexCB.setUseComboBox(true);
        columnIndexCB.setComboBoxEntries(indexVars);
        if (defaultIndexVariable != null) {
            columnIndexCB.setSelectedVariable(defaultIndexVariable);
        }

        rowIndexCB.setUseComboBox(true);
        rowIndexCB.setComboBoxEntries(indexVars);
        if (defaultIndexVariable != null) {
            rowIndexCB.setSelectedVariable(defaultIndexVariable);
        }
    }

    /**
     * Rebuilds the right-hand list for the selected tree node. It sorts three buckets — matrices,
     * arrays and scalars — without regard to case and adds them in that order. Each bucket drops
     * repeated names on its own, so one name can still appear once as a matrix and once as an
     * array. A selection that is missing or is not a VariableNode, such as the "Loading..."
     * placeholder, leaves the list empty.
     */
    private void updateVariableList() {
        // A new model each time, so entries from the previous node never carry over.
        DefaultListModel varModel = new DefaultListModel();
        if (variableTree.getSelectionPath() != null
                && variableTree.getSelectionPath().getLastPathComponent() instanceof VariableNode) {
            VariableNode node = (VariableNode) variableTree.getSelectionPath().getLastPathComponent();
            ArrayList<String> arrayVariables = new ArrayList<>();
            ArrayList<String> variables = new ArrayList<>();
            ArrayList<String> matrixVariables = new ArrayList<>();
            // Each requested type also lists the wider shapes that can be subscripted down to it.
            // For example, a number request shows number scalars, arrays and matrices, and an
            // array request shows arrays and matrices. The matrix requests list matrices alone,
            // and multidimensional data lists only its own kind.
            switch (variableType) {
                case DesignVariable.ANY_TYPE:
                    // Any type gathers every kind of variable the bean reports at this path.
                    Collections.addAll(arrayVariables, node.bean.getNumberArrayVariableNames(node.path));
                    Collections.addAll(variables, node.bean.getNumberVariableNames(node.path));
                    Collections.addAll(arrayVariables, node.bean.getStringArrayVariableNames(node.path));
                    Collections.addAll(variables, node.bean.getStringVariableNames(node.path));
                    Collections.addAll(matrixVariables, node.bean.getNumberMatrixVariableNames(node.path));
                    Collections.addAll(matrixVariables, node.bean.getStringMatrixVariableNames(node.path));
                    // Multidimensional data goes in the scalar bucket, so it is listed with array
                    // and matrix flags both false and never gets a subscript.
                    Collections.addAll(variables, node.bean.getMultidimensionalDataVariableNames(node.path));
                    break;
                case DesignVariable.STRING_TYPE:
                    Collections.addAll(variables, node.bean.getStringVariableNames(node.path));
                    Collections.addAll(arrayVariables, node.bean.getStringArrayVariableNames(node.path));
                    Collections.addAll(matrixVariables, node.bean.getStringMatrixVariableNames(node.path));
                    break;
                case DesignVariable.NUMBER_ARRAY_TYPE:
                    Collections.addAll(arrayVariables, node.bean.getNumberArrayVariableNames(node.path));
                    Collections.addAll(matrixVariables, node.bean.getNumberMatrixVariableNames(node.path));
                    break;
                case DesignVariable.STRING_ARRAY_TYPE:
                    Collections.addAll(arrayVariables, node.bean.getStringArrayVariableNames(node.path));
                    Collections.addAll(matrixVariables, node.bean.getStringMatrixVariableNames(node.path));
                    break;
                case DesignVariable.NUMBER_MATRIX_TYPE:
                    Collections.addAll(matrixVariables, node.bean.getNumberMatrixVariableNames(node.path));
                    break;
                case DesignVariable.STRING_MATRIX_TYPE:
                    Collections.addAll(matrixVariables, node.bean.getStringMatrixVariableNames(node.path));
                    break;
                case DesignVariable.NUMBER_TYPE:
                    Collections.addAll(variables, node.bean.getNumberVariableNames(node.path));
                    Collections.addAll(arrayVariables, node.bean.getNumberArrayVariableNames(node.path));
                    Collections.addAll(matrixVariables, node.bean.getNumberMatrixVariableNames(node.path));
                    break;
                case DesignVariable.MULTI_DIMENSIONAL_DATA_TYPE:
                    Collections.addAll(variables, node.bean.getMultidimensionalDataVariableNames(node.path));
                    break;
            }
            // All three buckets use the same comparator, so e.g. "alpha", "Beta" and "gamma" keep
            // that order whatever their case.
            Collections.sort(arrayVariables, new IgnoreCaseStringComparator());
            Collections.sort(variables, new IgnoreCaseStringComparator());
            Collections.sort(matrixVariables, new IgnoreCaseStringComparator());
            HashSet<String> uniqueNames = new HashSet<>();
            // The lambda can add to varModel and uniqueNames because both are effectively final
            // references.
            matrixVariables.forEach((matName) -> { //  matrix first
                if (!uniqueNames.contains(matName)) {
                    varModel.addElement(new VariableInfo(node.bean, node.path, matName, false, true));
                    uniqueNames.add(matName);
                }
            });
            // Cleared between buckets, so repeats are removed only within one shape, not across
            // shapes.
            uniqueNames.clear();

            arrayVariables.forEach((arrName) -> {
                if (!uniqueNames.contains(arrName)) {
                    varModel.addElement(new VariableInfo(node.bean, node.path, arrName, true, false));
                    uniqueNames.add(arrName);
                }
            });
            uniqueNames.clear();

            variables.forEach((varName) -> {
                if (!uniqueNames.contains(varName)) {
                    varModel.addElement(new VariableInfo(node.bean, node.path, varName, false, false));
                    uniqueNames.add(varName);
                }
            });
        }

        // Setting the model also clears any list selection, which fires no index-panel change
        // because the handler ignores a null selection.
        variableJList.setModel(varModel);
    }

    /**
     * Column comes first. An empty column gives no subscript even if a row is chosen; e.g. column
     * "Loop.i" alone gives "[Loop.i]", and with row "Loop.j" gives "[Loop.i][Loop.j]". Both
     * selectors must return non-null strings. For array types (3, 4) a matrix is indexed through
     * the array index panel, so its single subscript is returned instead.
     */
    private String getSelectedMatrixSubscript() {
        if ((variableType == DesignVariable.NUMBER_ARRAY_TYPE) || (variableType == DesignVariable.STRING_ARRAY_TYPE)) {
            return getSelectedArraySubscript();
        }
        String col = columnIndexCB.getSelectedVariable();
        String row = rowIndexCB.getSelectedVariable();
        if (col.isEmpty()) {
            return "";
        } else if (row.isEmpty()) {
            return "[" + col + "]";
        } else {
            return "[" + col + "][" + row + "]";
        }
    }

    /**
     * Wraps the array selector's choice in brackets, e.g. "Loop.i" gives "[Loop.i]". An empty
     * choice gives no subscript, so the bare array name is returned. The selector must return a
     * non-null string.
     */
    private String getSelectedArraySubscript() {
        String idx = arrayIndexCB.getSelectedVariable();
        if (idx.isEmpty()) {
            return "";
        } else {
            return "[" + idx + "]";
        }
    }

    /**
     * Return the name of the selected variable. If no selection is available, an empty string is returned.
     *
     * @return name of variable selected by user
     */
    public String getSelectedVariableString() {
        // The list holds only VariableInfo entries, so the cast is sound whenever something is
        // selected.
        VariableInfo selectedVar = (VariableInfo) variableJList.getSelectedValue();
        // With no list entry chosen, a selected tree node stands for its whole branch, e.g.
        // "Loop1.stats". OK then validates that path against the design like any other name.
        if ((selectedVar == null) && (variableTree.getSelectionPath() != null)
                && (variableTree.getSelectionPath().getLastPathComponent() instanceof VariableNode)) {
            return ((VariableNode) variableTree.getSelectionPath().getLastPathComponent()).fullPath();
        } else if (selectedVar == null) {
            return "";
        } else if (selectedVar.matrix && (variableType != DesignVariable.NUMBER_MATRIX_TYPE) && (variableType != DesignVariable.STRING_MATRIX_TYPE)) {
            return selectedVar.fullName + getSelectedMatrixSubscript();
        } else if (selectedVar.array && (variableType != DesignVariable.NUMBER_ARRAY_TYPE) && (variableType != DesignVariable.STRING_ARRAY_TYPE)) {
            return selectedVar.fullName + getSelectedArraySubscript();
        } else {
            return selectedVar.fullName;
        }
    }

    /**
     * Return the names of the selected variables.
     *
     * @return names of variables selected by user
     */
    public String[] getSelectedVariables() {
        // Unlike getSelectedVariableString, this reads the list only and never falls back to the
        // selected tree node.
        List<Object> values = variableJList.getSelectedValuesList();
        if (values == null) {
            return null;
        }
        ArrayList<String> retval = new ArrayList<>();
        // Order follows the list's selection order. Every entry gets the same subscript, because
        // all share the one set of index selectors.
        values.stream().map((value) -> (VariableInfo) value).forEachOrdered((varInfo) -> {
            if (varInfo.matrix && (variableType != DesignVariable.NUMBER_MATRIX_TYPE) && (variableType != DesignVariable.STRING_MATRIX_TYPE)) {
                retval.add(varInfo.fullName + getSelectedMatrixSubscript());
            } else if (varInfo.array && (variableType != DesignVariable.NUMBER_ARRAY_TYPE) && (variableType != DesignVariable.STRING_ARRAY_TYPE)) {
                retval.add(varInfo.fullName + getSelectedArraySubscript());
            } else {
                retval.add(varInfo.fullName);
            }
        });
        return retval.toArray(new String[retval.size()]);
    }

    /**
     * Also called with a null event on a double-click, which is why the event parameter is never
     * read.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String selectedVariable = getSelectedVariableString();
        // An empty result means neither a list entry nor a bean or branch node is selected, and
        // the dialog stays open.
        if ((selectedVariable == null) || selectedVariable.trim().isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, "Select a variable.", "Error",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Each case accepts only the shapes allowed for the requested type, checked by the design
        // against the full text including any subscript. A rejected choice shows an error and
        // keeps the dialog open with dialogReturn unchanged. A type code with no case here skips
        // validation.
        switch (variableType) {
            case DesignVariable.ANY_TYPE:
                // Any type accepts a name that is valid as any of the seven kinds.
                if (!(design.isValidNumberVariable(selectedVariable)
                        || design.isValidNumberArrayVariable(selectedVariable)
                        || design.isValidStringVariable(selectedVariable)
                        || design.isValidStringArrayVariable(selectedVariable)
                        || design.isValidNumberMatrixVariable(selectedVariable)
                        || design.isValidStringMatrixVariable(selectedVariable)
                        || design.isValidMultidimensionalDataVariable(selectedVariable))) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
            case DesignVariable.NUMBER_TYPE:
                // The array and matrix forms count only when the matching allow flag was passed to
                // the constructor. Otherwise, e.g., a bare "Calc.M" is refused for a number
                // request.
                if (!(design.isValidNumberVariable(selectedVariable)
                        || (allowArraySelection && design.isValidNumberArrayVariable(selectedVariable))
                        || (allowMatrixSelection && design.isValidNumberMatrixVariable(selectedVariable)))) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid number variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
            case DesignVariable.STRING_TYPE:
                // String requests have no matrix allowance, so a subscripted string matrix passes
                // only if the design validates it as a plain string.
                if (!(design.isValidStringVariable(selectedVariable)
                        || (allowArraySelection && design.isValidStringArrayVariable(selectedVariable)))) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid string variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
            case DesignVariable.NUMBER_ARRAY_TYPE:
                if (!design.isValidNumberArrayVariable(selectedVariable)) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid number array variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
            case DesignVariable.STRING_ARRAY_TYPE:
                if (!design.isValidStringArrayVariable(selectedVariable)) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid string array variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
            case DesignVariable.NUMBER_MATRIX_TYPE:
                if (!design.isValidNumberMatrixVariable(selectedVariable)) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid number matrix variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
            case DesignVariable.STRING_MATRIX_TYPE:
                if (!design.isValidStringMatrixVariable(selectedVariable)) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid string matrix variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
            case DesignVariable.MULTI_DIMENSIONAL_DATA_TYPE:
                if (!design.isValidMultidimensionalDataVariable(selectedVariable)) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Select a valid multidimensional data variable.", "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                break;
        }
        // Only this line sets the approve code, and it runs after validation passes.
        dialogReturn = APPROVE_OPTION;
        // Preferences are saved on OK and Cancel but not when the window is closed from its frame.
        savePreferences();
        setVisible(false);
    }

    /**
     * Same end steps as OK without validation, so the selection is left in place but the result
     * reads as cancelled.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        dialogReturn = CANCEL_OPTION;
        savePreferences();
        setVisible(false);
    }

    /**
     * Shows the dialog.
     *
     * @return integer indicating user response. Results are {@link #APPROVE_OPTION} or
     * {@link #CANCEL_OPTION}.
     */
    public int showDialog() {
        // Centred on screen before each showing, whatever the owner's position.
        com.norsavia.utils.ui.GuiUtilities.placeItAtTheCenterOfTheScreen(this);
        // Reset so a dialog reused after an earlier OK does not report approval again unless OK is
        // pressed again.
        dialogReturn = CANCEL_OPTION;
        // For a modal dialog this call blocks until OK or Cancel hides the dialog or it is closed.
        // For a modeless dialog it returns at once, and CANCEL_OPTION is returned.
        setVisible(true);
        // Queued only after setVisible returns, so it applies when the dialog is shown again.
        java.awt.EventQueue.invokeLater(() -> {
            findText.requestFocusInWindow();
        });
        return dialogReturn;
    }

    /**
     * Keeps at most one index panel under the list, and only when the selected entry needs a
     * subscript. A cleared selection leaves whatever panel was last shown.
     */
    private void variableJListValueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (variableJList.getSelectedValue() != null) {
            VariableInfo var = (VariableInfo) variableJList.getSelectedValue();
            // Removes any panel added for the previous entry, leaving only the list's scroll pane.
            for (java.awt.Component cmp : variableListPanel.getComponents()) {
                if (cmp != variableListScrollPane) {
                    variableListPanel.remove(cmp);
                }
            }
            // Scalars and multidimensional data skip both branches, so no panel is added for them.
            if (var.array) {

                // An array requested as an array needs no subscript.
                if ((variableType != DesignVariable.NUMBER_ARRAY_TYPE) && (variableType != DesignVariable.STRING_ARRAY_TYPE)) {
                    variableListPanel.add(arrayIndexPanel, java.awt.BorderLayout.SOUTH);
                }
            } else if (var.matrix) {
                // For an array request a matrix takes one subscript, which matches
                // getSelectedMatrixSubscript returning the array subscript for these types.
                if ((variableType == DesignVariable.NUMBER_ARRAY_TYPE) || (variableType == DesignVariable.STRING_ARRAY_TYPE)) {
                    variableListPanel.add(arrayIndexPanel, java.awt.BorderLayout.SOUTH);
                } else if ((variableType != DesignVariable.NUMBER_MATRIX_TYPE) && (variableType != DesignVariable.STRING_MATRIX_TYPE)) {
                    // Non-matrix requests get the column and row selectors. A matrix requested as
                    // a matrix gets no panel.
                    variableListPanel.add(matrixIndexPanel, java.awt.BorderLayout.SOUTH);
                }
            }
            // Needed because components were added or removed after the dialog was laid out.
            variableListPanel.revalidate();
        }
    }

    private void findTextKeyReleased(java.awt.event.KeyEvent evt) {
        String search = findText.getText().trim();
        // getNextMatch compares the start of each visible row's text without regard to case, so
        // only expanded nodes are searched, always from the first row. An empty tree has no row 0.
        if (variableTree.getRowCount() == 0) {
            return;
        }
        // An empty search matches the first visible row, since every row's text starts with the
        // empty string.
        javax.swing.tree.TreePath path = variableTree.getNextMatch(search, 0, Position.Bias.Forward);
        if (path == null) {
            return;
        }
        variableTree.setSelectionPath(path);
        // Stretching the bounds to the viewport height scrolls the matched row toward the top of
        // the view rather than just into sight at the bottom.
        java.awt.Rectangle bounds = variableTree.getPathBounds(path);
        bounds.height = variableTree.getVisibleRect().height;
        variableTree.scrollRectToVisible(bounds);
    }

    /**
     * A double-click goes through the same validation as OK and closes the dialog only if the
     * choice passes.
     */
    private void variableJListMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() >= 2) {
            okButtonActionPerformed(null);
        }
    }

    /**
     * Tree model whose hidden root holds one VariableNode per eligible bean, sorted by name
     * without regard to case. Deeper levels are filled on demand through the will-expand callback,
     * so a bean's branches are read only when a user opens that bean.
     */
    class VariableTreeModel extends DefaultTreeModel implements TreeWillExpandListener {

        public VariableTreeModel() {
            // The empty-text root is never shown because the tree hides its root.
            super(new DefaultMutableTreeNode("", true));
            GAppBean[] beans = new GAppBean[0];
            // Array and matrix requests use the same bean lists as their scalar kind, since those
            // beans may hold the larger shapes. A type code outside these cases leaves the empty
            // array and an empty tree.
            switch (variableType) {
                case DesignVariable.ANY_TYPE:
                    // The set merges beans that appear in more than one list, so each bean gets
                    // one node. Its order is arbitrary until the sort below.
                    HashSet<GAppBean> tmpList = new HashSet<>();
                    Collections.addAll(tmpList, design.getBeansWithNumberVariable());
                    Collections.addAll(tmpList, design.getBeansWithStringVariable());
                    Collections.addAll(tmpList, design.getBeansWithMultidimensionalVariable());
                    beans = tmpList.toArray(new GAppBean[tmpList.size()]);
                    break;
                case DesignVariable.NUMBER_TYPE:
                case DesignVariable.NUMBER_ARRAY_TYPE:
                case DesignVariable.NUMBER_MATRIX_TYPE:
                    beans = design.getBeansWithNumberVariable();
                    break;
                case DesignVariable.STRING_TYPE:
                case DesignVariable.STRING_ARRAY_TYPE:
                case DesignVariable.STRING_MATRIX_TYPE:
                    beans = design.getBeansWithStringVariable();
                    break;
                case DesignVariable.MULTI_DIMENSIONAL_DATA_TYPE:
                    beans = design.getBeansWithMultidimensionalVariable();
                    break;
            }
            // Sorting by lowercase name puts e.g. "alpha", "Beta" and "gamma" in that order.
            Arrays.sort(beans, (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getRoot();
            for (GAppBean bean : beans) {
                // Excluded beans get no node, so their variables cannot be reached through the
                // tree.
                if (!ignoreList.contains(bean)) {
                    rootNode.add(new VariableNode(bean, null));
                }
            }
        }

        @Override
        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            // Replaces the placeholder with real children before the tree reads the expanded node.
            // Non-VariableNode rows are left alone.
            Object nodeObj = event.getPath().getLastPathComponent();
            if (nodeObj instanceof VariableNode) {
                ((VariableNode) nodeObj).expand();
            }
        }

        /**
         * Collapsing is never vetoed, and children stay loaded so reopening does not rebuild them.
         */
        @Override
        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {

        }

    }

    /**
     * Tree node for a bean (null path) or for a dotted branch path inside that bean. Its branch
     * names are read when the node is built, but child nodes are created only on the first expand.
     */
    class VariableNode extends DefaultMutableTreeNode {

        /**
         * Bean whose variables this node and all its descendants describe.
         */
        GAppBean bean;
        /**
         * Branch path relative to the bean, e.g. "stats.summary", or null for the bean's top-level
         * node.
         */
        String path;
        /**
         * Branch names directly under this path for the dialog's variable type, kept until expand
         * turns them into children.
         */
        String[] branches;
        /**
         * Set on the first expand so children are built once.
         */
        boolean expanded = false;

        public VariableNode(GAppBean bean, String path) {
            this.bean = bean;
            this.path = path;
            ArrayList<String> branchList = new ArrayList<>();
            // Matrix requests fall to the default and collect no branches, so their tree shows
            // bean nodes only. Array requests follow the scalar branch names of the same kind.
            switch (variableType) {
                case DesignVariable.ANY_TYPE:
                    Collections.addAll(branchList, bean.getNumberVariableBranchNames(path));
                    Collections.addAll(branchList, bean.getStringVariableBranchNames(path));
                    Collections.addAll(branchList, bean.getMultidimensionalDataVariableBranchNames(path));
                    break;
                case DesignVariable.NUMBER_TYPE:
                case DesignVariable.NUMBER_ARRAY_TYPE:
                    Collections.addAll(branchList, bean.getNumberVariableBranchNames(path));
                    break;
                case DesignVariable.STRING_TYPE:
                case DesignVariable.STRING_ARRAY_TYPE:
                    Collections.addAll(branchList, bean.getStringVariableBranchNames(path));
                    break;
                case DesignVariable.MULTI_DIMENSIONAL_DATA_TYPE:
                    Collections.addAll(branchList, bean.getMultidimensionalDataVariableBranchNames(path));
                    break;
                default:
                    //ignore

            }
            branches = branchList.toArray(new String[branchList.size()]);
            // The "Loading..." child exists only to give the node an expand handle. A node without
            // branches stays a leaf.
            if (branches.length > 0) {
                setAllowsChildren(true);
                add(new DefaultMutableTreeNode("Loading..."));
            }
        }

        /**
         * Swaps the placeholder for one child per branch name. Each child reads its own branch
         * names in turn, so the tree is always one level ahead of what is shown.
         */
        public void expand() {
            if (expanded) {
                return;
            }
            expanded = true;
            // Removes the "Loading..." placeholder added in the constructor.
            removeAllChildren();
            for (String branch : branches) {
                // Child paths extend the parent's path with a dot, e.g. path "stats" and branch
                // "mean" give "stats.mean". A bean node's children start from the branch name
                // alone.
                add(new VariableNode(bean, path == null ? branch : path + "." + branch));
            }
        }

        /**
         * Text the tree shows and the find field matches against: the bean name for a bean node,
         * otherwise the last dotted segment, e.g. "stats.mean" shows as "mean".
         */
        @Override
        public String toString() {
            if (path == null) {
                return bean.getName();
            } else if (path.lastIndexOf(".") >= 0) {
                return path.substring(path.lastIndexOf(".") + 1);
            } else {
                return path;
            }
        }

        public String fullPath() {
            // Full path is bean name plus branch path, e.g. "Loop1.stats"; a bean node gives the
            // bean name alone.
            return path == null ? bean.getName() : bean.getName() + "." + path;
        }
    }

    /**
     * One list entry: the full dotted name returned to callers, the short name shown in the list,
     * and which shape it has. The shape decides the subscript and the index panel.
     */
    class VariableInfo {

        String fullName;
        String name;
        boolean array;
        boolean matrix;

        public VariableInfo(GAppBean bean, String path, String name, boolean isArray, boolean isMatrix) {
            // A blank path counts as no path, so the name joins the bean name directly, e.g.
            // "Calc.x". Otherwise it becomes e.g. "Calc.stats.x".
            if ((path == null) || path.trim().equals("")) {
                fullName = bean.getName() + "." + name;
            } else {
                fullName = bean.getName() + "." + path + "." + name;
            }
            this.name = name;
            this.array = isArray;
            this.matrix = isMatrix;
        }

        /**
         * The list's default renderer uses this, so entries show only the short name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Recursively lists every number variable of the bean at and below the given path, depth
     * first: the names at the path come first, then each branch's results in branch order. Names
     * are relative to the bean, not prefixed with its name. E.g. path null, names {"a"}, branch
     * "s" holding {"b"} gives {"a","s.b"}.
     */
    public static String[] GetAllNumberVariables(GAppBean bean, String path) {
        ArrayList<String> varList = new ArrayList<>();
        String[] names = bean.getNumberVariableNames(path);
        // A null path means the bean's top level, so names there get no prefix.
        String prefix = path == null ? "" : path + ".";
        for (String name : names) {
            varList.add(prefix + name);
        }
        // Each branch is searched with its full path, so deeper names carry every segment, e.g.
        // "s.t.c".
        String[] branches = bean.getNumberVariableBranchNames(path);
        for (String branch : branches) {
            String fullBranch = prefix + branch;
            Collections.addAll(varList, GetAllNumberVariables(bean, fullBranch));
        }
        return varList.toArray(new String[varList.size()]);
    }

    /**
     * Same walk as GetAllNumberVariables, but collects number array names while following the
     * number branch names.
     */
    public static String[] GetAllNumberArrayVariables(GAppBean bean, String path) {
        ArrayList<String> varList = new ArrayList<>();
        String[] names = bean.getNumberArrayVariableNames(path);
        String prefix = path == null ? "" : path + ".";
        for (String name : names) {
            varList.add(prefix + name);
        }
        // Array names are looked for in the same branches that hold number scalars.
        String[] branches = bean.getNumberVariableBranchNames(path);
        for (String branch : branches) {
            String fullBranch = prefix + branch;
            Collections.addAll(varList, GetAllNumberArrayVariables(bean, fullBranch));
        }
        return varList.toArray(new String[varList.size()]);
    }

    /**
     * Same depth-first walk for string variables, following string branch names. Names are
     * relative to the bean, e.g. {"label","info.title"}.
     */
    public static String[] GetAllStringVariables(GAppBean bean, String path) {
        ArrayList<String> varList = new ArrayList<>();
        String[] names = bean.getStringVariableNames(path);
        String prefix = path == null ? "" : path + ".";
        for (String name : names) {
            varList.add(prefix + name);
        }
        String[] branches = bean.getStringVariableBranchNames(path);
        for (String branch : branches) {
            String fullBranch = prefix + branch;
            Collections.addAll(varList, GetAllStringVariables(bean, fullBranch));
        }
        return varList.toArray(new String[varList.size()]);
    }

    /**
     * Same walk collecting string array names through the string branch names.
     */
    public static String[] GetAllStringArrayVariables(GAppBean bean, String path) {
        ArrayList<String> varList = new ArrayList<>();
        String[] names = bean.getStringArrayVariableNames(path);
        String prefix = path == null ? "" : path + ".";
        for (String name : names) {
            varList.add(prefix + name);
        }
        // String array names are looked for in the same branches that hold string scalars.
        String[] branches = bean.getStringVariableBranchNames(path);
        for (String branch : branches) {
            String fullBranch = prefix + branch;
            Collections.addAll(varList, GetAllStringArrayVariables(bean, fullBranch));
        }
        return varList.toArray(new String[varList.size()]);
    }

    // Variables declaration//GEN-BEGIN:variables
    private com.norsavia.design.gui.DesignVariableTextField arrayIndexCB;
    private javax.swing.JLabel arrayIndexLabel;
    /**
     * Holds the single array index selector. It is placed under the list only while an entry
     * needing one subscript is selected.
     */
    private javax.swing.JPanel arrayIndexPanel;
    private javax.swing.JButton cancelButton;
    private com.norsavia.design.gui.DesignVariableTextField columnIndexCB;
    private javax.swing.JTextField findText;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Holds the column and row selectors. It is placed under the list only while a matrix needing
     * two subscripts is selected.
     */
    private javax.swing.JPanel matrixIndexPanel;
    private javax.swing.JButton okButton;
    private com.norsavia.design.gui.DesignVariableTextField rowIndexCB;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JList variableJList;
    private javax.swing.JPanel variableListPanel;
    private javax.swing.JScrollPane variableListScrollPane;
    private javax.swing.JTree variableTree;
    // End of variables declaration//GEN-END:variables
}
