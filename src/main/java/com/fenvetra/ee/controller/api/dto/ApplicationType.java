/*
 * Lists the eight application kinds, from APM through CLOUD_MONITORING.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum ApplicationType {

	APM,
	WEB,
	MOBILE,
	DATABASE,
	ANALYTICS,
	INFRA,
	IOT,
	CLOUD_MONITORING
	
}
