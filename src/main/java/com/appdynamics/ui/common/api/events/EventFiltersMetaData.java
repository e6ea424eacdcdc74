/*
 * Carries five arrays of controller data objects as one value: diagnostic errors, policy
 * templates, business transactions, nodes and components. It can be built empty and filled through
 * setters, or filled at once through the five-argument constructor. Neither path copies or checks
 * the arrays, so null arrays and null entries are kept exactly as given, and getters return the
 * same references that were stored.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventFiltersMetaData {

	private ApplicationDiagnosticData[] errors;
	private PolicyTemplate[] policyTemplates;
	private BusinessTransaction[] businessTransactions;
	private ApplicationComponentNode[] nodes;
	private ApplicationComponent[] components;
	

	/**
	 * Leaves all five arrays null until their setters are called.
	 */
	public EventFiltersMetaData() {
	}
	
	/**
	 * Stores each argument by reference, and passing null for any of them leaves that field null.
	 */
	public EventFiltersMetaData(
			ApplicationDiagnosticData[] errors, 
			PolicyTemplate[] policyTemplates, 
			BusinessTransaction[] businessTransactions,
			ApplicationComponentNode[] nodes,
			ApplicationComponent[] components) {
		this.errors = errors;
		this.policyTemplates = policyTemplates;
		this.businessTransactions = businessTransactions;
		this.nodes = nodes;
		this.components = components;
	}
	
	/**
	 * Returns the stored array itself, so a caller changing its elements changes this object.
	 */
	public ApplicationDiagnosticData[] getErrors() {
		return errors;
	}
	public void setErrors(ApplicationDiagnosticData[] errors) {
		this.errors = errors;
	}
	public PolicyTemplate[] getPolicyTemplates() {
		return policyTemplates;
	}
	public void setPolicyTemplates(PolicyTemplate[] policyTemplates) {
		this.policyTemplates = policyTemplates;
	}

	public BusinessTransaction[] getBusinessTransactions() {
		return businessTransactions;
	}

	public void setBusinessTransactions(BusinessTransaction[] businessTransactions) {
		this.businessTransactions = businessTransactions;
	}

	public ApplicationComponentNode[] getNodes() {
		return nodes;
	}

	/**
	 * Replaces the whole nodes array, while components are left untouched and are set separately.
	 */
	public void setNodes(ApplicationComponentNode[] nodes) {
		this.nodes = nodes;
	}

	public ApplicationComponent[] getComponents() {
		return components;
	}

	public void setComponents(ApplicationComponent[] components) {
		this.components = components;
	}
	
	
	
}
