/*
 * Describes one metric view entry: a name, the ordered segments of a metric path, two graph-data
 * flags and a MetricViewData holder that each constructor starts empty. Construction does not set
 * the full path string. Callers must run constructFullMetricPath once the segments are in place,
 * and only then does getMetricPath return a non-null value. A copy made through the second
 * constructor gets its own segment array and a fresh MetricViewData, and its metricPath is null
 * again.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMMetricViewDataDefinition {

    private String name;
    private String[] metricPathSegments;
    private String metricPath;
    private boolean fetchGraphData;
    private boolean graphDataNullsToZero;
    private MetricViewData metricViewData;

    public EUMMetricViewDataDefinition(String name, String[] metricPathSegments, boolean fetchGraphData, boolean graphDataNullsToZero) {
        setName(name);
        // Copies the array, so later changes to the caller's array do not reach this object. The
        // setter alone stores the given array directly. A null array throws NullPointerException
        // here.
        setMetricPathSegments(Arrays.copyOf(metricPathSegments, metricPathSegments.length));
        setGraphDataNullsToZero(graphDataNullsToZero);
        setFetchGraphData(fetchGraphData);
        setMetricViewData(new MetricViewData());
    }

    public EUMMetricViewDataDefinition(EUMMetricViewDataDefinition eumMetricViewDataDefinition){
        this(eumMetricViewDataDefinition.getName(),
             eumMetricViewDataDefinition.getMetricPathSegments(),
             eumMetricViewDataDefinition.isFetchGraphData(),
             eumMetricViewDataDefinition.isGraphDataNullsToZero());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getMetricPathSegments() {
        return metricPathSegments;
    }

    public void setMetricPathSegments(String[] metricPathSegments) {
        this.metricPathSegments = metricPathSegments;
    }

    public boolean isGraphDataNullsToZero() {
        return graphDataNullsToZero;
    }

    public void setGraphDataNullsToZero(boolean graphDataNullsToZero) {
        this.graphDataNullsToZero = graphDataNullsToZero;
    }

    public String getMetricPath() {
        return metricPath;
    }

    public void setMetricPath(String metricPath) {
        this.metricPath = metricPath;
    }

    public boolean isFetchGraphData() {
        return fetchGraphData;
    }

    public void setFetchGraphData(boolean fetchGraphData) {
        this.fetchGraphData = fetchGraphData;
    }

    public MetricViewData getMetricViewData() {
        return metricViewData;
    }

    public void setMetricViewData(MetricViewData metricViewData) {
        this.metricViewData = metricViewData;
    }

    public void constructFullMetricPath() {
        StringBuilder sb = new StringBuilder(100);
        // Appends a bar after each segment, then drops the last one: {"App","Mobile","Crashes"}
        // becomes "App|Mobile|Crashes|" and then "App|Mobile|Crashes". An empty array leaves the
        // builder empty, so deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        for (String seg : metricPathSegments) {
            sb.append(seg).append("|");
        }
        sb.deleteCharAt(sb.length() - 1);                   // delete last "|"
        metricPath = sb.toString();
    }
}
