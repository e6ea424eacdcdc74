/*
 * Declares the calls for uploading agent metric data requests for an account and machine, each
 * returning a Call that yields a MetricDataResponse. DISRestClient implements only the map-less
 * protobuf variant.
 */
package com.fenvetra.ee.controller.beans.analytics.disclient;

import appdynamics.pb.AppAgentMetricData;

import com.appdynamics.platform.rest.client.Call;

public interface DISClient {

    Call<AppAgentMetricData.MetricDataResponse> uploadJavaSerializedMetrics(String accountName, long machineId,
            AppAgentMetricData.MetricDataRequest metricDataRequest);

    @Deprecated
    Call<AppAgentMetricData.MetricDataResponse> uploadProtoBufSerializedMetrics(String accountName, long machineId,
            AppAgentMetricData.MetricDataRequest metricDataRequest);

    Call<AppAgentMetricData.MetricDataResponse> uploadProtoBufSerializedMetricsMapLess(String accountName, String accountKey,
            int instanceId, long machineId, AppAgentMetricData.MetricDataRequest metricDataRequest);

}
