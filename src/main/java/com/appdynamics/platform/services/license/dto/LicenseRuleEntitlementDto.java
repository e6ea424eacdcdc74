/*
 * Pairs a licence module type string with a licence count, serialized by Jackson under snake_case
 * keys. Equality and hashing cover both fields.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@UiCodeGen
public class LicenseRuleEntitlementDto {

    /**
     * Held as a plain string with no check against LicenseModuleType or LicenseModuleTypeConstants
     * names.
     */
    @JsonProperty("license_module_type")
    private String licenseModuleType;

    /**
     * Primitive, so it reads as 0 when the JSON omits it; neither constructor nor setter rejects
     * negatives.
     */
    @JsonProperty("number_of_licenses")
    private int numberOfLicenses;

    public LicenseRuleEntitlementDto() {

    }

    /**
     * Stores both arguments unchecked; a null type is accepted, and equals treats two nulls as
     * equal.
     */
    public LicenseRuleEntitlementDto(String licenseModuleType, int numberOfLicenses) {
        this.licenseModuleType = licenseModuleType;
        this.numberOfLicenses = numberOfLicenses;
    }

    public String getLicenseModuleType() {
        return licenseModuleType;
    }

    public void setLicenseModuleType(String licenseModuleType) {
        this.licenseModuleType = licenseModuleType;
    }

    public int getNumberOfLicenses() {
        return numberOfLicenses;
    }

    public void setNumberOfLicenses(int numberOfLicenses) {
        this.numberOfLicenses = numberOfLicenses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseRuleEntitlementDto that = (LicenseRuleEntitlementDto) o;
        return numberOfLicenses == that.numberOfLicenses &&
                Objects.equals(licenseModuleType, that.licenseModuleType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(licenseModuleType, numberOfLicenses);
    }
}
