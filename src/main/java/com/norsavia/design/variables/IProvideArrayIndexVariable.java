package com.norsavia.design.variables;

/**
 *
 * Marker interface signifying that a resolved variable can provide array indices.
 */
public interface IProvideArrayIndexVariable {
    
}
