/*
 * Maps short metric keys used by callers to the metric names in a mobile app metric path and
 * builds metric queries from them. A static map, filled once when the class loads, ties each
 * public key to its protected metric name; buildMetricQuery looks the key up, rejects unknown keys
 * with null, and otherwise assembles the path segments and asks the definition to construct its
 * full path. MobileApplicationAppVersionEntity reuses the same map and prefixes to insert a
 * version level.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

import java.util.HashMap;
import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileApplicationEntity {

  public static final String APP_CRASHES_PER_MIN = "appCrashesPerMin";
  protected static final String APP_CRASHES_PER_MIN_METRIC = "App Crashes per Minute";
  public static final String APP_STARTS_PER_MIN = "appStartsPerMin";
  protected static final String APP_STARTS_PER_MIN_METRIC = "App Starts per Minute";
  public static final String NETWORK_REQUESTS_PER_MIN = "networkRequestsPerMin";
  protected static final String NETWORK_REQUESTS_PER_MIN_METRIC = "Requests per Minute";
  public static final String SLOW_NETWORK_REQUESTS_PER_MIN = "slowNetworkRequests";
  protected static final String SLOW_NETWORK_REQUESTS_PER_MIN_METRIC = "Slow Network Requests";
  public static final String VERY_SLOW_NETWORK_REQUESTS_PER_MIN = "verySlowNetworkRequests";
  protected static final String VERY_SLOW_NETWORK_REQUESTS_PER_MIN_METRIC = "Very Slow Network Requests";
  public static final String STALL_NETWORK_REQUESTS_PER_MIN = "stallNetworkRequests";
  protected static final String STALL_NETWORK_REQUESTS_PER_MIN_METRIC = "Stall Network Requests";
  public static final String NORMAL_NETWORK_REQUESTS_PER_MIN = "normalNetworkRequests";
  protected static final String NORMAL_NETWORK_REQUESTS_PER_MIN_METRIC = "Normal Network Requests";
  public static final String NETWORK_REQUEST_TIME = "networkRequestTime";
  protected static final String NETWORK_REQUEST_TIME_METRIC = "Network Request Time (ms)";
  public static final String NETWORK_ERRORS_PER_MIN = "networkErrorsPerMin";
  protected static final String NETWORK_ERRORS_PER_MIN_METRIC = "Network Errors per Minute";
  public static final String HTTP_ERRORS_PER_MIN = "httpErrorsPerMin";
  protected static final String HTTP_ERRORS_PER_MIN_PER_MIN_METRIC = "HTTP Errors per Minute";
  public static final String MOBILE_ISSUE_SEVERITY_CRITICAL_TOTAL = "mobileIssueSeverityCriticalTotal";
  protected static final String MOBILE_ISSUE_SEVERITY_CRITICAL_TOTAL_LONG = "Code Issues - Critical";
  /**
   * HTTP_ERROR_RATE and CRASH_RATE have no METRIC_MAP entry, so buildMetricQuery returns null for
   * them.
   */
  public static final String HTTP_ERROR_RATE = "httpErrorRate";
  public static final String CRASH_RATE = "crashRate";
  protected static final String MOBILE_METRICS_PREFIX = "Mobile";
  protected static final String MOBILE_APPS_PREFIX = "Apps";
  /**
   * A HashMap held in static state; it is written only in the static block, and protected access
   * lets the subclass read it.
   */
  protected static final Map<String, String> METRIC_MAP = new HashMap<>();

  static {
    // Eleven keys are registered; each value becomes the last segment of the metric path.
    METRIC_MAP.put(APP_CRASHES_PER_MIN, APP_CRASHES_PER_MIN_METRIC);
    METRIC_MAP.put(APP_STARTS_PER_MIN, APP_STARTS_PER_MIN_METRIC);
    METRIC_MAP.put(NETWORK_REQUESTS_PER_MIN, NETWORK_REQUESTS_PER_MIN_METRIC);
    METRIC_MAP.put(NETWORK_ERRORS_PER_MIN, NETWORK_ERRORS_PER_MIN_METRIC);
    METRIC_MAP.put(HTTP_ERRORS_PER_MIN, HTTP_ERRORS_PER_MIN_PER_MIN_METRIC);
    METRIC_MAP.put(SLOW_NETWORK_REQUESTS_PER_MIN, SLOW_NETWORK_REQUESTS_PER_MIN_METRIC);
    METRIC_MAP.put(VERY_SLOW_NETWORK_REQUESTS_PER_MIN, VERY_SLOW_NETWORK_REQUESTS_PER_MIN_METRIC);
    METRIC_MAP.put(STALL_NETWORK_REQUESTS_PER_MIN, STALL_NETWORK_REQUESTS_PER_MIN_METRIC);
    METRIC_MAP.put(NORMAL_NETWORK_REQUESTS_PER_MIN, NORMAL_NETWORK_REQUESTS_PER_MIN_METRIC);
    METRIC_MAP.put(NETWORK_REQUEST_TIME, NETWORK_REQUEST_TIME_METRIC);
    METRIC_MAP.put(MOBILE_ISSUE_SEVERITY_CRITICAL_TOTAL, MOBILE_ISSUE_SEVERITY_CRITICAL_TOTAL_LONG);
  }

  /**
   * The key is looked up twice, once to reject unknown names and once as the final path segment.
   * For NETWORK_REQUEST_TIME the segments are Mobile, Apps, platform, app internal name and
   * Network Request Time (ms); fetchGraphData is passed through and the last constructor argument
   * is always false.
   */
  public static EUMMetricViewDataDefinition buildMetricQuery(String metricName, String platform, String mobileAppInternalName, boolean fetchGraphData) {
    if (METRIC_MAP.get(metricName) == null) {
      return null;
    }
    EUMMetricViewDataDefinition metDef = new EUMMetricViewDataDefinition(metricName, new String[]{MOBILE_METRICS_PREFIX, MOBILE_APPS_PREFIX, platform, mobileAppInternalName, METRIC_MAP.get(metricName)}, fetchGraphData, false);
    // constructFullMetricPath is called on every non-null result before it is returned.
    metDef.constructFullMetricPath();
    return metDef;
  }
}
