/*
 * Copies the configuration payload produced by the registration module onto the REST response that
 * goes back to the agent. The single static method writes the destination in place and returns
 * nothing. Each listed property receives the value of the matching source getter, and any
 * destination property not listed keeps its current value. Status fields such as success and the
 * status message are not written here; AgentConfigurationValidationFailureResponseApplier sets
 * those.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationResponse;

public class AgentConfigurationResponseApplier {

    /**
     * Passes each getter's value straight to the setter, null included, with no merging. Calling
     * it on a response that already holds configuration replaces every listed property.
     */
    public static void apply(AgentControllerConfigurationResponse source, AgentRegistrationAndConfigurationResponse destination) {

        destination.setAccountProfile(source.getAccountProfile());
        destination.setAnalyticsConfig(source.getAnalyticsConfig());
        destination.setAnalyticsDynamicServiceConfig(source.getAnalyticsDynamicServiceConfig());
        destination.setAnalyticsBTTypeConversionConfig(source.getAnalyticsBTTypeConversionConfig());
        destination.setAppAgentOperationInfo(source.getAppAgentOperationInfo());
        destination.setApplicationConfiguration(source.getApplicationConfiguration());
        destination.setApplicationDiagnosticDataInfo(source.getApplicationDiagnosticDataInfo());
        destination.setAsyncTransactionConfigs(source.getAsyncTransactionConfigs());
        destination.setBtConfiguration(source.getBtConfiguration());
        // The non-originating BT configuration is copied separately from the main BT configuration
        // on the line above.
        destination.setNonOriginatingBtConfiguration(source.getNonOriginatingBtConfiguration());
        destination.setCacheConfigurationInfo(source.getCacheConfigurationInfo());
        destination.setCustomExitPointDefinitions(source.getCustomExitPointDefinitions());
        destination.setAnalyticsDataGathererConfigurations(source.getAnalyticsDataGathererConfigurations());
        destination.setDataGathererConfigurations(source.getDataGathererConfigurations());
        destination.setEumConfiguration(source.getEumConfiguration());
        destination.setFederationConfig(source.getFederationConfig());
        destination.setInfoPointGathererConfigurations(source.getInfoPointGathererConfigurations());
        destination.setDiscoveredBtLimit(source.getDiscoveredBtLimit());
        destination.setJmxConfig(source.getJmxConfig());
        // Both the current and the updated JMX config are copied, followed by the JMX timestamp.
        destination.setUpdatedJmxConfig(source.getUpdatedJmxConfig());
        destination.setJmxConfigTimestamp(source.getJmxConfigTimestamp());
        destination.setAnalyticsEnabledBts(source.getAnalyticsEnabledBts());
        destination.setBackgroundTransactions(source.getBackgroundTransactions());
        destination.setLogGuidInjectionEnabledBts(source.getLogGuidInjectionEnabledBts());
        destination.setThreadTasks(source.getThreadTasks());
        destination.setUnresolvedBackendCallInfosMap(source.getUnresolvedBackendCallInfosMap());
        destination.setOnDemandDiagnosticSessions(source.getOnDemandDiagnosticSessions());
        destination.setDeletedEntities(source.getDeletedEntities());
        destination.setMemoryConfigurationInfo(source.getMemoryConfigurationInfo());
        destination.setNodeProperties(source.getNodeProperties());
        destination.setProcessSnapshotRequests(source.getProcessSnapshotRequests());
        destination.setServiceEndPointDefinitions(source.getServiceEndPointDefinitions());
        destination.setServiceEndpointMatchConfigs(source.getServiceEndpointMatchConfigs());
        destination.setTransactions(source.getTransactions());
        destination.setBtIdsForOnDemandSnapshotCollection(source.getBtIdsForOnDemandSnapshotCollection());
        destination.setAccountEdition(source.getAccountEdition());
        destination.setHotspotConfiguration(source.getHotspotConfiguration());
        destination.setMatchPointConfigurations(source.getMatchPointConfigurations());
        // These four control flags are copied unchanged from the source, with no defaults applied
        // here.
        destination.setAgentDisabled(source.getAgentDisabled());
        destination.setFederationConfigExists(source.getFederationConfigExists());
        destination.setFullConfigUpdateRequested(source.getFullConfigUpdateRequested());
        destination.setStopAgentFromReporting(source.getStopAgentFromReporting());
        destination.setMdsBasedNamingConfiguration(source.getMdsBasedNamingConfiguration());
        destination.setMaxMetricNameLength(source.getMaxMetricNameLength());
        // Apart from the JMX timestamp above, only the business transaction, hotspot and service
        // endpoint timestamps are written back, although the request builder sends many more.
        destination.setBusinessTransactionsTimestamp(source.getBusinessTransactionsTimestamp());
        destination.setHotspotConfigurationTimestamp(source.getHotspotConfigurationTimestamp());
        destination.setServiceEndPointConfigurationsTimestamp(source.getServiceEndPointConfigurationsTimestamp());
        destination.setAutoDiscoveryBackendConfig(source.getAutoDiscoveryBackendConfig());
        destination.setTransactionMatchPointConfig(source.getTransactionMatchPointConfig());
    }
}
