/*
 * Carries the id of the application whose backends are asked for, as a public field that is zero
 * until set.
 */
package com.fenvetra.ee.controller.api.dto.pages.backends;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class AllBackendsRequestParam {
	public long applicationId;
}
