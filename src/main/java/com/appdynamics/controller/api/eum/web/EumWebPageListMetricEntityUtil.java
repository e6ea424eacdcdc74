/*
 * Maps eighteen short metric keys to stored metric definitions, built once in the static block,
 * and builds query definitions from them. buildMetricQuery finds the stored definition for a key
 * and makes a new definition from it. It swaps in the synthetic long metric name when asked, then
 * fills the first path segment with the prefix and optional id. Last, it has the definition build
 * its full path. Unknown keys give null. The map is written only during class initialization and
 * is only read after that.
 */
package com.appdynamics.controller.api.eum.web;

import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

import java.util.HashMap;
import java.util.Map;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class EumWebPageListMetricEntityUtil {

	/**
	 * Requests per Minute
	 */
	public static final String REQUESTS_PER_MINUTE = "requestsPerMinute";
	/**
	 * Each private *_METRIC string is the metric name placed in path segment 1; the public
	 * constant above it is the map key that callers pass in.
	 */
	private static final String REQUESTS_PER_MINUTE_METRIC = "Requests per Minute";
	
	/**
	 * End User Response Time (ms)
	 */
	public static final String END_USER_RESPONSE_TIME = "endUserResponseTime";
	private static final String END_USER_RESPONSE_TIME_METRIC = "End User Response Time (ms)";
	
	/**
	 * Visually Complete Time (ms)
	 */
	public static final String VISUALLY_COMPLETE_TIME = "visuallyCompleteTime";
	private static final String VISUALLY_COMPLETE_TIME_METRIC = "Visually Complete Time (ms)";
	
	/**
	 * Page Complete Time (ms)
	 */
	public static final String PAGE_COMPLETE_TIME = "pageCompleteTime";
	private static final String PAGE_COMPLETE_TIME_METRIC = "Page Complete Time (ms)";
	
	/**
	 * DOM Ready Time (ms)
	 */
	public static final String DOM_READY_TIME = "domReadyTime";
	private static final String DOM_READY_TIME_METRIC = "DOM Ready Time (ms)";	
	
	/**
	 * First Byte Time (ms)
	 */
	public static final String FIRST_BYTE_TIME = "firstByteTime";
	private static final String FIRST_BYTE_TIME_METRIC = "First Byte Time (ms)";
	
	/**
	 *  Page views with JavaScript Errors per Minute
	 */
	public static final String TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE = "totalJavascriptErrorsPerMinute";
	private static final String TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE_METRIC = "Page views with JavaScript Errors per Minute";
	
	/**
	 * Server Connection Time (ms)
	 */
	public static final String SERVER_CONNECTION_TIME = "serverConnectionTime";
	private static final String SERVER_CONNECTION_TIME_METRIC = "Server Connection Time (ms)";
	
	/**
	 * Response Available Time (ms)
	 */
	public static final String RESPONSE_AVAILABLE_TIME = "responseAvailableTime";
	private static final String RESPONSE_AVAILABLE_TIME_METRIC = "Response Available Time (ms)";
	
	/**
	 * Front End Time (ms)
	 */
	public static final String FRONT_END_TIME = "frontEndTIme";
	private static final String FRONT_END_TIME_METRIC = "Front End Time (ms)";
	
	/**
	 * HTML Download Time (ms)
	 */
	public static final String HTML_DOWNLOAD_TIME = "htmlDownloadTime";
	private static final String HTML_DOWNLOAD_TIME_METRIC = "HTML Download Time (ms)";
	
	/**
	 * DOM Building Time (ms)
	 */
	public static final String DOM_BUILDING_TIME = "domBuildingTime";
	private static final String DOM_BUILDING_TIME_METRIC = "DOM Building Time (ms)";
	
	/**
	 * HTML Download and DOM Building Time (ms)
	 */
	public static final String HTML_DOWNLOAD_AND_DOM_BUILDING_TIME = "htmlDownloadAndDomReadyTime";
	/**
	 * The map key for this metric is htmlDownloadAndDomReadyTime, so a retyped key has to match
	 * that string, not the constant's name.
	 */
	private static final String HTML_DOWNLOAD_AND_DOM_BUILDING_TIME_METRIC = "HTML Download and DOM Building Time (ms)";
	
	/**
	 * Resource Fetch Time (ms)
	 */
	public static final String RESOURCE_FETCH_TIME = "resourceFetchTime";
	private static final String RESOURCE_FETCH_TIME_METRIC = "Resource Fetch Time (ms)";
	
	/**
	 * AJAX Response Download Time (ms)
	 */
	public static final String AJAX_RESPONSE_DOWNLOAD_TIME = "ajaxResponseDownloadTime";
	private static final String AJAX_RESPONSE_DOWNLOAD_TIME_METRIC = "AJAX Response Download Time (ms)";
	
	/**
	 * AJAX Callback Execution Time (ms)
	 */
	public static final String AJAX_CALLBACK_EXECUTION_TIME = "ajaxCallbackExecutionTime";
	private static final String AJAX_CALLBACK_EXECUTION_TIME_METRIC = "AJAX Callback Execution Time (ms)";
	
	/**
	 * AJAX Request Errors per Minute
	 */
	public static final String AJAX_REQUEST_ERRORS_PER_MINUTE = "ajaxRequestErrorsPerMinute";
	private static final String AJAX_REQUEST_ERRORS_PER_MINUTE_METRIC = "AJAX Request Errors per Minute";
	
	/**
	 * Outlier Requests
	 */
	public static final String OUTLIER_REQUESTS = "outlierRequests";
	private static final String OUTLIER_REQUESTS_METRIC = "Outlier Requests";
	
		
	/**
	 * Segment 0 carries the prefix plus id and segment 1 carries the metric name, matching the
	 * two-element arrays that addMetricDefinitions creates.
	 */
	private static final int PREFIX_PATH_POS= 0;
	private static final int METRIC_NAME_PATH_POS= 1;
	
	/**
	 * Keyed by the public constants and filled only in the static block below; HashMap is not
	 * synchronized, so it is only read once class loading is done.
	 */
	private static final Map<String, EUMMetricViewDataDefinition> METRIC_DEFINITIONS;
    static {
        METRIC_DEFINITIONS = new HashMap<String, EUMMetricViewDataDefinition>();
        
        // Each call adds one entry; a repeated key would replace the earlier definition, because
        // put overwrites.
        addMetricDefinitions(REQUESTS_PER_MINUTE,REQUESTS_PER_MINUTE_METRIC);
        addMetricDefinitions(END_USER_RESPONSE_TIME,END_USER_RESPONSE_TIME_METRIC);
        addMetricDefinitions(VISUALLY_COMPLETE_TIME,VISUALLY_COMPLETE_TIME_METRIC);
        addMetricDefinitions(PAGE_COMPLETE_TIME,PAGE_COMPLETE_TIME_METRIC);
        addMetricDefinitions(DOM_READY_TIME,DOM_READY_TIME_METRIC);
        addMetricDefinitions(FIRST_BYTE_TIME,FIRST_BYTE_TIME_METRIC);
        addMetricDefinitions(TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE,TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE_METRIC);
        addMetricDefinitions(SERVER_CONNECTION_TIME,SERVER_CONNECTION_TIME_METRIC);
        addMetricDefinitions(RESPONSE_AVAILABLE_TIME,RESPONSE_AVAILABLE_TIME_METRIC);
        addMetricDefinitions(FRONT_END_TIME,FRONT_END_TIME_METRIC);
        addMetricDefinitions(HTML_DOWNLOAD_TIME,HTML_DOWNLOAD_TIME_METRIC);
        addMetricDefinitions(DOM_BUILDING_TIME,DOM_BUILDING_TIME_METRIC);
        addMetricDefinitions(HTML_DOWNLOAD_AND_DOM_BUILDING_TIME,HTML_DOWNLOAD_AND_DOM_BUILDING_TIME_METRIC);
        addMetricDefinitions(RESOURCE_FETCH_TIME,RESOURCE_FETCH_TIME_METRIC);
        addMetricDefinitions(AJAX_RESPONSE_DOWNLOAD_TIME,AJAX_RESPONSE_DOWNLOAD_TIME_METRIC);
        addMetricDefinitions(AJAX_CALLBACK_EXECUTION_TIME,AJAX_CALLBACK_EXECUTION_TIME_METRIC);
        addMetricDefinitions(AJAX_REQUEST_ERRORS_PER_MINUTE,AJAX_REQUEST_ERRORS_PER_MINUTE_METRIC);
        addMetricDefinitions(OUTLIER_REQUESTS,OUTLIER_REQUESTS_METRIC);
    }
    private static void addMetricDefinitions(String name, String metric) {
        // Segment 0 is left empty here because the prefix is only known for each query.
        String[] metricPathSegments = new String[]{"",metric};
        EUMMetricViewDataDefinition metricDef = new EUMMetricViewDataDefinition(name, 
        		metricPathSegments, false, false);
        METRIC_DEFINITIONS.put(name, metricDef);
    }
    
    /**
     * metricName must be one of the public keys, or the result is null; addId may be null, and
     * then the prefix is used as is. Example: key domReadyTime, prefix "Web|", addId 7 and
     * fetchSynthetic false give segments "Web|7" and "DOM Ready Time (ms)" before the path is
     * built.
     */
    public static EUMMetricViewDataDefinition buildMetricQuery(String metricName, String metricPrefix,
    		Long addId, boolean fetchSynthetic){
    	EUMMetricViewDataDefinition metricViewDataDefinition = METRIC_DEFINITIONS.get(metricName);
        if (metricViewDataDefinition == null) {
            return null;
        }
        // The stored definition is shared by all callers, so changes are made on a new definition
        // built from it.
        EUMMetricViewDataDefinition copy = new EUMMetricViewDataDefinition(metricViewDataDefinition);
        String[] metricPathSegments = copy.getMetricPathSegments();
        if (fetchSynthetic) {
            // For synthetic data only segment 1 changes, taking the name that EUMCloudMetricNames
            // maps it to; the prefix handling below is the same either way.
            metricPathSegments[METRIC_NAME_PATH_POS] = EUMCloudMetricNames.mapToSyntheticLongMetricName(metricPathSegments[METRIC_NAME_PATH_POS]);
        }
        // A null id is skipped so the prefix does not gain the text "null"; a null prefix with id
        // 7 becomes "null7".
        if(addId!=null){
        	metricPrefix += addId;
        }
        // Assigned even when addId is null, so a null metricPrefix leaves segment 0 null.
        metricPathSegments[PREFIX_PATH_POS] = metricPrefix;

        // Built last, after both segments have their final values.
        copy.constructFullMetricPath();
        return copy;	
    }

}
