/*
 * Serializable reply carrying an agent id and an enabled flag, both settable and readable.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;

public class AgentRegistrationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 and false until set.
     */
    private long agentId;
    private boolean enabled;

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
