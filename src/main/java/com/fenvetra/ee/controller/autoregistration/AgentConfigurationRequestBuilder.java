/*
 * Converts an agent registration-and-configuration REST request into the configuration request
 * model used by the registration module. A caller gets an instance from the static factory, sets
 * the source request, and then calls build, which fails if no source was set. The conversion is a
 * field-by-field copy of the agent type, node name, application id, operation status, supported
 * features, node properties, JMX domains and one timestamp per configuration area, without
 * transforming any value.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationRequest;
import com.google.common.base.Preconditions;

public class AgentConfigurationRequestBuilder {

    /**
     * Request to copy from; it stays null until the setter is called and is never cleared, so one
     * builder can build repeatedly from the same source.
     */
    private AgentRegistrationAndConfigurationRequest source;

    public static AgentConfigurationRequestBuilder builder() {
        return new AgentConfigurationRequestBuilder();
    }

    /**
     * Package-private, so only code in this package can supply the source; it replaces any earlier
     * source and returns this for chaining.
     */
    AgentConfigurationRequestBuilder setRegistrationAndConfigurationRequest(AgentRegistrationAndConfigurationRequest registrationAndConfigurationRequest) {
        this.source = registrationAndConfigurationRequest;
        return this;
    }

    public AgentControllerConfigurationRequest build() {
        // Throws IllegalStateException with this message when build is called before a source has
        // been set.
        Preconditions.checkState(this.source != null, "Request was not set");

        // A fresh model builder is created on every call. Most values copy between same-named
        // properties, but a few names differ: the node name feeds applicationComponentNodeName,
        // getApplicationId feeds applicationID, and the BT type-conversion timestamp feeds
        // analyticsTypeConversionConfigTimestamp. A request property that is not listed here does
        // not reach the model.
        AgentControllerConfigurationRequest.AgentControllerConfigurationRequestBuilder requestInfoBuilder = AgentControllerConfigurationRequest
                .builder()
                .isFullConfigUpdateRequested(source.isFullConfigUpdateRequested())
                .agentType(source.getAgentType())
                .appAgentOperationStatus(source.getAppAgentOperationStatus())
                .nodeProperties(source.getNodeProperties())
                .applicationComponentNodeName(source.getNodeName())
                .applicationID(source.getApplicationId())
                .jmxDomains(source.getJmxDomains())
                .agentSupportedFeatures(source.getAgentSupportedFeatures())
                .accountProfileTimestamp(source.getAccountProfileTimestamp())
                .analyticsConfigTimestamp(source.getAnalyticsConfigTimestamp())
                .analyticsDataGathererConfigTimestamp(source.getAnalyticsDataGathererConfigTimestamp())
                .analyticsDynamicServiceConfigTimestamp(source.getAnalyticsDynamicServiceConfigTimestamp())
                .analyticsTypeConversionConfigTimestamp(source.getAnalyticsBTTypeConversionConfigTimestamp())
                .analyticsEnabledBTsTimestamp(source.getAnalyticsEnabledBTsTimestamp())
                .applicationConfigTimestamp(source.getApplicationConfigTimestamp())
                .applicationDiagnosticDataInfoTimestamp(source.getApplicationDiagnosticDataInfoTimestamp())
                .asyncTransactionConfigChangeTimestamp(source.getAsyncTransactionConfigChangeTimestamp())
                .btSlaConfigNonOriginatingTimestamp(source.getBtSlaConfigNonOriginatingTimestamp())
                .btSlaConfigTimestamp(source.getBtSlaConfigTimestamp())
                .backgroundTransactionsTimestamp(source.getBackgroundTransactionsTimestamp())
                .businessTransactionsTimestamp(source.getBusinessTransactionsTimestamp())
                .cacheConfigurationInfoTimestamp(source.getCacheConfigurationInfoTimestamp())
                .customExitPointDefTimestamp(source.getCustomExitPointDefTimestamp())
                .dataGathererConfigTimestamp(source.getDataGathererConfigTimestamp())
                .federationConfigTimestamp(source.getFederationConfigTimestamp())
                .hotspotConfigurationTimestamp(source.getHotspotConfigurationTimestamp())
                .infoPointGathererConfigTimestamp(source.getInfoPointGathererConfigTimestamp())
                .jmxConfigTimestamp(source.getJmxConfigTimestamp())
                .logGuidInjectionEnabledBtsTimestamp(source.getLogGuidInjectionEnabledBtsTimestamp())
                .memoryConfigurationInfoTimestamp(source.getMemoryConfigurationInfoTimestamp())
                .processSnapshotRequestsTimestamp(source.getProcessSnapshotRequestsTimestamp())
                .serviceEndPointConfigurationsTimestamp(source.getServiceEndPointConfigurationsTimestamp())
                .transactionConfigurationTimestamp(source.getTransactionConfigurationTimestamp())
                .autoDiscoveryBackendConfTimestamp(source.getAutoDiscoveryBackendConfTimestamp());

        return requestInfoBuilder.build();
    }

}
