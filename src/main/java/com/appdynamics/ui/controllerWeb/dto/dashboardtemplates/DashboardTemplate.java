/*
 * Pairs one CustomDashboardV2 with an array of EntityDefinition entries, exposed through plain
 * getters and setters with no other logic.
 */
package com.appdynamics.ui.controllerWeb.dto.dashboardtemplates;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DashboardTemplate {
	private CustomDashboardV2 customDashboard;
	/**
	 * The setter stores the given array and the getter returns that same array, so a caller's
	 * edits to its elements show in this object.
	 */
	private EntityDefinition[] associatedEntities;

	public CustomDashboardV2 getCustomDashboard() {
		return customDashboard;
	}

	public void setCustomDashboard(CustomDashboardV2 customDashboard) {
		this.customDashboard = customDashboard;
	}

	public EntityDefinition[] getAssociatedEntities() {
		return associatedEntities;
	}

	public void setAssociatedEntities(EntityDefinition[] associatedEntities) {
		this.associatedEntities = associatedEntities;
	}

}
