/*
 * Builds the six metric view definitions for the mobile geo dashboard from one location query's
 * platform, app name and country. The constructor picks either a world path or a country path, and
 * getAll returns the six results in a fixed order.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.geoDashboard.MobileGeoDashboardLocationDataQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import org.apache.commons.lang.StringUtils;

/**
 * Index names mostly correspond to names of metrics defined in EUMMobileGeoMetricEntity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileGeoDashboardMetrics {
    /**
     * Each fieldName equals the matching EUMMobileGeoMetricEntity name constant, such as
     * appStartsPerMin, which is the key passed to the builders below.
     */
    @TSCodeGen(fieldName = "appStartsPerMin")
    public EUMMetricViewDataDefinition APP_STARTS_PER_MIN;
    @TSCodeGen(fieldName = "appCrashesPerMin")
    public EUMMetricViewDataDefinition APP_CRASHES_PER_MIN;
    @TSCodeGen(fieldName = "networkRequestsPerMin")
    public EUMMetricViewDataDefinition NETWORK_REQUESTS_PER_MIN;
    @TSCodeGen(fieldName = "networkRequestTime")
    public EUMMetricViewDataDefinition NETWORK_REQUEST_TIME;
    @TSCodeGen(fieldName = "httpErrorsPerMin")
    public EUMMetricViewDataDefinition HTTP_ERRORS_PER_MIN;
    @TSCodeGen(fieldName = "networkErrorsPerMin")
    public EUMMetricViewDataDefinition NETWORK_ERRORS_PER_MIN;

    /* Rates: */
    @TSCodeGen(fieldName = "httpErrorRate")
    public MetricViewData httpErrorRate;
    @TSCodeGen(fieldName = "networkErrorRate")
    public MetricViewData networkErrorRate;
    @TSCodeGen(fieldName = "crashRate")
    public MetricViewData crashRate;

    /**
     * mapQuery must not be null, because its getters run at once; the six definition fields are
     * assigned only here, through one of the two helpers.
     */
    public EUMMobileGeoDashboardMetrics(MobileGeoDashboardLocationDataQuery mapQuery) {
        String platform = mapQuery.getPlatform();
        String mobileAppInternalName = mapQuery.getMobileApplicationName();
        String country = mapQuery.getCountry();

        // without a country the metrics are taken at the world level
        if (StringUtils.isEmpty(country)) {
            // StringUtils.isEmpty is true for both null and an empty string, so either one takes
            // the world path; a country made of just spaces is not empty and takes the country
            // path.
            setMetricsForWorldLevel(platform, mobileAppInternalName);
        } else {
            setMetricsForCountryLevel(platform, mobileAppInternalName, country);
        }
    }

    /**
     * Each field comes from MobileApplicationEntity.buildMetricQuery, keyed by the
     * EUMMobileGeoMetricEntity name constants; no country is passed.
     */
    private void setMetricsForWorldLevel(String platform, String mobileAppInternalName) {
        APP_STARTS_PER_MIN = MobileApplicationEntity.buildMetricQuery(
            EUMMobileGeoMetricEntity.APP_STARTS_PER_MIN, platform, mobileAppInternalName, true);
        APP_CRASHES_PER_MIN = MobileApplicationEntity.buildMetricQuery(
            EUMMobileGeoMetricEntity.APP_CRASHES_PER_MIN, platform, mobileAppInternalName, true);
        NETWORK_REQUESTS_PER_MIN = MobileApplicationEntity.buildMetricQuery(
            EUMMobileGeoMetricEntity.NETWORK_REQUESTS_PER_MIN, platform, mobileAppInternalName, true);
        NETWORK_REQUEST_TIME = MobileApplicationEntity.buildMetricQuery(
            EUMMobileGeoMetricEntity.NETWORK_REQUEST_TIME, platform, mobileAppInternalName, true);
        HTTP_ERRORS_PER_MIN = MobileApplicationEntity.buildMetricQuery(
            EUMMobileGeoMetricEntity.HTTP_ERRORS_PER_MIN, platform, mobileAppInternalName, true);
        NETWORK_ERRORS_PER_MIN = MobileApplicationEntity.buildMetricQuery(
            EUMMobileGeoMetricEntity.NETWORK_ERRORS_PER_MIN, platform, mobileAppInternalName, true);
    }

    /**
     * Each call fetches a filled copy from EUMMobileGeoMetricEntity's country table, with true as
     * fetchGraphData; all six names are registered there, so none of these fields ends up null.
     */
    private void setMetricsForCountryLevel(String platform, String mobileAppInternalName, String country) {
        APP_STARTS_PER_MIN = EUMMobileGeoMetricEntity.buildCountryMetricQuery(
            EUMMobileGeoMetricEntity.APP_STARTS_PER_MIN, platform, mobileAppInternalName, country, true);
        APP_CRASHES_PER_MIN = EUMMobileGeoMetricEntity.buildCountryMetricQuery(
            EUMMobileGeoMetricEntity.APP_CRASHES_PER_MIN, platform, mobileAppInternalName, country, true);
        NETWORK_REQUESTS_PER_MIN = EUMMobileGeoMetricEntity.buildCountryMetricQuery(
            EUMMobileGeoMetricEntity.NETWORK_REQUESTS_PER_MIN, platform, mobileAppInternalName, country, true);
        NETWORK_REQUEST_TIME = EUMMobileGeoMetricEntity.buildCountryMetricQuery(
            EUMMobileGeoMetricEntity.NETWORK_REQUEST_TIME, platform, mobileAppInternalName, country, true);
        HTTP_ERRORS_PER_MIN = EUMMobileGeoMetricEntity.buildCountryMetricQuery(
            EUMMobileGeoMetricEntity.HTTP_ERRORS_PER_MIN, platform, mobileAppInternalName, country, true);
        NETWORK_ERRORS_PER_MIN = EUMMobileGeoMetricEntity.buildCountryMetricQuery(
            EUMMobileGeoMetricEntity.NETWORK_ERRORS_PER_MIN, platform, mobileAppInternalName, country, true);
    }

    /**
     * Builds a new array on every call, ordered as app starts, crashes, requests, request time,
     * HTTP errors and network errors, so callers may index by position. The array holds the field
     * objects themselves, and the three rate fields are left out.
     */
    public EUMMetricViewDataDefinition[] getAll() {
        return new EUMMetricViewDataDefinition[] {
            APP_STARTS_PER_MIN,
            APP_CRASHES_PER_MIN,
            NETWORK_REQUESTS_PER_MIN,
            NETWORK_REQUEST_TIME,
            HTTP_ERRORS_PER_MIN,
            NETWORK_ERRORS_PER_MIN
        };
    }
}
