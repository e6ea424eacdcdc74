/*
 * Describes a chart widget that inherits the time range logic of ADataDashboardWidget and adds a
 * chart type, a series array, labels, background colors and display flags. Only three fields have
 * defaults: axisType LINEAR, lineType LINE and hideHorizontalAxis true. The other Boolean flags
 * start null, so a reader must treat null as unset. Setters store arrays by reference and getters
 * return that same array. PieChartDashboardWidget and ScatterPlotDashboardWidget build on it.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class GraphDashboardWidget extends ADataDashboardWidget {
	/**
	 * Null until set; the pie and scatter subclasses inherit this field unchanged.
	 */
	private GraphType type;

	public GraphSeries[] getSeries() {
		return series;
	}
	
	/**
	 * Varargs: setSeries(a, b) stores a new two-element array, setSeries() stores an empty array
	 * rather than null, and passing a GraphSeries[] stores that same array.
	 */
	public void setSeries(GraphSeries... series) {
		this.series = series;
	}

	public GraphType getType() {
		return type;
	}
	
	public void setType(GraphType type) {
		this.type = type;
	}

	public int[] getBackgroundColors() {
		return backgroundColors;
	}

	/**
	 * The caller's array is kept, so later edits to it show through getBackgroundColors.
	 */
	public void setBackgroundColors(int[] backgroundColors) {
		this.backgroundColors = backgroundColors;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVerticalAxisLabel() {
		return verticalAxisLabel;
	}

	public void setVerticalAxisLabel(String verticalAxisLabel) {
		this.verticalAxisLabel = verticalAxisLabel;
	}

	/**
	 * Returns a Boolean object that is null after setHideHorizontalAxis(null), and unboxing that
	 * null to boolean throws NullPointerException.
	 */
	public Boolean getHideHorizontalAxis() {
		return hideHorizontalAxis;
	}

	public void setHideHorizontalAxis(Boolean hideHorizontalAxis) {
		this.hideHorizontalAxis = hideHorizontalAxis;
	}

	public Boolean getCompactMode() {
		return compactMode;
	}

	public void setCompactMode(Boolean compactMode) {
		this.compactMode = compactMode;
	}

	public GraphAxisType getAxisType() {
		return axisType;
	}

	public void setAxisType(GraphAxisType axisType) {
		this.axisType = axisType;
	}

	public GraphLineType getLineType() {
		return lineType;
	}

	public void setLineType(GraphLineType lineType) {
		this.lineType = lineType;
	}

	public Boolean getShowLegend() {
		return showLegend;
	}

	public void setShowLegend(Boolean showLegend) {
		this.showLegend = showLegend;
	}

	public String getHorizontalAxisLabel() {
		return horizontalAxisLabel;
	}

	public void setHorizontalAxisLabel(String horizontalAxisLabel) {
		this.horizontalAxisLabel = horizontalAxisLabel;
	}

	public Boolean getStackMode() {
		return stackMode;
	}

	public void setStackMode(Boolean stackMode) {
		this.stackMode = stackMode;
	}
	
	/**
	 * These field initializers run before any setter, so an unset widget reports LINEAR and LINE.
	 */
	private GraphAxisType axisType = GraphAxisType.LINEAR;
	private GraphLineType lineType = GraphLineType.LINE;
	private GraphSeries[] series;
	private String title;
	private String verticalAxisLabel;
	private Boolean hideHorizontalAxis = true;
	private int[] backgroundColors;
	/**
	 * compactMode, showLegend and stackMode have no initializer and read as null until set.
	 */
	private Boolean compactMode;
	private Boolean showLegend;
	private String horizontalAxisLabel;
	private Boolean stackMode;
}
