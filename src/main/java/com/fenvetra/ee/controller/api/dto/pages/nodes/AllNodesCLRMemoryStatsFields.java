/*
 * Lists the columns of the CLR memory stats view of the all-nodes pages. getName hands back the
 * constant's own name, and first runs the shared node-field validator on the two common columns,
 * NODE_NAME and TIER.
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
public enum AllNodesCLRMemoryStatsFields {
	NODE_NAME (true),
	TIER (true),
	CURRENT_HEAP_USED_MB (false),
	AVERAGE_HEAP_USED_MB (false),
	COMMITED_HEAP_MB (false),
	CPU_BURNT (false),
	INDUCED_COLLECTIONS (false),
	COLLECTION_TIME_SPENT (false),
	;

	
	private final boolean aCommonNodeField;
	
	private AllNodesCLRMemoryStatsFields(boolean aCommonNodeField)
	{
		this.aCommonNodeField = aCommonNodeField;
	}
	
	/**
	 * A ValidationException from the validator propagates to the caller; the other six constants
	 * return their name unchecked.
	 */
	public String getName() throws ValidationException
	{
		if(this.aCommonNodeField) {
			AllNodesFieldValidator.validate(this.name());
		}
		
		return this.name();
	}
}
