/*
 * Holds one agent's configuration request as a read-only object. The only constructor is private,
 * so every instance comes from the nested builder, whose setters each write one field of a private
 * working instance and return the builder for chaining. build() copies every field into a new
 * instance, so a built request is unaffected by later builder calls. Reference fields such as the
 * status map, node properties, JMX domain array and supported features are copied as references,
 * so built requests and the builder share those objects. Every timestamp stays 0 unless its
 * builder method is called.
 */
package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.rest.controller.request.NodeProperties;
import com.fenvetra.ee.rest.controller.request.spi.controller.AgentSupportedFeatures;

import java.util.Map;

/**
 * The configuration request of a registered agent: the node it runs as and, per kind of
 * configuration, the timestamp of the configuration it already has, so that only newer
 * configuration is sent. Built with {@link #builder()}.
 */
public class AgentControllerConfigurationRequest {

    /**
     * Named with an is prefix, and both the getter and the builder method keep that exact name.
     */
    private boolean isFullConfigUpdateRequested;
    private AgentType agentType;
    /**
     * Keyed by Long. It is null unless set through the builder, and the getter hands out the same
     * map.
     */
    private Map<Long, AppAgentOperationStatus> appAgentOperationStatus;
    private NodeProperties nodeProperties;
    private String applicationComponentNodeName;
    /**
     * Kept as the String it was given; nothing here parses or validates it.
     */
    private String applicationID;
    /**
     * The array is stored and returned as is, so writes into it by any holder are seen by every
     * holder.
     */
    private String[] jmxDomains;
    private AgentSupportedFeatures agentSupportedFeatures;
    /**
     * From here down, each field is one timestamp per kind of configuration. All are longs
     * defaulting to 0, and nothing here checks their sign or range, so a negative value passes
     * through unchanged.
     */
    private long accountProfileTimestamp;
    private long analyticsConfigTimestamp;
    private long analyticsDataGathererConfigTimestamp;
    private long analyticsDynamicServiceConfigTimestamp;
    private long analyticsTypeConversionConfigTimestamp;
    private long analyticsEnabledBTsTimestamp;
    private long applicationConfigTimestamp;
    private long applicationDiagnosticDataInfoTimestamp;
    private long asyncTransactionConfigChangeTimestamp;
    private long btSlaConfigNonOriginatingTimestamp;
    private long btSlaConfigTimestamp;
    private long backgroundTransactionsTimestamp;
    private long businessTransactionsTimestamp;
    private long cacheConfigurationInfoTimestamp;
    private long customExitPointDefTimestamp;
    private long dataGathererConfigTimestamp;
    private long federationConfigTimestamp;
    private long hotspotConfigurationTimestamp;
    private long infoPointGathererConfigTimestamp;
    private long jmxConfigTimestamp;
    private long logGuidInjectionEnabledBtsTimestamp;
    private long memoryConfigurationInfoTimestamp;
    private long processSnapshotRequestsTimestamp;
    private long serviceEndPointConfigurationsTimestamp;
    private long transactionConfigurationTimestamp;
    private long autoDiscoveryBackendConfTimestamp;

    /**
     * Private so that instances come only from the builder, which calls it once for its working
     * copy and once per build().
     */
    private AgentControllerConfigurationRequest() {
    }

    /**
     * Each call returns a new builder with its own working instance, so separate builders never
     * share state.
     */
    public static AgentControllerConfigurationRequestBuilder builder() {
        return new AgentControllerConfigurationRequestBuilder();
    }

