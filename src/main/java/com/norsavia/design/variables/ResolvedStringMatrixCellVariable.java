/*
 * Presents one cell of a string matrix as a single string variable, with the cell chosen by two
 * resolved number variables for column and row. Each call evaluates the column and then the row
 * afresh and passes them as (col, row), with no range or bad-value check here.
 */
package com.norsavia.design.variables;

import com.norsavia.design.IStringMatrixVariable;

public class ResolvedStringMatrixCellVariable implements IResolvedStringVariable {

    String variableName;
    IStringMatrixVariable variable;
    IResolvedNumberVariable colIdxVar;
    IResolvedNumberVariable rowIdxVar;

    /** Creates a new instance of ResolvedStringMatrixCellVariable */
    public ResolvedStringMatrixCellVariable(String variableName, IStringMatrixVariable variable, IResolvedNumberVariable colIdx, IResolvedNumberVariable rowIdx) {
        this.variableName = variableName;
        this.variable = variable;
        this.colIdxVar = colIdx;
        this.rowIdxVar = rowIdx;
    }

    public String getStringValue() throws Exception {
        int col = colIdxVar.getNumberValue().getIntValue();
        int row = rowIdxVar.getNumberValue().getIntValue();
        return variable.getStringValue(col, row);
    }

    public void setStringValue(String value) throws Exception {
        int col = colIdxVar.getNumberValue().getIntValue();
        int row = rowIdxVar.getNumberValue().getIntValue();
        // Writing a value also sets the cell's status to 0, unlike the number cell wrapper, which
        // copies the status from the incoming Data.
        variable.setStringValue(value, col, row);
        variable.setStatus(0, col, row);
    }

    public String getName() {
        return this.variableName;
    }

    public boolean isValid() {
        return true;
    }

    public int getStatus() throws Exception {
        int col = colIdxVar.getNumberValue().getIntValue();
        int row = rowIdxVar.getNumberValue().getIntValue();

        return variable.getStatus(col, row);
    }

    /**
     * Only the cell's status changes here; its string value is left as it was.
     */
    public void setStatus(int status) throws Exception {
        int col = colIdxVar.getNumberValue().getIntValue();
        int row = rowIdxVar.getNumberValue().getIntValue();

        variable.setStatus(status, col, row);
    }
}
