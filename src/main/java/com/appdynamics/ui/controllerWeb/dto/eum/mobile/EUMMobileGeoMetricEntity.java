/*
 * Keeps a static table of six country-level metric definitions, filled once at class load, each a
 * seven-segment path with blank slots for platform, app and country. buildCountryMetricQuery looks
 * one up by short name, copies it, fills the slots, rebuilds the full path and sets the graph
 * flag.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds metric definitions for the pre-defined metrics supported in the
 * Mobile Real User Monitoring Geographic Dashboards.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class EUMMobileGeoMetricEntity {

    /**
     * Each public short name is a lookup key; the private *_METRIC string beside it becomes the
     * last path segment.
     */
    public static final String APP_STARTS_PER_MIN = "appStartsPerMin";
    private static final String APP_STARTS_PER_MIN_METRIC = "App Starts per Minute";

    public static final String APP_CRASHES_PER_MIN = "appCrashesPerMin";
    private static final String APP_CRASHES_PER_MIN_METRIC = "App Crashes per Minute";

    public static final String NETWORK_REQUESTS_PER_MIN = "networkRequestsPerMin";
    private static final String NETWORK_REQUESTS_PER_MIN_METRIC = "Requests per Minute";

    public static final String NETWORK_REQUEST_TIME = "networkRequestTime";
    private static final String NETWORK_REQUEST_TIME_METRIC = "Network Request Time (ms)";

    public static final String NETWORK_ERRORS_PER_MIN = "networkErrorsPerMin";
    private static final String NETWORK_ERRORS_PER_MIN_METRIC = "Network Errors per Minute";

    public static final String HTTP_ERRORS_PER_MIN = "httpErrorsPerMin";
    private static final String HTTP_ERRORS_PER_MIN_METRIC = "HTTP Errors per Minute";

    // Complex metrics, which are metric relations instead of just single metrics.
    public static final String HTTP_ERROR_RATE = "httpErrorRate";

    public static final String NETWORK_ERROR_RATE = "networkErrorRate";

    public static final String CRASH_RATE = "crashRate";

    /**
     * These are indexes into the template {Mobile, Apps, platform, app, Geo, country, metric}
     * built in addCountryMetricDefinition, so change both together.
     */
    private static final int MOBILE_PLATFORM_PATH_POS = 2;
    private static final int MOBILE_APP_PATH_POS = 3;
    private static final int COUNTRY_PATH_POS = 5;

    /** Country level metric definitions, keyed by metric name. */
    private static Map<String, EUMMetricViewDataDefinition> COUNTRY_METRIC_DEFINITIONS
        = new HashMap<String, EUMMetricViewDataDefinition>();

    static {
        // Runs after the map's initializer, which comes earlier in the class, so the map exists
        // here; a repeated name would overwrite the earlier entry.
        addCountryMetricDefinition(APP_STARTS_PER_MIN, APP_STARTS_PER_MIN_METRIC);
        addCountryMetricDefinition(APP_CRASHES_PER_MIN, APP_CRASHES_PER_MIN_METRIC);
        addCountryMetricDefinition(NETWORK_REQUESTS_PER_MIN, NETWORK_REQUESTS_PER_MIN_METRIC);
        addCountryMetricDefinition(NETWORK_REQUEST_TIME, NETWORK_REQUEST_TIME_METRIC);
        addCountryMetricDefinition(NETWORK_ERRORS_PER_MIN, NETWORK_ERRORS_PER_MIN_METRIC);
        addCountryMetricDefinition(HTTP_ERRORS_PER_MIN, HTTP_ERRORS_PER_MIN_METRIC);
    }

    private static void addCountryMetricDefinition(
            String name,
            String metric) {
        // platform, app and country segments are filled in by buildCountryMetricQuery
        String[] metricPathSegments = new String[] {"Mobile", "Apps", "", "", "Geo", "", metric};
        EUMMetricViewDataDefinition metricDefinition = new EUMMetricViewDataDefinition(name, metricPathSegments, false, false);
        COUNTRY_METRIC_DEFINITIONS.put(name, metricDefinition);
    }

    public static EUMMetricViewDataDefinition buildCountryMetricQuery(
            String metricName,
            String platform,
            String mobileAppInternalName,
            String country,
            boolean fetchGraphData) {
        EUMMetricViewDataDefinition metricViewDataDefinition = COUNTRY_METRIC_DEFINITIONS.get(metricName);
        // An unknown name, including any of the three rate names, yields null, so callers must
        // check the result.
        if (metricViewDataDefinition == null) {
            return null;
        }
        EUMMetricViewDataDefinition copy = new EUMMetricViewDataDefinition(metricViewDataDefinition);
        // For app starts with platform P, app A and country C, the segments become {Mobile, Apps,
        // P, A, Geo, C, App Starts per Minute}; the stored template stays blank only if the copy
        // owns its array.
        String[] metricPathSegments = copy.getMetricPathSegments();
        metricPathSegments[MOBILE_PLATFORM_PATH_POS] = platform;
        metricPathSegments[MOBILE_APP_PATH_POS] = mobileAppInternalName;
        metricPathSegments[COUNTRY_PATH_POS] = country;
        // Runs after the three writes, so whatever it derives from the segments sees the filled
        // values.
        copy.constructFullMetricPath();
        copy.setFetchGraphData(fetchGraphData);
        return copy;
    }
}
