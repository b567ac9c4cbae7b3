/*
 * Gives design-file tests a bean with one trigger input, one trigger output, a configurable number
 * Level and string Label, a field marked with the secret annotation, and a variable reference held
 * in source. Level and Label are built only when the bean has none, from the level and label
 * fields, which the configurable setters keep up to date. source takes part in renaming, in the
 * list of referenced variables and in isConfigured.
 */
package com.norsavia.design.beans;

import com.norsavia.common.serialization.GriffinSecret;
import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.StringVariable;
import com.norsavia.design.TriggerInput;
import com.norsavia.design.TriggerOutput;
import com.norsavia.design.utils.VariableUtilities;

/**
 * Test bean for design files: input "In", output "Out", configurable variables Level and Label
 * kept in plain fields (rebuilt from them after a .gappj load), a secret, and a reference to
 * another component's variable that is renamed with it and must be valid for the bean to be
 * configured.
 */
public class DesignFilesBean extends AbstractGAppBean {
    private static final long serialVersionUID = 1L;

    /**
     * Starting values of Level and Label; read only when the variables are built, and overwritten
     * by the configurable setters so that a rebuild gets the latest values.
     */
    private double level = 1;
    private String label = "plain";
    @GriffinSecret
    public String password;
    public String source;

    public DesignFilesBean() {
        setTriggerInputs(new TriggerInput[] {new TriggerInput("In", this, null)});
        setTriggerOutputs(new TriggerOutput[] {new TriggerOutput("Out")});
        updateDesignVariables();
    }

    @Override
    public void updateDesignVariables() {
        // Builds only when no variables exist, so values restored by a load are not replaced.
        if (getDesignVariables().length == 0) {
            setDesignVariables(new DesignVariable[] {new NumberVariable(this, "Level", "", level), new StringVariable(this, "Label", "", label)});
        }
    }

    @Override
    public boolean isVariableValueConfigurable(String variable) {
        return true;
    }

    @Override
    public void setVariableConfigurableValue(String variable, double value) throws Exception {
        // Every configurable number write updates level, whatever the variable name, and is stored
        // with status 0.
        level = value;
        setNumberVariableValue(variable, new com.norsavia.common.Data(0, value, 0));
    }

    @Override
    public void setStringVariableConfigurableValue(String variable, String value) throws Exception {
        label = value;
        setStringVariableValue(variable, value);
    }

    @Override
    public void designComponentNameChanged(String oldName, String newName) {
        // Rewrites the component name inside source, so the reference follows a renamed component.
        source = VariableUtilities.updateVariableComponentName(source, oldName, newName);
    }

    @Override
    public boolean isConfigured() {
        // A bean with no source counts as configured; otherwise the design must accept source as a
        // number variable.
        return source == null || getDesign().isValidNumberVariable(source);
    }

    @Override
    public String[] getReferencedVariables() {
        return new String[] {source};
    }

    /** A bean for another product: its BeanInfo names product 7. */
    public static class Licensed extends DesignFilesBean {
        private static final long serialVersionUID = 1L;
    }

    public static class LicensedBeanInfo extends VariablesBeanBeanInfo {
        @Override
        public int getSupportedProduct() {
            // The LicensedBeanInfo class, nested here, has the binary name of the Licensed class
            // followed by BeanInfo.
            return 7;
        }
    }
}
