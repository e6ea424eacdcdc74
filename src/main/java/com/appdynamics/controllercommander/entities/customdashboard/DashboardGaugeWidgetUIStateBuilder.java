package com.appdynamics.controllercommander.entities.customdashboard;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGaugeWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;

/**
 * This class is responsible for creating an instance of
 * {@link DashboardGaugeWidgetUIState}, which will be passed to the {@link ACustomDashboardWidgetUIState}
 * array of the {@link CustomDashboardUIState} dashboard UI state object.
 */
public class DashboardGaugeWidgetUIStateBuilder {
	private DashboardGaugeWidgetUIState gaugeWidgetUIState;
	
	/**
	 * Constructor for default DashboardGaugeWidgetUIState.
	 */
	public DashboardGaugeWidgetUIStateBuilder(){
		gaugeWidgetUIState = new DashboardGaugeWidgetUIState();
		
		// Defaults give a 6 by 3 gauge on an opaque white background with no border.
		gaugeWidgetUIState.setColor(0x404040);
		gaugeWidgetUIState.setWidth(6);
		gaugeWidgetUIState.setHeight(3);
		gaugeWidgetUIState.setBackgroundAlpha(1.0);
		gaugeWidgetUIState.setBackgroundColor(0xFFFFFF);
		gaugeWidgetUIState.setBorderColor(0xdbdbdb);
		
		gaugeWidgetUIState.setBorderEnabled(false);
		gaugeWidgetUIState.setBorderThickness(0);
		gaugeWidgetUIState.setFontSize(28);
		gaugeWidgetUIState.setShowValues(true);
		gaugeWidgetUIState.setUseMetricBrowserAsDrillDown(true);
		gaugeWidgetUIState.setUseMinMaxValues(false);
		gaugeWidgetUIState.setMinValue(0);
		gaugeWidgetUIState.setMaxValue(452);
		// The gauge's own window is 24*60 = 1440 minutes, one day, not the 15 minute default used
		// by the dashboard, pie and label builders.
		gaugeWidgetUIState.setMinutesBeforeAnchorTime(24*60);
		gaugeWidgetUIState.setIsGlobal(true);
		
		
		gaugeWidgetUIState.setBackgroundColors(new int[]{0xFFFFFF, 0xFFFFFF}); // Gauge background gradient colors.
		gaugeWidgetUIState.setShowLabels(true);
		gaugeWidgetUIState.setShowTimeRange(false);
		gaugeWidgetUIState.setRenderIn3D(false);
		// name() yields the enum constant's name, so the stored type is the string "GAUGE".
		gaugeWidgetUIState.setWidgetType(WidgetType.GAUGE.name());
		
		// No method here moves the widget, so every gauge built sits at 0,0.
		gaugeWidgetUIState.setX(0);
		gaugeWidgetUIState.setY(0);
		
		gaugeWidgetUIState.setStartTime(0L);
		gaugeWidgetUIState.setEndTime(0L);
		
	}
	
	/**
	 * Name of the guage widget. Used for grouping of the metric match criterias.
	 * 
	 * @param dataMetricName
	 * String representing gauge widget name.
	 * 
	 * @return
	 * DashboardGaugeWidgetUIStateBuilder object with set gauge widget name.
	 */
	public DashboardGaugeWidgetUIStateBuilder addDataMetricName(String dataMetricName){
		gaugeWidgetUIState.setDataMetricName(dataMetricName);
		return this;
	}
	
	/**
	 * Method used for pairing gauge widget data metric name with metric match criteria name used
	 * in {@link CustomDashboardUIStateBuilder} through {@link WidgetMetricMatchCriteriaUIState} object.
	 * 
	 * @param nameValuePairs
	 * Array of {@link NameValuePair} objects, holding information about 1:1 relation between gauge widget data metric name and 
	 * metric match criteria names, which are used in {@link CustomDashboardUIStateBuilder}.
	 * 
	 * @return
	 * DahsboardGaugeWidgetUIStateBuilder object with relational information between metric match criteria names.
	 */
	public DashboardGaugeWidgetUIStateBuilder addMetricMatchCriteriaNameToMetricType(NameValuePair[] nameValuePairs){
		// The array is stored as given, and each call replaces the previous pairs.
		gaugeWidgetUIState.setMetricMatchCriteriaNameToMetricType(nameValuePairs);
		return this;
	}
	
	/**
	 * Widget guid holds unique information of a widget.
	 * 
	 * @param widgetGuid
	 * String value, indicating unique gui identifier for gauge widget.
	 * 
	 * @return
	 * DashboardGuageWidgetUIStateBuilder object with set widget unique guid.
	 */
	public DashboardGaugeWidgetUIStateBuilder addWidgetGuid(String widgetGuid){
		gaugeWidgetUIState.setWidgetGuid(widgetGuid);
		return this;
	}
	
	/**
	 * Dashboard gauge widget UI state created through gauge widget UI state 
	 * builder.
	 * 
	 * @return
	 * Instance of {@link DashboardGaugeWidgetUIState} which later can be passed to 
	 * the {@link ACustomDashboardWidgetUIState}.
	 */
	public DashboardGaugeWidgetUIState build(){
		
		// Returns the live instance, so add calls made after build still change it.
		return this.gaugeWidgetUIState;
	}
}
