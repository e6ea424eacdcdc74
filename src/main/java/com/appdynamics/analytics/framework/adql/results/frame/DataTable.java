package com.appdynamics.analytics.framework.adql.results.frame;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The result of a query: column headers and rows of values in the same column order.
 */
public class DataTable {

    private final List<ColumnHeader> columnHeaders;
    private final List<DataRow> rows;

    public DataTable(List<ColumnHeader> columnHeaders, List<DataRow> rows) {
        this.columnHeaders = ImmutableList.copyOf(columnHeaders);
        this.rows = ImmutableList.copyOf(rows);
    }

    public List<ColumnHeader> getColumnHeaders() {
        return columnHeaders;
    }

    public DataColumn getColumn(int index) {
        return new DataColumn(columnHeaders.get(index));
    }

    public List<DataRow> getRows() {
        return rows;
    }
}
