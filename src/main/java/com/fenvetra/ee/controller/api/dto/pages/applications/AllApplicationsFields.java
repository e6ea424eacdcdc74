package com.fenvetra.ee.controller.api.dto.pages.applications;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.common.PageField;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum AllApplicationsFields implements PageField {
	/**
	 * Application type
	 */
	TYPE,
	/**
	 * Application name
	 */
	NAME,
	/**
	 * Overall application health
	 */
	APP_OVERALL_HEALTH,
	/**
	 * Business transactions health
	 */
	BT_HEALTH,
	/**
	 * Nodes health
	 */
	NODE_HEALTH,
	
	/**
	 * Number of calls
	 */
	CALLS,
	
	/**
	 * Call per minute
	 */
	CALLS_PER_MINUTE,
	
	/**
	 * Average response time
	 */
	AVERAGE_RESPONSE_TIME,
	
	/**
	 * Error percent of total calls
	 */
	ERROR_PERCENT,
	
	/**
	 * Number of errors
	 */
	ERRORS,
	
	/**
	 * Error per minute
	 */
	ERRORS_PER_MINUTE;
	
	
	/**
	 * Returns the constant's identifier, so renaming a constant changes the name every caller
	 * sees.
	 */
	public String getName() {
		return name();
	}
}
