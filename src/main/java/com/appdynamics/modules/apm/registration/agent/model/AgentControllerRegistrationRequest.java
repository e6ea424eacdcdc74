/*
 * Carries everything an agent reports when it registers: its type and version, the application,
 * tier and node it names, machine and host details, account keys, JVM data and optional
 * re-registration data. Callers start with builder(), chain one method per field they know, and
 * call build(), which copies the builder's working instance into a new request. The request itself
 * offers only getters. Fields the caller never sets keep Java defaults, and nothing here checks
 * that any field is present or well formed.
 */
package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.rest.controller.request.ExitCallInfo;

import java.util.Map;

/**
 * The registration request of an agent: who the agent is, where it runs and the application, tier
 * and node it registers under. Built with {@link #builder()}.
 */
public class AgentControllerRegistrationRequest {

    /**
     * Each field starts at null, 0 or false and only the matching Builder call changes it, so a
     * getter returning null or 0 may simply mean the value was never supplied.
     */
    private AgentType agentType;
    private String agentVersion;
    private String applicationName;
    private String tierName;
    private String nodeName;
    private boolean forceAgentRegistrationConfig;
    private String machineInfo;
    /**
     * A primitive long, so an unset machine id reads as 0, never null; numberOfLicenseUnits and
     * ipConfigurationTimeStamp behave the same way.
     */
    private long machineID;
    private String uniqueHostInformation;
    private String accountKey;
    private String accessKey;
    private boolean reuseNodeName;
    private String nodeNamePrefix;
    private String jvmInfo;
    private String installDir;
    private int numberOfLicenseUnits;
    private String nodeUniqueId;
    private String serverVersion;
    private long ipConfigurationTimeStamp;
    private String vmStartupOptions;
    /**
     * The three maps are kept by reference: build passes the same map objects on, so a change the
     * caller makes to a map after handing it to the builder shows through the built request's
     * getters.
     */
    private Map<String, String> vmSystemProperties;
    private Map<String, String> environmentVariables;
    private Map<String, String> nodeMetaInfo;
    private ExitCallInfo exitCallInfo;
    /**
     * Set through the builder method of the same name; because the field name itself starts with
     * is, its getter and builder method are both called isRequestFromLibAgent.
     */
    private boolean initialAgentRegistrationAttempt;
    private boolean isRequestFromLibAgent;
    private ReregisterNodeTicket reregisterNodeTicket;

    /**
     * Private, so instances come only from Builder; with no setters, a built request's fields stay
     * fixed, though map contents and referenced objects can still change.
     */
    private AgentControllerRegistrationRequest() {
    }

    /**
     * Each call gives a new builder with its own working instance, so two builders never share
     * state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getTierName() {
        return tierName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public boolean isForceAgentRegistrationConfig() {
        return forceAgentRegistrationConfig;
    }

    public String getMachineInfo() {
        return machineInfo;
    }

    public long getMachineID() {
        return machineID;
    }

    public String getUniqueHostInformation() {
        return uniqueHostInformation;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public boolean isReuseNodeName() {
        return reuseNodeName;
    }

    public String getNodeNamePrefix() {
        return nodeNamePrefix;
    }

    public String getJvmInfo() {
        return jvmInfo;
    }

    public String getInstallDir() {
        return installDir;
    }

    public int getNumberOfLicenseUnits() {
        return numberOfLicenseUnits;
    }

    public String getNodeUniqueId() {
        return nodeUniqueId;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public long getIpConfigurationTimeStamp() {
        return ipConfigurationTimeStamp;
    }

    public String getVmStartupOptions() {
        return vmStartupOptions;
    }

    public Map<String, String> getVmSystemProperties() {
        return vmSystemProperties;
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }

    public Map<String, String> getNodeMetaInfo() {
        return nodeMetaInfo;
    }

    public ExitCallInfo getExitCallInfo() {
        return exitCallInfo;
    }

    public boolean isInitialAgentRegistrationAttempt() {
        return initialAgentRegistrationAttempt;
    }

    public boolean isRequestFromLibAgent() {
        return isRequestFromLibAgent;
    }

    public ReregisterNodeTicket getReregisterNodeTicket() {
        return reregisterNodeTicket;
    }

    @Override
    public String toString() {
        // Prints only agentType, agentVersion, applicationName, tierName, nodeName, machineID and
        // uniqueHostInformation, leaving out the keys, maps and other fields; a request built with
        // nothing set prints agentType=null and machineID=0.
        return "AgentControllerRegistrationRequest{agentType=" + agentType + ", agentVersion=" + agentVersion
                + ", applicationName=" + applicationName + ", tierName=" + tierName + ", nodeName=" + nodeName
                + ", machineID=" + machineID + ", uniqueHostInformation=" + uniqueHostInformation + "}";
    }

    /**
     * Setters write straight into one working instance and return this for chaining; calling a
     * setter twice keeps the last value, and build does no validation.
     */
    public static class Builder {

        /**
         * Never handed out: build copies from it, so the builder stays usable and earlier results
         * are untouched by later setter calls.
         */
        private final AgentControllerRegistrationRequest request = new AgentControllerRegistrationRequest();

        public Builder agentType(AgentType agentType) {
            request.agentType = agentType;
            return this;
        }

        public Builder agentVersion(String agentVersion) {
            request.agentVersion = agentVersion;
            return this;
        }

        public Builder applicationName(String applicationName) {
            request.applicationName = applicationName;
            return this;
        }

