/*
 * Fetches flow group metrics from the controller's netviz metrics service. It builds a query
 * string and hands it, with a Jackson TypeReference for a list, to the inherited readGetUrl. The
 * short getMetrics overload fills in fixed defaults and delegates to the full one, so both take
 * the same request path. No state is held beyond what the constructor passes to the superclass.
 */
package com.appdynamics.restuiserviceclient.netviz.flowgroup;

import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class FlowGroupMetricsResourceClient extends AControllerRestServiceClient {

    public FlowGroupMetricsResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/metrics/flowgroups";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Retrieves the list of flow group metrics
     *
     * @return the list of flow group metrics
     */
    public List<FlowGroupMetrics> getMetrics(final Long apmEntityId, final String apmEntityType, final String timeRange, final String ids, final String metricType,
                                             final boolean rollUp, final boolean includeTimeSeries, final String baselineId, final String metricNames, final String derivedMetricNames) {
        // Each argument is appended as text in a fixed order, with metricType sent under the key
        // flowgroupType and rollUp under includeRollup. For example, apmEntityId 7 and rollUp true
        // give a query that starts with ?apmEntityId=7 and contains &includeRollup=true.
        final String urlPath = "?apmEntityId=" + apmEntityId + "&apmEntityType=" + apmEntityType + "&timeRange=" + timeRange + "&ids=" +
                ids + "&flowgroupType=" + metricType + "&includeRollup=" + rollUp + "&includeTimeSeries=" + includeTimeSeries +
                "&baselineId=" + baselineId + "&metricNames=" + metricNames + "&derivedMetricNames=" + derivedMetricNames;
        final List<FlowGroupMetrics> flowGroupMetrics = readGetUrl(urlPath, new TypeReference<List<FlowGroupMetrics>>() {
        });
        return flowGroupMetrics;
    }

    public List<FlowGroupMetrics> getMetrics(final Long apmEntityId, final String apmEntityType, final String timeRange, final String ids) {
        // The defaults are type UNMAPPED, rollup on, no time series, baseline -1, and empty metric
        // and derived-metric names, which still appear in the query as keys with empty values.
        final List<FlowGroupMetrics> flowGroupMetrics = getMetrics(apmEntityId, apmEntityType, timeRange, ids, "UNMAPPED", true, false, "-1", "", "");
        return flowGroupMetrics;
    }

}
