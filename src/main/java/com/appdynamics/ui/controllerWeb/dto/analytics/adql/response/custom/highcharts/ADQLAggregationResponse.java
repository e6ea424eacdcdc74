/*
 * Query response whose result is a single aggregation tree root; the field is public as well as
 * reachable through its getter and setter, and stays null until set.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLAggregationResponse extends ADQLResponse {
    public ADQLAggregationNode results;

    public ADQLAggregationNode getResults() {
        return results;
    }

    public void setResults(ADQLAggregationNode results) {
        this.results = results;
    }
}
