/*
 * Queries network link metrics, and flow group metrics per link, from the controller's netviz
 * networklinks metrics service. Each full method turns its arguments into a relative path plus a
 * query string. It passes that string, with a Jackson TypeReference for the result type, to the
 * inherited readGetUrl. Every full method has a two-argument shortcut that fills in the same
 * defaults and delegates, so a change to the query layout only needs to be made in the full form.
 */
package com.appdynamics.restuiserviceclient.netviz.link;

import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.dto.metrics.link.NetworkLinkMetrics;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class NetworkLinkMetricsResourceClient extends AControllerRestServiceClient {

    public NetworkLinkMetricsResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/metrics/networklinks";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Retrieves the list of NetworkLink metrics
     *
     * @return the list of NetworkLink metrics
     */
    public List<NetworkLinkMetrics> getMetrics(final String ids, final String timeRange, final Long apmEntityId, final String apmEntityType,
                                               final boolean includeRollup, final boolean includeTimeSeries, final String baselineId, final String metricNames, final String derivedMetricNames) {
        // The list form has no path segment, so the query begins with ?ids= and the link ids go in
        // that key. Boolean flags are appended as the text true or false.
        final String urlPath = "?ids=" + ids + "&timeRange=" + timeRange + "&apmEntityId=" + apmEntityId + "&apmEntityType=" + apmEntityType
                + "&includeRollup=" + includeRollup + "&includeTimeSeries=" + includeTimeSeries
                + "&baselineId=" + baselineId + "&metricNames=" + metricNames + "&derivedMetricNames=" + derivedMetricNames;
        final List<NetworkLinkMetrics> networkLinkMetrics = readGetUrl(urlPath, new TypeReference<List<NetworkLinkMetrics>>() {
        });
        return networkLinkMetrics;
    }

    public List<NetworkLinkMetrics> getMetrics(final String ids, final String timeRange) {
        // The defaults are entity id -1, an empty entity type, rollup on, no time series, baseline
        // -1 and empty name lists. An empty value still leaves its key in the query, as in
        // &apmEntityType= with nothing after it.
        final List<NetworkLinkMetrics> networkLinkMetrics = getMetrics(ids, timeRange, -1L, "", true, false, "-1", "", "");
        return networkLinkMetrics;
    }


    /**
     * Retrieves the NetworkLink metrics given its id
     *
     * @return NetworkLink metrics
     */
    public NetworkLinkMetrics getMetricsById(final Long id, final String timeRange, final Long apmEntityId, final String apmEntityType,
                                             final boolean includeRollup, final boolean includeTimeSeries, final String baselineId,  final String metricNames, final String derivedMetricNames) {
        // Here the link id becomes the path and the query starts with timeRange, so id 4 gives
        // 4?timeRange=... with no ids key.
        final String urlPath = id + "?timeRange=" + timeRange + "&apmEntityId=" + apmEntityId + "&apmEntityType=" + apmEntityType
                + "&includeRollup=" + includeRollup + "&includeTimeSeries=" + includeTimeSeries + "&baselineId=" + baselineId
                + "&metricNames=" + metricNames + "&derivedMetricNames=" + derivedMetricNames;
        final NetworkLinkMetrics networkLinkMetrics = readGetUrl(urlPath, new TypeReference<NetworkLinkMetrics>() {
        });
        return networkLinkMetrics;
    }

    public NetworkLinkMetrics getMetricsById(final Long id, final String timeRange) {
        // Uses the same defaults as the list shortcut above.
        final NetworkLinkMetrics networkLinkMetrics = getMetricsById(id, timeRange, -1L, "", true, false, "-1", "", "");
        return networkLinkMetrics;
    }

    /**
     * Retrieves the list of FlowGroups metrics for a networkLink
     *
     * @return the list of flowgroup metrics for a networkLink
     */
    public List<FlowGroupMetrics> getFlowGroupMetricsByLinkId(final Long id, final String timeRange, final String ids, final Long apmEntityId, final String apmEntityType,
                                                              final boolean includeRollup, final boolean includeTimeSeries, final String baselineId, final String metricNames, final String derivedMetricNames) {
        // Flow group ids go in the flowGroupIds key rather than ids, and the path is <link
        // id>/flowgroups. For example, link 4 yields 4/flowgroups?timeRange=...&flowGroupIds=...
        final String urlPath = id + "/" + "flowgroups" + "?timeRange=" + timeRange + "&flowGroupIds=" + ids + "&apmEntityId=" + apmEntityId + "&apmEntityType=" + apmEntityType
                + "&includeRollup=" + includeRollup + "&includeTimeSeries=" + includeTimeSeries + "&baselineId=" + baselineId
                + "&metricNames=" + metricNames + "&derivedMetricNames=" + derivedMetricNames;
        final List<FlowGroupMetrics> flowGroupMetrics = readGetUrl(urlPath, new TypeReference<List<FlowGroupMetrics>>() {
        });
        return flowGroupMetrics;
    }

    public List<FlowGroupMetrics> getFlowGroupMetricsByLinkId(final Long id, final String timeRange) {
        // Passes an empty flowGroupIds value along with the usual defaults of entity id -1, rollup
        // on, no time series and baseline -1.
        final List<FlowGroupMetrics> flowGroupMetrics = getFlowGroupMetricsByLinkId(id, timeRange, "", -1L, "", true, false, "-1", "", "");
        return flowGroupMetrics;
    }
}
