/*
 * A mutable persistent object holding an unresolved backend call id, a controller protocol, host
 * and port, and a resolved external metadata id. Each of the five fields has a plain getter and
 * setter with no validation.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

public class FederationBackendInfo extends APersistentObject {
    /**
     * The Long ids stay null until set, and unboxing a null getter result into a long throws
     * NullPointerException.
     */
    private Long unresolvedBackendCallInfoId;
    private String controllerHost;
    private String controllerProtocol;
    /**
     * The port is a Long here, while FederationFriendsImportedInfo keeps it as an int, so copying
     * between the two needs a conversion and a null check.
     */
    private Long controllerPort;
    private Long federationResolvedExternalMetadataId;

    public Long getUnresolvedBackendCallInfoId() {
        return unresolvedBackendCallInfoId;
    }

    public void setUnresolvedBackendCallInfoId(Long unresolvedBackendCallInfoId) {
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

    public Long getFederationResolvedExternalMetadataId() {
        return federationResolvedExternalMetadataId;
    }

    public void setFederationResolvedExternalMetadataId(Long federationResolvedExternalMetadataId) {
        this.federationResolvedExternalMetadataId = federationResolvedExternalMetadataId;
    }
}
