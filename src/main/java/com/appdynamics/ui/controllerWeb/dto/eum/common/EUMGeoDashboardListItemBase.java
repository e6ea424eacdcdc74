/*
 * Pairs a location name with its region performance summary through two public fields and no
 * accessors.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMGeoDashboardListItemBase {
	public EUMRegionPerformanceSummaryData eumRegionPerformanceSummaryData;
	public String locationName;
}
