/*
 * Verifies variable names against a Design and caches the resolved handle for each name, with one
 * map per kind: number, number array, string and string array. An isValid call resolves the name
 * through the design once, stores the handle under its lower-cased name and answers true, so later
 * calls for that name in any letter case hit the map. The get calls use a cached handle when there
 * is one and otherwise resolve afresh without storing it. Handles, not values, are cached, so each
 * get still reads the current value.
 */
package com.norsavia.design.utils;

import com.norsavia.common.Data;
import com.norsavia.design.Design;
import com.norsavia.design.variables.IResolvedNumberArrayVariable;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.design.variables.IResolvedStringArrayVariable;
import com.norsavia.design.variables.IResolvedStringVariable;

import java.util.HashMap;

/* Class to maintain a list of resolved names that have been verified */
public class ResolvedVariables {
    /**
     * Source of every resolution; the maps below only ever hold handles it returned.
     */
    Design design;
    /**
     * Keys are lower-cased names, so "Foo" and "foo" share an entry; the four maps are separate,
     * so one name may be cached under several kinds.
     */
    HashMap<String, IResolvedNumberVariable> resolvedNumbers = new HashMap<>();
    HashMap<String, IResolvedNumberArrayVariable> resolvedNumberArrays = new HashMap<>();
    HashMap<String, IResolvedStringVariable> resolvedStrings = new HashMap<>();
    HashMap<String, IResolvedStringArrayVariable> resolvedStringArrays = new HashMap<>();

    public ResolvedVariables(Design design) {
        this.design = design;
    }

    public boolean isValidNumberVariable(String varName) {
        if (resolvedNumbers.containsKey(varName.toLowerCase())) {
            return true;
        }

        // Any exception from the design counts as an unknown name and yields false; nothing is
        // cached on failure, so a later call tries again.
        try {
            IResolvedNumberVariable resolved = design.resolveNumberVariable(varName);
            resolvedNumbers.put(varName.toLowerCase(), resolved);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isValidNumberArrayVariable(String varName) {
        if (resolvedNumberArrays.containsKey(varName.toLowerCase())) {
            return true;
        }

        try {
            IResolvedNumberArrayVariable resolved = design.resolveNumberArrayVariable(varName);
            resolvedNumberArrays.put(varName.toLowerCase(), resolved);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isValidStringVariable(String varName) {
        if (resolvedStrings.containsKey(varName.toLowerCase())) {
            return true;
        }

        try {
            IResolvedStringVariable resolved = design.resolveStringVariable(varName);
            resolvedStrings.put(varName.toLowerCase(), resolved);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isValidStringArrayVariable(String varName) {
        if (resolvedStringArrays.containsKey(varName.toLowerCase())) {
            return true;
        }

        try {
            IResolvedStringArrayVariable resolved = design.resolveStringArrayVariable(varName);
            resolvedStringArrays.put(varName.toLowerCase(), resolved);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public Data getNumberVariableValue(String varName) throws Exception {
        // A miss falls back to the design and the result is not stored, so only names passed
        // through isValidNumberVariable are served from the map; a failed resolution propagates as
        // the thrown exception.
        IResolvedNumberVariable resolved = resolvedNumbers.get(varName.toLowerCase());
        if (resolved == null) {
            resolved = design.resolveNumberVariable(varName);
        }

        return resolved.getNumberValue();
    }

    public Data[] getNumberArrayVariableValue(String varName) throws Exception {
        IResolvedNumberArrayVariable resolved = resolvedNumberArrays.get(varName.toLowerCase());
        if (resolved == null) {
            resolved = design.resolveNumberArrayVariable(varName);
        }

        return resolved.getNumberArray();
    }

    public String getStringVariableValue(String varName) throws Exception {
        IResolvedStringVariable resolved = resolvedStrings.get(varName.toLowerCase());
        if (resolved == null) {
            resolved = design.resolveStringVariable(varName);
        }

        return resolved.getStringValue();
    }

    public String[] getStringArrayVariableValue(String varName) throws Exception {
        IResolvedStringArrayVariable resolved = resolvedStringArrays.get(varName.toLowerCase());
        if (resolved == null) {
            resolved = design.resolveStringArrayVariable(varName);
        }

        return resolved.getStringArray();
    }
}
