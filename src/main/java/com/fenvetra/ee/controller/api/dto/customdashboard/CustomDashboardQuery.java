/*
 * Carries the criteria for a custom dashboard lookup: a boxed Boolean flag about returning
 * templates and an array of EntityDefinition values. Either may be left null, because the class
 * has no defaults and no checks.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class CustomDashboardQuery {

	/**
	 * Boxed rather than primitive, so null (not given) stays distinct from false.
	 */
	private Boolean returnTemplates;

	private EntityDefinition[] associatedEntityDefinitions;
	
	
	public Boolean getReturnTemplates() {
		return returnTemplates;
	}

	public void setReturnTemplates(Boolean returnTemplates) {
		this.returnTemplates = returnTemplates;
	}

	public EntityDefinition[] getAssociatedEntityDefinitions() {
		return associatedEntityDefinitions;
	}

	public void setAssociatedEntityDefinitions(EntityDefinition[] associatedEntityDefinitions) {
		this.associatedEntityDefinitions = associatedEntityDefinitions;
	}
	
	

}
