/*
 * Holds one row's cell values in column order, as an immutable copy.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * One result row: a value per column.
 */
public class DataRow {

    private final List<DataElement> columnValues;

    public DataRow(List<DataElement> columnValues) {
        this.columnValues = ImmutableList.copyOf(columnValues);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() minus one.
     */
    public DataElement getColumnValue(int index) {
        return columnValues.get(index);
    }

    public int size() {
        return columnValues.size();
    }
}
