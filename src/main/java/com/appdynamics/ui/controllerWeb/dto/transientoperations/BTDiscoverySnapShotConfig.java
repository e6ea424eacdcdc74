package com.appdynamics.ui.controllerWeb.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Mutable bean holding a btName, its entryPointType and a per-minute capture cap. The setters
 * store values as given and do no validation.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTDiscoverySnapShotConfig {
	private String btName;
	private String entryPointType;
	/**
	 * Defaults to 0 until set. The setter accepts any int, including negative values.
	 */
	private int maxCapturePerMin;

	/**
	 * @return the btName
	 */
	public String getBtName() {
		return btName;
	}

	/**
	 * @param btName
	 *            the btName to set
	 */
	public void setBtName(String btName) {
		this.btName = btName;
	}

	/**
	 * @return the entryPointType
	 */
	public String getEntryPointType() {
		return entryPointType;
	}

	/**
	 * @param entryPointType
	 *            the entryPointType to set
	 */
	public void setEntryPointType(String entryPointType) {
		this.entryPointType = entryPointType;
	}

	/**
	 * @return the maxCapturePerMin
	 */
	public int getMaxCapturePerMin() {
		return maxCapturePerMin;
	}

	/**
	 * @param maxCapturePerMin
	 *            the maxCapturePerMin to set
	 */
	public void setMaxCapturePerMin(int maxCapturePerMin) {
		this.maxCapturePerMin = maxCapturePerMin;
	}

}
