/*
 * Plain bean holding three pairs of allocated and consumed counts, for mobile agents, page views
 * and synthetic time, plus three flags. Unlike the transient-operation beans, it is not
 * Serializable. It computes nothing, so any difference is left to the reader: for example,
 * allocated 100 and consumed 120 page views gives a difference of 20.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Current EUM license usage: allocated and consumed mobile agents, page views and synthetic time.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMCurrentLicenseUsage {
    /**
     * Every count is a primitive long, so a value that was never set reads as 0, which looks the
     * same as a real zero.
     */
    private long allocatedMobileAgents;
    private long consumedMobileAgents;
    /**
     * A separate flag from licenseAllowsOverages; the two are set and read independently.
     */
    private boolean mobileLicenseAllowsOverages;
    private long allocatedPageViews;
    private long consumedPageViews;
    /**
     * Unlike mobileLicenseAllowsOverages, this name has no prefix. It is still set on its own,
     * with nothing linking the two flags.
     */
    private boolean licenseAllowsOverages;
    /**
     * Independent of the synthetic time counts; nothing here ties the flag to either value.
     */
    private boolean synthSchedulingEnabled;
    /**
     * This class fixes no unit, so the allocated and consumed values must use the same unit for a
     * comparison to mean anything.
     */
    private long allocatedSyntheticTime;
    private long consumedSyntheticTime;

    public long getAllocatedMobileAgents() {
        return allocatedMobileAgents;
    }

    public void setAllocatedMobileAgents(long allocatedMobileAgents) {
        this.allocatedMobileAgents = allocatedMobileAgents;
    }

    public long getConsumedMobileAgents() {
        return consumedMobileAgents;
    }

    public void setConsumedMobileAgents(long consumedMobileAgents) {
        this.consumedMobileAgents = consumedMobileAgents;
    }

    public boolean isMobileLicenseAllowsOverages() {
        return mobileLicenseAllowsOverages;
    }

    public void setMobileLicenseAllowsOverages(boolean mobileLicenseAllowsOverages) {
        this.mobileLicenseAllowsOverages = mobileLicenseAllowsOverages;
    }

    public long getAllocatedPageViews() {
        return allocatedPageViews;
    }

    public void setAllocatedPageViews(long allocatedPageViews) {
        this.allocatedPageViews = allocatedPageViews;
    }

    public long getConsumedPageViews() {
        return consumedPageViews;
    }

    public void setConsumedPageViews(long consumedPageViews) {
        this.consumedPageViews = consumedPageViews;
    }

    public boolean isLicenseAllowsOverages() {
        return licenseAllowsOverages;
    }

    public void setLicenseAllowsOverages(boolean licenseAllowsOverages) {
        this.licenseAllowsOverages = licenseAllowsOverages;
    }

    public boolean isSynthSchedulingEnabled() {
        return synthSchedulingEnabled;
    }

    public void setSynthSchedulingEnabled(boolean synthSchedulingEnabled) {
        this.synthSchedulingEnabled = synthSchedulingEnabled;
    }

    public long getAllocatedSyntheticTime() {
        return allocatedSyntheticTime;
    }

    public void setAllocatedSyntheticTime(long allocatedSyntheticTime) {
        this.allocatedSyntheticTime = allocatedSyntheticTime;
    }

    public long getConsumedSyntheticTime() {
        return consumedSyntheticTime;
    }

    public void setConsumedSyntheticTime(long consumedSyntheticTime) {
        this.consumedSyntheticTime = consumedSyntheticTime;
    }
}
