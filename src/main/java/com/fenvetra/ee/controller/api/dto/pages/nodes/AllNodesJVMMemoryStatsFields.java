/*
 * Lists the JVM memory stats columns of the all-nodes pages; getName returns the constant's own
 * name, running AllNodesFieldValidator first on the flagged ones.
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
public enum AllNodesJVMMemoryStatsFields {
	NODE_NAME (true),
	TIER (true),
	JVM_HEAP_PERCENT (false),
	MAX_HEAP_MB (false),
	JVM_CPU_BURNT (false),
	GC_TIME_SPENT (false),
	GC_MAJOR_COLLECTIONS_COUNT (false),
	GC_MAJOR_COLLECTIONS_TIME_SPENT (false),
	GC_MINOR_COLLECTIONS_COUNT (false),
	GC_MINOR_COLLECTIONS_TIME_SPENT (false),
	;

	/**
	 * Set only for NODE_NAME and TIER; the eight heap, CPU and GC columns skip validation and
	 * always return their name directly.
	 */
	private final boolean aCommonNodeField;
	
	private AllNodesJVMMemoryStatsFields(boolean aCommonNodeField)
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
