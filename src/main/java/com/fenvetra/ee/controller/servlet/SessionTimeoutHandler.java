package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.servlet.http.HttpSession;
import javax.validation.constraints.NotNull;

/**
 * The Session Timeout Handler Class
 */
public class SessionTimeoutHandler {

    /**
     * Change the session timeout value if needed
     */
    static void changeMaxInactiveInterval(IConfigurationManagerInternal configMgr, @NotNull HttpSession session) {
        // Only a new session is adjusted; an existing session keeps its current interval.
        if (session.isNew()) {
            int sessionTimeout = configMgr.getHttpSessionInactiveTimeout(); // in seconds; non-positive means not set
            // A non-positive setting keeps the container default. The set is skipped when the
            // value already matches.
            if (sessionTimeout > 0 && session.getMaxInactiveInterval() != sessionTimeout) {
                session.setMaxInactiveInterval(sessionTimeout);
            }
        }
    }

    /**
     * Change the agent session timeout value if needed
     */
    static void changeMaxInactiveIntervalForAgent(IConfigurationManagerInternal configMgr, @NotNull  HttpSession session) {
        if (session.isNew()) {
            // Same rule with the agent timeout: a non-positive value leaves the session interval
            // unchanged.
            int agentSessionTimeout = configMgr.getAgentSessionTimeout();
            if (agentSessionTimeout > 0 && session.getMaxInactiveInterval() != agentSessionTimeout) {
                session.setMaxInactiveInterval(agentSessionTimeout);
            }
        }
    }
}