        public Builder tierName(String tierName) {
            request.tierName = tierName;
            return this;
        }

        public Builder nodeName(String nodeName) {
            request.nodeName = nodeName;
            return this;
        }

        public Builder forceAgentRegistrationConfig(boolean forceAgentRegistrationConfig) {
            request.forceAgentRegistrationConfig = forceAgentRegistrationConfig;
            return this;
        }

        public Builder machineInfo(String machineInfo) {
            request.machineInfo = machineInfo;
            return this;
        }

        public Builder machineID(long machineID) {
            request.machineID = machineID;
            return this;
        }

        public Builder uniqueHostInformation(String uniqueHostInformation) {
            request.uniqueHostInformation = uniqueHostInformation;
            return this;
        }

        public Builder accountKey(String accountKey) {
            request.accountKey = accountKey;
            return this;
        }

        public Builder accessKey(String accessKey) {
            request.accessKey = accessKey;
            return this;
        }

        public Builder reuseNodeName(boolean reuseNodeName) {
            request.reuseNodeName = reuseNodeName;
            return this;
        }

        public Builder nodeNamePrefix(String nodeNamePrefix) {
            request.nodeNamePrefix = nodeNamePrefix;
            return this;
        }

        public Builder jvmInfo(String jvmInfo) {
            request.jvmInfo = jvmInfo;
            return this;
        }

        public Builder installDir(String installDir) {
            request.installDir = installDir;
            return this;
        }

        public Builder numberOfLicenseUnits(int numberOfLicenseUnits) {
            request.numberOfLicenseUnits = numberOfLicenseUnits;
            return this;
        }

        public Builder nodeUniqueId(String nodeUniqueId) {
            request.nodeUniqueId = nodeUniqueId;
            return this;
        }

        public Builder serverVersion(String serverVersion) {
            request.serverVersion = serverVersion;
            return this;
        }

        public Builder ipConfigurationTimeStamp(long ipConfigurationTimeStamp) {
            request.ipConfigurationTimeStamp = ipConfigurationTimeStamp;
            return this;
        }

        public Builder vmStartupOptions(String vmStartupOptions) {
            request.vmStartupOptions = vmStartupOptions;
            return this;
        }

        public Builder vmSystemProperties(Map<String, String> vmSystemProperties) {
            request.vmSystemProperties = vmSystemProperties;
            return this;
        }

        public Builder environmentVariables(Map<String, String> environmentVariables) {
            request.environmentVariables = environmentVariables;
            return this;
        }

        public Builder nodeMetaInfo(Map<String, String> nodeMetaInfo) {
            request.nodeMetaInfo = nodeMetaInfo;
            return this;
        }

        public Builder exitCallInfo(ExitCallInfo exitCallInfo) {
            request.exitCallInfo = exitCallInfo;
            return this;
        }

        public Builder initialAgentRegistrationAttempt(boolean initialAgentRegistrationAttempt) {
            request.initialAgentRegistrationAttempt = initialAgentRegistrationAttempt;
            return this;
        }

        public Builder isRequestFromLibAgent(boolean isRequestFromLibAgent) {
            request.isRequestFromLibAgent = isRequestFromLibAgent;
            return this;
        }

        public Builder reregisterNodeTicket(ReregisterNodeTicket reregisterNodeTicket) {
            request.reregisterNodeTicket = reregisterNodeTicket;
            return this;
        }

        public AgentControllerRegistrationRequest build() {
            // Copies all 27 fields one by one, so a field added to the class must also be copied
            // here or built requests keep its default. Example: nodeName("a").build() then
            // nodeName("b").build() on one builder yields two requests with node names a and b.
            AgentControllerRegistrationRequest built = new AgentControllerRegistrationRequest();
            built.agentType = request.agentType;
            built.agentVersion = request.agentVersion;
            built.applicationName = request.applicationName;
            built.tierName = request.tierName;
            built.nodeName = request.nodeName;
            built.forceAgentRegistrationConfig = request.forceAgentRegistrationConfig;
            built.machineInfo = request.machineInfo;
            built.machineID = request.machineID;
            built.uniqueHostInformation = request.uniqueHostInformation;
            built.accountKey = request.accountKey;
            built.accessKey = request.accessKey;
            built.reuseNodeName = request.reuseNodeName;
            built.nodeNamePrefix = request.nodeNamePrefix;
            built.jvmInfo = request.jvmInfo;
            built.installDir = request.installDir;
            built.numberOfLicenseUnits = request.numberOfLicenseUnits;
            built.nodeUniqueId = request.nodeUniqueId;
            built.serverVersion = request.serverVersion;
            built.ipConfigurationTimeStamp = request.ipConfigurationTimeStamp;
            built.vmStartupOptions = request.vmStartupOptions;
            // Reference copies: the maps, exitCallInfo and reregisterNodeTicket are shared between
            // the builder and every request built from it.
            built.vmSystemProperties = request.vmSystemProperties;
            built.environmentVariables = request.environmentVariables;
            built.nodeMetaInfo = request.nodeMetaInfo;
            built.exitCallInfo = request.exitCallInfo;
            built.initialAgentRegistrationAttempt = request.initialAgentRegistrationAttempt;
            built.isRequestFromLibAgent = request.isRequestFromLibAgent;
            built.reregisterNodeTicket = request.reregisterNodeTicket;
            return built;
        }
    }
}
