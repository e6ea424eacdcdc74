/*
 * Builds a metric query for one application over a time range, holding a growable list of metric
 * view definitions. Definitions can be given at construction, replaced all at once with
 * setMetricQueries, or appended one or many at a time. They are read back either as a fresh array
 * or as the list of their metric paths.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMetricQuery {

    private long applicationId;
    private TimeRangeSpecifier timeRangeSpecifier;
    private List<EUMMetricViewDataDefinition> metricQueries;

    public EUMMetricQuery(long applicationId, TimeRangeSpecifier timeRangeSpecifier, EUMMetricViewDataDefinition[] metricQueries) {
        super();
        this.applicationId = applicationId;
        this.timeRangeSpecifier = timeRangeSpecifier;
        // Copies the array into a new ArrayList, so later changes to the caller's array do not
        // affect this query. Unlike setMetricQueries, there is no null check here.
        this.metricQueries = new ArrayList<EUMMetricViewDataDefinition>(Arrays.asList(metricQueries));
    }

    /**
     * applicationId stays 0 and the time range null, but the list is created so that the add
     * methods work at once.
     */
    public EUMMetricQuery() {
        metricQueries = new ArrayList<EUMMetricViewDataDefinition>();
    }
    
    public void addMetricDefinition(EUMMetricViewDataDefinition metricViewDataDefinition){
    	metricQueries.add(metricViewDataDefinition);
    }
    
    /**
     * Appends in array order, and null elements are added as they are. A null array throws when
     * the loop starts.
     */
    public void addMetricDefinitions(EUMMetricViewDataDefinition[] metricViewDataDefinitions){
    	for(EUMMetricViewDataDefinition metricDef : metricViewDataDefinitions){
    		metricQueries.add(metricDef);
    	}
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public EUMMetricViewDataDefinition[] getMetricQueries() {
        // Returns a new array on each call, so changes to the array never reach the stored list,
        // though the definitions themselves are shared.
        return metricQueries.toArray(new EUMMetricViewDataDefinition[metricQueries.size()]);
    }

    public void setMetricQueries(EUMMetricViewDataDefinition[] metricQueries) {
    	// A null argument resets the query to an empty list rather than storing null, so the add
    	// methods and getters still work afterwards.
    	if(metricQueries != null) {
    		this.metricQueries = new ArrayList<EUMMetricViewDataDefinition>(Arrays.asList(metricQueries));
    	}else{
    		this.metricQueries = new ArrayList<EUMMetricViewDataDefinition>();
    	}
    }
    
    /**
     * Returns one path per definition in list order, keeping duplicates; two definitions with the
     * same path give a two-element array. A null element in the list makes this throw.
     */
    public String[] getAllMetricPaths() {
		List<String> allPath = new ArrayList<String>();
		for (EUMMetricViewDataDefinition metricQuery : metricQueries) {
			allPath.add(metricQuery.getMetricPath());
		}
		return allPath.toArray(new String[allPath.size()]);
	}
}
