/*
 * Lists the health stats columns of the all-nodes pages, with getName returning each constant's
 * own name.
 */
package com.fenvetra.ee.controller.api.dto.pages.nodes;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.AllNodesFieldValidator;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum AllNodesHealthStatsFields {
	NODE_NAME (true),
	TIER (true),
	HEALTH (false),
	APP_AGENT_STATUS (false),
	APP_AGENT_VERSION (true),
	VM_RUNTIME_VERSION (true),
	LAST_APP_SERVER_RESTART_TIME (false),
	MACHINE_AGENT_STATUS (false),
	;

	/**
	 * Unlike the other node field enums, four constants are flagged here: NODE_NAME, TIER,
	 * APP_AGENT_VERSION and VM_RUNTIME_VERSION. Those four names pass through
	 * AllNodesFieldValidator and may throw ValidationException.
	 */
	private final boolean aCommonNodeField;
	
	private AllNodesHealthStatsFields(boolean aCommonNodeField)
	{
		this.aCommonNodeField = aCommonNodeField;
	}
	
	public String getName() throws ValidationException
	{
		if(this.aCommonNodeField) {
			AllNodesFieldValidator.validate(this.name());
		}
		
		return this.name();
	}
}
