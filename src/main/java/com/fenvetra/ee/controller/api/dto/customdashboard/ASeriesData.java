package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.io.Serializable;

/**
 * Base of the data series of a widget. populate fills a series from the metric data of one
 * metric; fillInMetaData sets the fields every kind of series shares. A series is a baseline
 * series when it was built for a baseline id above 0, and a placeholder when it has no data to show.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class ASeriesData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String logicalMetricName;
    private long metricId = -1;
    private long baselineId = -1;
    private boolean baseline;
    private boolean seriesUsesMathExpression;
    private boolean showRawMetricName;
    private int sequenceId;
    private boolean placeholderSeries;
    private long granularityInMinutes;

    /**
     * Fills this series from the metric data of one metric of the query.
     */
    public abstract void populate(MetricQuery metricQuery, String logicalMetricName, MetricDefinition metricDefinition,
            MetricData metricData, String entityName, FunctionType functionType, long baselineId,
            boolean seriesUsesMathExpression, int sequenceId);

    /**
     * Sets the shared fields. The series is named after the entity when one is given, otherwise
     * after the logical metric name. The metric id stays -1 without a metric definition.
     */
    protected void fillInMetaData(MetricQuery metricQuery, String logicalMetricName, MetricDefinition metricDefinition,
            String entityName, long baselineId, boolean seriesUsesMathExpression, int sequenceId) {
        this.logicalMetricName = logicalMetricName;
        this.name = entityName != null ? entityName : logicalMetricName;
        if (metricDefinition != null) {
            this.metricId = metricDefinition.getMetricId();
        }
        this.baselineId = baselineId;
        this.baseline = baselineId > 0;
        this.seriesUsesMathExpression = seriesUsesMathExpression;
        this.showRawMetricName = metricQuery != null && metricQuery.isShowRawMetricName();
        this.sequenceId = sequenceId;
    }

    /**
     * The value of a timeslice as a double. A math expression series always shows the computed
     * value; otherwise the function type picks the part of the metric value (a null function type
     * means VALUE). Returns null when the timeslice has no metric value.
     */
    protected Double getMetricValueDoubleFromTimeslice(MetricDataTimeslice timeslice, FunctionType functionType,
            boolean seriesUsesMathExpression) {
        if (timeslice == null || timeslice.getMetricValue() == null) {
            return null;
        }
        MetricValue value = timeslice.getMetricValue();
        if (seriesUsesMathExpression || functionType == null) {
            return (double) value.getValue();
        }
        switch (functionType) {
        case MIN:
            return (double) value.getMin();
        case MAX:
            return (double) value.getMax();
        case SUM:
            return (double) value.getSum();
        case COUNT:
            return (double) value.getCount();
        case GROUP_COUNT:
            return (double) value.getGroupCount();
        case CURRENT:
            return (double) value.getCurrent();
        case VALUE:
        default:
            return (double) value.getValue();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogicalMetricName() {
        return logicalMetricName;
    }

    public void setLogicalMetricName(String logicalMetricName) {
        this.logicalMetricName = logicalMetricName;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public long getBaselineId() {
        return baselineId;
    }

    public void setBaselineId(long baselineId) {
        this.baselineId = baselineId;
    }

    public boolean isBaseline() {
        return baseline;
    }

    public void setBaseline(boolean baseline) {
        this.baseline = baseline;
    }

    public boolean isSeriesUsesMathExpression() {
        return seriesUsesMathExpression;
    }

    public void setSeriesUsesMathExpression(boolean seriesUsesMathExpression) {
        this.seriesUsesMathExpression = seriesUsesMathExpression;
    }

    public boolean isShowRawMetricName() {
        return showRawMetricName;
    }

    public void setShowRawMetricName(boolean showRawMetricName) {
        this.showRawMetricName = showRawMetricName;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public boolean isPlaceholderSeries() {
        return placeholderSeries;
    }

    public void setPlaceholderSeries(boolean placeholderSeries) {
        this.placeholderSeries = placeholderSeries;
    }

    public long getGranularityInMinutes() {
        return granularityInMinutes;
    }

    public void setGranularityInMinutes(long granularityInMinutes) {
        this.granularityInMinutes = granularityInMinutes;
    }
}
