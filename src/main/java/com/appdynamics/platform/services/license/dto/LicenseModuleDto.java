/*
 * Plain mutable carrier for one account's licence module, with the module type, edition, licensing
 * model, provisioned and allowed counts, and an expiry. The allowed count falls back to the
 * provisioned count when unset, but only in its getter. Equality, hashing and toString all use the
 * raw stored fields.
 */
package com.appdynamics.platform.services.license.dto;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public class LicenseModuleDto {

    private String accountId;
    private LicenseModuleType licenseModuleType;
    private LicenseEdition licenseEdition;
    private LicensingModel licensingModel;
    /**
     * Primitive, so it defaults to 0 and can never be null, unlike allowedLicenses.
     */
    private int provisionedLicenses;
    /**
     * Null means no separate allowance; getAllowedLicenses then returns provisionedLicenses.
     */
    private Integer allowedLicenses;
    private Long expiryDate;

    public LicenseModuleDto() { }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public LicenseModuleType getLicenseModuleType() {
        return licenseModuleType;
    }

    public void setLicenseModuleType(LicenseModuleType licenseModuleType) {
        this.licenseModuleType = licenseModuleType;
    }

    public LicenseEdition getLicenseEdition() {
        return licenseEdition;
    }

    public void setLicenseEdition(LicenseEdition licenseEdition) {
        this.licenseEdition = licenseEdition;
    }

    public LicensingModel getLicensingModel() {
        return licensingModel;
    }

    public void setLicensingModel(LicensingModel licensingModel) {
        this.licensingModel = licensingModel;
    }

    public int getProvisionedLicenses() {
        return provisionedLicenses;
    }

    public void setProvisionedLicenses(int provisionedLicenses) {
        this.provisionedLicenses = provisionedLicenses;
    }

    public int getAllowedLicenses() {
        // Example: provisioned 10 with the allowance unset returns 10; with it set to 12 it
        // returns 12. The result is unboxed to int.
        return allowedLicenses == null ? provisionedLicenses : allowedLicenses;
    }

    public void setAllowedLicenses(Integer allowedLicenses) {
        this.allowedLicenses = allowedLicenses;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseModuleDto that = (LicenseModuleDto) o;
        // Compares allowedLicenses raw, not through its getter, so provisioned 10 with a null
        // allowance does not equal provisioned 10 with an allowance of 10, even though both
        // getters return 10.
        return provisionedLicenses == that.provisionedLicenses &&
                Objects.equals(allowedLicenses, that.allowedLicenses) &&
                Objects.equals(expiryDate, that.expiryDate) &&
                Objects.equals(accountId, that.accountId) &&
                licenseModuleType == that.licenseModuleType &&
                licenseEdition == that.licenseEdition &&
                licensingModel == that.licensingModel;
    }

    @Override
    public int hashCode() {
        // Hashes the same raw fields equals compares, so equal objects always hash alike.
        return Objects.hash(accountId, licenseModuleType, licenseEdition, licensingModel, provisionedLicenses, allowedLicenses, expiryDate);
    }

    @Override
    public String toString() {
        // The edition appears under the label "licenseModuleEdition", not the field name.
        // allowedLicenses is printed raw, so an unset allowance shows as null and not as the
        // fallback count.
        return MoreObjects.toStringHelper(this)
                .add("accountId", accountId)
                .add("licenseModuleType", licenseModuleType)
                .add("licenseModuleEdition", licenseEdition)
                .add("licensingModel", licensingModel)
                .add("provisionedLicenses", provisionedLicenses)
                .add("allowedLicenses", allowedLicenses)
                .add("expiryDate", expiryDate)
                .toString();
    }

}
