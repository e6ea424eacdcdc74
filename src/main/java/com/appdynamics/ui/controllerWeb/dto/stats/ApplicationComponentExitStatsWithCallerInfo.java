/*
 * Extends ApplicationComponentExitStats with the EntityDefinition of the caller and an optional
 * caller name. The two-argument constructor copies an existing stats object into the new instance
 * and attaches the caller definition; the name must be set separately.
 */
package com.appdynamics.ui.controllerWeb.dto.stats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentExitStatsWithCallerInfo extends ApplicationComponentExitStats{
    
	public ApplicationComponentExitStatsWithCallerInfo() {
		super();
	}

	/**
	 * Fills this instance by calling deepCopyTo on aces, then records eDef as the caller. A null
	 * aces throws NullPointerException, and callerEntityName stays null.
	 */
	public ApplicationComponentExitStatsWithCallerInfo(ApplicationComponentExitStats aces, EntityDefinition eDef) {
		aces.deepCopyTo(this);
		setCallerEntityDefinition(eDef);
	}

	/**
	 * These fields have no initializers, so declaring them after the constructors does not reset
	 * the value the constructor sets.
	 */
	private EntityDefinition callerEntityDefinition;
	private String callerEntityName;
	
	public EntityDefinition getCallerEntityDefinition() {
		return callerEntityDefinition;
	}

	public void setCallerEntityDefinition(EntityDefinition entityDefinition) {
		this.callerEntityDefinition = entityDefinition;
	}

	public String getCallerEntityName() {
		return callerEntityName;
	}

	public void setCallerEntityName(String callerEntityName) {
		this.callerEntityName = callerEntityName;
	}

}
