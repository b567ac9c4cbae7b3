/*
 * Presents one cell of a number matrix as a single number variable, with the cell chosen by two
 * other resolved number variables. Every read or write first evaluates the column index and then
 * the row index, so the addressed cell moves whenever those index variables change. It then calls
 * the matrix with the arguments in (col, row) order.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.INumberMatrixVariable;

public class ResolvedNumberMatrixCellVariable implements IResolvedNumberVariable {

    String variableName;
    INumberMatrixVariable variable;
    IResolvedNumberVariable colIdxVar;
    IResolvedNumberVariable rowIdxVar;

    /** Creates a new instance of ResolvedNumberMatrixCellVariable */
    public ResolvedNumberMatrixCellVariable(String variableName, INumberMatrixVariable variable, IResolvedNumberVariable colIdx, IResolvedNumberVariable rowIdx) {
        this.variableName = variableName;
        this.variable = variable;
        this.colIdxVar = colIdx;
        this.rowIdxVar = rowIdx;
    }

    /**
     * No range or bad-value check is done here; both indices go straight to the matrix.
     */
    public Data getNumberValue() throws Exception {
        int col = colIdxVar.getNumberValue().getIntValue();
        int row = rowIdxVar.getNumberValue().getIntValue();
        return variable.getData(col, row);
    }

    public void setNumberValue(Data value) throws Exception {
        int col = colIdxVar.getNumberValue().getIntValue();
        int row = rowIdxVar.getNumberValue().getIntValue();
        // The Data object itself is not kept: its double and then its status are copied into the
        // cell by two separate calls.
        variable.setDoubleValue(value.getDoubleValue(), col, row);
        variable.setStatus(value.getStatus(), col, row);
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

    public void setStatus(int status) throws Exception {
        int col = colIdxVar.getNumberValue().getIntValue();
        int row = rowIdxVar.getNumberValue().getIntValue();

        variable.setStatus(status, col, row);
    }
}
