/*
 * Label metadata for one metric series: display strings, the function type, the metric definition,
 * baseline details and granularity. Callers either use the no-argument constructor and then the
 * setters, or pass everything at once to the eight-argument constructor. The class only stores
 * references and adds no logic.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;

/**
 * Value object for organizing metric label info metadata for a given logical metric and entity.
 */


@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class MetricLabelInfo
{
    /**
     * Leaves references null and both longs at 0, for callers that fill the object through
     * setters.
     */
    public MetricLabelInfo()
    {
	}
	/**
	 * Stores each argument as given, with no null or range checks. baselineDisplayName comes
	 * before baselineValue here but after it in the field order, so positional callers must follow
	 * this parameter order.
	 */
	public MetricLabelInfo(String value, String metricDisplayName, String functionType, MetricDefinition metricDefinition, String baselineDisplayName, String baselineValue, long baselineId, long granularityInMinutes)
    {
		this.value = value;
		this.metricDisplayName = metricDisplayName;
		this.functionType = functionType;
		this.metricDefinition = metricDefinition;
		this.baselineDisplayName = baselineDisplayName;
		this.baselineValue = baselineValue;
		this.baselineId = baselineId;
		this.granularityInMinutes = granularityInMinutes;
	}
	private String value;
    private String metricDisplayName;
    private String functionType;
    private MetricDefinition metricDefinition;
    private String baselineValue;
    private String baselineDisplayName;
    /**
     * Primitive long, so an unset baseline reads as 0 rather than null.
     */
    private long baselineId;
    /**
     * Also a primitive long and 0 when never set.
     */
    private long granularityInMinutes;
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getMetricDisplayName() {
		return metricDisplayName;
	}
	public void setMetricDisplayName(String metricDisplayName) {
		this.metricDisplayName = metricDisplayName;
	}
	public String getFunctionType() {
		return functionType;
	}
	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}
	public MetricDefinition getMetricDefinition() {
		return metricDefinition;
	}
	public void setMetricDefinition(MetricDefinition metricDefinition) {
		this.metricDefinition = metricDefinition;
	}
	public String getBaselineValue() {
		return baselineValue;
	}
	public void setBaselineValue(String baselineValue) {
		this.baselineValue = baselineValue;
	}
	public String getBaselineDisplayName() {
		return baselineDisplayName;
	}
	public void setBaselineDisplayName(String baselineDisplayName) {
		this.baselineDisplayName = baselineDisplayName;
	}
	public long getBaselineId() {
		return baselineId;
	}
	public void setBaselineId(long baselineId) {
		this.baselineId = baselineId;
	}
	public long getGranularityInMinutes() {
		return granularityInMinutes;
	}
	public void setGranularityInMinutes(long granularityInMinutes) {
		this.granularityInMinutes = granularityInMinutes;
	}
}
