/*
 * Adapts an app agent configuration payload into a registration-and-configuration request and
 * fills in the machine id from the posted URI. Callers create a builder, set the payload and
 * optionally the URI, then call build. Build checks that the payload is present, derives the
 * machine id string and wraps both in a private request view. That view forwards node,
 * application, tier, version and host details to the payload. It takes credentials and the
 * caller's address only when the payload is also a controller request, and answers most other
 * questions with fixed values.
 */
package com.appdynamics.apm.configuration.converter;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.google.common.base.Preconditions;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.ExitCallInfo;
import com.fenvetra.ee.rest.controller.request.NodeProperties;
import com.fenvetra.ee.rest.controller.request.spi.controller.AgentSupportedFeatures;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Builds the registration-and-configuration request from an app agent configuration payload and
 * the URI it was posted to. The payload carries no configuration timestamps, so every timestamp is
 * 0 and a full configuration update is requested. Credentials and the caller's address come from
 * the controller request the payload was read from.
 */
public class AgentRegistrationAndConfigurationRequestBuilder {

    /**
     * This is required before build, which fails with IllegalStateException while it is null.
     */
    private IAppAgentControllerConfigurationRequest agentRequest;
    /**
     * This may stay null, in which case build falls back to the payload's own machine id.
     */
    private String requestUri;

    /**
     * Each call returns a new, empty builder, so builders are not shared between requests.
     */
    public static AgentRegistrationAndConfigurationRequestBuilder builder() {
        return new AgentRegistrationAndConfigurationRequestBuilder();
    }

    public AgentRegistrationAndConfigurationRequestBuilder setAgentRequest(IAppAgentControllerConfigurationRequest agentRequest) {
        this.agentRequest = agentRequest;
        return this;
    }

    public AgentRegistrationAndConfigurationRequestBuilder setRequestUri(String requestUri) {
        this.requestUri = requestUri;
        return this;
    }

    /**
     * The URI is parsed only here, so the setters may be called in any order before build, and
     * calling build again wraps the same payload in a new view.
     */
    public AgentRegistrationAndConfigurationRequest build() throws IllegalStateException {
        Preconditions.checkState(this.agentRequest != null, "Request DTO was not set");
        return new PayloadRequest(agentRequest, getMachineIdFromUri(requestUri, agentRequest.getMachineId()));
    }

    /**
     * The URI has the form /controller/instance/&lt;machineId&gt;/...; when it does not, the machine id
     * the payload request read is used.
     */
    static String getMachineIdFromUri(String uri, String fallback) {
        // A null URI skips parsing and goes straight to the fallback.
        if (uri != null) {
            // Only the first occurrence of the prefix counts, and when the prefix is missing the
            // fallback is returned.
            int start = uri.indexOf(AControllerRequest.CONTROLLER_URI_PREFIX);
            if (start >= 0) {
                start += AControllerRequest.CONTROLLER_URI_PREFIX_LENGTH;
                // The id runs from the end of the prefix to the next slash, or to the end of the
                // string when no slash follows. With "42/config" after the prefix the result is
                // "42", and with just "42" it is also "42".
                int end = uri.indexOf('/', start);
                return end < 0 ? uri.substring(start) : uri.substring(start, end);
            }
        }
        return fallback;
    }

    /**
     * A read-only view passed on as the request. Its fields are fixed at construction, and every
     * other value is either a constant or read from the payload on each call.
     */
    private static final class PayloadRequest implements AgentRegistrationAndConfigurationRequest {

        private final IAppAgentControllerConfigurationRequest agentRequest;
        private final AControllerRequest controllerRequest;
        private final String machineIdFromRequestUrl;

        private PayloadRequest(IAppAgentControllerConfigurationRequest agentRequest, String machineIdFromRequestUrl) {
            this.agentRequest = agentRequest;
            // When the payload is not a controller request this stays null, and the access key,
            // account key, remote address and remote host all read as null.
            this.controllerRequest = agentRequest instanceof AControllerRequest ? (AControllerRequest) agentRequest : null;
            this.machineIdFromRequestUrl = machineIdFromRequestUrl;
        }

