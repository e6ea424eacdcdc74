package com.appdynamics.eumanalytics.search.filter;

import java.io.Serializable;

/**
 * One condition of a search query on a field of the searched records.
 */
public abstract class FilterElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    protected FilterElement(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
