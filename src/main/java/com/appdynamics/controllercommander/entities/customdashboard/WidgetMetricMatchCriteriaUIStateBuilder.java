package com.appdynamics.controllercommander.entities.customdashboard;

import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;

/**
 * Responsible for constructing {@link WidgetMetricMatchCriteriaUIState}, which will
 * be passed to the {@link CustomDashboardUIState} dashboard uistate object.
 * {@link WidgetMetricMatchCriteriaUIState} is holding information about the
 * widgetGuid and the name of the associated metric match criteria.
 */
public class WidgetMetricMatchCriteriaUIStateBuilder {
	private WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState;
	
	/**
	 * Constructor for WidgetMetricMatchCriteriaUIStateBuilder object.
	 */
	public WidgetMetricMatchCriteriaUIStateBuilder(){
		widgetMetricMatchCriteriaUIState = new WidgetMetricMatchCriteriaUIState();
		// showRawMetricName stays false, and no method here changes it.
		widgetMetricMatchCriteriaUIState.setSeriesType(CustomDashboardGraphSeriesType.LINE); //Default the series type line.
		widgetMetricMatchCriteriaUIState.setShowRawMetricName(false);
	}
	
	/**
	 * Method used for specifying the widget unique guid object.
	 * 
	 * @param widgetGUID
	 * String value, representing unique guid identifier of a widget.
	 * 
	 * @return
	 * WidgetMetricMatchCriteriaUIStateBuilder with added unique guid identifier.
	 */
	public WidgetMetricMatchCriteriaUIStateBuilder addWidgetGUID(String widgetGUID){
		// Must equal the guid set on the target widget's builder for the pairing to hold.
		widgetMetricMatchCriteriaUIState.setWidgetGuid(widgetGUID);
		return this;
	}
	
	/**
	 * Method for specifying a widget metric match criteria name,
	 * which is previously set to a {@link WidgetMetricMatchCriteria} object
	 * through its {@link MetricMatchCriteriaBuilder}, inside the {@link CustomDashboardUIStateBuilder}.
	 * 
	 * @param widgetMetricMatchCriteriaName
	 * String value, representing name of a {@link WidgetMetricMatchCriteria}.
	 * 
	 * @return
	 * WidgetMetricMatchCriteriaUIStateBuilder object with set associated widget metric match criteria name.
	 */
	public WidgetMetricMatchCriteriaUIStateBuilder addWidgetMetricMatchCriteriaName(String widgetMetricMatchCriteriaName){
		// Must equal the criteria name that the widget's NameValuePair array refers to.
		widgetMetricMatchCriteriaUIState.setWidgetMetricMatchCriteriaName(widgetMetricMatchCriteriaName);
		return this;
	}
	
	/**
	 * Specified widget metric match criteria object instance will be returned.
	 * 
	 * @return
	 * WidgetMetricMatchCriteriaUIState object, representing pairing between specified
	 * widget and metric match criteria object.
	 */
	public WidgetMetricMatchCriteriaUIState build(){
		// Returns the live instance. Reusing one builder for several entries gives the same object
		// each time, so later calls overwrite earlier entries.
		return this.widgetMetricMatchCriteriaUIState;
	}
}
