/*
 * Holds only a name, which is stored and serialized; a new sheet has a null name until
 * setSheetName is called.
 */
package com.norsavia.design;

/**
 * A named page of a design. Components, links and comments point at the sheet they are drawn on;
 * sheets are compared by identity.
 */
public class DesignSheet implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String sheetName;

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }
}
