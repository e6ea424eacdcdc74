package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;

import java.util.List;

/**
 * Data transfer object of the account usage data for a single license module type
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AccountUsageViewData {

    private LicenseModuleType licenseModuleType;

    /**
     * Each point is a Long array, so individual entries can be null; the constructor, getter and
     * setter store and return the same list reference without copying or null checks.
     */
    private List<Long[]> graphPoints;

    /**
     * Both arguments are stored as given, so a null module type or list is accepted here and
     * passed on to readers.
     */
    public AccountUsageViewData(LicenseModuleType licenseModuleType, List<Long[]> graphPoints) {
        this.licenseModuleType = licenseModuleType;
        this.graphPoints = graphPoints;
    }

    public LicenseModuleType getLicenseModuleType() {
        return licenseModuleType;
    }

    public void setLicenseModuleType(LicenseModuleType licenseModuleType) {
        this.licenseModuleType = licenseModuleType;
    }

    public List<Long[]> getGraphPoints() {
        return graphPoints;
    }

    public void setGraphPoints(List<Long[]> graphPoints) {
        this.graphPoints = graphPoints;
    }
}
