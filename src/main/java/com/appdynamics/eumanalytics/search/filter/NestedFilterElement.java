package com.appdynamics.eumanalytics.search.filter;

/**
 * Applies a filter to the nested objects under a path of the records.
 */
public class NestedFilterElement extends FilterElement {

    private static final long serialVersionUID = 1L;

    private final FilterElement filter;

    public NestedFilterElement(String path, FilterElement filter) {
        super(path);
        this.filter = filter;
    }

    public String getPath() {
        return getFieldName();
    }

    public FilterElement getFilter() {
        return filter;
    }
}
