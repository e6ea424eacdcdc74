/*
 * Adds to AAppViewData one array of DashboardTemplate entries, stored and returned by reference
 * through a plain getter and setter.
 */
package com.appdynamics.ui.controllerWeb.dto.dashboardtemplates;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The model for the management console.
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class DashboardTemplateManageViewData extends AAppViewData{
	/**
	 * Null until the setter runs; no empty-array default exists.
	 */
	private DashboardTemplate[] dashboardTemplates;

	public DashboardTemplate[] getDashboardTemplates() {
		return dashboardTemplates;
	}

	public void setDashboardTemplates(DashboardTemplate[] dashboardTemplates) {
		this.dashboardTemplates = dashboardTemplates;
	}

}
