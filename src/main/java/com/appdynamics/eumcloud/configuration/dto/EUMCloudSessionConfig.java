/*
 * Holds a session timeout in minutes, plus a factory that returns a fresh instance with Java field
 * defaults.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudSessionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sessionTimeoutMins;

    public int getSessionTimeoutMins() {
        return sessionTimeoutMins;
    }

    public void setSessionTimeoutMins(int sessionTimeoutMins) {
        this.sessionTimeoutMins = sessionTimeoutMins;
    }


    /**
     * @return a new instance with the default settings
     */
    public static EUMCloudSessionConfig getDefaultEUMSessionConfig() {
        // The default timeout is 0 minutes; each call gives a new object, so edits to it stay
        // local.
        return new EUMCloudSessionConfig();
    }
}