        /**
         * This is always true, and the configuration timestamps below are zero to match.
         */
        @Override public boolean isFullConfigUpdateRequested() { return true; }
        @Override public AgentType getAgentType() { return agentRequest.getAgentType(); }
        @Override public Map<Long, AppAgentOperationStatus> getAppAgentOperationStatus() { return Collections.emptyMap(); }
        @Override public NodeProperties getNodeProperties() { return null; }
        @Override public String getNodeName() { return agentRequest.getNodeName(); }
        @Override public String getApplicationId() { return agentRequest.getApplicationId(); }
        @Override public String[] getJmxDomains() { return agentRequest.getJmxDomains(); }
        /**
         * Built from null, so no supported features are taken from the payload.
         */
        @Override public AgentSupportedFeatures getAgentSupportedFeatures() { return new AgentSupportedFeatures(null); }
        @Override public long getAccountProfileTimestamp() { return 0; }
        @Override public long getAnalyticsConfigTimestamp() { return 0; }
        @Override public long getAnalyticsDataGathererConfigTimestamp() { return 0; }
        @Override public long getAnalyticsDynamicServiceConfigTimestamp() { return 0; }
        @Override public long getAnalyticsBTTypeConversionConfigTimestamp() { return 0; }
        @Override public long getAnalyticsEnabledBTsTimestamp() { return 0; }
        @Override public long getApplicationConfigTimestamp() { return 0; }
        @Override public long getApplicationDiagnosticDataInfoTimestamp() { return 0; }
        @Override public long getAsyncTransactionConfigChangeTimestamp() { return 0; }
        @Override public long getBtSlaConfigNonOriginatingTimestamp() { return 0; }
        @Override public long getBtSlaConfigTimestamp() { return 0; }
        @Override public long getBackgroundTransactionsTimestamp() { return 0; }
        @Override public long getBusinessTransactionsTimestamp() { return 0; }
        @Override public long getCacheConfigurationInfoTimestamp() { return 0; }
        @Override public long getCustomExitPointDefTimestamp() { return 0; }
        @Override public long getDataGathererConfigTimestamp() { return 0; }
        @Override public long getFederationConfigTimestamp() { return 0; }
        @Override public long getHotspotConfigurationTimestamp() { return 0; }
        @Override public long getInfoPointGathererConfigTimestamp() { return 0; }
        /**
         * This is the one timestamp read from the payload rather than fixed at zero.
         */
        @Override public long getJmxConfigTimestamp() { return agentRequest.getJmxConfigTimestamp(); }
        @Override public long getLogGuidInjectionEnabledBtsTimestamp() { return 0; }
        @Override public long getMemoryConfigurationInfoTimestamp() { return 0; }
        @Override public long getProcessSnapshotRequestsTimestamp() { return 0; }
        @Override public long getServiceEndPointConfigurationsTimestamp() { return 0; }
        @Override public long getTransactionConfigurationTimestamp() { return 0; }
        @Override public long getAutoDiscoveryBackendConfTimestamp() { return 0; }
        @Override public String getAccessKey() { return controllerRequest != null ? controllerRequest.getAccessKey() : null; }
        @Override public String getAccountKey() { return controllerRequest != null ? controllerRequest.getAccountKey() : null; }
        @Override public String getMachineIdFromRequestUrl() { return machineIdFromRequestUrl; }
        @Override public String getRemoteAddr() { return controllerRequest != null ? controllerRequest.getRemoteAddr() : null; }
        @Override public String getRemoteHost() { return controllerRequest != null ? controllerRequest.getRemoteHost() : null; }
        @Override public long getComponentNodeId() { return agentRequest.getComponentNodeId(); }
        /**
         * Returns the agent version, the same value getAgentVersion gives.
         */
        @Override public String getServerVersion() { return agentRequest.getAgentVersion(); }
        @Override public String getAgentVersion() { return agentRequest.getAgentVersion(); }
        @Override public String getApplicationName() { return agentRequest.getApplicationName(); }
        /**
         * The tier name is the payload's application component name.
         */
        @Override public String getTierName() { return agentRequest.getApplicationComponentName(); }
        @Override public boolean isForceAgentRegistrationConfig() { return false; }
        @Override public String getMachineInfo() { return agentRequest.getMachineInfo(); }

        @Override
        public long getMachineId() {
            // The string here is either what the URI yielded or the payload's fallback, so it may
            // not be numeric.
            String machineId = machineIdFromRequestUrl;
            try {
                // Null and unparsable ids both map to 0; for example "42" gives 42 and "node-a"
                // gives 0.
                return machineId == null ? 0L : Long.parseLong(machineId);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }

        @Override public String getUniqueHostInformation() { return agentRequest.getUniqueHostInformation(); }
        @Override public boolean isReuseNodeName() { return false; }
        @Override public String getNodeNamePrefix() { return agentRequest.getNodeNamePrefix(); }
        @Override public String getJvmInfo() { return agentRequest.getJVMInfo(); }
        @Override public String getInstallDir() { return agentRequest.getInstallDir(); }
        @Override public int getNumberOfLicenseUnits() { return agentRequest.getNumberOfLicenseUnits(); }
        @Override public String getNodeUniqueId() { return agentRequest.getNodeUniqueId(); }
        @Override public long getIpConfigurationTimestamp() { return 0; }
        /**
         * No startup options, system properties, environment variables, node meta info or exit
         * call info are passed on, and the maps are empty rather than null.
         */
        @Override public String getVmStartupOptions() { return null; }
        @Override public Map<String, String> getVmSystemProperties() { return Collections.emptyMap(); }
        @Override public Map<String, String> getEnvironmentVariables() { return Collections.emptyMap(); }
        @Override public Map<String, String> getNodeMetaInfo() { return Collections.emptyMap(); }
        @Override public ExitCallInfo getExitCallInfo() { return null; }
        /**
         * Derived rather than fixed: a component node id of 0 counts as an initial registration
         * attempt, and any other id does not.
         */
        @Override public boolean isInitialAgentRegistrationAttempt() { return agentRequest.getComponentNodeId() == 0; }
        @Override public boolean isRequestFromLibAgent() { return false; }
        @Override public ReregisterNodeTicket getReregisterNodeTicket() { return null; }
    }
}
