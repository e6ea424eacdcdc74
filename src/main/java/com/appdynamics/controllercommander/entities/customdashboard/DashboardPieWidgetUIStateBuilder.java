package com.appdynamics.controllercommander.entities.customdashboard;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;

/**
 * Builds a DashboardPieWidgetUIState. Defaults are set in the constructor, the add methods change
 * the same object, and build returns it.
 */
public class DashboardPieWidgetUIStateBuilder {
	private DashboardPieWidgetUIState pieWidgetUIState;
	
	/**
	 * Constructor for default DashboardPieWidgetStateBuilder object.
	 */
	public DashboardPieWidgetUIStateBuilder(){
		pieWidgetUIState = new DashboardPieWidgetUIState();
		// "Pie Series" stays as the title unless addTitle is called.
		pieWidgetUIState.setTitle("Pie Series");
		pieWidgetUIState.setColor(0x404040);
		pieWidgetUIState.setWidth(6);
		pieWidgetUIState.setHeight(3);
		pieWidgetUIState.setBackgroundAlpha(1.0);
		pieWidgetUIState.setBackgroundColor(0xFFFFFF);
			
		pieWidgetUIState.setBorderEnabled(false);
		pieWidgetUIState.setBorderThickness(0);
		pieWidgetUIState.setFontSize(12);
		pieWidgetUIState.setShowValues(true);
		pieWidgetUIState.setUseMetricBrowserAsDrillDown(true);
		pieWidgetUIState.setMinutesBeforeAnchorTime(15); //Default time range of 15 minutes.
		
		pieWidgetUIState.setIsGlobal(true);
		pieWidgetUIState.setBackgroundColors(new int[]{0xffffff, 0xffffff});
		
		
		pieWidgetUIState.setCompactMode(false);
		pieWidgetUIState.setShowLegend(true);
		// The legend sits on the right and, with the column count of 1 below, shows one column.
		pieWidgetUIState.setLegendPosition(LegendPosition.POSITION_RIGHT);
		pieWidgetUIState.setShowLabels(true);
		pieWidgetUIState.setShowTimeRange(false);
		pieWidgetUIState.setRenderIn3D(false);
		
		pieWidgetUIState.setLegendColumnCount(1);
		// The type is the literal "PIE", whereas the gauge and label builders take it from
		// WidgetType names.
		pieWidgetUIState.setWidgetType("PIE");
		// No method here moves the widget, so every pie built sits at 0,0.
		pieWidgetUIState.setX(0);
		pieWidgetUIState.setY(0);
		
	}
	
	/**
	 * Method for passing the widget guid to the {@link DashboardPieWidgetUIState} pie widget object.
	 * 
	 * @param widgetGUID
	 * String value representing unique guid identifier of specified pie widget.
	 * 
	 * @return
	 * DashboardPieWidgetUIStateBuilder object with set widget guid.
	 */
	public DashboardPieWidgetUIStateBuilder addWidgetGUID(String widgetGUID){
		pieWidgetUIState.setWidgetGuid(widgetGUID);
		return this;
	}
	
	/**
	 * Method used for relating metric match criteria used in the {@link CustomDashboardUIStateBuilder} to
	 * specific {@link DashboardPieWidgetUIState} object instance. It is holding information about 1:1 relation
	 * between metric match criteria name from {@link CustomDashboardUIStateBuilder} and name of a metric individually
	 * defined for pie chart data series.
	 * 
	 * @param nameValuePairs
	 * Array of {@link NameValuePair} objects, which is representing 1:1 relation of metric match criteria name and
	 * name of a metric defined for pie chart data series.
	 * 
	 * @return
	 * DashboardPieWidgetUIStateBuilder object with added relation between metric match criteria names and pie chart data
	 * series metric names.
	 */
	public DashboardPieWidgetUIStateBuilder addMetricMatchCriteriaNameToMetricType(final NameValuePair[] nameValuePairs){
		// Stored as given, replacing earlier pairs. Unlike the graph builder, no element is read
		// here.
		pieWidgetUIState.setMetricMatchCriteriaNameToMetricType(nameValuePairs);
		return this;
	}
	
	/**
	 * Title used by the specifying the pie chart dashboard widget.
	 * 
	 * @param title
	 * String value representing pie chart dashboard widget.
	 * 
	 * @return
	 * DashboardPieWidgetUIStateBuilder object with added pie chart widget name.
	 */
	public DashboardPieWidgetUIStateBuilder addTitle(String title){
		pieWidgetUIState.setTitle(title);
		return this;
	}
	
	/**
	 * Specified pie chart widget UI state will be created and returned.
	 * 
	 * @return
	 * Specified DashboardPieWidgetUIStateBuilder pie chart widget object.
	 */
	public DashboardPieWidgetUIState build(){
		// Returns the live instance, so add calls made after build still change it.
		return this.pieWidgetUIState;
	}
}
