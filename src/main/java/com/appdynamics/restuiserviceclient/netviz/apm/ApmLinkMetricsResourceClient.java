/*
 * Fetches metrics for the link between a source APM entity and a destination APM entity. Both ends
 * travel as id and type query parameters on the apmlink metrics endpoint, with no path suffix, and
 * the reply decodes to one NetVizApmLinkMetrics.
 */
package com.appdynamics.restuiserviceclient.netviz.apm;

import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmLinkMetrics;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Client to get metrics for an APM link
 *
 */
public class ApmLinkMetricsResourceClient extends AControllerRestServiceClient {

    public ApmLinkMetricsResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/metrics/apmlink";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * The suffix is only a query string starting with "?". For source 1 of type S and destination
     * 2 of type D, it begins
     * "?sourceId=1&sourceType=S&destinationId=2&destinationType=D&timeRange=", followed by the
     * rollup, time series, baseline and metric options as given.
     */
    public NetVizApmLinkMetrics getMetrics(Long sourceEntityId, String sourceEntityType,
                                           Long destinationEntityId, String destinationEntityType,
                                           String timeRangeString, boolean includeRollup, boolean includeTimeSeries, String baselineIdString,
                                           String metricNames) {
        final Object networkMetrics = readGetUrl("?sourceId="+sourceEntityId+"&sourceType="+sourceEntityType+"&destinationId="+destinationEntityId+"&destinationType="+destinationEntityType+"&timeRange=" +
                timeRangeString+ "&includeRollup=" + includeRollup+ "&includeTimeSeries=" + includeTimeSeries + "&baselineId=" + baselineIdString +
                        "&metricNames=" + metricNames,
                new TypeReference<NetVizApmLinkMetrics>() {});
        return (NetVizApmLinkMetrics) networkMetrics;
    }


    /**
     * Defaults to rollup on, time series off, baselineId "-1" and no metric names.
     */
    public NetVizApmLinkMetrics getMetrics(Long sourceEntityId, String sourceEntityType,
                                           Long destinationEntityId, String destinationEntityType,
                                           String timeRangeString) {
        return getMetrics(sourceEntityId, sourceEntityType, destinationEntityId, destinationEntityType,
                timeRangeString, true, false, "-1", "");
    }
}
