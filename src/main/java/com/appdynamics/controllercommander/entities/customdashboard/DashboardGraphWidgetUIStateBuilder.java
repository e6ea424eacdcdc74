package com.appdynamics.controllercommander.entities.customdashboard;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;

/**
 * This class is responsible for creating an instance of
 * {@link DashboardGraphWidgetUIState}, which will be passed to the {@link ACustomDashboardWidgetUIState}
 * array of the {@link CustomDashboardUIState} dashboard UI state object.
 */
public class DashboardGraphWidgetUIStateBuilder {
	private DashboardGraphWidgetUIState graphWidgetUIState;
	
	/**
	 * Constructor for default DashboardGraphWidgetUIState.
	 */
	public DashboardGraphWidgetUIStateBuilder(){
		graphWidgetUIState = new DashboardGraphWidgetUIState();
		// The title and both axis labels are defaults that the add methods below replace. The
		// graph is 6 wide and 4 high, one taller than the gauge and pie defaults.
		graphWidgetUIState.setTitle("Graph Series");
		graphWidgetUIState.setVerticalAxisLabel("Metric");
		graphWidgetUIState.setHorizontalAxisLabel("Time Range");
		graphWidgetUIState.setUseMetricBrowserAsDrillDown(true); //By Default clicking on widget opens on the controller metric browser.
		graphWidgetUIState.setWidth(6);
		graphWidgetUIState.setHeight(4);
		graphWidgetUIState.setFontSize(10);
		graphWidgetUIState.setHideHorizontalAxis(false);
		graphWidgetUIState.setShowLegend(true);
		graphWidgetUIState.setBorderEnabled(false);
		graphWidgetUIState.setShowValues(false);
		graphWidgetUIState.setAxisType(GraphAxisType.LINEAR);
		// Both gradient entries equal the single background colour set below.
		graphWidgetUIState.setBackgroundColors(new int[]{0xffffff, 0xffffff});
		graphWidgetUIState.setBackgroundColor(0xFFFFFF); //Set the default Background color to White.
		graphWidgetUIState.setColor(0x404040); //Set the default color to dark grey.
		graphWidgetUIState.setBackgroundAlpha(1.0); //Fully opaque background.
		graphWidgetUIState.setIsGlobal(true); 
		// The legend goes at the bottom in two columns, where the pie builder puts it on the right
		// in one column.
		graphWidgetUIState.setLegendPosition(LegendPosition.POSITION_BOTTOM);
		graphWidgetUIState.setLegendColumnCount(2);
	}
	
	/**
	 * Widget unique guid identifier specification method.
	 * 
	 * @param widgetGUID
	 * String value, representing unique identifier of a widget.
	 * 
	 * @return
	 * DashboardGraphWidgetUIStateBuilder object with set widget unique guid.
	 */
	public DashboardGraphWidgetUIStateBuilder addWidgetGUID(String widgetGUID){
		// This must equal the guid used in the WidgetMetricMatchCriteriaUIState entries meant for
		// this graph.
		graphWidgetUIState.setWidgetGuid(widgetGUID);
		return this;
	}
	
	/**
	 * Method used for pairing graph widget data series names with metric match criteria names used
	 * in {@link CustomDashboardUIStateBuilder} through {@link WidgetMetricMatchCriteriaUIState} object.
	 * 
	 * @param nameValuePairs
	 * Array of {@link NameValuePair} objects, holding information about 1:1 relation between graph widget data series names and 
	 * metric match criteria names, which are used in {@link CustomDashboardUIStateBuilder}.
	 * 
	 * @return
	 * DashboardGraphWidgetUIStateBuilder object with relational information between metric match criteria names.
	 */
	public DashboardGraphWidgetUIStateBuilder addMetricMatchCriteriaNameToMetricType(final NameValuePair[] nameValuePairs){
		// Element 0 is read before storing, so a null array or an empty one throws here.
		System.out.println("%%%%%% " + nameValuePairs[0].toString());
		graphWidgetUIState.setMetricMatchCriteriaNameToMetricType(nameValuePairs);
		return this;
	}
	
	/**
	 * Graph widget title specification method.
	 * 
	 * @param title
	 * String value, representing widget title.
	 * 
	 * @return
	 * DashboardGraphWidgetUIStateBuilder with added widget title.
	 */
	public DashboardGraphWidgetUIStateBuilder addTitle(String title){
		// Replaces the "Graph Series" default title.
		graphWidgetUIState.setTitle(title);
		return this;
	}
	
	/**
	 * Method used for specifying vertical axis label.
	 * 
	 * @param verticalLabel
	 * String value, representing vertical axis label value.
	 * 
	 * @return
	 * DashboardGraphWidgetUIStateBuilder object with added vertical axis label.
	 */
	public DashboardGraphWidgetUIStateBuilder addVerticalAxisLabel(String verticalLabel){
		graphWidgetUIState.setVerticalAxisLabel(verticalLabel);
		return this;
	}
	
	/**
	 * Method used for specifying horizontal axis label.
	 * 
	 * @param horizontalLabel
	 * String value, representing horizontal axis label value.
	 * 
	 * @return
	 * DashboardGraphWidgetUIStateBuilder object with added horizontal axis label.
	 */
	public DashboardGraphWidgetUIStateBuilder addHorizontalAxisLabel(String horizontalLabel){
		graphWidgetUIState.setHorizontalAxisLabel(horizontalLabel);
		return this;
	}
	
	/**
	 * Dashboard graph widget UI state created through graph widget UI state 
	 * builder.
	 * 
	 * @return
	 * Instance of {@link DashboardGraphWidgetUIState} which later can be passed to 
	 * the {@link ACustomDashboardWidgetUIState}.
	 */
	public DashboardGraphWidgetUIState build(){
		// Returns the live instance, so add calls made after build still change it.
		return this.graphWidgetUIState;
	}
}
