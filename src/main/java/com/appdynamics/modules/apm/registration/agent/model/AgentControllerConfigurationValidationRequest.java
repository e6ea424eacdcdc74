/*
 * Defines a request value and its builder. Callers chain the builder's methods in any order, then
 * build() copies each builder field into a fresh instance made through the private constructor.
 * The instance exposes getters only, so its fields cannot change after build(), and the builder
 * stays usable for further builds. Unset String fields stay null, an unset componentNodeId stays
 * 0, and build() performs no validation.
 */
package com.appdynamics.modules.apm.registration.agent.model;

/**
 * What is checked of an agent before its configuration is sent: its account and access keys, the
 * machine and node it claims, and where the request came from. Built with {@link #builder()}.
 */
public class AgentControllerConfigurationValidationRequest {

    /**
     * A primitive long, so a request built without componentNodeId(...) reports 0, which cannot be
     * told apart from an explicit 0.
     */
    private long componentNodeId;
    private String accountKey;
    private String machineId;
    private String remoteAddr;
    private String remoteHost;
    private String serverVersion;
    private String accessKey;

    /**
     * Private, so builder() is the only way in. The nested builder may call this constructor and
     * assign the private fields directly.
     */
    private AgentControllerConfigurationValidationRequest() {
    }

    /**
     * Returns a new builder on each call, so two requests never share builder state.
     */
    public static AgentControllerConfigurationValidationRequestBuilder builder() {
        return new AgentControllerConfigurationValidationRequestBuilder();
    }

    public long getComponentNodeId() {
        return componentNodeId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public static class AgentControllerConfigurationValidationRequestBuilder {

        private long componentNodeId;
        private String accountKey;
        private String machineId;
        private String remoteAddr;
        private String remoteHost;
        private String serverVersion;
        private String accessKey;

        /**
         * Each builder method returns this for chaining, and calling one twice keeps the last
         * value. For example, machineId("a").machineId("b") builds with machineId "b".
         */
        public AgentControllerConfigurationValidationRequestBuilder componentNodeId(long componentNodeId) {
            this.componentNodeId = componentNodeId;
            return this;
        }

        public AgentControllerConfigurationValidationRequestBuilder accountKey(String accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        public AgentControllerConfigurationValidationRequestBuilder machineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public AgentControllerConfigurationValidationRequestBuilder remoteAddr(String remoteAddr) {
            this.remoteAddr = remoteAddr;
            return this;
        }

        public AgentControllerConfigurationValidationRequestBuilder remoteHost(String remoteHost) {
            this.remoteHost = remoteHost;
            return this;
        }

        public AgentControllerConfigurationValidationRequestBuilder serverVersion(String serverVersion) {
            this.serverVersion = serverVersion;
            return this;
        }

        public AgentControllerConfigurationValidationRequestBuilder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        /**
         * Copies the current values, so later builder calls do not change requests already built.
         * Example: builder().componentNodeId(42).build() gives getComponentNodeId() 42 and null
         * from getAccountKey().
         */
        public AgentControllerConfigurationValidationRequest build() {
            AgentControllerConfigurationValidationRequest request = new AgentControllerConfigurationValidationRequest();
            request.componentNodeId = componentNodeId;
            request.accountKey = accountKey;
            request.machineId = machineId;
            request.remoteAddr = remoteAddr;
            request.remoteHost = remoteHost;
            request.serverVersion = serverVersion;
            request.accessKey = accessKey;
            return request;
        }
    }
}
