/*
 * Holds one saved analytics search: its name, description, search type and mode, view mode,
 * visualization, selected fields, time range, ADQL query strings, widgets, grid state and data
 * source, on top of the scoped config fields it inherits. Apart from the no-argument constructor
 * and plain accessors, the only logic is the copy constructor. It builds a new search from an
 * existing one under a given name and resets the id to 0. The copy gets its own query list and its
 * own widget copies, each made through AnalyticsSavedSearchWidget's copy constructor. The
 * selected-field list and the time range object stay shared with the source.
 */
package com.fenvetra.ee.controller.api.dto.analytics.savedsearch;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.ArrayList;
import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsSavedSearch extends AScopedConfigObject {
    private static final long serialVersionUID = 1L;

    private String searchName;

    private String searchDescription;

    private AnalyticsSearchType searchType;

    private AnalyticsSearchMode searchMode;

    private AnalyticsViewMode viewMode;

    private AnalyticsWidgetType visualization;

    private List<String> selectedFields;

    private TimeRangeSpecifier timeRangeSpecifier;

    /**
     * Raw query strings; the copy constructor gives a copy its own list, so later adds or removes
     * on one search don't reach the other.
     */
    private List<String> adqlQueries;

    /**
     * Each widget carries its own queries, properties and time range, separate from the
     * search-level ones above.
     */
    private List<AnalyticsSavedSearchWidget> widgets;

    /**
     * Kept as an opaque string; nothing here parses or checks it.
     */
    private String gridState;

    private String dataSource;

    public AnalyticsSavedSearch() {
    }

    /**
     * The source's adqlQueries and widgets must both be non-null: wrapping null in an ArrayList or
     * looping over a null list throws NullPointerException. The same holds for each widget's query
     * list and property map, which its own copy constructor copies.
     */
    public AnalyticsSavedSearch(AnalyticsSavedSearch savedSearch, String name) {
        // Id 0 keeps the copy from carrying the source's id. The created and modified fields below
        // are copied as they are, not reset.
        this.setId(0L);
        this.setName(name);
        this.setCreatedBy(savedSearch.getCreatedBy());
        this.setCreatedOn(savedSearch.getCreatedOn());
        this.setModifiedBy(savedSearch.getModifiedBy());
        this.setModifiedOn(savedSearch.getModifiedOn());
        this.setSearchName(savedSearch.getSearchName());
        this.setSearchDescription(savedSearch.getSearchDescription());
        this.setSearchType(savedSearch.getSearchType());
        this.setSearchMode(savedSearch.getSearchMode());
        this.setViewMode(savedSearch.getViewMode());
        this.setVisualization(savedSearch.getVisualization());
        // Same list object as the source, so editing it through either search changes both.
        this.setSelectedFields(savedSearch.getSelectedFields());
        // The TimeRangeSpecifier instance is shared, not duplicated.
        this.setTimeRangeSpecifier(savedSearch.getTimeRangeSpecifier());
        this.setAdqlQueries(new ArrayList<>(savedSearch.getAdqlQueries()));
        List<AnalyticsSavedSearchWidget> widgets = new ArrayList<>();
        for (AnalyticsSavedSearchWidget w : savedSearch.getWidgets()) {
            // Each widget keeps its own name, but its copy also gets id 0.
            widgets.add(new AnalyticsSavedSearchWidget(w, w.getName()));
        }
        this.setWidgets(widgets);
        this.setGridState(savedSearch.getGridState());
        // Reads the source's field directly; it holds the same value as getDataSource().
        this.setDataSource(savedSearch.dataSource);
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getSearchDescription() {
        return searchDescription;
    }

    public void setSearchDescription(String searchDescription) {
        this.searchDescription = searchDescription;
    }

    public AnalyticsSearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(AnalyticsSearchType searchType) {
        this.searchType = searchType;
    }

    public AnalyticsSearchMode getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(AnalyticsSearchMode searchMode) {
        this.searchMode = searchMode;
    }

    public AnalyticsViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(AnalyticsViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public AnalyticsWidgetType getVisualization() {
        return visualization;
    }

    public void setVisualization(AnalyticsWidgetType visualization) {
        this.visualization = visualization;
    }

    public List<String> getSelectedFields() {
        return selectedFields;
    }

    public void setSelectedFields(List<String> selectedFields) {
        this.selectedFields = selectedFields;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public List<String> getAdqlQueries() {
        return adqlQueries;
    }

    public void setAdqlQueries(List<String> adqlQueries) {
        this.adqlQueries = adqlQueries;
    }

    public List<AnalyticsSavedSearchWidget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<AnalyticsSavedSearchWidget> widgets) {
        this.widgets = widgets;
    }

    public String getGridState() {
        return gridState;
    }

    public void setGridState(String gridState) {
        this.gridState = gridState;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
