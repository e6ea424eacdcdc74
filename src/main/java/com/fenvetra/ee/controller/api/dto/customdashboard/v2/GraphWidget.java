/*
 * Holds the settings of a time-series graph widget: axis labels and limits, stacking, an event
 * overlay with its filter, gap interpolation, tooltips and a list of static thresholds. The
 * constructor fixes the type to TIMESERIES_GRAPH. Every other method stores or returns a field
 * unchanged, without validation.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;
import com.fenvetra.ee.controller.api.dto.dashboard.StaticThreshold;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class GraphWidget extends Widget {
	private String verticalAxisLabel;
	private Boolean hideHorizontalAxis;
	private String horizontalAxisLabel;
	private GraphAxisType axisType;
	private Boolean stackMode;
	private Boolean multipleYAxis;
	/**
	 * Nullable Integers, so null means no custom limit was set. The minimum and maximum are not
	 * checked against each other.
	 */
	private Integer customVerticalAxisMin;
	private Integer customVerticalAxisMax;

	private Boolean showEvents;
	/**
	 * Has no access modifier, so other classes in this package can read and write it directly
	 * without going through setEventFilter.
	 */
	EventStreamItemFilter eventFilter;
	/**
	 * Starts as false rather than null, unlike the other Boolean flags here, so a new graph
	 * reports false until the value is set. setInterpolateDataGaps(null) can still make it null.
	 */
	private Boolean interpolateDataGaps = false;
	private Boolean showAllTooltips;
	
	/**
	 * Null until set. setStaticThresholds keeps the given list by reference, so later changes to
	 * that list show through getStaticThresholds.
	 */
	private List<StaticThreshold> staticThresholds;	

	public GraphWidget() {
		this.setType(WidgetType.TIMESERIES_GRAPH);
	}

	public String getVerticalAxisLabel() {
		return verticalAxisLabel;
	}

	public void setVerticalAxisLabel(String verticalAxisLabel) {
		this.verticalAxisLabel = verticalAxisLabel;
	}

	public Boolean getHideHorizontalAxis() {
		return hideHorizontalAxis;
	}

	public void setHideHorizontalAxis(Boolean hideHorizontalAxis) {
		this.hideHorizontalAxis = hideHorizontalAxis;
	}

	public String getHorizontalAxisLabel() {
		return horizontalAxisLabel;
	}

	public void setHorizontalAxisLabel(String horizontalAxisLabel) {
		this.horizontalAxisLabel = horizontalAxisLabel;
	}

	public GraphAxisType getAxisType() {
		return axisType;
	}

	public void setAxisType(GraphAxisType axisType) {
		this.axisType = axisType;
	}

	public Boolean getStackMode() {
		return stackMode;
	}

	public void setStackMode(Boolean stackMode) {
		this.stackMode = stackMode;
	}

	public Boolean getMultipleYAxis() {
		return multipleYAxis;
	}

	public void setMultipleYAxis(Boolean multipleYAxis) {
		this.multipleYAxis = multipleYAxis;
	}

	public Integer getCustomVerticalAxisMin() {
		return customVerticalAxisMin;
	}

	public void setCustomVerticalAxisMin(Integer customVerticalAxisMin) {
		this.customVerticalAxisMin = customVerticalAxisMin;
	}

	public Integer getCustomVerticalAxisMax() {
		return customVerticalAxisMax;
	}

	public void setCustomVerticalAxisMax(Integer customVerticalAxisMax) {
		this.customVerticalAxisMax = customVerticalAxisMax;
	}

	public EventStreamItemFilter getEventFilter() {
		return eventFilter;
	}

	public void setEventFilter(EventStreamItemFilter eventFilter) {
		this.eventFilter = eventFilter;
	}

	public Boolean getShowEvents() {
		return showEvents;
	}

	public void setShowEvents(Boolean showEvents) {
		this.showEvents = showEvents;
	}



	public Boolean getInterpolateDataGaps() {
		return interpolateDataGaps;
	}

	public void setInterpolateDataGaps(Boolean interpolateDataGaps) {
		this.interpolateDataGaps = interpolateDataGaps;
	}

	public List<StaticThreshold> getStaticThresholds() {
		return staticThresholds;
	}

	public void setStaticThresholds(List<StaticThreshold> staticThresholds) {
		this.staticThresholds = staticThresholds;
	}

	/**
	 * Null until set, like every Boolean flag in this class except interpolateDataGaps.
	 */
	public Boolean getShowAllTooltips() {
		return showAllTooltips;
	}

	public void setShowAllTooltips(Boolean showAllTooltips) {
		this.showAllTooltips = showAllTooltips;
	}

}
