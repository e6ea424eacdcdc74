/*
 * Holds one license module's peak usage, provisioned amount and usage graph points. The module
 * type is kept as a String rather than the LicenseModuleType enum used by AccountUsageViewData.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class LicenseRuleDetailViewData {
    private String licenseModuleType;
    /**
     * Both longs default to 0 when never set, so an unset value cannot be told apart from a real
     * 0, while graphPoints stays null until set.
     */
    private long peakUsage;
    private long licenseProvisioned;
    private List<Long[]> graphPoints;

    public long getPeakUsage() {
        return peakUsage;
    }

    public void setPeakUsage(long peakUsage) {
        this.peakUsage = peakUsage;
    }

    public long getLicenseProvisioned() {
        return licenseProvisioned;
    }

    public void setLicenseProvisioned(long licenseProvisioned) {
        this.licenseProvisioned = licenseProvisioned;
    }

    public List<Long[]> getGraphPoints() {
        return graphPoints;
    }

    public void setGraphPoints(List<Long[]> graphPoints) {
        this.graphPoints = graphPoints;
    }

    public String getLicenseModuleType() {
        return licenseModuleType;
    }

    public void setLicenseModuleType(String licenseModuleType) {
        this.licenseModuleType = licenseModuleType;
    }
}
