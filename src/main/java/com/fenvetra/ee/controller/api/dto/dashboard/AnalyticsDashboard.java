/*
 * A scoped configuration object that carries a dashboard's whole content as one JSON string,
 * stored and returned as is.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class AnalyticsDashboard extends AScopedConfigObject{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private and null until set; nothing here parses or checks the JSON.
	 */
	String dashboardJsonData;

	public String getDashboardJsonData() {
		return dashboardJsonData;
	}

	public void setDashboardJsonData(String dashboardJsonData) {
		this.dashboardJsonData = dashboardJsonData;
	}
}
