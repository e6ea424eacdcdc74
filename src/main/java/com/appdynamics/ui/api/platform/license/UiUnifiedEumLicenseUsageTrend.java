/*
 * Carries one usage trend series: the EUM module it belongs to, its graph points, and a
 * consumed-units total for the billing cycle.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphPoint;

import java.util.List;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiUnifiedEumLicenseUsageTrend {
    public UiEumUnifiedLicenseModuleType moduleType;
    public List<GraphPoint> dataPoints;
    /**
     * Boxed Long, so unlike a primitive it can stay null when no total was set.
     */
    public Long unitsConsumedInThisBillingCycle;
}
