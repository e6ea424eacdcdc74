/*
 * Gathers the metric definitions behind a mobile app's scorecards, built once in the constructor
 * from the platform and app name. getAll returns all nine definitions, and four narrower getters
 * return the subsets for network-request speed, crashes, HTTP errors and severe code issues. The
 * nine split 4 + 2 + 2 + 1 across those subsets, so each definition appears in exactly one of
 * them.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileAppScorecardMetrics {

    /**
     * Each TSCodeGen fieldName equals the metric name the constructor passes, even where the field
     * name ends in PER_MIN and the metric name does not.
     */
    @TSCodeGen(fieldName = "appCrashesPerMin")
    public EUMMetricViewDataDefinition APP_CRASHES_PER_MIN;
    @TSCodeGen(fieldName = "appStartsPerMin")
    public EUMMetricViewDataDefinition APP_STARTS_PER_MIN;
    @TSCodeGen(fieldName = "networkRequestsPerMin")
    public EUMMetricViewDataDefinition NETWORK_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "slowNetworkRequests")
    public EUMMetricViewDataDefinition SLOW_NETWORK_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "verySlowNetworkRequests")
    public EUMMetricViewDataDefinition VERY_SLOW_NETWORK_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "stallNetworkRequests")
    public EUMMetricViewDataDefinition STALL_NETWORK_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "normalNetworkRequests")
    public EUMMetricViewDataDefinition NORMAL_NETWORK_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "mobileIssueSeverityCriticalTotal")
    public EUMMetricViewDataDefinition TOTAL_CRITICAL_CODE_ISSUES;
    @TSCodeGen(fieldName = "httpErrorsPerMin")
    public EUMMetricViewDataDefinition HTTP_ERRORS_PER_MIN;
    /**
     * These two MetricViewData fields are not set by the constructor and are not in any array
     * returned here.
     */
    @TSCodeGen(fieldName = "httpErrorRate")
    public MetricViewData HTTP_ERROR_RATE;
    @TSCodeGen(fieldName = "crashRate")
    public MetricViewData CRASH_RATE;

    /**
     * Each definition comes from MobileApplicationEntity.buildMetricQuery with false as the last
     * argument; this class has no version-scoped form.
     */
    public EUMMobileAppScorecardMetrics(String platform, String mobileAppName) {
        this.APP_CRASHES_PER_MIN = MobileApplicationEntity.buildMetricQuery("appCrashesPerMin", platform, mobileAppName, false);
        this.APP_STARTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("appStartsPerMin", platform, mobileAppName, false);
        this.NETWORK_REQUESTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("networkRequestsPerMin", platform, mobileAppName, false);
        this.SLOW_NETWORK_REQUESTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("slowNetworkRequests", platform, mobileAppName, false);
        this.VERY_SLOW_NETWORK_REQUESTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("verySlowNetworkRequests", platform, mobileAppName, false);
        this.STALL_NETWORK_REQUESTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("stallNetworkRequests", platform, mobileAppName, false);
        this.NORMAL_NETWORK_REQUESTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("normalNetworkRequests", platform, mobileAppName, false);
        this.HTTP_ERRORS_PER_MIN = MobileApplicationEntity.buildMetricQuery("httpErrorsPerMin", platform, mobileAppName, false);
        this.TOTAL_CRITICAL_CODE_ISSUES = MobileApplicationEntity.buildMetricQuery("mobileIssueSeverityCriticalTotal", platform, mobileAppName, false);
    }

    /**
     * Builds a new array on each call in declaration order, except that HTTP errors comes before
     * the critical-issue total.
     */
    public EUMMetricViewDataDefinition[] getAll() {
        return new EUMMetricViewDataDefinition[]{APP_CRASHES_PER_MIN, APP_STARTS_PER_MIN, NETWORK_REQUESTS_PER_MIN, SLOW_NETWORK_REQUESTS_PER_MIN,
                VERY_SLOW_NETWORK_REQUESTS_PER_MIN, STALL_NETWORK_REQUESTS_PER_MIN, NORMAL_NETWORK_REQUESTS_PER_MIN, HTTP_ERRORS_PER_MIN, TOTAL_CRITICAL_CODE_ISSUES};
    }

    /**
     * Returns the four speed buckets: slow, very slow, stall and normal.
     */
    public EUMMetricViewDataDefinition[] getDefinitionsForNetworkRequestScorecard() {
        return new EUMMetricViewDataDefinition[]{SLOW_NETWORK_REQUESTS_PER_MIN, VERY_SLOW_NETWORK_REQUESTS_PER_MIN,
                STALL_NETWORK_REQUESTS_PER_MIN, NORMAL_NETWORK_REQUESTS_PER_MIN};
    }

    /**
     * Pairs crash and start counts, both built from the same platform and app name.
     */
    public EUMMetricViewDataDefinition[] getDefinitionsForCrashes() {
        return new EUMMetricViewDataDefinition[]{APP_CRASHES_PER_MIN, APP_STARTS_PER_MIN};
    }

    /**
     * Pairs total network requests with HTTP errors.
     */
    public EUMMetricViewDataDefinition[] getDefinitionsForHttpErrors() {
        return new EUMMetricViewDataDefinition[]{NETWORK_REQUESTS_PER_MIN, HTTP_ERRORS_PER_MIN};
    }

    /**
     * Returns a one-element array holding only the critical-issue total.
     */
    public EUMMetricViewDataDefinition[] getDefinitionsForSevereCodeIssues() {
        return new EUMMetricViewDataDefinition[]{TOTAL_CRITICAL_CODE_ISSUES};
    }

}
