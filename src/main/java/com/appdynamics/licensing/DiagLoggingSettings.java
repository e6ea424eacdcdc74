/*
 * A mutable settings bean holding an account id, a license rule id, a license module type name, a
 * duration in minutes and a flag for resetting the license enforcer. It can be filled field by
 * field through the no-argument constructor and the setters, or all at once through the full
 * constructor.
 */
package com.appdynamics.licensing;

public class DiagLoggingSettings
{
    private String accountId;
    private String licenseRuleId;
    /**
     * Held as a plain string, not the LicenseModuleType enum, and never checked against it.
     */
    private String licenseModuleType;
    /**
     * No range check is made, so zero or negative durations are stored as given.
     */
    private int durationInMins;
    private boolean resetLicenseEnforcer;

    /**
     * Leaves the strings null, the duration 0 and the reset flag false until the setters are
     * called.
     */
    public DiagLoggingSettings()
    {
    }

    /**
     * Stores every argument as given, without validation or null checks.
     */
    public DiagLoggingSettings(String accountId, String licenseRuleId, String licenseModuleType, int durationInMins, boolean resetLicenseEnforcer)
    {
        this.accountId = accountId;
        this.licenseRuleId = licenseRuleId;
        this.licenseModuleType = licenseModuleType;
        this.durationInMins = durationInMins;
        this.resetLicenseEnforcer = resetLicenseEnforcer;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getLicenseRuleId()
    {
        return licenseRuleId;
    }

    public void setLicenseRuleId(String licenseRuleId)
    {
        this.licenseRuleId = licenseRuleId;
    }

    public String getLicenseModuleType()
    {
        return licenseModuleType;
    }

    public void setLicenseModuleType(String licenseModuleType)
    {
        this.licenseModuleType = licenseModuleType;
    }

    public int getDurationInMins()
    {
        return durationInMins;
    }

    public void setDurationInMins(int durationInMins)
    {
        this.durationInMins = durationInMins;
    }

    public boolean isResetLicenseEnforcer()
    {
        return resetLicenseEnforcer;
    }

    public void setResetLicenseEnforcer(boolean resetLicenseEnforcer)
    {
        this.resetLicenseEnforcer = resetLicenseEnforcer;
    }
}
