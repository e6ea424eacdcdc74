/*
 * Collects the metric definitions for one mobile app, either across all versions or for one app
 * version, depending on which constructor runs. Each constructor asks an entity helper for a
 * definition per metric name, using the platform and internal app name. getAll hands the six
 * resulting definitions back as a fresh array. The two rate fields are typed MetricViewData and
 * neither constructor assigns them, so they stay null unless set directly.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(staticMapType = MetricViewData.class)
public class EUMMobileAppMetrics {
    /**
     * Each field's TSCodeGen fieldName is the same string the constructors pass as the metric
     * name, so renaming one without the other breaks that match.
     */
    @TSCodeGen(fieldName = "appCrashesPerMin")
    public EUMMetricViewDataDefinition APP_CRASHES_PER_MIN;
    @TSCodeGen(fieldName = "appStartsPerMin")
    public EUMMetricViewDataDefinition APP_STARTS_PER_MIN;
    @TSCodeGen(fieldName = "networkRequestsPerMin")
    public EUMMetricViewDataDefinition NETWORK_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "networkRequestTime")
    public EUMMetricViewDataDefinition NETWORK_REQUEST_TIME;
    @TSCodeGen(fieldName = "networkErrorsPerMin")
    public EUMMetricViewDataDefinition NETWORK_ERRORS_PER_MIN;
    @TSCodeGen(fieldName = "crashRate")
    public MetricViewData CRASH_RATE;

    @TSCodeGen(fieldName = "httpErrorsPerMin")
    public EUMMetricViewDataDefinition HTTP_ERRORS_PER_MIN;

    @TSCodeGen(fieldName = "httpErrorRate")
    public MetricViewData HTTP_ERROR_RATE;

    /**
     * Builds app-wide definitions through MobileApplicationEntity.buildMetricQuery, passing false
     * as the fourth argument every time.
     */
    public EUMMobileAppMetrics(String platform, String mobileAppInternalName) {
        this.APP_CRASHES_PER_MIN = MobileApplicationEntity.buildMetricQuery("appCrashesPerMin", platform, mobileAppInternalName, false);
        this.APP_STARTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("appStartsPerMin", platform, mobileAppInternalName, false);
        this.NETWORK_REQUESTS_PER_MIN = MobileApplicationEntity.buildMetricQuery("networkRequestsPerMin", platform, mobileAppInternalName, false);
        this.NETWORK_ERRORS_PER_MIN = MobileApplicationEntity.buildMetricQuery("networkErrorsPerMin", platform, mobileAppInternalName, false);
        this.NETWORK_REQUEST_TIME = MobileApplicationEntity.buildMetricQuery("networkRequestTime", platform, mobileAppInternalName, false);
        this.HTTP_ERRORS_PER_MIN = MobileApplicationEntity.buildMetricQuery("httpErrorsPerMin", platform, mobileAppInternalName, false);
    }

    /**
     * Builds the same six definitions scoped to one version through
     * MobileApplicationAppVersionEntity.buildMetricQuery, which takes mobileAppVersion as an extra
     * last argument.
     */
    public EUMMobileAppMetrics(String platform, String mobileAppInternalName, String mobileAppVersion) {
        this.APP_CRASHES_PER_MIN = MobileApplicationAppVersionEntity.buildMetricQuery("appCrashesPerMin", platform, mobileAppInternalName, false, mobileAppVersion);
        this.APP_STARTS_PER_MIN = MobileApplicationAppVersionEntity.buildMetricQuery("appStartsPerMin", platform, mobileAppInternalName, false, mobileAppVersion);
        this.NETWORK_REQUESTS_PER_MIN = MobileApplicationAppVersionEntity.buildMetricQuery("networkRequestsPerMin", platform, mobileAppInternalName, false, mobileAppVersion);
        this.NETWORK_ERRORS_PER_MIN = MobileApplicationAppVersionEntity.buildMetricQuery("networkErrorsPerMin", platform, mobileAppInternalName, false, mobileAppVersion);
        this.NETWORK_REQUEST_TIME = MobileApplicationAppVersionEntity.buildMetricQuery("networkRequestTime", platform, mobileAppInternalName, false, mobileAppVersion);
        this.HTTP_ERRORS_PER_MIN = MobileApplicationAppVersionEntity.buildMetricQuery("httpErrorsPerMin", platform, mobileAppInternalName, false, mobileAppVersion);
    }

    /**
     * Returns a new six-element array on each call, so callers may reorder it without touching the
     * fields. The MetricViewData rate fields cannot go in this array type and are left out. The
     * order is crashes, starts, requests, network errors, request time, HTTP errors, which differs
     * from the field declaration order.
     */
    public EUMMetricViewDataDefinition[] getAll() {
        return new EUMMetricViewDataDefinition[]{ APP_CRASHES_PER_MIN, APP_STARTS_PER_MIN, NETWORK_REQUESTS_PER_MIN,
                NETWORK_ERRORS_PER_MIN, NETWORK_REQUEST_TIME, HTTP_ERRORS_PER_MIN};
    }

}
