/*
 * Keeps two static lookup tables of metric view definitions keyed by short metric name, and builds
 * location-specific copies from them. One table's path has a country placeholder and the other has
 * country and region placeholders. The static block registers each of twelve names in both tables
 * through addMetricDefinition. buildCountryMetricQuery and buildRegionMetricQuery look up a
 * template, build a new definition from it, write the country (and region) into the blank
 * segments, rebuild the full path and set the graph-data flag. Names not in the tables, including
 * the two error-rate keys, give null.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

import java.util.HashMap;
import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebGeoMetricEntity
{
    // Geo metrics for the EUM Web dashboard ----
    public static final String END_USER_RESPONSE_TIME = "endUserResponseTime";
    private static final String END_USER_RESPONSE_TIME_METRIC = "End User Response Time (ms)";
    public static final String SYNTHETIC_END_USER_RESPONSE_TIME = "syntheticEndUserResponseTime";
    /**
     * The synthetic metric text is derived from the plain metric text by EUMCloudMetricNames
     * rather than written out, and each synthetic pair below does the same.
     */
    private static final String SYNTHETIC_END_USER_RESPONSE_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(END_USER_RESPONSE_TIME_METRIC);

    public static final String VISUALLY_COMPLETE_TIME = "visuallyCompleteTime";
    private static final String VISUALLY_COMPLETE_TIME_METRIC = "Visually Complete Time (ms)";
    public static final String SYNTHETIC_VISUALLY_COMPLETE_TIME = "syntheticVisuallyCompleteTime";
    private static final String SYNTHETIC_VISUALLY_COMPLETE_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(VISUALLY_COMPLETE_TIME_METRIC);

    public static final String DOM_READY_TIME = "domReadyTime";
    private static final String DOM_READY_TIME_METRIC = "DOM Ready Time (ms)";
    public static final String SYNTHETIC_DOM_READY_TIME = "syntheticDomReadyTime";
    private static final String SYNTHETIC_DOM_READY_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(DOM_READY_TIME_METRIC);

    public static final String FIRST_BYTE_TIME = "firstByteTime";
    private static final String FIRST_BYTE_TIME_METRIC = "First Byte Time (ms)";
    public static final String SYNTHETIC_FIRST_BYTE_TIME = "syntheticFirstByteTime";
    private static final String SYNTHETIC_FIRST_BYTE_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(FIRST_BYTE_TIME_METRIC);

    public static final String PAGE_REQUESTS_PER_MIN = "pageRequestsPerMin";
    private static final String PAGE_REQUESTS_PER_MIN_METRIC = "Page Requests per Minute";
    public static final String SYNTHETIC_PAGE_REQUESTS_PER_MIN = "syntheticPageRequestsPerMin";
    private static final String SYNTHETIC_PAGE_REQUESTS_PER_MIN_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(PAGE_REQUESTS_PER_MIN_METRIC);

    public static final String JAVASCRIPT_ERRORS_PER_MIN = "javascriptErrorsPerMin";
    private static final String JAVASCRIPT_ERRORS_PER_MIN_METRIC = "Page views with JavaScript Errors per Minute";
    public static final String SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN = "syntheticJavascriptErrorsPerMin";
    private static final String SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(JAVASCRIPT_ERRORS_PER_MIN_METRIC);

    // Composite metrics; they have no metric definitions here.
    public static final String ERROR_RATE = "errorRate";
    /**
     * These keys are never registered in either table, so both builders return null for them.
     */
    public static final String SYNTHETIC_ERROR_RATE = "syntheticErrorRate";

    /**
     * PREFIX_1 and PREFIX_2 fill the first two path segments. The POS values index the blank slots
     * at 2 (country) and 3 (region), which is why the metric text sits at index 3 in country paths
     * and index 4 in region paths.
     */
    private static final String PREFIX_1 = "EUM";
    private static final String PREFIX_2 = "Geo";
    private static final int COUNTRY_PATH_POS = 2;
    private static final int REGION_PATH_POS = 3;

    /**
     * Filled once by the static block and only read afterwards. A second put for the same name
     * would replace the earlier template.
     */
    private static Map<String, EUMMetricViewDataDefinition> COUNTRY_METRIC_DEFINITIONS =
            new HashMap<String, EUMMetricViewDataDefinition>();
    private static Map<String, EUMMetricViewDataDefinition> REGION_METRIC_DEFINITIONS =
            new HashMap<String, EUMMetricViewDataDefinition>();

    static {
        // Runs after the map fields and metric text constants above are initialised, because
        // static initialisers run in source order. If this block came before the maps, it would
        // see null maps.
        addMetricDefinition(END_USER_RESPONSE_TIME, END_USER_RESPONSE_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_END_USER_RESPONSE_TIME, SYNTHETIC_END_USER_RESPONSE_TIME_METRIC);
        addMetricDefinition(VISUALLY_COMPLETE_TIME, VISUALLY_COMPLETE_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_VISUALLY_COMPLETE_TIME, SYNTHETIC_VISUALLY_COMPLETE_TIME_METRIC);
        addMetricDefinition(DOM_READY_TIME, DOM_READY_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_DOM_READY_TIME, SYNTHETIC_DOM_READY_TIME_METRIC);
        addMetricDefinition(FIRST_BYTE_TIME, FIRST_BYTE_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_FIRST_BYTE_TIME, SYNTHETIC_FIRST_BYTE_TIME_METRIC);

        addMetricDefinition(PAGE_REQUESTS_PER_MIN, PAGE_REQUESTS_PER_MIN_METRIC);
        addMetricDefinition(SYNTHETIC_PAGE_REQUESTS_PER_MIN, SYNTHETIC_PAGE_REQUESTS_PER_MIN_METRIC);
        addMetricDefinition(JAVASCRIPT_ERRORS_PER_MIN, JAVASCRIPT_ERRORS_PER_MIN_METRIC);
        addMetricDefinition(SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN,
                SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN_METRIC);
    }

    /**
     * Registers one name in both tables, so every registered name has both a country and a region
     * template.
     */
    private static void addMetricDefinition(String name, String metric)
    {
        addCountryMetricDefinition(name, metric);
        addRegionMetricDefinition(name, metric);
    }

    /**
     * The template path is EUM, Geo, an empty country slot, then the metric text. Both boolean
     * arguments are false in every template.
     */
    private static void addCountryMetricDefinition(String name, String metric)
    {
        COUNTRY_METRIC_DEFINITIONS.put(name,
                new EUMMetricViewDataDefinition(
                        name,
                        new String[]{PREFIX_1, PREFIX_2, "", metric},
                        false,
                        false));
    }

    private static void addRegionMetricDefinition(String name, String metric)
    {
        REGION_METRIC_DEFINITIONS.put(name,
                new EUMMetricViewDataDefinition(
                        name,
                        new String[]{PREFIX_1, PREFIX_2, "", "", metric},
                        false,
                        false));
    }

    public static EUMMetricViewDataDefinition buildCountryMetricQuery(String metricName, String country, boolean fetchGraphData)
    {
        final EUMMetricViewDataDefinition metricViewDataDefinition = COUNTRY_METRIC_DEFINITIONS.get(metricName);

        if (metricViewDataDefinition == null) return null;

        final EUMMetricViewDataDefinition copy = new EUMMetricViewDataDefinition(metricViewDataDefinition);
        final String[] metricPathSegments = copy.getMetricPathSegments();
        // The segments are taken from the new definition built from the template, not from the map
        // entry. For example, domReadyTime with "France" gives EUM, Geo, France, DOM Ready Time
        // (ms).
        metricPathSegments[COUNTRY_PATH_POS] = country;
        // The full path is rebuilt only after the country has been written, and then the caller's
        // graph-data flag is applied.
        copy.constructFullMetricPath();
        copy.setFetchGraphData(fetchGraphData);
        return copy;
    }

    /**
     * Takes the same steps as the country builder, but on the five-segment template. For example,
     * endUserResponseTime with "US" and "CA" gives EUM, Geo, US, CA, End User Response Time (ms).
     */
    public static EUMMetricViewDataDefinition buildRegionMetricQuery(String metricName, String country, String region, boolean fetchGraphData)
    {
        final EUMMetricViewDataDefinition metricViewDataDefinition = REGION_METRIC_DEFINITIONS.get(metricName);

        // An unknown name returns null before anything is built, so callers get null rather than
        // an exception.
        if (metricViewDataDefinition == null) return null;

        final EUMMetricViewDataDefinition copy = new EUMMetricViewDataDefinition(metricViewDataDefinition);
        final String[] metricPathSegments = copy.getMetricPathSegments();
        metricPathSegments[COUNTRY_PATH_POS] = country;
        metricPathSegments[REGION_PATH_POS] = region;
        copy.constructFullMetricPath();
        copy.setFetchGraphData(fetchGraphData);
        return copy;
    }
}
