/*
 * Carries a request naming an account, license rule and module type, a duration in minutes, and a
 * flag for resetting the license enforcer. Jackson builds it through the annotated constructor, so
 * the JSON property names are fixed by those annotations and not by the setters. After
 * construction it is a mutable bean with value equality over all five fields and a toString that
 * quotes every value.
 */
package com.appdynamics.platform.services.license.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public final class DiagLoggingDto {

    private String accountId;
    private String licenseRuleId;
    private String licenseModuleType;
    private int durationInMins;
    private boolean resetLicenseEnforcer;

    @JsonCreator
    public DiagLoggingDto(
            @JsonProperty("accountId") String accountId,
            @JsonProperty("licenseRuleId") String licenseRuleId,
            @JsonProperty("licenseModuleType") String licenseModuleType,
            @JsonProperty("durationInMins") int durationInMins,
            @JsonProperty("resetLicenseEnforcer") boolean resetLicenseEnforcer) {
        this.accountId = accountId;
        this.licenseRuleId = licenseRuleId;
        this.licenseModuleType = licenseModuleType;
        this.durationInMins = durationInMins;
        this.resetLicenseEnforcer = resetLicenseEnforcer;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLicenseRuleId() {
        return licenseRuleId;
    }

    public void setLicenseRuleId(String licenseRuleId) {
        this.licenseRuleId = licenseRuleId;
    }

    public String getLicenseModuleType() {
        return licenseModuleType;
    }

    public void setLicenseModuleType(String licenseModuleType) {
        this.licenseModuleType = licenseModuleType;
    }

    public int getDurationInMins() {
        return durationInMins;
    }

    public void setDurationInMins(int durationInMins) {
        this.durationInMins = durationInMins;
    }

    public boolean isResetLicenseEnforcer() {
        return resetLicenseEnforcer;
    }

    public void setResetLicenseEnforcer(boolean resetLicenseEnforcer) {
        this.resetLicenseEnforcer = resetLicenseEnforcer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DiagLoggingDto that = (DiagLoggingDto) o;
        // All five fields take part, including the boolean flag.
        return durationInMins == that.durationInMins &&
                Objects.equals(accountId, that.accountId) &&
                Objects.equals(licenseRuleId, that.licenseRuleId) &&
                Objects.equals(licenseModuleType, that.licenseModuleType) &&
                resetLicenseEnforcer == that.resetLicenseEnforcer;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                accountId,
                licenseRuleId,
                licenseModuleType,
                durationInMins,
                resetLicenseEnforcer
        );
    }

    @Override
    public String toString() {
        // Puts every value in single quotes, numbers and booleans included, as in
        // durationInMins='15' and resetLicenseEnforcer='true'; a null string prints as 'null'.
        return "DiagLoggingDto{" +
                "accountId='" + accountId + "\'" +
                ", licenseRuleId='" + licenseRuleId + "\'" +
                ", licenseModuleType='" + licenseModuleType + "\'" +
                ", durationInMins='" + durationInMins + "\'" +
                ", resetLicenseEnforcer='" + resetLicenseEnforcer + "\'" +
                '}';
    }
}
