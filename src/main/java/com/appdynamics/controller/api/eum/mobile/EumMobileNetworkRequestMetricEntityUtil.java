/*
 * Keeps a fixed map of four metric definitions, keyed by short names and filled once by the static
 * block, and builds query definitions from them. buildMetricQuery looks a key up, makes a new
 * definition from the stored one, writes the prefix followed by the id into the first path
 * segment, and then has that definition build its full path. Unknown keys give null.
 */
package com.appdynamics.controller.api.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

import java.util.HashMap;
import java.util.Map;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class EumMobileNetworkRequestMetricEntityUtil {

	public static final String REQUESTS_PER_MINUTE = "requestsPerMinute";
	private static final String REQUESTS_PER_MINUTE_METRIC = "Requests per Minute";
	
	public static final String NETWORK_REQUEST_TIME = "networkRequestTime";
	private static final String NETWORK_REQUEST_TIME_METRIC = "Network Request Time (ms)";
	
	public static final String HTTP_ERRORS_PER_MINUTE = "httpErrorsPerMinute";
	private static final String HTTP_ERRORS_PER_MINUTE_METRIC = "HTTP Errors per Minute";
	
	public static final String NETWORK_ERRORS_PER_MINUTE = "networkErrorsPerMinute";
	private static final String NETWORK_ERRORS_PER_MINUTE_METRIC = "Network Errors per Minute";
	
	/**
	 * Index of the segment that holds the prefix plus id; segment 1 holds the metric's display
	 * name.
	 */
	private static final int PREFIX_PATH_POS= 0;
	
	private static final Map<String, EUMMetricViewDataDefinition> METRIC_DEFINITIONS;
    static {
        METRIC_DEFINITIONS = new HashMap<String, EUMMetricViewDataDefinition>();
        
        addMetricDefinitions(REQUESTS_PER_MINUTE,REQUESTS_PER_MINUTE_METRIC);
        addMetricDefinitions(NETWORK_REQUEST_TIME,NETWORK_REQUEST_TIME_METRIC);
        addMetricDefinitions(HTTP_ERRORS_PER_MINUTE,HTTP_ERRORS_PER_MINUTE_METRIC);
        addMetricDefinitions(NETWORK_ERRORS_PER_MINUTE,NETWORK_ERRORS_PER_MINUTE_METRIC);

    }
    private static void addMetricDefinitions(String name, String metric) {
        // Segment 0 stays empty in the stored definition and is filled for each query by
        // buildMetricQuery.
        String[] metricPathSegments = new String[]{"",metric};
        EUMMetricViewDataDefinition metricDef = new EUMMetricViewDataDefinition(name, 
        		metricPathSegments, false, false);
        METRIC_DEFINITIONS.put(name, metricDef);
    }
    
    /**
     * Returns null for any name not in the map. Example: prefix "App|" and addId 42 give segment 0
     * "App|42"; a null prefix gives "null42" by Java string concatenation.
     */
    public static EUMMetricViewDataDefinition buildMetricQuery(String metricName, String metricPrefix, long addId){
    	EUMMetricViewDataDefinition metricViewDataDefinition = METRIC_DEFINITIONS.get(metricName);
        if (metricViewDataDefinition == null) {
            return null;
        }
        // The stored definition is shared by every caller, so the prefix goes into a new
        // definition built from it.
        EUMMetricViewDataDefinition copy = new EUMMetricViewDataDefinition(metricViewDataDefinition);
        String[] metricPathSegments = copy.getMetricPathSegments();
        metricPrefix += addId;
        metricPathSegments[PREFIX_PATH_POS] = metricPrefix;

        // Called only after segment 0 is set, so the path is built from the final segments.
        copy.constructFullMetricPath();
        return copy;	
    

    }
	
}
