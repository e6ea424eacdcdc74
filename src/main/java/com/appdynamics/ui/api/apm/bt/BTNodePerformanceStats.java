/*
 * Extends ApplicationCompnentNodePerformanceRequestStats with a node name and a health state
 * string. Both are null until set, and all other state and behavior come from the superclass.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationCompnentNodePerformanceRequestStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTNodePerformanceStats extends ApplicationCompnentNodePerformanceRequestStats {
	private String nodeName;
	private String healthState;

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getHealthState() {
		return healthState;
	}

	public void setHealthState(String healthState) {
		this.healthState = healthState;
	}

}
