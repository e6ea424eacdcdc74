/*
 * Holds the health status array for a widget; the array is stored and returned as given and is
 * null until set.
 */
package com.appdynamics.ui.common.api.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class HealthWidgetData {
	private HealthStatus[] healthStatusData;

	public HealthStatus[] getHealthStatusData() {
		return healthStatusData;
	}

	public void setHealthStatusData(HealthStatus[] healthStatusData) {
		this.healthStatusData = healthStatusData;
	}

}
