package com.fenvetra.ee.controller.beans.analytics.client;

import com.appdynamics.analytics.metrics.client.MetricServiceClient;
import com.appdynamics.analytics.shared.rest.client.DefaultAnalyticsClient;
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
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.platform.services.config.model.ProxyConfiguration;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.analytics.account.IAnalyticsAccountManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.util.EUMAnalyticsConfigure;
import com.fenvetra.ee.util.system.SystemUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Bean-managed concurrency means the container applies no locking, so getters run concurrently.
 * The shared state is the one volatile reference, which is replaced whole and never mutated.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class AnalyticsClientProviderBean implements IAnalyticsClientProvider
{
    /**
     * Repeated messages are throttled with a window of 15 minutes, which is 900000 ms.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(AnalyticsClientProviderBean.class.getName(),
            100, TimeUnit.MINUTES.toMillis(15L),
            Markers.METADATA_CACHE);

    @EJB
    private IAnalyticsAccountManager analyticsAccountManager;

    @EJB
    private IAccountManagerInternal accountManager;

    @EJB
    private IConfigurationManager configurationManager;

    @EJB
    private IConfigurationManagerInternal configurationManagerInternal;

    @EJB
    private IApplicationManagerInternal applicationManager;

    @Inject
    private BtService btService;

    /**
     * Safely holds the underlying client and its managed resources
     */
    private volatile ClientUriPair analyticsClient;

    @PostConstruct
    public void init() {
        // The placeholder is assigned first so the field is never null, even when building from
        // configuration fails below.
        analyticsClient = buildEmptyClientUriPair();

        try {
            analyticsClient = buildClientUriPair(
                    configurationManager.getAnalyticsEventServiceUrl(),
                    configurationManagerInternal.getNonEumEventServiceProxySettings());
        } catch (Exception e) {
            // The failure is logged rather than thrown, so the bean still deploys. Every getter
            // re-reads the configuration and tries again.
            LOGGER.error("Error occurred while building event service client from default configuration values: ", e);
        }
    }

    @PreDestroy
    public void close() {
        // Closes only the pair held at shutdown. For the placeholder the client is null, which
        // closeQuietly ignores.
        IOUtils.closeQuietly(analyticsClient.getClient());
    }

    /**
     * {@return almost certainly not null client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public EventServiceClient getEventServiceClient()
    {
        // All non-EUM getters return the same DefaultAnalyticsClient instance, typed as the
        // requested interface. Each call first checks the configuration and may rebuild the
        // client.
        return checkAndUpdateAnalyticsClient().getClient();
    }

    /**
     * {@return almost certainly not null eum client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public EventServiceClient getEumEventServiceClient() {
        // EUM clients come from the EUMAnalyticsConfigure singleton and bypass the cached pair and
        // its URL check.
        return EUMAnalyticsConfigure.getInstance().getEventServiceClient();
    }

    /**
     * {@return almost certainly not null client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public SchemaManagementClient getSchemaManagementClient()
    {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    /**
     * {@return almost certainly not null client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public QueryEventsClient getQueryEventsClient()
    {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    /**
     * {@return almost certainly not null client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public QueryEventsClient getEumQueryEventsClient()
    {
        return EUMAnalyticsConfigure.getInstance().getEventServiceClient();
    }

    /**
     * {@return almost certainly not null client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ExtractedFieldsClient getExtractedFieldsServiceClient()
    {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    /**
     * {@return almost certainly not null client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public AccountServiceClient getAccountServiceClient()
    {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    /**
     * {@return the almost certainly not null data transfer client} Note we use NOT_SUPPORTED to disable all transaction handling
     * in so that any call to a Event Service call in the middle of a transaction, does not cause the
     * transaction to wait for the Event Service to respond.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public AnalyticsDataTransferClient getAnalyticsDataTransferClient()
    {
        return checkAndUpdateAnalyticsClient().getDataTransferClient();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public AnalyticsDataTransferClient getEumEventsServiceDataTransferClient() {
        // Builds a new data transfer client on every call, passing the EUM client for both client
        // parameters.
        return new DefaultAnalyticsDataTransferClient(EUMAnalyticsConfigure.getInstance().getEventServiceClient(),
                EUMAnalyticsConfigure.getInstance().getEventServiceClient(),
                applicationManager, btService);
    }

    /**
     * Get a Metric Correlation Client.
     */
    @Override
    public MetricCorrelationClient getMetricCorrelationClient() {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    @Override
    public ApiKeyStoreClient getApiKeyStoreClient()
    {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    @Override
    public AsyncQueryEventsClient getAsyncQueryEventsClient() {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    @Override
    public AsyncQueryEventsClient getEumAsyncQueryEventsClient() {
        return EUMAnalyticsConfigure.getInstance().getEventServiceClient();
    }

    @Override
    public SlmPerfConfigsClient getSlmPerfConfigsClient() {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    @Override
    public BizOutcomeDefinitionClient getBizOutcomeDefinitionClient() {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    @Override
    public MetricServiceClient getMetricServiceClient() {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    @Override
    public FeatureClient getFeatureClient() {
        return checkAndUpdateAnalyticsClient().getClient();
    }

    /**
     * Check the configuration for a new event service url. If one is found, create new client with that URL
     *
     * {@return client for non-eum event store}
     */
    private ClientUriPair checkAndUpdateAnalyticsClient() {
        final String newUrl = configurationManager.getAnalyticsEventServiceUrl();
        // An empty URL throws here instead of handing out the placeholder's null client.
        if (StringUtils.isEmpty(newUrl))
        {
            throw new IllegalStateException("Event service client is not configured. Please refer to the online documentation for instructions on how to configure the event service.");
        }
        // Concurrent callers may each build a client. The field ends up holding whichever write
        // came last.
        if (hasAnalyticsClientChanged(newUrl)) {
            // One of the values has changed, making a new client
            analyticsClient =
                    buildClientUriPair(newUrl, configurationManagerInternal.getNonEumEventServiceProxySettings());
        }
        return analyticsClient;
    }

    private boolean hasAnalyticsClientChanged(final String newUrl) {
        // True if any of the two don't match
        return (!(analyticsClient.getUriString().equals(newUrl)) ||
                !(analyticsClient.getProxyConfiguration()
                        .equals(configurationManagerInternal.getNonEumEventServiceProxySettings())));
    }

    /**
     * @return An empty event store ref: just to avoid a null check
     */
    private ClientUriPair buildEmptyClientUriPair() {
        // The placeholder holds an empty URI, an all-empty proxy and null clients. Callers of
        // getClient() on it receive null.
        return new ClientUriPair("", URI.create(""), new ProxyConfiguration("", "", "", ""), null, null);
    }

    private ClientUriPair buildClientUriPair(final String eventStoreAsString,
                                             final ProxyConfiguration proxyConfiguration) {
        try {
            URI uri = resolveUri(eventStoreAsString);
            DefaultAnalyticsClient client = new AccountCreatingAnalyticsClient(accountManager,
                    analyticsAccountManager,
                    uri.getScheme(),
                    uri.getHost(),
                    uri.getPort(),
                    proxyConfiguration.getHost(),
                    proxyConfiguration.getPort(),
                    proxyConfiguration.getUser(),
                    proxyConfiguration.getProxyPassword(),
                    this.getIntProperty("com.appdynamics.analytics.client.socketTimeoutMillis", 10 * 60 * 1000),
                    this.getIntProperty("com.appdynamics.analytics.client.connectionTimeoutMillis", 30000)
            );

            return new ClientUriPair(eventStoreAsString,
                    uri,
                    proxyConfiguration,
                    client,
                    new DefaultAnalyticsDataTransferClient(client, client, applicationManager, btService));
        } catch (Exception e) {
            // Checked exceptions from building the client are rethrown unchecked. Runtime
            // exceptions, including the EJBException from resolveUri, pass through as they are.
            throw Throwables.propagate(e);
        }
    }

    private URI resolveUri(final String url) {
        String msgSuffix = "The URL " + url + " could not be parsed.";
        URI baseUri;
        try {
            baseUri = new URI(url);
        } catch (URISyntaxException e) {
            throw new EJBException(msgSuffix, new IllegalArgumentException(msgSuffix, e));
        }

        if (baseUri.getHost() == null) {
            msgSuffix += " Host was null when converting to URI.";

            if (url.contains("_")) {
                msgSuffix += " This could be from the illegal character '_' in the host name.";
            }

            throw new EJBException(msgSuffix, new IllegalArgumentException(msgSuffix));
        }
        return baseUri;
    }

    /**
     * An unset, empty or non-numeric property falls back to the default without logging. Negative
     * or zero values are returned as they are.
     */
    private Integer getIntProperty(String prop, Integer defaultValue) {
        String value = SystemUtils.getProperty (prop);
        if (!Strings.isNullOrEmpty(value)) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
