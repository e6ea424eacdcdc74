/*
 * Holds one widget of a saved analytics search: a view state string, a map of string properties, a
 * time range and ADQL query strings, on top of AConfigObject's id and name. The copy constructor
 * resets the id to 0 and applies the given name. The copy gets its own query list and property
 * map, while the view state string and the TimeRangeSpecifier instance are shared with the source.
 */
package com.fenvetra.ee.controller.api.dto.analytics.savedsearch;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsSavedSearchWidget extends AConfigObject {
    private static final long serialVersionUID = 1L;

    private String viewState;

    private Map<String, String> properties;

    private TimeRangeSpecifier timeRangeSpecifier;

    private List<String> adqlQueries;

    public AnalyticsSavedSearchWidget() {
    }

    /**
     * savedWidget's query list and property map must be non-null; building a new ArrayList or
     * HashMap from null throws NullPointerException.
     */
    public AnalyticsSavedSearchWidget(AnalyticsSavedSearchWidget savedWidget, String name) {
        this.setId(0L);
        this.setName(name);
        this.setViewState(savedWidget.getViewState());
        this.setTimeRangeSpecifier(savedWidget.getTimeRangeSpecifier());
        this.setAdqlQueries(new ArrayList<>(savedWidget.getAdqlQueries()));
        // A new HashMap, so adding or removing properties on the copy leaves the source widget's
        // map untouched.
        this.setProperties(new HashMap<>(savedWidget.getProperties()));
    }

    public String getViewState() {
        return viewState;
    }

    public void setViewState(String viewState) {
        this.viewState = viewState;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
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
}
