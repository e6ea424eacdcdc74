package com.appdynamics.licensing.model;

/**
 * What the licence in force grants an account, as read by the agent data limits.
 */
public interface LicenseModulesView {

    /**
     * @return the licence units of the account's APM modules (see LicenseModuleType.apmLicenseTypes())
     * that the enterprise licence grants and that have not expired; 0 when nothing is licensed
     */
    long getSumOfMaxLicensesForApm(long id);
}
