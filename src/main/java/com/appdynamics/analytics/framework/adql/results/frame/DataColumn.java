package com.appdynamics.analytics.framework.adql.results.frame;

/**
 * One column of a data table, given by its header.
 */
public class DataColumn {

    private final ColumnHeader columnHeader;

    public DataColumn(ColumnHeader columnHeader) {
        this.columnHeader = columnHeader;
    }

    public ColumnHeader getColumnHeader() {
        return columnHeader;
    }
}
