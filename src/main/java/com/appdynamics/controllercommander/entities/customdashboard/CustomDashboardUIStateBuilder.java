package com.appdynamics.controllercommander.entities.customdashboard;

import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;

/**
 * This class is responsible for creating an instance of
 * {@link CustomDashboardUIState}for passing to the {@link CustomDashboardBuilder}
 * addUIState method.
 */
public class CustomDashboardUIStateBuilder {
	/**
	 * The one state object that every add method changes and build returns. No copy is made at any
	 * step.
	 */
	private CustomDashboardUIState customDashboardUIState;
	
	/**
	 * Constructor for default UIState.
	 */
	public CustomDashboardUIStateBuilder(){
		customDashboardUIState = new CustomDashboardUIState();
		// Defaults are 1024 by 768 on a grid canvas, a 120000 ms refresh (2 minutes) and a 15
		// minute window. Each can be overridden through the add methods below.
		customDashboardUIState.setHeight(768);
		customDashboardUIState.setWidth(1024);
		customDashboardUIState.setCanvasType("CANVAS_TYPE_GRID");
		customDashboardUIState.setRefreshInterval(120000); 
		customDashboardUIState.setBackgroundColor(13685977); // Default Grey
		customDashboardUIState.setMinutesBeforeAnchorTime(15); //Default the Time range differnce of 15 minutes
	}
	
	/**
	 * Specify the height of the created dashboard.
	 * 
	 * @param height
	 * Integer representing the height of the dashboard.
	 * 
	 * @return
	 * CustomDashboardUIStateBuilder object display specified height.
	 */
	public CustomDashboardUIStateBuilder addHeight(int height){
		customDashboardUIState.setHeight(height);
		return this;
	}
	
	/**
	 * Specify the width of the created dashboard.
	 * 
	 * @param width
	 * Integer representing the width of the dashboard.
	 * 
	 * @return
	 * CustomDashboardUIStateBuilder object display specified width.
	 */
	public CustomDashboardUIStateBuilder addWidth(int width){
		customDashboardUIState.setWidth(width);
		return this;
	}
	
	/**
	 * Specify the refresh interval of the created dashboard.
	 * 
	 * @param refreshIntervalInMilliSeconds
	 * Integer representing the refresh interval in milliseconds of the created dashboard.
	 * 
	 * @return
	 * CustomDashboardUIStateBuilder object with set refresh interval.
	 */
	public CustomDashboardUIStateBuilder addRefreshInterval(int refreshIntervalInMilliSeconds){
		customDashboardUIState.setRefreshInterval(refreshIntervalInMilliSeconds);
		return this;
	}
	
	/**
	 * Specify the minutes before anchor time of the created dashboard.
	 * 
	 * @param minutesBeforeAnchorTime
	 * Integer representing the minutes before anchor time of the created dashboard.
	 * 
	 * @return
	 * CustomDashboardUIStateBuilder object with set minutes before anchor time.
	 */
	public CustomDashboardUIStateBuilder addMinutesBeforeAnchorTime(int minutesBeforeAnchorTime){
		customDashboardUIState.setMinutesBeforeAnchorTime(minutesBeforeAnchorTime);
		return this;
	}
	
	/**
	 * Widget UIStates that are going to be added to the dashboard.
	 * 
	 * @param widgetUIStates
	 * Array of {@link ACustomDashboardWidgetUIState} objects, which are
	 * representing UIState of a dashboard widget. 
	 * 
	 * @return
	 * CustomDashboardUIStateBuilder object with added widget UIStates.
	 */
	public CustomDashboardUIStateBuilder addWidgets(ACustomDashboardWidgetUIState... widgetUIStates){
		// Calling this with no arguments stores an empty array, not null. Each call replaces the
		// widgets set earlier rather than appending to them.
		customDashboardUIState.setWidgets(widgetUIStates);
		return this;
	}
		
	/**
	 * Method used to pass the {@link WidgetMetricMatchCriteriaUIState} array
	 * to the {@link CustomDashboardUIState} object (dashboard uistate).
	 * <br/>
	 * Order of the widget metric match criterias is important, and every widget metric
	 * match criteria must have a 1:1 correspondence to a specified 
	 * {@link MetricMatchCriteria} defined earlier.
	 * 
	 * @param widgetMetricMatchCriteriaUIStates
	 * Array of {@link WidgetMetricMatchCriteriaUIState} objects, representing state of a data series defined w/ a single
	 * {@link WidgetMetricMatchCriteria} object.
	 * 
	 * @return
	 * CustomDashboardUIStateBuilder object with added widget metric match criteria UI states.
	 */
	public CustomDashboardUIStateBuilder addWidgetMetricMatchCriteriaUIStates(WidgetMetricMatchCriteriaUIState[] widgetMetricMatchCriteriaUIStates){
		// Replaces any earlier array. Each entry carries a widget guid and a criteria name, and
		// these must equal the strings given to the widget builders and the criteria, in the order
		// the criteria were defined.
		customDashboardUIState.setWidgetMetricMatchCriteriaUIStates(widgetMetricMatchCriteriaUIStates);
		return this;
	}
	
	/**
	 * Custom Dashboard UI State object which order of the specified widget UIState 
	 * and widget metric match criteria UI state is important.
	 * 
	 * @return
	 * CustomDashboardUIState object representing UI state of a single custom dashboard.
	 */
	public CustomDashboardUIState build(){
		// Returns the live instance, not a copy. Calling build twice gives the same object, and
		// add calls made afterwards still change it.
		return this.customDashboardUIState;
	}
	
}
