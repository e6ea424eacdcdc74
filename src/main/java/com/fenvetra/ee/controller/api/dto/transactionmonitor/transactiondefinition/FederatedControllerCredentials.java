/*
 * Holds the host, port and protocol used to reach a federated controller as three plain strings.
 * Either constructor fills them, and the setters can change them later.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Where a federated controller is reached.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedControllerCredentials implements Serializable {
    private static final long serialVersionUID = 1L;

    private String host;
    /**
     * The port is a string, so values pass through without parsing or range checks.
     */
    private String port;
    private String protocol;

    /**
     * Leaves protocol null, so callers of getProtocol must cope with a missing protocol when this
     * constructor was used.
     */
    public FederatedControllerCredentials(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public FederatedControllerCredentials(String host, String port, String protocol) {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

}
