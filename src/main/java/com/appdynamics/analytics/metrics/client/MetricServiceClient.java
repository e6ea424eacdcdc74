/*
 * Declares the metric service calls: creating and deleting metric configurations for an account,
 * and searching metric values. Each create and delete call comes in both an ImmutableList form and
 * a List form, with the same other arguments.
 */
package com.appdynamics.analytics.metrics.client;

import com.appdynamics.analytics.client.common.AsyncResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.google.common.collect.ImmutableList;
import java.util.List;

public interface MetricServiceClient {

    /**
     * Identifiers are account name and local id pairs, and the same account name and access key
     * authenticate the call.
     */
    void deleteMetricConfigurations(String accountName, String accessKey, ImmutableList<MetricIdentifier> metricIdentifiers);

    void createMetricConfigurations(String accountName, String accessKey, ImmutableList<MetricConfiguration> configsToCreate);

    void deleteMetricConfigurations(String accountName, String accessKey, List<MetricIdentifier> metricIdentifiers);

    void createMetricConfigurations(String accountName, String accessKey, List<MetricConfiguration> configsToCreate);

    /**
     * Returns an AsyncResponse instead of the result, so the caller waits on it or checks it later
     * for the MetricSearchResponse or the failure.
     */
    AsyncResponse<MetricSearchResponse> searchMetrics(String accountName, String accessKey, String query, MetricSearchRequest metricSearchRequest);
}
