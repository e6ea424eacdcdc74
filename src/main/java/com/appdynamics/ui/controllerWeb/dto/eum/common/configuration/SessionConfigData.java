/*
 * Holds one session setting, the timeout in minutes, as a mutable bean with a plain getter and
 * setter.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SessionConfigData {
    /**
     * Each new instance starts at 5 minutes until setSessionTimeoutMins replaces it.
     */
    private static final int DEFAULT_SESSION_TIMEOUT_MINS = 5;

    // session timeout in minutes
    private int sessionTimeoutMins = DEFAULT_SESSION_TIMEOUT_MINS;

    public int getSessionTimeoutMins() {
        return sessionTimeoutMins;
    }

    /**
     * Stores the value as given, with no range check, so zero or negative minutes are kept as they
     * are.
     */
    public void setSessionTimeoutMins(final int sessionTimeoutMins) {
        this.sessionTimeoutMins = sessionTimeoutMins;
    }

}
