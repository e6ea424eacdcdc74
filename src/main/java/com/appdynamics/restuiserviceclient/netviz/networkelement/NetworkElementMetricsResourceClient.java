/*
 * Wraps GET requests for network element metrics. Each public method builds a path under the
 * netviz/metrics/networkelements service from an element id and query flags, then passes it with a
 * Jackson TypeReference to the inherited readGetUrl and casts the result. The short overloads
 * delegate to the full ones with rollup and time series both false.
 */
package com.appdynamics.restuiserviceclient.netviz.networkelement;

import com.appdynamics.netviz.api.dto.metrics.networkelement.NetworkElementMetrics;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

public class NetworkElementMetricsResourceClient extends AControllerRestServiceClient {

  public NetworkElementMetricsResourceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "netviz/metrics/networkelements";
  }

  @Override
  protected String getBaseUrl() {
    return "";
  }

  public NetworkElementMetrics getMetrics(Long networkElementId, String timeRangeString, boolean includeRollup,
      boolean includeTimeSeries,
      String metricNames) {
    // Values are concatenated as given, so a null argument becomes the text "null". For example,
    // id 42, range "last_1_hour", flags true and false, and metricNames "X" give
    // "42?timeRange=last_1_hour&includeRollup=true&includeTimeSeries=false&metricNames=X".
    String urlPath = networkElementId
        + "?timeRange=" + timeRangeString
        + "&includeRollup=" + includeRollup
        + "&includeTimeSeries=" + includeTimeSeries
        + "&metricNames=" + metricNames;
    Object object = readGetUrl(urlPath,
        new TypeReference<NetworkElementMetrics>() {
        });
    return ((NetworkElementMetrics) object);
  }

  // Fetch metrics using default rollup / timeseries options (both are off)
  public NetworkElementMetrics getMetrics(Long networkElementId, String timeRangeString, String metricNames) {
    return getMetrics(networkElementId, timeRangeString, false, false, metricNames);
  }

  public Map<String, NetworkElementMetrics> getNodeMetricsByNetworkElementId(Long networkElementId,
      String timeRangeString, boolean includeRollup, boolean includeTimeSeries, String metricNames) {
    // Sends the same query as getMetrics, but under the element's nodemetrics sub-path. The
    // response is read as a map from string keys to one NetworkElementMetrics each.
    String urlPath = networkElementId + "/" + "nodemetrics"
        + "?timeRange=" + timeRangeString
        + "&includeRollup=" + includeRollup
        + "&includeTimeSeries=" + includeTimeSeries
        + "&metricNames=" + metricNames;
    Object object = readGetUrl(urlPath,
        new TypeReference<Map<String, NetworkElementMetrics>>() {
        });
    return ((Map<String, NetworkElementMetrics>) object);
  }

  public Map<String, NetworkElementMetrics> getNodeMetricsByNetworkElementId(Long networkElementId,
      String timeRangeString, String metricNames) {
    // Like the three-argument getMetrics, this overload turns off both rollup and time series.
    return getNodeMetricsByNetworkElementId(networkElementId, timeRangeString, false, false, metricNames);
  }

}
