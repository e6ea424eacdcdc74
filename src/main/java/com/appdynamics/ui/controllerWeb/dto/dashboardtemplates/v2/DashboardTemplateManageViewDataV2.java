/*
 * Adds to AAppViewData one array of DashboardTemplateV2 entries, stored and returned by reference
 * through a plain getter and setter.
 */
package com.appdynamics.ui.controllerWeb.dto.dashboardtemplates.v2;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The model for the management console.
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class DashboardTemplateManageViewDataV2 extends AAppViewData{
	/**
	 * Null until the setter runs; no empty-array default exists.
	 */
	private DashboardTemplateV2[] dashboardTemplates;

	public DashboardTemplateV2[] getDashboardTemplates() {
		return dashboardTemplates;
	}

	public void setDashboardTemplates(DashboardTemplateV2[] dashboardTemplates) {
		this.dashboardTemplates = dashboardTemplates;
	}

}
