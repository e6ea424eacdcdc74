/*
 * Reads metric tree nodes and metric data from the "metricBrowser" service. Each method posts its
 * request object as the body and maps the JSON reply through a Jackson TypeReference into an array
 * or a generic Object. There is no state beyond the controller info held by the base class.
 */
package com.appdynamics.restuiserviceclient.common.metric;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.common.api.metric.MetricDataRequest;
import com.appdynamics.ui.controllerWeb.dto.metricTree.MetricPathParam;
import com.appdynamics.ui.controllerWeb.dto.metricTree.MetricTreeItemUI;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.MetricData;

public class MetricBrowserUiServiceClient extends AControllerRestServiceClient {
    /**
     * The relative path is only the application id, e.g. id 42 posts to "42" under the service
     * URL.
     */
    private static final String URL_PATTERN_APPLICATION_ID = "%d";

    public MetricBrowserUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "metricBrowser";
    }


    /**
     * The path segments in pathData go in the POST body, not in the URL.
     */
    public MetricTreeItemUI[] getMetricTreeRoots(String[] pathData, long applicationId) {
        String url = String.format(URL_PATTERN_APPLICATION_ID, applicationId);

        return readPostUrl(url, pathData, new TypeReference<MetricTreeItemUI[]>() {
        });
    }


    public MetricTreeItemUI[] getAsyncMetricTreeRoots(MetricPathParam metricPathParam) {

        return readPostUrl("async/metric-tree/root", metricPathParam, new TypeReference<MetricTreeItemUI[]>() {
        });
    }

    public MetricData[] getMetricData(MetricDataRequest request) {
        return readPostUrl("getMetricData", request, new TypeReference<MetricData[]>() {
        });
    }


    /**
     * Typed as Object, so callers get whatever generic structure Jackson builds from the JSON,
     * such as maps and lists.
     */
    public Object getMetricTreeRootsSpecifiedMetricsExpanded(MetricPathParam metricPathParam) {

        return readPostUrl("getTreeRootsForMetricsExpanded", metricPathParam, new TypeReference<Object>(){});
    }
}
