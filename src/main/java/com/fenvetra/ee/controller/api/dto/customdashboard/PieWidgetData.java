/*
 * Holds the series of a pie widget as a two-dimensional array of PieSeriesData, with plain
 * accessors.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
public class PieWidgetData 
{

	/**
	 * Package-private, so other classes in this package can read or replace it directly, bypassing
	 * the accessors.
	 */
	PieSeriesData[][] pieSeriesData;

	public PieSeriesData[][] getPieSeriesData() 
	{
		return pieSeriesData;
	}

	public void setPieSeriesData(PieSeriesData[][] pieSeriesData) 
	{
		this.pieSeriesData = pieSeriesData;
	}
	
	
}
