package com.appdynamics.eumanalytics.search.filter;

/**
 * Matches records that the wrapped filter does not match.
 */
public class NotFilterElement extends FilterElement {

    private static final long serialVersionUID = 1L;

    private final FilterElement filter;

    public NotFilterElement(FilterElement filter) {
        super(filter.getFieldName());
        this.filter = filter;
    }

    public FilterElement getFilter() {
        return filter;
    }
}
