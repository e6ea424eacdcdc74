/*
 * Extends the shared geo dashboard list item with one row's mobile totals and per-minute rates,
 * plus a static set of six metric display names.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMGeoDashboardListItemBase;

import java.util.HashSet;
import java.util.Set;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileGeoDashboardListItem extends EUMGeoDashboardListItemBase {

    /**
     * METRIC_NAMES Names of the metrics shown in the mobile geo dashboard list.
     */
    @TSCodeGen(exclude = true)
    public static Set<String> METRIC_NAMES = new HashSet<String>();

    static {
        // These strings equal the private *_METRIC names in EUMMobileGeoMetricEntity, so renaming
        // one side alone breaks the match.
        METRIC_NAMES.add("App Starts per Minute");
        METRIC_NAMES.add("App Crashes per Minute");
        METRIC_NAMES.add("Requests per Minute");
        METRIC_NAMES.add("Network Request Time (ms)");
        METRIC_NAMES.add("HTTP Errors per Minute");
        METRIC_NAMES.add("Network Errors per Minute");
    }

    public Long totalAppStarts;
    public Long appStartsPerMinute;
    public Long totalCrashes;
    public Long crashesPerMinute;
    /**
     * This is a primitive float, so it reads 0 when unset, while the Long fields stay null.
     */
    public float crashRate;
    public Long totalRequests;
    public Long requestsPerMinute;
    public Long networkRequestTime;
    public Long httpErrorsPerMinute;
    public Long networkErrorsPerMinute;
}
