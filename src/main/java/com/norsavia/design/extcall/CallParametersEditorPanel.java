/*
 * Builds a two-column Swing form with one labelled editor per external-call parameter, checks what
 * the user entered, and writes the entries back as text into the matching CallParameter objects.
 * The constructor pairs callParamInfos[i] with griffinArgs[i] and keeps the component from
 * createEditorComponent in editors[i]. checkConfigured and applySettings later walk the same
 * indexes and cast each editor back to the class made for it. All three methods sort a parameter
 * the same way: list-of-variables types, then parameters bound to a design variable (plus the
 * array, matrix and multidimensional types), then literal values. applySettings validates nothing,
 * so values reach griffinArgs unchecked unless checkConfigured ran first and passed.
 */
package com.norsavia.design.extcall;

import com.norsavia.design.Design;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.GAppBean;
import com.norsavia.design.gui.DesignVariableTextField;
import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.utils.InvalidArgumentException;
import com.norsavia.utils.text.TextUtils;
import com.norsavia.utils.ui.FilePathTextField;
import com.norsavia.utils.ui.SpringLayoutUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

public class CallParametersEditorPanel extends JPanel {

    /**
     * One editor per parameter, at the same index as callParamInfos. Its concrete class is set by
     * the branch taken in createEditorComponent, and the casts in checkConfigured and
     * applySettings depend on that.
     */
    JComponent[] editors;

    CallParamInfo[] callParamInfos;

    /**
     * Stored values used to prefill the editors. applySettings overwrites them in place, so the
     * caller's objects carry the result.
     */
    CallParameter[] griffinArgs;

    /**
     * Used to check that entered variable names exist with the right kind. The bean is handed to
     * every variable picker through setExcludeBean or the list field.
     */
    Design design;

    GAppBean bean;

    /**
     * pyArgs and griffinArgs are read at the same index, so griffinArgs needs at least
     * pyArgs.length entries. A null entry only means the editor falls back to the parameter's
     * default.
     */
    public CallParametersEditorPanel(CallParamInfo[] pyArgs, CallParameter[] griffinArgs, Design design, GAppBean bean) {
        super(new SpringLayout());
        this.callParamInfos = pyArgs;
        this.griffinArgs = griffinArgs;
        this.design = design;
        this.bean = bean;
        editors = new JComponent[pyArgs.length];

        for (int i=0; i < pyArgs.length; ++i ) {
            // A blank description falls back to the name. For example, a description of "  " with
            // the name "rate" gives the label "rate :".
            String labelTxt = pyArgs[i].getDescription().trim().isEmpty() ? pyArgs[i].getName() : pyArgs[i].getDescription();
            if (pyArgs[i].isOptional()) {
                // Appended with no space, so an optional "Width" reads "Width(Optional) :".
                labelTxt += "(Optional)";
            }
            JLabel label = new JLabel(labelTxt + " :");
            // Each row adds the label and then its editor, which is the order makeCompactGrid
            // needs to lay them out as row i, columns 0 and 1.
            add(label);
            editors[i] = createEditorComponent(pyArgs[i], griffinArgs[i], design, bean);
            label.setLabelFor(editors[i]);
            add(editors[i]);
        }

        // Lays out one row per parameter and two columns, with the label first and the editor
        // second.
        SpringLayoutUtils.makeCompactGrid(this,
                pyArgs.length, 2,
                6, 6,  //initX, initY
                6, 6);  //xPad, yPad
    }

    /**
     * Checks the parameters in order and stops at the first invalid one, whose
     * InvalidArgumentException message names the parameter.
     */
    public void checkConfigured() throws Exception {
        for (int i=0; i < callParamInfos.length; ++i ) {
            checkConfigured(callParamInfos[i], editors[i]);
        }
    }

