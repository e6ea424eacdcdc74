/*
 * Lists the hardware stats columns of the all-nodes pages; getName returns the constant's own
 * name, such as CPU_UTILIZATION_PERCENT_CURRENT.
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
public enum AllNodesHardwareStatsFields {
	NODE_NAME (true),
	TIER (true),
	CPU_UTILIZATION_PERCENT_CURRENT (false),
	CPU_UTILIZATION_PERCENT_AVERAGE (false),
	MEM_UTILIZATION_PERCENT_CURRENT (false),
	MEM_UTILIZATION_PERCENT_AVERAGE (false),
	DISK_IO_READS_KB_PER_SEC (false),
	DISK_IO_WRITES_KB_PER_SEC (false),
	NETWORK_IO_READS_KB_PER_SEC (false),
	NETWORK_IO_WRITES_KB_PER_SEC (false),
	;

	/**
	 * True only for NODE_NAME and TIER, the columns that also appear in the other node field
	 * enums, which getName sends through AllNodesFieldValidator.
	 */
	private final boolean aCommonNodeField;
	
	private AllNodesHardwareStatsFields(boolean aCommonNodeField)
	{
		this.aCommonNodeField = aCommonNodeField;
	}
	
	/**
	 * Validation runs before the name is returned, so a rejected common field throws
	 * ValidationException instead of yielding a name.
	 */
	public String getName() throws ValidationException
	{
		if(this.aCommonNodeField) {
			AllNodesFieldValidator.validate(this.name());
		}
		
		return this.name();
	}
}
