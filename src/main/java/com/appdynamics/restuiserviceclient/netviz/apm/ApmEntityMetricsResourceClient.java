/*
 * Fetches network metrics for APM entities, covering flows, hosts, network links, APM-side metrics
 * and flow groups, either for one entity or for a list of ids. Each full method builds a path of
 * the form type/id/kind plus a query string from its arguments, and decodes the reply with a
 * Jackson TypeReference. Each short overload delegates to its full method with fixed defaults.
 * Every value is concatenated as given, so callers must pass strings already in the form the query
 * parameters expect.
 */
package com.appdynamics.restuiserviceclient.netviz.apm;

import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmEntityMetrics;
import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.dto.metrics.link.NetworkLinkMetrics;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * Client to get metrics from an APM entity
 *
 */
public class ApmEntityMetricsResourceClient extends AControllerRestServiceClient {

    public ApmEntityMetricsResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/apmentity/metrics";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Batch form: the ids go in the query rather than the path, and the reply is a map keyed by
     * entity id. With entityIds "1,2", entityType T and time range R, the suffix starts
     * "flowmetrics?entityIds=1,2&entityType=T&timeRange=R&includeRollup=", and the booleans print
     * as true or false.
     */
    public Map<Long, NetVizApmEntityMetrics> getFlowMetrics(String entityIds, String entityType, String timeRangeString,
                                                                boolean includeRollup, boolean includeTimeSeries, String baselineIdString, String metricNames) {
        final Object flowMetrics = readGetUrl("flowmetrics?entityIds="+entityIds+"&entityType="+entityType+"&timeRange=" +timeRangeString+ "&includeRollup=" +includeRollup+ "&includeTimeSeries=" + includeTimeSeries+ "&baselineId=" + baselineIdString + "&metricNames=" + metricNames, new TypeReference<Map<Long, NetVizApmEntityMetrics>>() {});
        return (Map<Long, NetVizApmEntityMetrics>) flowMetrics;
    }

    /**
     * Uses rollup on, time series off, baselineId "-1" and empty metricNames. The other short
     * overloads in this class pass the same values for the options they share.
     */
    public Map<Long, NetVizApmEntityMetrics> getFlowMetrics(String entityIds, String entityType, String timeRangeString) {
        return getFlowMetrics(entityIds,entityType, timeRangeString, true, false, "-1", "");
    }

