/*
 * Holds one row of aggregated license usage for an account and agent type. It records the maximum,
 * minimum, average and total units used, the sample count, average units allowed and provisioned,
 * an hour of the day and a creation value. It computes nothing: every value comes from the caller
 * through the full constructor or the setters.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class AggregatedLicenseUsage extends APersistentObject {
    /**
     * The fields are independent. Nothing here derives the average from total and sampleCount or
     * checks that the minimum does not exceed the maximum, so any such relation holds only if the
     * caller sets it.
     */
    private long maxUnitsUsed;

    private long minUnitsUsed;

    private long avgUnitsUsed;

    private long totalUnitsUsed;

    private long sampleCount;

    private long avgUnitsAllowed;

    private long avgUnitsProvisioned;

    private long accountId;

    private String agentType;

    /**
     * Stored as an int without a range check, so any value the caller passes is kept.
     */
    private int hourOfTheDay;

    private long createdOn;

    /**
     * The no-argument constructor leaves every number at zero and agentType null until the setters
     * run.
     */
    public AggregatedLicenseUsage() {
    }

    /**
     * Arguments are positional, and all but agentType and hourOfTheDay are long. Swapping two
     * adjacent long arguments, say minUnitsUsed and avgUnitsUsed, still compiles but stores the
     * values in the wrong fields.
     */
    public AggregatedLicenseUsage(long id, long accountId, long maxUnitsUsed, long minUnitsUsed, long avgUnitsUsed, long totalUnitsUsed, long sampleCount, long avgUnitsAllowed, long avgUnitsProvisioned, String agentType, int hourOfTheDay, long createdOn) {
        // The id is held by the superclass, so it is set through the inherited setter rather than
        // a field here.
        setId(id);
        this.accountId = accountId;
        this.maxUnitsUsed = maxUnitsUsed;
        this.minUnitsUsed = minUnitsUsed;
        this.avgUnitsUsed = avgUnitsUsed;
        this.totalUnitsUsed = totalUnitsUsed;
        this.sampleCount = sampleCount;
        this.avgUnitsAllowed = avgUnitsAllowed;
        this.avgUnitsProvisioned = avgUnitsProvisioned;
        this.agentType = agentType;
        this.hourOfTheDay = hourOfTheDay;
        this.createdOn = createdOn;
    }

    public long getMaxUnitsUsed() {
        return maxUnitsUsed;
    }

    public long getMinUnitsUsed() {
        return minUnitsUsed;
    }

    public long getAvgUnitsUsed() {
        return avgUnitsUsed;
    }

    public long getTotalUnitsUsed() {
        return totalUnitsUsed;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public long getAvgUnitsAllowed() {
        return avgUnitsAllowed;
    }

    public long getAvgUnitsProvisioned() {
        return avgUnitsProvisioned;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAgentType() {
        return agentType;
    }

    public int getHourOfTheDay() {
        return hourOfTheDay;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setMaxUnitsUsed(long maxUnitsUsed) {
        this.maxUnitsUsed = maxUnitsUsed;
    }

    public void setMinUnitsUsed(long minUnitsUsed) {
        this.minUnitsUsed = minUnitsUsed;
    }

    public void setAvgUnitsUsed(long avgUnitsUsed) {
        this.avgUnitsUsed = avgUnitsUsed;
    }

    public void setTotalUnitsUsed(long totalUnitsUsed) {
        this.totalUnitsUsed = totalUnitsUsed;
    }

    public void setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setAvgUnitsAllowed(long avgUnitsAllowed) {
        this.avgUnitsAllowed = avgUnitsAllowed;
    }

    public void setAvgUnitsProvisioned(long avgUnitsProvisioned) {
        this.avgUnitsProvisioned = avgUnitsProvisioned;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public void setHourOfTheDay(int hourOfTheDay) {
        this.hourOfTheDay = hourOfTheDay;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Lists every field declared here but not the inherited id, with agentType wrapped in single
     * quotes.
     */
    @Override
    public String toString() {
        return "AggregatedLicenseUsage{" +
                "maxUnitsUsed=" + maxUnitsUsed +
                ", minUnitsUsed=" + minUnitsUsed +
                ", avgUnitsUsed=" + avgUnitsUsed +
                ", totalUnitsUsed=" + totalUnitsUsed +
                ", sampleCount=" + sampleCount +
                ", avgUnitsAllowed=" + avgUnitsAllowed +
                ", avgUnitsProvisioned=" + avgUnitsProvisioned +
                ", accountId=" + accountId +
                ", agentType='" + agentType + '\'' +
                ", hourOfTheDay=" + hourOfTheDay +
                ", createdOn=" + createdOn +
                '}';
    }
}
