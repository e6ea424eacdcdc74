package com.appdynamics.controllercommander.entities.customdashboard;

import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;

/**
 * Builds a MetricLabelDashboardWidgetUIState, mutating one object in place until build returns it.
 */
public class MetricLabelDashboardWidgetUIStateBuilder {
	private MetricLabelDashboardWidgetUIState metricLabelDashboardWidgetUIState;
	
	/**
	 * Constructor for default MetricLabelDasboardWidgetUIState object.
	 */
	public MetricLabelDashboardWidgetUIStateBuilder(){
		metricLabelDashboardWidgetUIState = new MetricLabelDashboardWidgetUIState();
		metricLabelDashboardWidgetUIState.setColor(0x404040);
		// At 3 by 2 the label is smaller than the other widget defaults, which are all 6 wide.
		metricLabelDashboardWidgetUIState.setWidth(3);
		metricLabelDashboardWidgetUIState.setHeight(2);
		metricLabelDashboardWidgetUIState.setBackgroundAlpha(1.0);
		metricLabelDashboardWidgetUIState.setBackgroundColor(0xdbdbdb);
		
		metricLabelDashboardWidgetUIState.setBorderEnabled(false);
		metricLabelDashboardWidgetUIState.setBorderThickness(0);
		metricLabelDashboardWidgetUIState.setFontSize(30);
		metricLabelDashboardWidgetUIState.setShowValues(false);
		metricLabelDashboardWidgetUIState.setUseMetricBrowserAsDrillDown(true);
		metricLabelDashboardWidgetUIState.setMinutesBeforeAnchorTime(15); //Default time range of 15 minutes.
		
		metricLabelDashboardWidgetUIState.setUseAutomaticFontSize(true);
		
		metricLabelDashboardWidgetUIState.setIsGlobal(true);
		metricLabelDashboardWidgetUIState.setWidgetType(WidgetType.METRIC_LABEL.name());
		
		metricLabelDashboardWidgetUIState.setX(0);
		metricLabelDashboardWidgetUIState.setY(0);
		
		// This default title stays unless addTitle is called.
		metricLabelDashboardWidgetUIState.setTitle("TestMetricLabelWidget");
		
	}
	
	/**
	 * Metric label dashboard widget title specification method.
	 * 
	 * @param title
	 * String value, representing metric label dashboard widget title.
	 * 
	 * @return
	 * MetricLabelDashboardWidgetBuilder object with added metric label dashboard
	 * widget title.
	 */
	public MetricLabelDashboardWidgetUIStateBuilder addTitle(String title){
		metricLabelDashboardWidgetUIState.setTitle(title);
		return this;
	}
	
	/**
	 * Widget unique guid identifier specification method.
	 * 
	 * @param widgetGUID
	 * String value, representing unique identifier of a widget.
	 * 
	 * @return
	 * MetricLabelDashboardWidgetUIStateBuilder object with set widget unique guid.
	 */
	public MetricLabelDashboardWidgetUIStateBuilder addWidgetGUID(String widgetGUID){
		metricLabelDashboardWidgetUIState.setWidgetGuid(widgetGUID);
		return this;
	}
	
	/**
	 * Metric label dashboard widget UI state created through  metric label dashboard widget UI state 
	 * builder.
	 * 
	 * @return
	 * Instance of {@link MetricLabelDashboardWidgetUIState} which later can be passed to 
	 * the {@link ACustomDashboardWidgetUIState}.
	 */
	public MetricLabelDashboardWidgetUIState build(){
		// Returns the live instance, so add calls made after build still change it.
		return this.metricLabelDashboardWidgetUIState;
	}
}
