/*
 * Serializable syslog listener settings: port, transport protocol and charset name.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;

public class SyslogConfigurationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No range check; an unset port reads as 0.
     */
    private int port;
    private Protocol protocol;
    /**
     * Kept as a name string, not resolved to a Charset here.
     */
    private String charset;

    public int getPort() {
        return port;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getCharset() {
        return charset;
    }

    public SyslogConfigurationDTO() {
    }

    public SyslogConfigurationDTO(int port, Protocol protocol, String charset) {
        this.port = port;
        this.protocol = protocol;
        this.charset = charset;
    }

    public enum Protocol {
        TCP,
        UDP
    }
}