    /**
     * False unless the builder set it to true.
     */
    public boolean isFullConfigUpdateRequested() {
        return isFullConfigUpdateRequested;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    /**
     * Returns the stored map itself, possibly null; a caller that changes it changes it for every
     * request built with that map.
     */
    public Map<Long, AppAgentOperationStatus> getAppAgentOperationStatus() {
        return appAgentOperationStatus;
    }

    /**
     * Null when the builder never set it.
     */
    public NodeProperties getNodeProperties() {
        return nodeProperties;
    }

    public String getApplicationComponentNodeName() {
        return applicationComponentNodeName;
    }

    public String getApplicationID() {
        return applicationID;
    }

    /**
     * Returns the stored array, not a copy, so callers should not write into it unless they mean
     * to change every request sharing it.
     */
    public String[] getJmxDomains() {
        return jmxDomains;
    }

    public AgentSupportedFeatures getAgentSupportedFeatures() {
        return agentSupportedFeatures;
    }

    /**
     * Returns 0 when the builder never set this timestamp; the same holds for every timestamp
     * getter below.
     */
    public long getAccountProfileTimestamp() {
        return accountProfileTimestamp;
    }

    public long getAnalyticsConfigTimestamp() {
        return analyticsConfigTimestamp;
    }

    public long getAnalyticsDataGathererConfigTimestamp() {
        return analyticsDataGathererConfigTimestamp;
    }

    public long getAnalyticsDynamicServiceConfigTimestamp() {
        return analyticsDynamicServiceConfigTimestamp;
    }

    public long getAnalyticsTypeConversionConfigTimestamp() {
        return analyticsTypeConversionConfigTimestamp;
    }

    public long getAnalyticsEnabledBTsTimestamp() {
        return analyticsEnabledBTsTimestamp;
    }

    public long getApplicationConfigTimestamp() {
        return applicationConfigTimestamp;
    }

    public long getApplicationDiagnosticDataInfoTimestamp() {
        return applicationDiagnosticDataInfoTimestamp;
    }

    public long getAsyncTransactionConfigChangeTimestamp() {
        return asyncTransactionConfigChangeTimestamp;
    }

    /**
     * Separate from the plain SLA timestamp below, and each is set by its own builder method.
     */
    public long getBtSlaConfigNonOriginatingTimestamp() {
        return btSlaConfigNonOriginatingTimestamp;
    }

    public long getBtSlaConfigTimestamp() {
        return btSlaConfigTimestamp;
    }

    public long getBackgroundTransactionsTimestamp() {
        return backgroundTransactionsTimestamp;
    }

    public long getBusinessTransactionsTimestamp() {
        return businessTransactionsTimestamp;
    }

    public long getCacheConfigurationInfoTimestamp() {
        return cacheConfigurationInfoTimestamp;
    }

    public long getCustomExitPointDefTimestamp() {
        return customExitPointDefTimestamp;
    }

    public long getDataGathererConfigTimestamp() {
        return dataGathererConfigTimestamp;
    }

    public long getFederationConfigTimestamp() {
        return federationConfigTimestamp;
    }

    public long getHotspotConfigurationTimestamp() {
        return hotspotConfigurationTimestamp;
    }

    public long getInfoPointGathererConfigTimestamp() {
        return infoPointGathererConfigTimestamp;
    }

    public long getJmxConfigTimestamp() {
        return jmxConfigTimestamp;
    }

    public long getLogGuidInjectionEnabledBtsTimestamp() {
        return logGuidInjectionEnabledBtsTimestamp;
    }

    public long getMemoryConfigurationInfoTimestamp() {
        return memoryConfigurationInfoTimestamp;
    }

    /**
     * Like the other timestamp getters, this only reads the field and has no side effects.
     */
    public long getProcessSnapshotRequestsTimestamp() {
        return processSnapshotRequestsTimestamp;
    }

    public long getServiceEndPointConfigurationsTimestamp() {
        return serviceEndPointConfigurationsTimestamp;
    }

    public long getTransactionConfigurationTimestamp() {
        return transactionConfigurationTimestamp;
    }

    public long getAutoDiscoveryBackendConfTimestamp() {
        return autoDiscoveryBackendConfTimestamp;
    }

    /**
     * As a static nested class it can write the request's private fields directly. It has no
     * required fields, so build() may be called with nothing set and yields nulls, false and
     * zeros.
     */
    public static class AgentControllerConfigurationRequestBuilder {

        /**
         * Working instance that the setters write into; it is never handed out, only copied by
         * build().
         */
        private final AgentControllerConfigurationRequest request = new AgentControllerConfigurationRequest();

        /**
         * Calling a setter again overwrites the earlier value, so the last call before build()
         * wins.
         */
        public AgentControllerConfigurationRequestBuilder isFullConfigUpdateRequested(boolean isFullConfigUpdateRequested) {
            request.isFullConfigUpdateRequested = isFullConfigUpdateRequested;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder agentType(AgentType agentType) {
            request.agentType = agentType;
            return this;
        }

        /**
         * Stores the map reference without copying, so later changes to that map show in requests
         * already built.
         */
        public AgentControllerConfigurationRequestBuilder appAgentOperationStatus(Map<Long, AppAgentOperationStatus> appAgentOperationStatus) {
            request.appAgentOperationStatus = appAgentOperationStatus;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder nodeProperties(NodeProperties nodeProperties) {
            request.nodeProperties = nodeProperties;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder applicationComponentNodeName(String applicationComponentNodeName) {
            request.applicationComponentNodeName = applicationComponentNodeName;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder applicationID(String applicationID) {
            request.applicationID = applicationID;
            return this;
        }

        /**
         * Stores the array reference without copying.
         */
        public AgentControllerConfigurationRequestBuilder jmxDomains(String[] jmxDomains) {
            request.jmxDomains = jmxDomains;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder agentSupportedFeatures(AgentSupportedFeatures agentSupportedFeatures) {
            request.agentSupportedFeatures = agentSupportedFeatures;
            return this;
        }

        /**
         * Each timestamp setter writes one long field and returns the builder. None checks its
         * argument, and a timestamp never set is built as 0.
         */
        public AgentControllerConfigurationRequestBuilder accountProfileTimestamp(long accountProfileTimestamp) {
            request.accountProfileTimestamp = accountProfileTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder analyticsConfigTimestamp(long analyticsConfigTimestamp) {
            request.analyticsConfigTimestamp = analyticsConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder analyticsDataGathererConfigTimestamp(long analyticsDataGathererConfigTimestamp) {
            request.analyticsDataGathererConfigTimestamp = analyticsDataGathererConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder analyticsDynamicServiceConfigTimestamp(long analyticsDynamicServiceConfigTimestamp) {
            request.analyticsDynamicServiceConfigTimestamp = analyticsDynamicServiceConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder analyticsTypeConversionConfigTimestamp(long analyticsTypeConversionConfigTimestamp) {
            request.analyticsTypeConversionConfigTimestamp = analyticsTypeConversionConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder analyticsEnabledBTsTimestamp(long analyticsEnabledBTsTimestamp) {
            request.analyticsEnabledBTsTimestamp = analyticsEnabledBTsTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder applicationConfigTimestamp(long applicationConfigTimestamp) {
            request.applicationConfigTimestamp = applicationConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder applicationDiagnosticDataInfoTimestamp(long applicationDiagnosticDataInfoTimestamp) {
            request.applicationDiagnosticDataInfoTimestamp = applicationDiagnosticDataInfoTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder asyncTransactionConfigChangeTimestamp(long asyncTransactionConfigChangeTimestamp) {
            request.asyncTransactionConfigChangeTimestamp = asyncTransactionConfigChangeTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder btSlaConfigNonOriginatingTimestamp(long btSlaConfigNonOriginatingTimestamp) {
            request.btSlaConfigNonOriginatingTimestamp = btSlaConfigNonOriginatingTimestamp;
            return this;
        }

        /**
         * Setting this leaves the non-originating SLA timestamp at whatever it held before.
         */
        public AgentControllerConfigurationRequestBuilder btSlaConfigTimestamp(long btSlaConfigTimestamp) {
            request.btSlaConfigTimestamp = btSlaConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder backgroundTransactionsTimestamp(long backgroundTransactionsTimestamp) {
            request.backgroundTransactionsTimestamp = backgroundTransactionsTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder businessTransactionsTimestamp(long businessTransactionsTimestamp) {
            request.businessTransactionsTimestamp = businessTransactionsTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder cacheConfigurationInfoTimestamp(long cacheConfigurationInfoTimestamp) {
            request.cacheConfigurationInfoTimestamp = cacheConfigurationInfoTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder customExitPointDefTimestamp(long customExitPointDefTimestamp) {
            request.customExitPointDefTimestamp = customExitPointDefTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder dataGathererConfigTimestamp(long dataGathererConfigTimestamp) {
            request.dataGathererConfigTimestamp = dataGathererConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder federationConfigTimestamp(long federationConfigTimestamp) {
            request.federationConfigTimestamp = federationConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder hotspotConfigurationTimestamp(long hotspotConfigurationTimestamp) {
            request.hotspotConfigurationTimestamp = hotspotConfigurationTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder infoPointGathererConfigTimestamp(long infoPointGathererConfigTimestamp) {
            request.infoPointGathererConfigTimestamp = infoPointGathererConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder jmxConfigTimestamp(long jmxConfigTimestamp) {
            request.jmxConfigTimestamp = jmxConfigTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder logGuidInjectionEnabledBtsTimestamp(long logGuidInjectionEnabledBtsTimestamp) {
            request.logGuidInjectionEnabledBtsTimestamp = logGuidInjectionEnabledBtsTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder memoryConfigurationInfoTimestamp(long memoryConfigurationInfoTimestamp) {
            request.memoryConfigurationInfoTimestamp = memoryConfigurationInfoTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder processSnapshotRequestsTimestamp(long processSnapshotRequestsTimestamp) {
            request.processSnapshotRequestsTimestamp = processSnapshotRequestsTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder serviceEndPointConfigurationsTimestamp(long serviceEndPointConfigurationsTimestamp) {
            request.serviceEndPointConfigurationsTimestamp = serviceEndPointConfigurationsTimestamp;
            return this;
        }

        public AgentControllerConfigurationRequestBuilder transactionConfigurationTimestamp(long transactionConfigurationTimestamp) {
            request.transactionConfigurationTimestamp = transactionConfigurationTimestamp;
            return this;
        }

        /**
         * Last setter. A new field needs its own setter like these plus a copy line in build();
         * otherwise built requests will keep the field's default.
         */
        public AgentControllerConfigurationRequestBuilder autoDiscoveryBackendConfTimestamp(long autoDiscoveryBackendConfTimestamp) {
            request.autoDiscoveryBackendConfTimestamp = autoDiscoveryBackendConfTimestamp;
            return this;
        }

        /**
         * Copies every field of the working instance into a fresh request, so each call returns a
         * distinct object that later setter calls leave unchanged. References to the map, the
         * array and other objects are shared, not cloned.
         */
        public AgentControllerConfigurationRequest build() {
            // A new instance on each call keeps earlier results independent of the builder.
            AgentControllerConfigurationRequest built = new AgentControllerConfigurationRequest();
            built.isFullConfigUpdateRequested = request.isFullConfigUpdateRequested;
            built.agentType = request.agentType;
            // Reference copy, so the built request and the builder point to the same map.
            built.appAgentOperationStatus = request.appAgentOperationStatus;
            built.nodeProperties = request.nodeProperties;
            built.applicationComponentNodeName = request.applicationComponentNodeName;
            built.applicationID = request.applicationID;
            // Reference copy of the array, so changes made through either are visible to both.
            built.jmxDomains = request.jmxDomains;
            built.agentSupportedFeatures = request.agentSupportedFeatures;
            // Timestamps are primitives, so these lines copy values, and a built request's
            // timestamps cannot change afterwards.
            built.accountProfileTimestamp = request.accountProfileTimestamp;
            built.analyticsConfigTimestamp = request.analyticsConfigTimestamp;
            built.analyticsDataGathererConfigTimestamp = request.analyticsDataGathererConfigTimestamp;
            built.analyticsDynamicServiceConfigTimestamp = request.analyticsDynamicServiceConfigTimestamp;
            built.analyticsTypeConversionConfigTimestamp = request.analyticsTypeConversionConfigTimestamp;
            built.analyticsEnabledBTsTimestamp = request.analyticsEnabledBTsTimestamp;
            built.applicationConfigTimestamp = request.applicationConfigTimestamp;
            built.applicationDiagnosticDataInfoTimestamp = request.applicationDiagnosticDataInfoTimestamp;
            built.asyncTransactionConfigChangeTimestamp = request.asyncTransactionConfigChangeTimestamp;
            built.btSlaConfigNonOriginatingTimestamp = request.btSlaConfigNonOriginatingTimestamp;
            built.btSlaConfigTimestamp = request.btSlaConfigTimestamp;
            built.backgroundTransactionsTimestamp = request.backgroundTransactionsTimestamp;
            built.businessTransactionsTimestamp = request.businessTransactionsTimestamp;
            built.cacheConfigurationInfoTimestamp = request.cacheConfigurationInfoTimestamp;
            built.customExitPointDefTimestamp = request.customExitPointDefTimestamp;
            built.dataGathererConfigTimestamp = request.dataGathererConfigTimestamp;
            built.federationConfigTimestamp = request.federationConfigTimestamp;
            built.hotspotConfigurationTimestamp = request.hotspotConfigurationTimestamp;
            built.infoPointGathererConfigTimestamp = request.infoPointGathererConfigTimestamp;
            built.jmxConfigTimestamp = request.jmxConfigTimestamp;
            built.logGuidInjectionEnabledBtsTimestamp = request.logGuidInjectionEnabledBtsTimestamp;
            built.memoryConfigurationInfoTimestamp = request.memoryConfigurationInfoTimestamp;
            built.processSnapshotRequestsTimestamp = request.processSnapshotRequestsTimestamp;
            built.serviceEndPointConfigurationsTimestamp = request.serviceEndPointConfigurationsTimestamp;
            built.transactionConfigurationTimestamp = request.transactionConfigurationTimestamp;
            // Last copy line. It must stay in step with the field list, since any field without a
            // line here is built as its default of null, false or 0.
            built.autoDiscoveryBackendConfTimestamp = request.autoDiscoveryBackendConfTimestamp;
            // The builder keeps its working instance, so a second build() after more setter calls
            // carries over every value set before.
            return built;
        }
    }
}
