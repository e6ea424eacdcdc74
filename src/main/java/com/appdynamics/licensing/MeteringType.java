/*
 * Sorts agent types into metering by machine, by node or other, using a fixed table. forAgentType
 * reads that table and throws for any agent type it does not list.
 */
package com.appdynamics.licensing;

import com.google.common.collect.ImmutableMap;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.Map;

public enum MeteringType {
    BY_MACHINE,
    BY_NODE,
    OTHER;

    /**
     * The immutable table holds one entry per listed agent type; the builder throws at class
     * initialization if a key is added twice.
     */
    private static final Map<AgentType, MeteringType> mapping = ImmutableMap.<AgentType, MeteringType>builder()
            .put(AgentType.APP_AGENT, BY_NODE)
            .put(AgentType.NODEJS_APP_AGENT, BY_NODE)
            .put(AgentType.PHP_APP_AGENT, BY_NODE)
            .put(AgentType.GOLANG_SDK, BY_NODE)

            .put(AgentType.DB_AGENT, OTHER)
            .put(AgentType.DB_COLLECTOR, OTHER)
            .put(AgentType.SERVICE_AVAIL_MACHINE_AGENT, OTHER)

            // Metered by machine
            .put(AgentType.DOT_NET_APP_AGENT, BY_MACHINE)
            .put(AgentType.NATIVE_WEB_SERVER, BY_MACHINE)
            .put(AgentType.NATIVE_SDK, BY_MACHINE)
            .put(AgentType.NATIVE_DYNAMIC, BY_MACHINE)
            .put(AgentType.PYTHON_APP_AGENT, BY_MACHINE)
            .put(AgentType.RUBY_APP_AGENT, BY_MACHINE)
            .put(AgentType.WMB_AGENT, BY_MACHINE)
            .put(AgentType.MACHINE_AGENT, BY_MACHINE)
            .put(AgentType.DOT_NET_MACHINE_AGENT, BY_MACHINE)
            .put(AgentType.SIM_MACHINE_AGENT, BY_MACHINE)
            .put(AgentType.NETVIZ_AGENT, BY_MACHINE)
            .build();

    /**
     * For example, PYTHON_APP_AGENT gives BY_MACHINE and PHP_APP_AGENT gives BY_NODE; an unlisted
     * type, or null, throws IllegalArgumentException naming the type.
     */
    public static MeteringType forAgentType(AgentType agentType) {
        final MeteringType meteringType = mapping.get(agentType);
        if (meteringType == null) {
            throw new IllegalArgumentException("AgentType " + agentType + " has no mapping");
        }
        return meteringType;
    }
}
