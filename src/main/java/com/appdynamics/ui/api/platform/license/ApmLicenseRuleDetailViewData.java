/*
 * Groups three arrays of LicenseRuleDetailViewData for one view: APM module details, non-APM
 * module details and data for a stacked graph. Each array is null until its setter runs. The
 * getters and setters pass the arrays by reference, so editing a returned array changes this
 * object.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApmLicenseRuleDetailViewData {
    private LicenseRuleDetailViewData[] apmModuleDetailViewData;
    private LicenseRuleDetailViewData[] nonApmModuleDetailViewData;
    /**
     * Uses the same element type as the two detail arrays, so each entry carries a module type,
     * peak usage, provisioned amount and graph points.
     */
    private LicenseRuleDetailViewData[] apmStackGraphViewData;

    public LicenseRuleDetailViewData[] getApmModuleDetailViewData() {
        return apmModuleDetailViewData;
    }

    public void setApmModuleDetailViewData(LicenseRuleDetailViewData[] apmModuleDetailViewData) {
        this.apmModuleDetailViewData = apmModuleDetailViewData;
    }

    public LicenseRuleDetailViewData[] getNonApmModuleDetailViewData() {
        return nonApmModuleDetailViewData;
    }

    public void setNonApmModuleDetailViewData(LicenseRuleDetailViewData[] nonApmModuleDetailViewData) {
        this.nonApmModuleDetailViewData = nonApmModuleDetailViewData;
    }

    public LicenseRuleDetailViewData[] getApmStackGraphViewData() {
        return apmStackGraphViewData;
    }

    public void setApmStackGraphViewData(LicenseRuleDetailViewData[] apmStackGraphViewData) {
        this.apmStackGraphViewData = apmStackGraphViewData;
    }
}
