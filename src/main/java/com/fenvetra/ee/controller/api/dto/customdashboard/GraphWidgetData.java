/*
 * Holds the series data for a graph widget as a two-dimensional array of GraphSeriesData, read and
 * replaced through a plain getter and setter.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class GraphWidgetData 
{

	/**
	 * Null until set; the setter stores the reference as given, with no copy and no check of the
	 * array's shape.
	 */
	private GraphSeriesData[][] graphSeriesData;

	public GraphSeriesData[][] getGraphSeriesData() {
		return graphSeriesData;
	}

	public void setGraphSeriesData(GraphSeriesData[][] graphSeriesData) {
		this.graphSeriesData = graphSeriesData;
	}
	
	
	
}
