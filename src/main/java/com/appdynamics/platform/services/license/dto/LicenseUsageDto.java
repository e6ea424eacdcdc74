/*
 * Mutable record of how many units one account used under one licence rule, for a usage type and a
 * time value held in tsMin. A copy constructor duplicates an instance, and equality and hashing
 * cover all five fields.
 */
package com.appdynamics.platform.services.license.dto;

import java.util.Objects;
import java.util.UUID;

public final class LicenseUsageDto {

    private UUID accountId;
    private UUID licenseRuleId;
    private String usageType;
    /**
     * Primitive, so it is 0 until set and never null, while unitsUsed stays null until set.
     */
    private long tsMin;
    private Long unitsUsed;

    public LicenseUsageDto() { }

    /**
     * Shallow copy; every field is immutable (UUID, String, long, Long), so later setter calls on
     * either object never affect the other.
     */
    public LicenseUsageDto(final LicenseUsageDto other) {
        this.accountId = other.accountId;
        this.licenseRuleId = other.licenseRuleId;
        this.usageType = other.usageType;
        this.tsMin = other.tsMin;
        this.unitsUsed = other.unitsUsed;
    }

    public UUID getAccountId() {
        return accountId;
    }

    public void setAccountId(UUID accountId) {
        this.accountId = accountId;
    }

    public UUID getLicenseRuleId() {
        return licenseRuleId;
    }

    public void setLicenseRuleId(final UUID licenseRuleId) {
        this.licenseRuleId = licenseRuleId;
    }

    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public long getTsMin() {
        return tsMin;
    }

    public void setTsMin(final long tsMin) {
        this.tsMin = tsMin;
    }

    public Long getUnitsUsed() {
        return unitsUsed;
    }

    public void setUnitsUsed(final Long unitsUsed) {
        this.unitsUsed = unitsUsed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseUsageDto that = (LicenseUsageDto) o;
        // Null unitsUsed or null IDs only match null on the other side; tsMin is compared by
        // value.
        return tsMin == that.tsMin &&
                Objects.equals(unitsUsed, that.unitsUsed) &&
                Objects.equals(accountId, that.accountId) &&
                Objects.equals(licenseRuleId, that.licenseRuleId) &&
                Objects.equals(usageType, that.usageType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountId, licenseRuleId, usageType, tsMin, unitsUsed);
    }
}
