/*
 * Declares the local EJB view through which callers obtain ready-made REST client objects for
 * analytics services: events, schema management, synchronous and asynchronous event queries,
 * extracted fields, accounts, data transfer, metric correlation, API keys, SLM performance
 * configs, business outcome definitions, metrics and features. Four client types have a second
 * getter with an "Eum" prefix that returns the same type as its plain counterpart.
 */
package com.fenvetra.ee.controller.beans.analytics.client;

import com.appdynamics.analytics.metrics.client.MetricServiceClient;
import com.appdynamics.analytics.shared.rest.client.addl.SchemaManagementClient;
import com.appdynamics.analytics.shared.rest.client.adql.AsyncQueryEventsClient;
import com.appdynamics.analytics.shared.rest.client.adql.QueryEventsClient;
import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;
import com.appdynamics.analytics.shared.rest.client.auth.apikey.ApiKeyStoreClient;
import com.appdynamics.analytics.shared.rest.client.bizoutcome.BizOutcomeDefinitionClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.ExtractedFieldsClient;
import com.appdynamics.analytics.shared.rest.client.feature.FeatureClient;
import com.appdynamics.analytics.shared.rest.client.metric.MetricCorrelationClient;
import com.appdynamics.analytics.shared.rest.client.slm.performance.SlmPerfConfigsClient;

import javax.ejb.Local;

/**
 * Marks this as a local business interface, so the container injects the implementation into
 * callers in the same application instead of them constructing clients themselves.
 */
@Local
public interface IAnalyticsClientProvider
{
    public EventServiceClient getEventServiceClient();

    /**
     * Same return type as getEventServiceClient; callers choose between the two by which getter
     * they call.
     */
    public EventServiceClient getEumEventServiceClient();
    
    public SchemaManagementClient getSchemaManagementClient();

    public QueryEventsClient getQueryEventsClient();

    public QueryEventsClient getEumQueryEventsClient();

    public ExtractedFieldsClient getExtractedFieldsServiceClient();
    
    public AccountServiceClient  getAccountServiceClient();

    public AnalyticsDataTransferClient getAnalyticsDataTransferClient();

    /**
     * Returns the same type as getAnalyticsDataTransferClient, though the name does not follow the
     * "getEum..." pattern of the other paired getters.
     */
    public AnalyticsDataTransferClient getEumEventsServiceDataTransferClient();
    
    public MetricCorrelationClient getMetricCorrelationClient();
    
    public ApiKeyStoreClient getApiKeyStoreClient();

    public AsyncQueryEventsClient getAsyncQueryEventsClient();

    public AsyncQueryEventsClient getEumAsyncQueryEventsClient();
    
    public SlmPerfConfigsClient getSlmPerfConfigsClient();
    
    public BizOutcomeDefinitionClient getBizOutcomeDefinitionClient();
    
    public MetricServiceClient getMetricServiceClient();

    public FeatureClient getFeatureClient();
}
