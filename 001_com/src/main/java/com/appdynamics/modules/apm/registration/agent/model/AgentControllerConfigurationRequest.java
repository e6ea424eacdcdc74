package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.rest.controller.request.NodeProperties;
import com.fenvetra.ee.rest.controller.request.spi.controller.AgentSupportedFeatures;
import java.util.Map;

public interface AgentControllerConfigurationRequest {

    Object builder();

    AgentType getAgentType();

    String getApplicationID();

    long getApplicationConfigTimestamp();

    boolean isFullConfigUpdateRequested();

    AgentSupportedFeatures getAgentSupportedFeatures();

    Map<Long, AppAgentOperationStatus> getAppAgentOperationStatus();

    long getApplicationDiagnosticDataInfoTimestamp();

    long getMemoryConfigurationInfoTimestamp();

    long getCacheConfigurationInfoTimestamp();

    Object getBtSlaConfigTimestamp();

    Object getBtSlaConfigNonOriginatingTimestamp();

    NodeProperties getNodeProperties();

    long getDataGathererConfigTimestamp();

    Object getTransactionConfigurationTimestamp();

    long getInfoPointGathererConfigTimestamp();

    Object getApplicationComponentNodeName();

    Object getAsyncTransactionConfigChangeTimestamp();

    long getProcessSnapshotRequestsTimestamp();

    Object getAnalyticsEnabledBTsTimestamp();

    Object getLogGuidInjectionEnabledBtsTimestamp();

    long getAnalyticsDataGathererConfigTimestamp();

    Object getBackgroundTransactionsTimestamp();

    long getBusinessTransactionsTimestamp();

    boolean getJmxDomains();

    boolean getJmxConfigTimestamp();

    long getServiceEndPointConfigurationsTimestamp();

    long getAccountProfileTimestamp();

    long getAnalyticsConfigTimestamp();

    long getFederationConfigTimestamp();

    long getAnalyticsDynamicServiceConfigTimestamp();

    long getAnalyticsTypeConversionConfigTimestamp();

    long getCustomExitPointDefTimestamp();

    long getAutoDiscoveryBackendConfTimestamp();
}
