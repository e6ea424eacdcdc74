/*
 * Carries a summary of an application: which application kinds it has, a set of EUM enablement
 * flags, whether mobile apps, EUM web entities or tiers exist, and a mobile-app count. Every field
 * is a plain getter/setter pair with no logic, so nothing keeps related fields consistent. For
 * example, hasMobileApps and numberOfMobileApps are set independently and may disagree.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationTypeInfo {

	/**
	 * Stored and returned by reference; null until set.
	 */
	@AS3CodeGen(allowEnumArray = true)
	private ApplicationType[] applicationTypes;

	private boolean eumEnabled;

	private boolean eumWebEnabled;

	private boolean eumMobileEnabled;

	private boolean eumIotEnabled;

	private boolean hasEumWebEntities;

	private boolean hasMobileApps;

    private boolean hasTiers;

	/**
	 * Not derived from or checked against hasMobileApps; callers set both.
	 */
	private int numberOfMobileApps;

	public ApplicationType[] getApplicationTypes() {
		return applicationTypes;
	}

	public void setApplicationTypes(ApplicationType[] applicationTypes) {
		this.applicationTypes = applicationTypes;
	}

	public boolean isEumEnabled() {
		return eumEnabled;
	}

	public void setEumEnabled(boolean eumEnabled) {
		this.eumEnabled = eumEnabled;
	}

	public boolean isEumWebEnabled() {
		return eumWebEnabled;
	}

	public void setEumWebEnabled(boolean eumWebEnabled) {
		this.eumWebEnabled = eumWebEnabled;
	}

	public boolean isEumMobileEnabled() {
		return eumMobileEnabled;
	}

	public void setEumMobileEnabled(boolean eumMobileEnabled) {
		this.eumMobileEnabled = eumMobileEnabled;
	}

	public boolean isEumIotEnabled() {
		return eumIotEnabled;
	}

	public void setEumIotEnabled(boolean eumIotEnabled) {
		this.eumIotEnabled = eumIotEnabled;
	}

	/**
	 * Bean naming strips the is prefix, so this yields a property named hasEumWebEntities;
	 * renaming the accessor changes that property name.
	 */
	public boolean isHasEumWebEntities() {
		return hasEumWebEntities;
	}

	public void setHasEumWebEntities(boolean hasEumWebEntities) {
		this.hasEumWebEntities = hasEumWebEntities;
	}

	public boolean isHasMobileApps() {
		return hasMobileApps;
	}

	public void setHasMobileApps(boolean hasMobileApps) {
		this.hasMobileApps = hasMobileApps;
	}

	public boolean isHasTiers() {
		return hasTiers;
	}

	public void setHasTiers(boolean hasTiers) {
		this.hasTiers = hasTiers;
	}

	public int getNumberOfMobileApps() {
		return numberOfMobileApps;
	}

	public void setNumberOfMobileApps(int numberOfMobileApps) {
		this.numberOfMobileApps = numberOfMobileApps;
	}

}
