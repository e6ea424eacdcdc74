/*
 * Holds one aggregated usage record for an account, license rule and usage type at timestamp
 * tsMin: the minimum, maximum and total units seen, plus the number of samples behind them. It is
 * a mutable bean with a copy constructor and value equality over all eight fields. It therefore
 * behaves as a hash key only while none of its fields change.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Objects;
import java.util.UUID;

@UiCodeGen
public final class AggLicenseUsageDto {

    private UUID accountId;
    private UUID licenseRuleId;
    private String usageType;
    private long tsMin;
    /**
     * The unit fields are boxed and may be null, meaning no value. The primitive tsMin and
     * sampleCount default to 0.
     */
    private Long minUnitsUsed;
    private Long maxUnitsUsed;
    private Long totalUnitsUsed;
    private long sampleCount;

    public AggLicenseUsageDto() {
        // Default constructor
    }

    /**
     * Copies all fields; UUID, String and Long are immutable, so later setter calls on either
     * object do not affect the other.
     */
    public AggLicenseUsageDto(AggLicenseUsageDto other) {
        this.accountId = other.accountId;
        this.licenseRuleId = other.licenseRuleId;
        this.usageType = other.usageType;
        this.tsMin = other.tsMin;
        this.minUnitsUsed = other.minUnitsUsed;
        this.maxUnitsUsed = other.maxUnitsUsed;
        this.totalUnitsUsed = other.totalUnitsUsed;
        this.sampleCount = other.sampleCount;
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

    public void setLicenseRuleId(UUID licenseRuleId) {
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

    public void setTsMin(long tsMin) {
        this.tsMin = tsMin;
    }

    public Long getMinUnitsUsed() {
        return minUnitsUsed;
    }

    public void setMinUnitsUsed(Long minUnitsUsed) {
        this.minUnitsUsed = minUnitsUsed;
    }

    public Long getMaxUnitsUsed() {
        return maxUnitsUsed;
    }

    public void setMaxUnitsUsed(Long maxUnitsUsed) {
        this.maxUnitsUsed = maxUnitsUsed;
    }

    public Long getTotalUnitsUsed() {
        return totalUnitsUsed;
    }

    public void setTotalUnitsUsed(Long totalUnitsUsed) {
        this.totalUnitsUsed = totalUnitsUsed;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AggLicenseUsageDto that = (AggLicenseUsageDto) o;
        // Every field takes part, and null unit values equal only null, so a record with
        // totalUnitsUsed null differs from one with 0.
        return tsMin == that.tsMin
               && Objects.equals(minUnitsUsed, that.minUnitsUsed)
               && Objects.equals(maxUnitsUsed, that.maxUnitsUsed)
               && Objects.equals(totalUnitsUsed, that.totalUnitsUsed)
               && sampleCount == that.sampleCount
               && Objects.equals(accountId, that.accountId)
               && Objects.equals(licenseRuleId, that.licenseRuleId)
               && Objects.equals(usageType, that.usageType);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals. Changing any of them after the object is stored as
        // a HashMap key or HashSet element makes it unfindable there.
        return Objects.hash(
                accountId,
                licenseRuleId,
                usageType,
                tsMin,
                minUnitsUsed,
                maxUnitsUsed,
                totalUnitsUsed,
                sampleCount
        );
    }
}
