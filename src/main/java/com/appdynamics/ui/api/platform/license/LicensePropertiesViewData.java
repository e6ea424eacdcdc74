/*
 * Carries the license properties of one module for display, with every value held as a string,
 * including counts, flags and dates. Nothing is parsed or checked here, so what is shown is
 * whatever text the producer set, and any property left unset stays null.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * License properties of one license module as shown on the license page.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class LicensePropertiesViewData {

    private String edition;
    /**
     * The date is text in whatever format the producer used; no date type or parsing is involved.
     */
    private String expirationDate;
    private String licenseModel;
    /**
     * The provisioned and maximum allowed counts are strings as well, so they must be parsed
     * before any arithmetic.
     */
    private String numOfProvisionedLicense;
    private String maxAllowedLicenses;
    /**
     * The licensed and expired flags are strings, not booleans, so callers compare text, and a
     * missing value is null rather than false.
     */
    private String isLicensed;
    private String isExpired;
    private String dataRetentionPeriod;
    private String peakUsage;

    public LicensePropertiesViewData() {
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getLicenseModel() {
        return licenseModel;
    }

    public void setLicenseModel(String licenseModel) {
        this.licenseModel = licenseModel;
    }

    public String getNumOfProvisionedLicense() {
        return numOfProvisionedLicense;
    }

    public void setNumOfProvisionedLicense(String numOfProvisionedLicense) {
        this.numOfProvisionedLicense = numOfProvisionedLicense;
    }

    public String getMaxAllowedLicenses() {
        return maxAllowedLicenses;
    }

    public void setMaxAllowedLicenses(String maxAllowedLicenses) {
        this.maxAllowedLicenses = maxAllowedLicenses;
    }

    /**
     * The value is a String, so the getter is named getIsLicensed; bean tools derive the property
     * name isLicensed from it.
     */
    public String getIsLicensed() {
        return isLicensed;
    }

    public void setIsLicensed(String isLicensed) {
        this.isLicensed = isLicensed;
    }

    public String getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(String isExpired) {
        this.isExpired = isExpired;
    }

    public String getDataRetentionPeriod() {
        return dataRetentionPeriod;
    }

    public void setDataRetentionPeriod(String dataRetentionPeriod) {
        this.dataRetentionPeriod = dataRetentionPeriod;
    }

    public String getPeakUsage() {
        return peakUsage;
    }

    public void setPeakUsage(String peakUsage) {
        this.peakUsage = peakUsage;
    }
}
