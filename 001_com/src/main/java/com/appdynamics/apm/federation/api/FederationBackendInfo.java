package com.appdynamics.apm.federation.api;

public class FederationBackendInfo {
    private long unresolvedBackendCallInfoId;
    private String controllerHost;
    private String controllerProtocol;
    private Long controllerPort;
    private Long id;
    private long federationResolvedExternalMetadataId;

    public long getUnresolvedBackendCallInfoId() {
        return unresolvedBackendCallInfoId;
    }

    public void setUnresolvedBackendCallInfoId(long unresolvedBackendCallInfoId) {
        this.unresolvedBackendCallInfoId = unresolvedBackendCallInfoId;
    }

    public String getControllerHost() {
        return controllerHost;
    }

    public void setControllerHost(String controllerHost) {
        this.controllerHost = controllerHost;
    }

    public String getControllerProtocol() {
        return controllerProtocol;
    }

    public void setControllerProtocol(String controllerProtocol) {
        this.controllerProtocol = controllerProtocol;
    }

    public Long getControllerPort() {
        return controllerPort;
    }

    public void setControllerPort(Long controllerPort) {
        this.controllerPort = controllerPort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFederationResolvedExternalMetadataId() {
        return federationResolvedExternalMetadataId;
    }

    public void setFederationResolvedExternalMetadataId(long federationResolvedExternalMetadataId) {
        this.federationResolvedExternalMetadataId = federationResolvedExternalMetadataId;
    }
}
