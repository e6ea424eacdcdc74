package com.appdynamics.controller.arc.rest;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.rest.controller.request.NodeProperties;

public interface AgentRegistrationAndConfigurationRequest {

    boolean isFullConfigUpdateRequested();

    AgentType getAgentType();

    Object getAppAgentOperationStatus();

    NodeProperties getNodeProperties();

    Object getNodeName();

    Object getApplicationId();

    Object getJmxDomains();

    Object getAgentSupportedFeatures();

    long getAccountProfileTimestamp();

    long getAnalyticsConfigTimestamp();

    long getAnalyticsDataGathererConfigTimestamp();

    long getAnalyticsDynamicServiceConfigTimestamp();

    Object getAnalyticsBTTypeConversionConfigTimestamp();

    Object getAnalyticsEnabledBTsTimestamp();

    long getApplicationConfigTimestamp();

    long getApplicationDiagnosticDataInfoTimestamp();

    Object getAsyncTransactionConfigChangeTimestamp();

    Object getBtSlaConfigNonOriginatingTimestamp();

    Object getBtSlaConfigTimestamp();

    Object getBackgroundTransactionsTimestamp();

    long getBusinessTransactionsTimestamp();

    long getCacheConfigurationInfoTimestamp();

    long getCustomExitPointDefTimestamp();

    long getDataGathererConfigTimestamp();

    Object getFederationConfigTimestamp();

    Object getHotspotConfigurationTimestamp();

    long getInfoPointGathererConfigTimestamp();

    Object getJmxConfigTimestamp();

    Object getLogGuidInjectionEnabledBtsTimestamp();

    long getMemoryConfigurationInfoTimestamp();

    long getProcessSnapshotRequestsTimestamp();

    Object getServiceEndPointConfigurationsTimestamp();

    Object getTransactionConfigurationTimestamp();

    long getAutoDiscoveryBackendConfTimestamp();

    String getAccessKey();

    String getAccountKey();

    String getMachineIdFromRequestUrl();

    String getRemoteAddr();

    String getRemoteHost();

    long getComponentNodeId();

    Object getServerVersion();

    String getAgentVersion();

    Object getApplicationName();

    Object getTierName();

    Object isForceAgentRegistrationConfig();

    Object getMachineInfo();

    long getMachineId();

    Object getUniqueHostInformation();

    Object isReuseNodeName();

    Object getNodeNamePrefix();

    Object getJvmInfo();

    Object getInstallDir();

    Object getNumberOfLicenseUnits();

    Object getNodeUniqueId();

    Object getIpConfigurationTimestamp();

    Object getVmStartupOptions();

    Object getVmSystemProperties();

    Object getEnvironmentVariables();

    Object getNodeMetaInfo();

    Object getExitCallInfo();

    Object isInitialAgentRegistrationAttempt();

    Object isRequestFromLibAgent();

    Object getReregisterNodeTicket();
}
