package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class WidgetMetricMatchCriteriaUIState {
	private String widgetGuid;
	private String widgetMetricMatchCriteriaName;
	/**
	 * This is null until set. No default series type is chosen in this class.
	 */
	private CustomDashboardGraphSeriesType seriesType;
	
	// By default there is no palette that is associated with a metric match
	// criteria.
	private ColorPalette colorPalette;
	
	// A preference on how the UI wants the server to show the metrics.
	// True - means UI wants to see raw metric for whole metric match criteria
	// False - means UI wants to see metric alias for whole match criteria
	// null - no preference
	private Boolean showRawMetricName;

	public String getWidgetGuid() {
		return widgetGuid;
	}

	public void setWidgetGuid(String widgetGuid) {
		this.widgetGuid = widgetGuid;
	}

	public String getWidgetMetricMatchCriteriaName() {
		return widgetMetricMatchCriteriaName;
	}

	public void setWidgetMetricMatchCriteriaName(
			String widgetMetricMatchCriteriaName) {
		this.widgetMetricMatchCriteriaName = widgetMetricMatchCriteriaName;
	}

	public CustomDashboardGraphSeriesType getSeriesType() {
		return seriesType;
	}

	public void setSeriesType(CustomDashboardGraphSeriesType seriesType) {
		this.seriesType = seriesType;
	}

	public ColorPalette getColorPalette() {
		return colorPalette;
	}

	public void setColorPalette(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
	}

	/**
	 * This returns the boxed value, so callers must treat null as "no preference" before unboxing.
	 * Unboxing a null throws NullPointerException.
	 */
	public Boolean getShowRawMetricName() {
		return showRawMetricName;
	}

	public void setShowRawMetricName(Boolean showRawMetricName) {
		this.showRawMetricName = showRawMetricName;
	}

}
