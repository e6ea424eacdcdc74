/*
 * Names the columns of the backends page; the order of declaration fixes each constant's ordinal.
 */
package com.fenvetra.ee.controller.api.dto.pages.backends;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum AllBackendsFields {
	ID,
	NAME,
	TYPE,
	RESPONSE_TIME,
	CALLS,
	CALLS_PER_MIN,
	ERRORS,
	ERRORS_PER_MIN
}
