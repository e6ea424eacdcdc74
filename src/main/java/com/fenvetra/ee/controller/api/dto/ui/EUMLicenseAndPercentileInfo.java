/*
 * Bundles the current EUM license usage with three percentile descriptions (web, mobile and
 * master) in one mutable bean, so a single response can carry them. Every field starts null, and
 * the accessors only store and return the references they are given, with no checks.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * EUM license usage with the web, mobile and master percentile information.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMLicenseAndPercentileInfo {
    /**
     * Null until setLicenseUsage is called; nothing in this class fills it.
     */
    private EUMCurrentLicenseUsage licenseUsage;
    private EUMPercentileInformation webPercentileInfo;
    private EUMPercentileInformation mobilePercentileInfo;
    /**
     * Nothing here ties this field to the web and mobile fields.
     * EUMPercentileInformation.getMasterPercentileInformation is one way to merge two lists into a
     * sorted, distinct list that could be stored here.
     */
    private EUMPercentileInformation masterPercentileInfo;

    public EUMCurrentLicenseUsage getLicenseUsage() {
        return licenseUsage;
    }

    public void setLicenseUsage(EUMCurrentLicenseUsage licenseUsage) {
        this.licenseUsage = licenseUsage;
    }

    public EUMPercentileInformation getWebPercentileInfo() {
        return webPercentileInfo;
    }

    public void setWebPercentileInfo(EUMPercentileInformation webPercentileInfo) {
        this.webPercentileInfo = webPercentileInfo;
    }

    public EUMPercentileInformation getMobilePercentileInfo() {
        return mobilePercentileInfo;
    }

    public void setMobilePercentileInfo(EUMPercentileInformation mobilePercentileInfo) {
        this.mobilePercentileInfo = mobilePercentileInfo;
    }

    public EUMPercentileInformation getMasterPercentileInfo() {
        return masterPercentileInfo;
    }

    public void setMasterPercentileInfo(EUMPercentileInformation masterPercentileInfo) {
        this.masterPercentileInfo = masterPercentileInfo;
    }
}
