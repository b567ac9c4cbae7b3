/*
 * A StarterBean that also implements IProvideArrayIndexVariable, adding no code of its own, so its
 * Count can be offered as an array index.
 */
package com.norsavia.design.beans;

import com.norsavia.design.variables.IProvideArrayIndexVariable;

/**
 * Test index provider for the variable chooser: a StarterBean (one number variable, Count) that
 * offers its variable as an array index.
 */
public class GuiIndexBean extends StarterBean implements IProvideArrayIndexVariable {
    private static final long serialVersionUID = 1L;
}