    /**
     * Single-entity form: the id and type go in the path, and the reply is one metrics object.
     * Unlike the other methods here, it also sends derivedMetricNames. For type T and id 42, the
     * suffix begins "T/42/flowmetrics?timeRange=".
     */
    public NetVizApmEntityMetrics getFlowMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString,
                                                                                 boolean includeRollup, boolean includeTimeSeries, String baselineIdString, String metricNames, String derivedMetricNames) {
        final Object flowMetrics = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"flowmetrics"+"?timeRange=" +timeRangeString+ "&includeRollup=" +includeRollup+ "&includeTimeSeries=" + includeTimeSeries+ "&baselineId=" + baselineIdString + "&metricNames=" + metricNames + "&derivedMetricNames=" + derivedMetricNames, new TypeReference<NetVizApmEntityMetrics>() {});
        return (NetVizApmEntityMetrics) flowMetrics;
    }

    /**
     * Leaves derivedMetricNames empty as well as metricNames.
     */
    public NetVizApmEntityMetrics getFlowMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString){
        return getFlowMetricsById(apmEntityId, apmEntityType, timeRangeString, true, false, "-1", "","");
    }

    /**
     * The entity type appears twice, once in the path and again as the apmEntityType query
     * parameter. For type T and id 42, the suffix begins
     * "T/42/hostmetrics?apmEntityType=T&timeRange=".
     */
    public NetVizApmEntityMetrics getHostMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString,
                                                     boolean includeRollup, boolean includeTimeSeries, String baselineIdString, String metricNames) {
        final Object hostMetrics = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"hostmetrics"+"?apmEntityType="+apmEntityType+"&timeRange=" +timeRangeString+ "&includeRollup=" +includeRollup+ "&includeTimeSeries=" + includeTimeSeries+  "&baselineId=" + baselineIdString + "&metricNames=" + metricNames, new TypeReference<NetVizApmEntityMetrics>() {});
        return (NetVizApmEntityMetrics) hostMetrics;
    }

    public NetVizApmEntityMetrics getHostMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString){
        return getHostMetricsById(apmEntityId, apmEntityType, timeRangeString, true, false,"-1", "");
    }

    /**
     * Returns a map rather than a single object, holding NetworkLinkMetrics values keyed by the
     * Long ids in the reply.
     */
    public Map<Long, NetworkLinkMetrics> getNetworkLinkMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString,
                                                        boolean includeRollup, boolean includeTimeSeries, String baselineIdString,String metricNames) {
        final Object networkMetrics = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"networklinkmetrics"+"?timeRange=" +timeRangeString+ "&includeRollup=" +includeRollup+ "&includeTimeSeries=" + includeTimeSeries+ "&baselineId=" + baselineIdString+ "&metricNames=" + metricNames, new TypeReference<Map<Long, NetworkLinkMetrics>>() {});
        return (Map<Long, NetworkLinkMetrics>) networkMetrics;
    }

    public Map<Long, NetworkLinkMetrics> getNetworkLinkMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString) {
        return getNetworkLinkMetricsById(apmEntityId, apmEntityType, timeRangeString, true, false, "-1", "");
    }

    /**
     * Has no baseline option, so its query carries only timeRange, includeRollup,
     * includeTimeSeries and metricNames.
     */
    public NetVizApmEntityMetrics getApmMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString,
                                                             boolean includeRollup, boolean includeTimeSeries, String metricNames) {
        final Object homepageMetrics = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"apmmetrics"+"?timeRange=" +timeRangeString+ "&includeRollup=" +includeRollup+ "&includeTimeSeries=" + includeTimeSeries + "&metricNames=" + metricNames, new TypeReference<NetVizApmEntityMetrics>() {});
        return (NetVizApmEntityMetrics) homepageMetrics;
    }

    public NetVizApmEntityMetrics getApmMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString) {
        return getApmMetricsById(apmEntityId, apmEntityType, timeRangeString,true, false, "");
    }

    /**
     * Filters by flow group: flowGroupIds goes in the lowercase flowgroupids parameter and
     * flowGroupType in flowgroupType, both ahead of the rollup, time series, baseline and metric
     * options. The reply is decoded as a list.
     */
    public List<FlowGroupMetrics> getFlowGroupMetricsById(Long apmEntityId, String apmEntityType,
                                                          String timeRangeString, String flowGroupIds, String flowGroupType,
                                                          boolean includeRollup, boolean includeTimeSeries, String baselineIdString,
                                                          String metricNames) {
        final Object flowGroupMetrics = readGetUrl(apmEntityType + "/" + apmEntityId + "/" + "flowgroupmetrics" + "?timeRange=" +
                timeRangeString +
                "&flowgroupids=" +
                flowGroupIds +
                "&flowgroupType=" +
                flowGroupType +
                "&includeRollup=" +
                includeRollup +
                "&includeTimeSeries=" +
                includeTimeSeries +
                "&baselineId=" +
                baselineIdString +
                "&metricNames=" + metricNames, new TypeReference<List<FlowGroupMetrics>>() {});
        return (List<FlowGroupMetrics>) flowGroupMetrics;
    }

    /**
     * Sends an empty flowGroupIds and a flowGroupType of "UNMAPPED", plus the same rollup, time
     * series, baseline and metric defaults as the other short overloads.
     */
    public List<FlowGroupMetrics> getFlowGroupMetricsById(Long apmEntityId, String apmEntityType, String timeRangeString) {
        return getFlowGroupMetricsById(apmEntityId, apmEntityType, timeRangeString, "", "UNMAPPED", true, false, "-1", "");
    }
}
