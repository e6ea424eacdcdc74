/*
 * Says which events a milestone draws on: an event type, filters held both as a Filter list and as
 * a where-clause string, additional filters held in the same two forms, and groups of alternate
 * filters. Nothing here keeps a where-clause string in step with its Filter list, so each one is
 * set on its own.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import java.io.Serializable;
import java.util.List;

public class Source implements Serializable {

    private static final long serialVersionUID = 1L;

    private String eventType;
    private String filtersWhereClause;
    private List<Filter> filters;
    private String additionalFiltersWhereClause;
    private List<Filter> additionalFilters;
    /**
     * There is no setter, so only deserialization fills these alternates; otherwise the list is
     * null. Each CompositeFilter groups its own list of filters.
     */
    private List<CompositeFilter> allAlternateFilters;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getFiltersWhereClause() {
        return filtersWhereClause;
    }

    public void setFiltersWhereClause(String filtersWhereClause) {
        this.filtersWhereClause = filtersWhereClause;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public String getAdditionalFiltersWhereClause() {
        return additionalFiltersWhereClause;
    }

    public void setAdditionalFiltersWhereClause(String additionalFiltersWhereClause) {
        this.additionalFiltersWhereClause = additionalFiltersWhereClause;
    }

    public void setAdditionalFilters(List<Filter> additionalFilters) {
        this.additionalFilters = additionalFilters;
    }

    public List<CompositeFilter> getAllAlternateFilters() {
        return allAlternateFilters;
    }
}
