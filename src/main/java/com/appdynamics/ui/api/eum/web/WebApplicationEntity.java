/*
 * Maps short UI metric keys to EUMMetricViewDataDefinition templates for browser and synthetic EUM
 * metrics. A static initializer fills one shared map through addMetricDefinition when the class
 * loads. After that, buildMetricQuery only reads the map. Each synthetic metric name is derived
 * from its browser name through EUMCloudMetricNames.mapToSyntheticLongMetricName. buildMetricQuery
 * looks up a key, then builds the full path and sets the graph flag on a new definition made from
 * the template rather than on the template itself, so repeated calls start from the same stored
 * values.
 */
package com.appdynamics.ui.api.eum.web;

import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

import java.util.HashMap;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WebApplicationEntity {


    /**
     * Public constants are the keys that callers pass to buildMetricQuery. The private *_METRIC
     * strings become the last segment of the metric path.
     */
    public static final String PAGE_REQUESTS_PER_MIN = "pageRequestsPerMin";
    private static final String PAGE_REQUESTS_PER_MIN_METRIC = "Page Requests per Minute";


    //End User Response Time (ms)
    public static final String END_USER_RESPONSE_TIME = "endUserResponseTime";
    private static final String END_USER_RESPONSE_TIME_METRIC = "End User Response Time (ms)";

    //Visually Complete Time (ms)
    public static final String VISUALLY_COMPLETE_TIME = "visuallyCompleteTime";
    private static final String VISUALLY_COMPLETE_TIME_METRIC = "Visually Complete Time (ms)";

    //Page views with JavaScript Errors per Minute
    public static final String JAVASCRIPT_ERRORS_PER_MIN = "javascriptErrorsPerMin";
    private static final String JAVASCRIPT_ERRORS_PER_MIN_METRIC = "Page views with JavaScript Errors per Minute";

    //DOM Ready Time (ms)
    public static final String DOM_READY_TIME = "domReadyTime";
    private static final String DOM_READY_TIME_METRIC = "DOM Ready Time (ms)";

    //"First Byte Time (ms)"
    public static final String FIRST_BYTE_TIME = "firstByteTime";
    private static final String FIRST_BYTE_TIME_METRIC = "First Byte Time (ms)";

    /**
     * No definition is registered under this key, so buildMetricQuery(ERROR_RATE, ...) returns
     * null.
     */
    public static final String ERROR_RATE = "errorRate";

    // --------- Synthetic metrics begin here ------------------------------------------------------------

    public static final String SYNTHETIC_PAGE_REQUESTS_PER_MIN = "syntheticPageRequestsPerMin";
    /**
     * Static field initializers run in source order before the static block below, so each derived
     * name exists by the time it is registered.
     */
    private static final String SYNTHETIC_PAGE_REQUESTS_PER_MIN_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(PAGE_REQUESTS_PER_MIN_METRIC);

    public static final String SYNTHETIC_END_USER_RESPONSE_TIME = "syntheticEndUserResponseTime";
    private static final String SYNTHETIC_END_USER_RESPONSE_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(END_USER_RESPONSE_TIME_METRIC);

    public static final String SYNTHETIC_VISUALLY_COMPLETE_TIME = "syntheticVisuallyCompleteTime";
    private static final String SYNTHETIC_VISUALLY_COMPLETE_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(VISUALLY_COMPLETE_TIME_METRIC);

    public static final String SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN = "syntheticJavascriptErrorsPerMin";
    private static final String SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(JAVASCRIPT_ERRORS_PER_MIN_METRIC);

    public static final String SYNTHETIC_AVAILABILITY = "syntheticAvailability";
    /**
     * Availability has no browser constant here, so its literal name is mapped directly, and its
     * key exists only in the synthetic group.
     */
    private static final String SYNTHETIC_AVAILABILITY_METRIC =
    		EUMCloudMetricNames.mapToSyntheticLongMetricName("Availability (ppm)");
    
    public static final String SYNTHETIC_DOM_READY_TIME = "syntheticDomReadyTime";
    private static final String SYNTHETIC_DOM_READY_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(DOM_READY_TIME_METRIC);

    public static final String SYNTHETIC_FIRST_BYTE_TIME = "syntheticFirstByteTime";
    private static final String SYNTHETIC_FIRST_BYTE_TIME_METRIC = EUMCloudMetricNames.mapToSyntheticLongMetricName(FIRST_BYTE_TIME_METRIC);

    /**
     * Like ERROR_RATE, this key has no registered definition, so lookups with it return null.
     */
    public static final String SYNTHETIC_ERROR_RATE = "syntheticErrorRate";
    
    // --------- Synthetic metrics end here ------------------------------------------------------------

    private static final String PREFIX_1 = "EUM";
    /**
     * Together with the metric name, these form a three-segment path, for example {"EUM", "App",
     * "First Byte Time (ms)"}.
     */
    private static final String PREFIX_2 = "App";

    /**
     * Only addMetricDefinition writes to this map, and only during class initialization, which the
     * JVM finishes before any other code can use the class.
     */
    private static Map<String, EUMMetricViewDataDefinition> METRIC_DEFINITIONS = new HashMap<String, EUMMetricViewDataDefinition>();

    static {
        // Registers 13 definitions in total: six browser metrics here and seven synthetic ones
        // below.
        addMetricDefinition(PAGE_REQUESTS_PER_MIN, PAGE_REQUESTS_PER_MIN_METRIC);
        addMetricDefinition(END_USER_RESPONSE_TIME, END_USER_RESPONSE_TIME_METRIC);
        addMetricDefinition(VISUALLY_COMPLETE_TIME, VISUALLY_COMPLETE_TIME_METRIC);
        addMetricDefinition(JAVASCRIPT_ERRORS_PER_MIN, JAVASCRIPT_ERRORS_PER_MIN_METRIC);
        addMetricDefinition(DOM_READY_TIME, DOM_READY_TIME_METRIC);
        addMetricDefinition(FIRST_BYTE_TIME, FIRST_BYTE_TIME_METRIC);

        addMetricDefinition(SYNTHETIC_PAGE_REQUESTS_PER_MIN, SYNTHETIC_PAGE_REQUESTS_PER_MIN_METRIC);
        addMetricDefinition(SYNTHETIC_END_USER_RESPONSE_TIME, SYNTHETIC_END_USER_RESPONSE_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_VISUALLY_COMPLETE_TIME, SYNTHETIC_VISUALLY_COMPLETE_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN, SYNTHETIC_JAVASCRIPT_ERRORS_PER_MIN_METRIC);
        addMetricDefinition(SYNTHETIC_DOM_READY_TIME, SYNTHETIC_DOM_READY_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_FIRST_BYTE_TIME, SYNTHETIC_FIRST_BYTE_TIME_METRIC);
        addMetricDefinition(SYNTHETIC_AVAILABILITY, SYNTHETIC_AVAILABILITY_METRIC);
    }

    /**
     * A second call with the same key would replace the earlier definition, because HashMap.put
     * overwrites.
     */
    private static void addMetricDefinition(String key, String metric) {
        METRIC_DEFINITIONS.put(key, new EUMMetricViewDataDefinition(key, new String[] {PREFIX_1, PREFIX_2, metric}, false, false));
    }

    /** Generates a metric query object.
     * @param metricOfInterest
     * @param fetchGraphData
     * @return A new fully constructed EumMetricViewDataDefiniton for our metrics, null if unsupported metric.
     */
    public static EUMMetricViewDataDefinition buildMetricQuery(String metricOfInterest, boolean fetchGraphData) {
        // For example, "domReadyTime" finds the template whose path is {"EUM", "App", "DOM Ready
        // Time (ms)"}. Any key not registered above, including null, finds nothing.
        EUMMetricViewDataDefinition metDef = METRIC_DEFINITIONS.get(metricOfInterest);
        if (metDef == null) {
            return null;
        }
        // Applying the per-call changes to this new instance keeps the template in
        // METRIC_DEFINITIONS as it was built at class load.
        EUMMetricViewDataDefinition copy = new EUMMetricViewDataDefinition(metDef);
        copy.constructFullMetricPath();
        copy.setFetchGraphData(fetchGraphData);
        return copy;
    }
}
