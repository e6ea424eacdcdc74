/*
 * Holds five string values for one account: a global account name, an access key, an EUM account
 * name, an EUM cloud license key and an EUM event service key. Callers fill them through setters
 * and read them back through getters; nothing is derived or checked in between.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AccountKeysInfo {
	/**
	 * All five fields start null and change only through their setters, which take any value, so a
	 * null or empty key is passed on exactly as it was set.
	 */
	private String globalAccountName;
	private String accessKey;
	private String eumAccountName;
	private String eumCloudLicenseKey;
	private String eumEventServiceKey;

	public String getGlobalAccountName() {
		return globalAccountName;
	}

	public void setGlobalAccountName(String globalAccountName) {
		this.globalAccountName = globalAccountName;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getEumAccountName() {
		return eumAccountName;
	}

	public void setEumAccountName(String eumAccountName) {
		this.eumAccountName = eumAccountName;
	}

	public String getEumCloudLicenseKey() {
		return eumCloudLicenseKey;
	}

	public void setEumCloudLicenseKey(String eumCloudLicenseKey) {
		this.eumCloudLicenseKey = eumCloudLicenseKey;
	}

	public String getEumEventServiceKey() {
		return eumEventServiceKey;
	}

	public void setEumEventServiceKey(String eumEventServiceKey) {
		this.eumEventServiceKey = eumEventServiceKey;
	}

}
