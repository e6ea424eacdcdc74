/*
 * A data widget that stores the ids of a warning rule and a critical rule, each paired by name
 * with an application id, and takes its time range from ADataDashboardWidget. All four values are
 * primitive longs that default to 0, so an unset id reads the same as 0. Setters store values
 * without checks, and nothing enforces that the two ids of a pair are set together.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class StatusDashboardWidget extends ADataDashboardWidget {
	public long getWarningRuleId() {
		return warningRuleId;
	}
	
	public void setWarningRuleId(long warningRuleId) {
		this.warningRuleId = warningRuleId;
	}
	
	public long getCriticalRuleId() {
		return criticalRuleId;
	}
	
	public void setCriticalRuleId(long criticalRuleId) {
		this.criticalRuleId = criticalRuleId;
	}
	
	public long getWarningRuleApplicationId() {
		return warningRuleApplicationId;
	}
	
	public void setWarningRuleApplicationId(long warningRuleApplicationId) {
		this.warningRuleApplicationId = warningRuleApplicationId;
	}
	
	public long getCriticalRuleApplicationId() {
		return criticalRuleApplicationId;
	}
	
	public void setCriticalRuleApplicationId(long criticalRuleApplicationId) {
		this.criticalRuleApplicationId = criticalRuleApplicationId;
	}
	
	/**
	 * warningRuleId pairs with warningRuleApplicationId, and criticalRuleId with
	 * criticalRuleApplicationId.
	 */
	private long warningRuleId;
	private long criticalRuleId;
	
	private long warningRuleApplicationId;
	private long criticalRuleApplicationId;
}
