/*
 * Holds one metric's identity, a single numeric reading with optional sum and count, and chart
 * data for the UI. The main constructor fills the id and value from a PerformanceValue when one is
 * given and otherwise takes the id and name from MetricData. The two setMetricDataFrom methods can
 * later overwrite these fields from rolled-up or series MetricData. Each of those methods swallows
 * any exception, so a bad input leaves earlier field values in place rather than failing the
 * caller.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricViewData {
    private long metricId;
    private String name;
    private float value;
    private float sum;    // if applicable, this represents the sum of the values of the metric
    private long count;   // if applicable, this represents the count of values of the metric
    private GraphData graphData;

    /**
     * A non-null performanceValue wins, so name stays null and metricData only feeds the graph.
     * Without one, value stays 0. graphData is built from metricData in every case, including when
     * the id came from performanceValue.
     */
    public MetricViewData(final PerformanceValue performanceValue, final MetricData metricData, boolean setGraphDataNullsToZero) {
        if (performanceValue != null) {
            this.metricId = performanceValue.getMetricId();
            this.value = performanceValue.getValue();
        } else if (metricData != null) {
            this.metricId = metricData.getMetricId();
            this.name = metricData.getMetricName();
        }

        this.graphData = new GraphData(metricData, setGraphDataNullsToZero);        //passing metric data to generate graph configuration
    }

    public MetricViewData(final PerformanceValue performanceValue, final MetricData metricData) {
        this (performanceValue, metricData, false);
    }

    public MetricViewData(final long metricId, final float value, final String name, final GraphData graphData) {
        this.metricId = metricId;
        this.value = value;
        this.name = name;
        this.graphData = graphData;
    }

    /**
     * metricId and value start at -1 here rather than the 0 used by the other constructors, while
     * sum and count stay 0.
     */
    public MetricViewData() {
        this.metricId = -1;
        this.value = -1;
        this.name = null;
        this.graphData = null;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getSum() {
		return sum;
	}

	public void setSum(float sum) {
		this.sum = sum;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GraphData getGraphData() {
        return graphData;
    }

    public void setGraphData(GraphData graphData) {
        this.graphData = graphData;
    }

    /**
     * Fields are assigned in order, so a failure part way keeps what was already set. For example,
     * if the timeslice array is null, metricId and name are updated but value, sum and count keep
     * their old values.
     */
    public void setMetricDataFromRolledUpData (MetricData rolledUpData) {
        try {
            this.metricId = rolledUpData.getMetricId();
            this.name = rolledUpData.getMetricName();
            final MetricDataTimeslice[] rolledUpDataDataTimeslices = rolledUpData.getDataTimeslices();
            // only the first timeslice is used
            if(rolledUpDataDataTimeslices.length > 0) {
                // All three values come from the same first timeslice. An empty array leaves
                // value, sum and count unchanged.
                this.value = rolledUpDataDataTimeslices[0].getMetricValue().getValue();
                this.sum = rolledUpDataDataTimeslices[0].getMetricValue().getSum();
                this.count = rolledUpDataDataTimeslices[0].getMetricValue().getCount();
            }
        } catch (Exception ex) {
            //Not setting metric data
        }
    }

    /**
     * If building GraphData throws, the previous graphData is kept.
     */
    public void setMetricDataFromSeriesData (MetricData seriesData, boolean setGraphDataNullsToZero) {
        try {
            this.graphData = new GraphData(seriesData, setGraphDataNullsToZero);
        } catch (Exception ex) {
            //Not setting metric data
        }
    }
}
