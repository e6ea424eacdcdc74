/*
 * Describes one data series of a graph: its metric definition, an int color, an application id, a
 * function type, a series type, a related entity and baseline settings. Instances sit in
 * GraphDashboardWidget's series array and in ScatterPlotDashboardWidget's two axis fields. The
 * constructor sets isBaselineData to false, so a new series reads as non-baseline instead of null.
 * Other reference fields start null, and color and applicationId start at 0.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class GraphSeries {
	/**
	 * Goes through the setter to store Boolean.FALSE; a caller can still set it to null later.
	 */
	public GraphSeries() {
		setIsBaselineData(false);
	}
	
	public MetricDefinition getMetricDefinition() {
		return metricDefinition;
	}
	
	public void setMetricDefinition(MetricDefinition metricDefinition) {
		this.metricDefinition = metricDefinition;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public FunctionType getFunctionType() {
		return functionType;
	}

	public void setFunctionType(FunctionType functionType) {
		this.functionType = functionType;
	}

	public CustomDashboardGraphSeriesType getGraphSeriesType() {
		return graphSeriesType;
	}

	public void setGraphSeriesType(CustomDashboardGraphSeriesType graphSeriesType) {
		this.graphSeriesType = graphSeriesType;
	}

	public APersistentObject getRelatedEntity() {
		return relatedEntity;
	}

	public void setRelatedEntity(APersistentObject relatedEntity) {
		this.relatedEntity = relatedEntity;
	}

	/**
	 * Boxed Boolean, so it returns null once setIsBaselineData(null) is called.
	 */
	public Boolean getIsBaselineData() {
		return isBaselineData;
	}

	public void setIsBaselineData(Boolean isBaselineData) {
		this.isBaselineData = isBaselineData;
	}

	/**
	 * Nothing here ties baselineName to isBaselineData; either can be set without the other.
	 */
	public String getBaselineName() {
		return baselineName;
	}

	public void setBaselineName(String baselineName) {
		this.baselineName = baselineName;
	}

	private MetricDefinition metricDefinition;
	/**
	 * color and applicationId are primitives that default to 0, so an unset value reads the same
	 * as an explicit 0.
	 */
	private int color;
	private long applicationId;
	private FunctionType functionType;
	private CustomDashboardGraphSeriesType graphSeriesType;
	private APersistentObject relatedEntity;
	private Boolean isBaselineData;
	private String baselineName;
}
