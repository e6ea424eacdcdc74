package com.appdynamics.platform.apm.paging.metadata.column;

import com.appdynamics.platform.apm.paging.metadata.DomainColumn;

public enum AppAgentColumn implements DomainColumn
{
    // Boolean parameter to indicate whether the monitoring is disabled for all agent types in this application, not just for this agent type
    ALL_MONITORING_DISABLED,
    // Name of the application
    APPLICATION,
    // Boolean parameter to indicate whethr the agent is disabled
    DISABLED,
    // Identifier of the agent
    HOST_ID,
    // Node Name
    NODE,
    // Name of the Tier
    TIER,
    // Version of the Agent
    VERSION;

    @Override
    public String getCanonicalName()
    {
        // Every constant yields null, so callers must allow for a missing canonical name on these
        // columns.
        return null;
    }
}
