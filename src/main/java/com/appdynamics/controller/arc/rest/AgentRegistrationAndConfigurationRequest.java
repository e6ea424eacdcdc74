/*
 * Read-only view of an agent's registration and configuration request: every member is an
 * accessor, and there are no setters, so an implementation decides where each value comes from.
 * Besides names and ids for the node, tier, application and machine, it exposes many long values
 * whose names end in Timestamp. It also gives maps of VM system properties, environment variables
 * and node meta info. Several values reappear in AgentRegistrationAndConfigurationResponse,
 * wrapped in Assignable and sometimes with another type.
 */
package com.appdynamics.controller.arc.rest;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.rest.controller.request.ExitCallInfo;
import com.fenvetra.ee.rest.controller.request.NodeProperties;
import com.fenvetra.ee.rest.controller.request.spi.controller.AgentSupportedFeatures;

import java.util.Map;

public interface AgentRegistrationAndConfigurationRequest {

    boolean isFullConfigUpdateRequested();

    AgentType getAgentType();

    Map<Long, AppAgentOperationStatus> getAppAgentOperationStatus();

    NodeProperties getNodeProperties();

    String getNodeName();

    /**
     * This is a String, while the response holds applicationId as Assignable<Long>, so any
     * conversion between the two is left to the caller.
     */
    String getApplicationId();

    String[] getJmxDomains();

    AgentSupportedFeatures getAgentSupportedFeatures();

    long getAccountProfileTimestamp();

    long getAnalyticsConfigTimestamp();

    long getAnalyticsDataGathererConfigTimestamp();

    long getAnalyticsDynamicServiceConfigTimestamp();

    long getAnalyticsBTTypeConversionConfigTimestamp();

    long getAnalyticsEnabledBTsTimestamp();

    long getApplicationConfigTimestamp();

    long getApplicationDiagnosticDataInfoTimestamp();

    long getAsyncTransactionConfigChangeTimestamp();

    long getBtSlaConfigNonOriginatingTimestamp();

    long getBtSlaConfigTimestamp();

    long getBackgroundTransactionsTimestamp();

    long getBusinessTransactionsTimestamp();

    long getCacheConfigurationInfoTimestamp();

    long getCustomExitPointDefTimestamp();

    long getDataGathererConfigTimestamp();

    long getFederationConfigTimestamp();

    long getHotspotConfigurationTimestamp();

    long getInfoPointGathererConfigTimestamp();

    long getJmxConfigTimestamp();

    long getLogGuidInjectionEnabledBtsTimestamp();

    long getMemoryConfigurationInfoTimestamp();

    long getProcessSnapshotRequestsTimestamp();

    long getServiceEndPointConfigurationsTimestamp();

    long getTransactionConfigurationTimestamp();

    long getAutoDiscoveryBackendConfTimestamp();

    String getAccessKey();

    String getAccountKey();

    /**
     * This is a String, unlike the long from getMachineId; the response holds its machine id as
     * Assignable<Long>.
     */
    String getMachineIdFromRequestUrl();

    String getRemoteAddr();

    String getRemoteHost();

    long getComponentNodeId();

    String getServerVersion();

    String getAgentVersion();

    String getApplicationName();

    String getTierName();

    boolean isForceAgentRegistrationConfig();

    String getMachineInfo();

    long getMachineId();

    String getUniqueHostInformation();

    boolean isReuseNodeName();

    String getNodeNamePrefix();

    String getJvmInfo();

    String getInstallDir();

    int getNumberOfLicenseUnits();

    String getNodeUniqueId();

    long getIpConfigurationTimestamp();

    String getVmStartupOptions();

    Map<String, String> getVmSystemProperties();

    Map<String, String> getEnvironmentVariables();

    Map<String, String> getNodeMetaInfo();

    ExitCallInfo getExitCallInfo();

    boolean isInitialAgentRegistrationAttempt();

    boolean isRequestFromLibAgent();

    /**
     * The response carries the same ReregisterNodeTicket type back in its reregisterNodeTicket
     * field.
     */
    ReregisterNodeTicket getReregisterNodeTicket();
}
