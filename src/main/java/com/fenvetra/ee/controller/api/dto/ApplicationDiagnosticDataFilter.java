/*
 * Collects the criteria for selecting application diagnostic data: type names, item names, item
 * ids, one application id and component ids, plus how excluded items are treated. Exclusion can be
 * driven by the ExcludeMode enum or by the boolean onlyReturnExcluded. When the boolean is true it
 * overrides the enum in isOnlyReturnExcluded and getExcludeMode. Array setters store the caller's
 * arrays by reference.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationDiagnosticDataFilter {
	
	/**
	 * Types are kept as strings; setType fills this from an ApplicationDiagnosticDataType
	 * constant.
	 */
	private String[] types;
	private String[] names;
	private long[] applicationDiagnosticDataIds;
	private long applicationId;
	private long[] applicationComponentIds;

	@UiCodeGen
	@TSCodeGen(exclude = true)
	public static enum ExcludeMode {
		RETURN_ALL,
		RETURN_ONLY_EXCLUDED,
		FILTER_EXCLUDED;
	}
	
	/**
	 * Starts at RETURN_ALL, and setExcludeMode maps null back to RETURN_ALL, so the stored mode is
	 * never null.
	 */
	private ExcludeMode excludeMode = ExcludeMode.RETURN_ALL;
	/**
	 * When true, this forces the effective mode to RETURN_ONLY_EXCLUDED whatever excludeMode
	 * holds.
	 */
	private boolean onlyReturnExcluded = false;
	
	public String[] getTypes() {
		return types;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

	public String[] getNames() {
		return names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public long[] getApplicationDiagnosticDataIds() {
		return applicationDiagnosticDataIds;
	}

	/**
	 * As varargs, a call with no arguments stores an empty array, not null.
	 */
	public void setApplicationDiagnosticDataIds(long... applicationDiagnosticDataIds) {
		this.applicationDiagnosticDataIds = applicationDiagnosticDataIds;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;		
	}

	public long getApplicationId() {
		return applicationId;
	}
	
	public void setType(ApplicationDiagnosticDataType type) {
		
		// Replaces the whole types array with one entry from the constant's toString(), or with
		// null for a null type, so earlier types are discarded.
		types = type == null ? null : new String[] { type.toString() };
	}

	public long[] getApplicationComponentIds() {
		return applicationComponentIds;
	}

	public void setApplicationComponentIds(long[] applicationComponentIds) {
		this.applicationComponentIds = applicationComponentIds;
	}
	
	/**
	 * Left out of Jackson output, and reads the stored excludeMode only, ignoring the
	 * onlyReturnExcluded boolean.
	 */
	@JsonIgnore
	public boolean isExcludeFiltered(){
		return ExcludeMode.FILTER_EXCLUDED.equals(excludeMode);
	}

	/**
	 * True when either the boolean is set or the mode is RETURN_ONLY_EXCLUDED.
	 */
	public boolean isOnlyReturnExcluded() {
		if (onlyReturnExcluded) {
			return true;
		}
		return ExcludeMode.RETURN_ONLY_EXCLUDED.equals(excludeMode);
	}


	public void setOnlyReturnExcluded(boolean onlyReturnExcluded) {
		this.onlyReturnExcluded = onlyReturnExcluded;
	}

	public void setExcludeMode(ExcludeMode excludeMode) {
		if (excludeMode == null) {
			this.excludeMode = ExcludeMode.RETURN_ALL;
		} else {
			this.excludeMode = excludeMode;
		}
	}
	
	/**
	 * Gives the effective mode. For example, with onlyReturnExcluded true and excludeMode
	 * FILTER_EXCLUDED it returns RETURN_ONLY_EXCLUDED, while isExcludeFiltered still returns true.
	 */
	public ExcludeMode getExcludeMode(){
		if(onlyReturnExcluded){
			return ExcludeMode.RETURN_ONLY_EXCLUDED;
		}
		if(excludeMode == null){
			return ExcludeMode.RETURN_ALL;
		}
		return excludeMode;
	}
}
