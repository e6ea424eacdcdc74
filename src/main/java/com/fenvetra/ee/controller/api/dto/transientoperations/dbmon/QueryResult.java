package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The rows a database query returned: the column names in order and one map per row from column name to value.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class QueryResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String[] columnNames;
    private HashMap<String, String>[] table;

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public HashMap<String, String>[] getTable() {
        return table;
    }

    public void setTable(HashMap<String, String>[] table) {
        this.table = table;
    }

    /**
     * Returns a new result with rows and columns swapped: each column becomes a row whose "Name" is
     * the column name, followed by one "Value" column per original row ("Value 1", "Value 2", ... when
     * there is more than one row). This result is left unchanged.
     */
    @SuppressWarnings("unchecked")
    public QueryResult rotateQueryResults() {
        String[] names = columnNames == null ? new String[0] : columnNames;
        int rows = table == null ? 0 : table.length;
        String[] rotatedNames = new String[rows + 1];
        rotatedNames[0] = "Name";
        for (int r = 0; r < rows; r++) {
            rotatedNames[r + 1] = rows == 1 ? "Value" : "Value " + (r + 1);
        }
        HashMap<String, String>[] rotatedTable = new HashMap[names.length];
        for (int c = 0; c < names.length; c++) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put(rotatedNames[0], names[c]);
            for (int r = 0; r < rows; r++) {
                row.put(rotatedNames[r + 1], table[r] == null ? null : table[r].get(names[c]));
            }
            rotatedTable[c] = row;
        }
        QueryResult rotated = new QueryResult();
        rotated.setColumnNames(rotatedNames);
        rotated.setTable(rotatedTable);
        return rotated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        QueryResult that = (QueryResult) o;
        return Arrays.equals(columnNames, that.columnNames) && Arrays.equals(table, that.table);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(columnNames) + Arrays.hashCode(table);
    }
}