    private void checkConfigured(CallParamInfo param, JComponent comp) throws InvalidArgumentException {

        // Same three-way split as createEditorComponent, so each cast below matches the editor
        // class created for this value type.
        if(param.getValueType() == ExtValueType.LIST_OF_DOUBLE ||
                param.getValueType() == ExtValueType.LIST_OF_DOUBLE_ARRAY ||
                param.getValueType() == ExtValueType.LIST_OF_STRING
        ) {
            String[] vars = ((ListOfVariablesTextField) comp).getVariables();
            switch (param.getValueType()) {
                case LIST_OF_DOUBLE:
                    // Every listed name must be a valid number variable. An empty list passes
                    // because the loop never runs.
                    for(String var : vars) {
                        if (!design.isValidNumberVariable(var)) {
                            throw new InvalidArgumentException("Invalid number variable " + var + " in list of variables for " + param.getDescription());
                        }
                    }
                    break;
                case LIST_OF_DOUBLE_ARRAY:
                    for(String var : vars) {
                        if (!design.isValidNumberArrayVariable(var)) {
                            throw new InvalidArgumentException("Invalid number array variable " + var + " in list of variables for " + param.getDescription());
                        }
                    }
                    break;
                case LIST_OF_STRING:
                    for(String var : vars) {
                        if (!design.isValidStringVariable(var)) {
                            throw new InvalidArgumentException("Invalid string variable " + var + " in list of variables for " + param.getDescription());
                        }
                    }
                    break;
            }
        } else if (param.isUseGriffinVariable() ||
            param.getValueType() == ExtValueType.BOOLEAN_ARRAY ||
            param.getValueType() == ExtValueType.DOUBLE_ARRAY ||
            param.getValueType() == ExtValueType.LONG_ARRAY ||
            param.getValueType() == ExtValueType.STRING_ARRAY ||
            param.getValueType() == ExtValueType.DOUBLE_MATRIX ||
            param.getValueType() == ExtValueType.MULTI_DIMENSIONAL_DATA) {

            // BOOLEAN, DOUBLE, LONG and STRING only reach this switch when isUseGriffinVariable is
            // set. BOOLEAN is checked as a number variable, matching the NUMBER_TYPE picker it was
            // given.
            switch (param.getValueType()) {
                case BOOLEAN:
                case DOUBLE:
                case LONG:
                    String numVar = ((DesignVariableTextField)comp).getSelectedVariable();
                    // A blank name is accepted only for an optional parameter. For a required one
                    // it falls through and fails the validity check.
                    if (param.isOptional() && numVar.trim().equals("")) {
                        break;
                    }
                    if (!design.isValidNumberVariable(numVar)) {
                        throw new InvalidArgumentException("Invalid number value for " + param.getDescription());
                    }
                    break;
                case STRING:
                    String strVar = ((DesignVariableTextField)comp).getSelectedVariable();
                    if (param.isOptional() && strVar.trim().equals("")) {
                        break;
                    }
                    if (!design.isValidStringVariable(strVar)) {
                        throw new InvalidArgumentException("Invalid string value for " + param.getDescription());
                    }
                    break;
                case BOOLEAN_ARRAY:
                case DOUBLE_ARRAY:
                case LONG_ARRAY:
                    String numArrVar = ((DesignVariableTextField)comp).getSelectedVariable();
                    if (param.isOptional() && numArrVar.trim().equals("")) {
                        break;
                    }
                    if (!design.isValidNumberArrayVariable(numArrVar)) {
                        throw new InvalidArgumentException("Invalid number array value for " + param.getDescription());
                    }
                    break;
                case STRING_ARRAY:
                    String strArrVar = ((DesignVariableTextField)comp).getSelectedVariable();
                    if (param.isOptional() && strArrVar.trim().equals("")) {
                        break;
                    }
                    if (!design.isValidStringArrayVariable(strArrVar)) {
                        throw new InvalidArgumentException("Invalid string array for " + param.getDescription());
                    }
                    break;
                case DOUBLE_MATRIX:
                    String numMatVar = ((DesignVariableTextField)comp).getSelectedVariable();
                    if (param.isOptional() && numMatVar.trim().equals("")) {
                        break;
                    }
                    if (!design.isValidNumberMatrixVariable(numMatVar)) {
                        throw new InvalidArgumentException("Invalid number matrix value for " + param.getDescription());
                    }
                    break;
                case MULTI_DIMENSIONAL_DATA:
                    String multiDataVar = ((DesignVariableTextField)comp).getSelectedVariable();
                    if (param.isOptional() && multiDataVar.trim().equals("")) {
                        break;
                    }
                    if (!design.isValidMultidimensionalDataVariable(multiDataVar)) {
                        throw new InvalidArgumentException("Invalid multidimensional data value for " + param.getDescription());
                    }
                    break;
            }
        } else {
            // Literal values. Only free-text numbers and file paths can be wrong here.
            switch (param.getValueType()) {
                case BOOLEAN:
                    // A checkbox always holds a usable value.
                    break;
                case LONG:
                case DOUBLE:
                    // Spinners and combo boxes can only hold allowed values, so only a free-text
                    // field is parsed.
                    if (comp instanceof JFormattedTextField) {
                        String txt = ((JFormattedTextField) comp).getText();
                        if (param.isOptional() && txt.trim().isEmpty()) {
                            break;
                        }
                        try {
                            // LONG text is parsed as a double too. For example, "1e3" passes but
                            // "1,5" fails.
                            Double.valueOf(txt);
                        } catch (NumberFormatException ex) {
                            throw new InvalidArgumentException("Invalid number value for " + param.getDescription());
                        }
                    }
                    break;
                case STRING:
                    // Any text, including blank, is accepted for a literal string.
                    break;
                case OPEN_FILE_PATH:
                case OPEN_FOLDER_PATH:
                case SAVE_FILE_PATH:
                case SAVE_FOLDER_PATH:
                    if (comp instanceof FilePathTextField) {
                        String path = ((FilePathTextField) comp).getText();
                        if (param.isOptional() && path.trim().isEmpty()) {
                            break;
                        }
                        // Reached only by a required parameter, which may not be left blank.
                        if (path.trim().isEmpty()) {
                            throw new InvalidArgumentException("Enter a valid value for " + param.getDescription());
                        }
                        // Save paths only need to be non-blank. Open paths must already exist as
                        // the right kind of entry.
                        if (param.getValueType() == ExtValueType.OPEN_FILE_PATH) {
                            File filePath = new File(path);
                            if (!filePath.exists() || !filePath.isFile()) {
                                throw new InvalidArgumentException("File doesn't exists for " + param.getDescription());
                            }
                        } else if (param.getValueType() == ExtValueType.OPEN_FOLDER_PATH) {
                            File folderPath = new File(path);
                            if (!folderPath.exists() || !folderPath.isDirectory()) {
                                throw new InvalidArgumentException("Folder doesn't exists for " + param.getDescription());
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Copies each editor's content into griffinArgs[i] as a string, using the same branch split as
     * createEditorComponent so that it can read the value back.
     */
    public void applySettings() {

        for (int i=0; i < callParamInfos.length; ++i ) {

            if(callParamInfos[i].getValueType() == ExtValueType.LIST_OF_DOUBLE ||
                    callParamInfos[i].getValueType() == ExtValueType.LIST_OF_DOUBLE_ARRAY ||
                    callParamInfos[i].getValueType() == ExtValueType.LIST_OF_STRING
            ) {
                String[] vars = ((ListOfVariablesTextField) editors[i]).getVariables();
                // An optional list with no names is marked not set and its old value is left
                // alone. A required empty list is stored as "".
                if (callParamInfos[i].isOptional() && vars.length == 0) {
                    griffinArgs[i].setNotSet(true);
                } else {
                    // Comma-joined, e.g. {"a","b"} becomes "a,b". createEditorComponent splits on
                    // commas to read it back.
                    griffinArgs[i].setValue(String.join(",", vars));
                }
            } else if (callParamInfos[i].isUseGriffinVariable() ||
                    callParamInfos[i].getValueType() == ExtValueType.BOOLEAN_ARRAY ||
                    callParamInfos[i].getValueType() == ExtValueType.DOUBLE_ARRAY ||
                    callParamInfos[i].getValueType() == ExtValueType.LONG_ARRAY ||
                    callParamInfos[i].getValueType() == ExtValueType.STRING_ARRAY ||
                    callParamInfos[i].getValueType() == ExtValueType.DOUBLE_MATRIX ||
                    callParamInfos[i].getValueType() == ExtValueType.MULTI_DIMENSIONAL_DATA) {
                String var = ((DesignVariableTextField)editors[i]).getSelectedVariable();
                // An optional parameter with a blank variable name is marked not set rather than
                // given an empty value.
                if (callParamInfos[i].isOptional() && var.trim().equals("")) {
                    griffinArgs[i].setNotSet(true);
                } else {
                    // Stored trimmed, so " x " becomes "x".
                    griffinArgs[i].setValue(var.trim());
                }
            } else {
                switch (callParamInfos[i].getValueType()) {
                    case BOOLEAN:
                        // Stored as "1" or "0". createCheckBox reads it back by testing the number
                        // for non-zero.
                        griffinArgs[i].setValue(((JCheckBox) editors[i]).isSelected() ? "1" : "0");
                        break;
                    case LONG:
                    case DOUBLE:
                        if (editors[i] instanceof JFormattedTextField) {
                            String txt = ((JFormattedTextField) editors[i]).getText();
                            // The text is stored even when it is blank. An optional blank field is
                            // then also flagged as not set.
                            griffinArgs[i].setValue(txt);
                            if (callParamInfos[i].isOptional() && txt.trim().isEmpty()) {
                                griffinArgs[i].setNotSet(true);
                            }
                        } else if (editors[i] instanceof JSpinner) {
                            Object val = ((JSpinner) editors[i]).getValue();
                            // The model holds Double or Integer depending on whether
                            // createNumericField built it for DOUBLE or LONG.
                            if(val instanceof Double) {
                                griffinArgs[i].setValue(Double.toString(((Double)val).doubleValue()));
                            } else if (val instanceof Integer) {
                                griffinArgs[i].setValue(Integer.toString(((Integer)val).intValue()));
                            }
                        } else if (editors[i] instanceof JComboBox) {
                            // Numeric choices store the item text itself. Other choices store the
                            // index, e.g. "1" for the second of {"low","high"}. createNumericField
                            // parses that index back.
                            if (isEnumValuesNumeric(callParamInfos[i].getEnumValues())) {
                                griffinArgs[i].setValue(((JComboBox) editors[i]).getSelectedItem().toString());
                            } else {
                                griffinArgs[i].setValue(Integer.toString(((JComboBox) editors[i]).getSelectedIndex()));
                            }
                        }
                        break;
                    case STRING: {
                        if(editors[i] instanceof JTextField) {
                            String strTxt = ((JTextField) editors[i]).getText();
                            if (callParamInfos[i].isOptional() && strTxt.trim().isEmpty()) {
                                griffinArgs[i].setNotSet(true);
                            } else {
                                griffinArgs[i].setValue(strTxt);
                            }
                        } else if(editors[i] instanceof JComboBox) {
                            // The combo box is non-editable and built only from a non-empty list,
                            // so the selected item is one of the choices.
                            String strTxt = ((JComboBox) editors[i]).getSelectedItem().toString();
                            griffinArgs[i].setValue(strTxt);
                        }
                        break;
                    }
                    case OPEN_FILE_PATH:
                    case OPEN_FOLDER_PATH:
                    case SAVE_FILE_PATH:
                    case SAVE_FOLDER_PATH:
                        String path = ((FilePathTextField) editors[i]).getText();
                        if (callParamInfos[i].isOptional() && path.trim().isEmpty()) {
                            griffinArgs[i].setNotSet(true);
                        } else {
                            // The path is stored untrimmed. Only the optional blank case is marked
                            // not set.
                            griffinArgs[i].setValue(path);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Picks an editor class from the value type and prefills it. A stored value wins over the
     * parameter's default, and curVal may be null.
     */
    JComponent createEditorComponent(CallParamInfo param, CallParameter curVal, Design design, GAppBean bean) {
        if(param.getValueType() == ExtValueType.LIST_OF_DOUBLE ||
                param.getValueType() == ExtValueType.LIST_OF_DOUBLE_ARRAY ||
                param.getValueType() == ExtValueType.LIST_OF_STRING
        ) {
            String[] vars = new String[0];
            if (curVal != null && curVal.getValue() != null) {
                ArrayList<String> varList = new ArrayList<>();
                // Blank pieces are dropped and the others are kept untrimmed, so "x,,y" gives
                // {"x","y"}.
                for(String v : curVal.getValue().split(",")) {
                    if(!v.trim().isEmpty()) {
                        varList.add(v);
                    }
                }
                vars = varList.toArray(new String[varList.size()]);
            }
            // Element kind for the picker: number by default, number array or string for the other
            // two list types.
            int variableType = DesignVariable.NUMBER_TYPE;
            if(param.getValueType() == ExtValueType.LIST_OF_DOUBLE_ARRAY) {
                variableType = DesignVariable.NUMBER_ARRAY_TYPE;
            } else if (param.getValueType() == ExtValueType.LIST_OF_STRING) {
                variableType = DesignVariable.STRING_TYPE;
            }
            return new ListOfVariablesTextField(design, bean, variableType, vars);
        } else if (param.isUseGriffinVariable() ||
                param.getValueType() == ExtValueType.BOOLEAN_ARRAY ||
                param.getValueType() == ExtValueType.DOUBLE_ARRAY ||
                param.getValueType() == ExtValueType.LONG_ARRAY ||
                param.getValueType() == ExtValueType.STRING_ARRAY ||
                param.getValueType() == ExtValueType.DOUBLE_MATRIX ||
                param.getValueType() == ExtValueType.MULTI_DIMENSIONAL_DATA) {
            // Lets the user pick an existing design variable instead of typing a literal.
            DesignVariableTextField designVarTF = new DesignVariableTextField();
            designVarTF.setDesign(design);
            designVarTF.setExcludeBean(bean);
            // BOOLEAN shares the number kind, so a boolean bound to a variable takes a number
            // variable.
            switch (param.getValueType()) {
                case BOOLEAN:
                case DOUBLE:
                case LONG:
                    designVarTF.setVariableType(DesignVariable.NUMBER_TYPE);
                    break;
                case BOOLEAN_ARRAY:
                case DOUBLE_ARRAY:
                case LONG_ARRAY:
                    designVarTF.setVariableType(DesignVariable.NUMBER_ARRAY_TYPE);
                    break;
                case STRING:
                    designVarTF.setVariableType(DesignVariable.STRING_TYPE);
                    break;
                case STRING_ARRAY:
                    designVarTF.setVariableType(DesignVariable.STRING_ARRAY_TYPE);
                    break;
                case DOUBLE_MATRIX:
                    designVarTF.setVariableType(DesignVariable.NUMBER_MATRIX_TYPE);
                    break;
                case MULTI_DIMENSIONAL_DATA:
                    designVarTF.setVariableType(DesignVariable.MULTI_DIMENSIONAL_DATA_TYPE);
                    break;
            }
            if (curVal != null && curVal.getValue() != null) {
                designVarTF.setSelectedVariable(curVal.getValue());
            } else if(param.getDefaultValue() != null) {
                designVarTF.setSelectedVariable(param.getDefaultValue());
            }
            return designVarTF;
        } else {
            switch (param.getValueType()) {
                case BOOLEAN:
                    return createCheckBox(param, curVal);
                case LONG:
                case DOUBLE:
                    return createNumericField(param, curVal);
                case STRING:
                    return createStringField(param, curVal);
                case OPEN_FILE_PATH:
                case OPEN_FOLDER_PATH:
                case SAVE_FILE_PATH:
                case SAVE_FOLDER_PATH:
                    return createPathChooser(param, curVal);
                default:
                    // Shown in place of an editor. checkConfigured and applySettings have no case
                    // for such types, so they skip it.
                    return new JLabel("Unknown argument type");
            }
        }
    }

    /**
     * Builds an unlabelled checkbox. It is ticked if the stored text is "true" in any case or a
     * non-zero number; otherwise the default is tried the same way.
     */
    private JCheckBox createCheckBox(CallParamInfo param, CallParameter curVal) {
        boolean curBool = false;
        try {
            if (curVal != null && curVal.getValue() != null) {
                // "false" is not "true", so parseDouble runs and throws, and the catch leaves the
                // box unticked. "2" is ticked.
                curBool = Boolean.parseBoolean(curVal.getValue()) || Double.parseDouble(curVal.getValue()) != 0;
            } else if (param.getDefaultValue() != null) {
                if (param.getDefaultValue().equalsIgnoreCase("true")) {
                    curBool = true;
                } else {
                    // A default such as "yes" throws here and leaves the box unticked.
                    curBool = Double.parseDouble(param.getDefaultValue()) != 0;
                }
            }
        } catch (NumberFormatException ex) {
            //ignore
        }
        return new JCheckBox("", curBool);
    }

    /**
     * Offers a fixed choice when enum values exist and free text otherwise, prefilled from the
     * stored value or the default.
     */
    private JComponent createStringField(CallParamInfo param, CallParameter curVal) {
        String[] enumValues = param.getEnumValues();
        String defVal = param.getDefaultValue();
        if (enumValues != null && enumValues.length > 0) {
            JComboBox cb = new JComboBox(enumValues);
            cb.setEditable(false);
            if (curVal != null && curVal.getValue() != null) {
                // On a non-editable JComboBox an item not in the list leaves the selection
                // unchanged, so the first choice stays selected.
                cb.setSelectedItem(curVal.getValue());
            } else if (defVal != null && !defVal.isEmpty()) {
                cb.setSelectedItem(defVal);
            }
            return cb;
        } else {
            JTextField tf = new JTextField();
            if (curVal != null && curVal.getValue() != null) {
                tf.setText(curVal.getValue());
            } else if (param.getDefaultValue() != null) {
                tf.setText(defVal);
            }

            return tf;
        }
    }

    /**
     * True when at least one entry is non-blank, e.g. {"", " "} gives false and {"", "a"} gives
     * true.
     */
    private boolean isEnumValid(String[] vals) {
        if (vals == null || vals.length < 1) {
            return false;
        } else {
            boolean valid = false;
            for (String val : vals) {
                if (!val.trim().isEmpty()) {
                    valid = true;
                    break;
                }
            }
            return valid;
        }
    }

    /**
     * True only if every entry parses as a double. Null or empty gives false, {"1","2.5"} gives
     * true and {"1","a"} gives false.
     */
    private boolean isEnumValuesNumeric(String[] vals) {
        if (vals == null || vals.length < 1) {
            return false;
        } else {
            for (String val : vals) {
                try {
                    Double.parseDouble(val);
                } catch (NumberFormatException ex) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Chooses the first that applies: a combo box when the enum has a non-blank entry, a spinner
     * when both min and max are set (not NaN), and otherwise a free-text number field.
     */
    private JComponent createNumericField(CallParamInfo param, CallParameter curVal) {
        double step = param.getStepValue();
        double min = param.getMinValue();
        double max = param.getMaxValue();
        String defVal = param.getDefaultValue();

        String[] enumValues = param.getEnumValues();
        if (isEnumValid(enumValues)) {
            JComboBox cb = new JComboBox(enumValues);
            cb.setEditable(false);
            if (isEnumValuesNumeric(enumValues)) {
                // Numeric choices are matched by exact text through equals, so a stored "2.0" does
                // not select the item "2".
                if (curVal != null && curVal.getValue() != null && TextUtils.isDouble(curVal.getValue())) {
                    cb.setSelectedItem(curVal.getValue());
                } else if (defVal != null && TextUtils.isDouble(defVal)) {
                    cb.setSelectedItem(defVal);
                }
            } else {
                if (curVal != null && curVal.getValue() != null) {
                    int idx = 0;
                    try {
                        // Text choices are stored as an index. Text that is not an integer falls
                        // back to index 0.
                        idx = Integer.parseInt(curVal.getValue());
                    } catch (NumberFormatException ex) {
                        //ignore
                    }
                    cb.setSelectedIndex(idx);
                } else if(defVal != null ) {
                    int idx = 0;
                    try {
                        idx = Integer.parseInt(defVal);
                    } catch (NumberFormatException ex) {
                        //ignore
                    }
                    cb.setSelectedIndex(idx);
                }
            }
            return cb;
        } else if (!Double.isNaN(min) && !Double.isNaN(max)) {
            double cur = min;
            if (Double.isNaN(step)) {
                // A missing step defaults to 1.
                step = 1;
            }
            // A value that fails to parse keeps cur at min, the spinner's start value.
            // SpinnerNumberModel requires min <= cur <= max.
            if (curVal != null && curVal.getValue() != null) {
                try {
                    cur = Double.parseDouble(curVal.getValue());
                } catch (NumberFormatException ex) {
                    //ignore
                }
            } else if(defVal != null ) {
                try {
                    cur = Double.parseDouble(defVal);
                } catch (NumberFormatException ex) {
                    //ignore
                }
            }
            if (param.getValueType() == ExtValueType.DOUBLE) {
                return new JSpinner(new SpinnerNumberModel(cur, min, max, step));
            } else {
                // LONG bounds are truncated to int, e.g. min 0.5, max 10.9, step 1 and value 3.7
                // become 0, 10, 1 and 3.
                return new JSpinner(new SpinnerNumberModel((int) cur, (int) min, (int) max, (int) step));
            }
        } else {
            // Uses the root-locale number format (a '.' decimal point, which Double.valueOf reads)
            // with every fraction digit a double can hold.
            // LONG gets the integer variant, which shows no fraction digits.
            NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT);
            format.setMaximumFractionDigits(340);
            if (param.getValueType() == ExtValueType.LONG) {
                format = NumberFormat.getIntegerInstance(Locale.ROOT);
            }
            // Without grouping, 12345 shows as "12345" and not "12,345", which Double.valueOf in
            // checkConfigured could not parse.
            format.setGroupingUsed(false);
            JFormattedTextField numField = new JFormattedTextField(format);
            // Used as the field's value when neither the stored value nor the default parses.
            double cur = 0;
            if (curVal != null && curVal.getValue() != null) {
                try {
                    cur = Double.parseDouble(curVal.getValue());
                } catch (NumberFormatException ex) {
                    //ignore
                }
            } else if(defVal != null ) {
                try {
                    cur = Double.parseDouble(defVal);
                } catch (NumberFormatException ex) {
                    //ignore
                }
            }
            if (param.getValueType() == ExtValueType.DOUBLE) {
                numField.setValue(cur);
            } else {
                // LONG values are held as long, so 3.7 -> 3.
                numField.setValue((long) cur);
            }
            return numField;
        }
    }

    /**
     * Builds a path field with a chooser, using "csv" and "CSV File" when the parameter gives no
     * extension or description.
     */
    private FilePathTextField createPathChooser(CallParamInfo param, CallParameter curVal) {
        String ext = param.getFileExt();
        String extDesc = param.getFileExtDesc();
        ExtValueType pyValType = param.getValueType();
        if (ext == null) {
            ext = "csv";
        }
        if (extDesc == null) {
            extDesc = "CSV File";
        }
        // The first flag is set for the two save kinds and the second for the two folder kinds.
        FilePathTextField fileTF = new FilePathTextField(ext, extDesc,
                pyValType == ExtValueType.SAVE_FILE_PATH || pyValType == ExtValueType.SAVE_FOLDER_PATH,
                pyValType == ExtValueType.OPEN_FOLDER_PATH || pyValType == ExtValueType.SAVE_FOLDER_PATH);
        if (curVal != null && curVal.getValue() != null) {
            fileTF.setText(curVal.getValue());
        } else if (param.getDefaultValue() != null) {
            fileTF.setText(param.getDefaultValue());
        }
        return fileTF;
    }
}
