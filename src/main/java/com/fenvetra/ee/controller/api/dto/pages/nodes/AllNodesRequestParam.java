/*
 * Plain mutable holder with public fields and no constructor, so the ids default to 0 and
 * performanceDataFilter to null unless the caller assigns them.
 */
package com.fenvetra.ee.controller.api.dto.pages.nodes;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;

/**
 * Class to hold the request parameters for All nodes pages
 *
 */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class AllNodesRequestParam {
	public long applicationId;
	public long componentId;
	public LivenessStatus performanceDataFilter;
}
