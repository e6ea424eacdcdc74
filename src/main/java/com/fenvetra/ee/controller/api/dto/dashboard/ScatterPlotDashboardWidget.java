/*
 * Adds a separate X-axis series, a Y-axis series and a best-fit-line flag to the graph widget. The
 * inherited series array is kept apart from these two fields, and nothing keeps them in step.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class ScatterPlotDashboardWidget extends GraphDashboardWidget {
	public GraphSeries getGraphSeriesXAxis() {
		return graphSeriesXAxis;
	}
	public void setGraphSeriesXAxis(GraphSeries graphSeriesXAxis) {
		this.graphSeriesXAxis = graphSeriesXAxis;
	}
	public GraphSeries getGraphSeriesYAxis() {
		return graphSeriesYAxis;
	}
	public void setGraphSeriesYAxis(GraphSeries graphSeriesYAxis) {
		this.graphSeriesYAxis = graphSeriesYAxis;
	}
	public Boolean getShowBestFitLine() {
		return showBestFitLine;
	}
	public void setShowBestFitLine(Boolean showBestFitLine) {
		this.showBestFitLine = showBestFitLine;
	}
	
	/**
	 * Each axis holds one GraphSeries by reference and is null until set.
	 */
	private GraphSeries graphSeriesXAxis;
	private GraphSeries graphSeriesYAxis;
	/**
	 * Boxed flag that reads as null, not false, until set.
	 */
	private Boolean showBestFitLine;
	
}
