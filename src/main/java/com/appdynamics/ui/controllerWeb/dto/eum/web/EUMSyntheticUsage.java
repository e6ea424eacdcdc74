/*
 * Holds synthetic usage figures for a licence period: allocated and consumed time, the period
 * bounds and a validity flag, plus private agent unit counts. All values start at zero or false
 * until set.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMSyntheticUsage {

    /**
     * Measured in seconds, while the period bounds below are in milliseconds; for example, 3600
     * allocated seconds is one hour of synthetic time.
     */
    private long allocatedSyntheticTimeInSeconds;

    private long consumedSyntheticTimeInSeconds;

    /**
     * Epoch milliseconds for the start of the current usage period; paired with
     * currentUsagePeriodEndMillis to bound the period.
     */
    private long currentUsagePeriodStartMillis;

    private long currentUsagePeriodEndMillis;

    /**
     * Defaults to false, so usage built without calling setLicenseValid reads as invalid.
     */
    private boolean licenseValid;

    /**
     * Public with no accessors, unlike the other fields, so callers read and write it directly.
     */
    public long syntheticPrivateAgentUnitsAllocated;

    public long syntheticPrivateAgentUnitsUtilized;

    public long getAllocatedSyntheticTimeInSeconds() {
        return allocatedSyntheticTimeInSeconds;
    }

    public void setAllocatedSyntheticTimeInSeconds(long allocatedSyntheticTimeInSeconds) {
        this.allocatedSyntheticTimeInSeconds = allocatedSyntheticTimeInSeconds;
    }

    public long getConsumedSyntheticTimeInSeconds() {
        return consumedSyntheticTimeInSeconds;
    }

    public void setConsumedSyntheticTimeInSeconds(long consumedSyntheticTimeInSeconds) {
        this.consumedSyntheticTimeInSeconds = consumedSyntheticTimeInSeconds;
    }

    public long getCurrentUsagePeriodStartMillis() {
        return currentUsagePeriodStartMillis;
    }

    public void setCurrentUsagePeriodStartMillis(long currentUsagePeriodStartMillis) {
        this.currentUsagePeriodStartMillis = currentUsagePeriodStartMillis;
    }

    public long getCurrentUsagePeriodEndMillis() {
        return currentUsagePeriodEndMillis;
    }

    public void setCurrentUsagePeriodEndMillis(long currentUsagePeriodEndMillis) {
        this.currentUsagePeriodEndMillis = currentUsagePeriodEndMillis;
    }

    public boolean isLicenseValid() {
        return licenseValid;
    }

    public void setLicenseValid(boolean licenseValid) {
        this.licenseValid = licenseValid;
    }
}
