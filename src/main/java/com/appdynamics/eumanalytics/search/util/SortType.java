/*
 * Immutable pair of a field name and a sort direction. GenericSearchQuery holds a list of these in
 * sortTypeList. Neither value is checked for null.
 */
package com.appdynamics.eumanalytics.search.util;

import java.io.Serializable;

/**
 * Sorts search results on a field in the given order.
 */
public class SortType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldName;
    private final SortOrderEnum sortOrder;

    public SortType(String fieldName, SortOrderEnum sortOrder) {
        this.fieldName = fieldName;
        this.sortOrder = sortOrder;
    }

    public String getFieldName() {
        return fieldName;
    }

    public SortOrderEnum getSortOrder() {
        return sortOrder;
    }
}
