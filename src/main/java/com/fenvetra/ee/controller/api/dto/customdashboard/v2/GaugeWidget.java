/*
 * Holds the settings of a gauge widget. The constructor fixes the type to GAUGE, and each field is
 * a plain property with a getter and setter, with no checks between the fields.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class GaugeWidget extends Widget {

	/**
	 * The Boolean flags start as null, so an unset flag is distinct from false.
	 */
	private Boolean showLabels;
	private Boolean showPercentValues;
	private Boolean useMinMaxValues;
	/**
	 * minValue and maxValue are primitive ints that start at 0. They are stored whatever
	 * useMinMaxValues holds, and nothing checks minValue against maxValue, so 50 and 10 are kept
	 * as given.
	 */
	private int minValue;
	private int maxValue;
	private String dataMetricName;
	private Boolean invertColors;

	public GaugeWidget() {
		setType(WidgetType.GAUGE);
	}

	public Boolean getShowLabels() {
		return showLabels;
	}

	public void setShowLabels(Boolean showLabels) {
		this.showLabels = showLabels;
	}

	public Boolean getShowPercentValues() {
		return showPercentValues;
	}

	public void setShowPercentValues(Boolean showPercentValues) {
		this.showPercentValues = showPercentValues;
	}

	public Boolean getUseMinMaxValues() {
		return useMinMaxValues;
	}

	public void setUseMinMaxValues(Boolean useMinMaxValues) {
		this.useMinMaxValues = useMinMaxValues;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public String getDataMetricName() {
		return dataMetricName;
	}

	public void setDataMetricName(String dataMetricName) {
		this.dataMetricName = dataMetricName;
	}

	public Boolean getInvertColors() {
		return invertColors;
	}

	public void setInvertColors(Boolean invertColors) {
		this.invertColors = invertColors;
	}

}
