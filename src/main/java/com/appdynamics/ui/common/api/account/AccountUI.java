/*
 * Bundles one account's details: the Account and its admin User, license info and EUM license
 * usage objects, two maps keyed by LicenseModuleType, a system-account flag and an array of
 * name-value configuration properties. Every field is set and read through plain accessors with no
 * checks, so any object field may be null until set.
 */
package com.appdynamics.ui.common.api.account;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.User;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AccountUI {
    private Account account;
    private User accountAdmin;
    private LicenseInfoUI licenseInfo;
    private EUMLicenseUsageUI eumLicenseUsage;
    /**
     * Maps each LicenseModuleType to a Long; a missing key and a key mapped to null both give null
     * from get, so callers unboxing to long must check first.
     */
    private HashMap<LicenseModuleType, Long> moduleLicenseUnitsMap;
    private HashMap<LicenseModuleType, Long> moduleDataRetentionPeriodMap;
    private boolean systemAccount;
    /**
     * The getter returns the same array the setter received, so edits to its elements are shared
     * with whoever passed it in.
     */
    private NameValuePair[] configurationProperties;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public User getAccountAdmin() {
        return accountAdmin;
    }

    public void setAccountAdmin(User accountAdmin) {
        this.accountAdmin = accountAdmin;
    }

    public LicenseInfoUI getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(LicenseInfoUI licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public EUMLicenseUsageUI getEumLicenseUsage() {
        return eumLicenseUsage;
    }

    public void setEumLicenseUsage(EUMLicenseUsageUI eumLicenseUsage) {
        this.eumLicenseUsage = eumLicenseUsage;
    }
    

    public HashMap<LicenseModuleType, Long> getModuleLicenseUnitsMap() {
		return moduleLicenseUnitsMap;
	}

	/**
	 * Takes a HashMap rather than a Map and stores that same instance, so later puts by the caller
	 * show here.
	 */
	public void setModuleLicenseUnitsMap(
			HashMap<LicenseModuleType, Long> moduleLicenseUnitsMap) {
		this.moduleLicenseUnitsMap = moduleLicenseUnitsMap;
	}

	public HashMap<LicenseModuleType, Long> getModuleDataRetentionPeriodMap() {
		return moduleDataRetentionPeriodMap;
	}

	public void setModuleDataRetentionPeriodMap(
			HashMap<LicenseModuleType, Long> moduleDataRetentionPeriodMap) {
		this.moduleDataRetentionPeriodMap = moduleDataRetentionPeriodMap;
	}

	public boolean isSystemAccount() {
        return systemAccount;
    }

    public void setSystemAccount(boolean systemAccount) {
        this.systemAccount = systemAccount;
    }

    public NameValuePair[] getConfigurationProperties() {
        return configurationProperties;
    }

    public void setConfigurationProperties(NameValuePair[] configurationProperties) {
        this.configurationProperties = configurationProperties;
    }

}
