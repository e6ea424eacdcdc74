package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

/**
 * The simplified agent type contains a high level classification for agent(s)
 * Main difference with AgentType comes from the fact that we have variation of 
 * agents in AgentType
 * but in here we typically simplify those down to the underlying need/purpose
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum SimplifiedAgentType {

    APP_AGENT,
    MACHINE_AGENT,
    DB_COLLECTOR,
    ANALYTICS_AGENT,
    NETVIZ_AGENT;
    
    /**
     * The checks run in order, and the first match wins. A type starting with "NATIVE" maps to
     * APP_AGENT even if its name also ends with another suffix.
     */
    public static SimplifiedAgentType getSimplifiedAgentType(AgentType agentType) {
        
        // A null agentType fails here with a message rather than later inside toString.
        if( agentType == null ) {
            throw new NullPointerException("agent type is not specified");
        }

        // Matching runs on toString(), so a toString override in AgentType would change the
        // mapping.
        String agentTypeString = agentType.toString();

        // App Agent covers most of the AgentTypes
        if( agentTypeString.endsWith("APP_AGENT") ||
            agentTypeString.startsWith("NATIVE") ||
            agentType == AgentType.GOLANG_SDK || 
            agentType == AgentType.WMB_AGENT ) {
            return APP_AGENT;
        }

        // Machine Agent
        if( agentTypeString.endsWith("MACHINE_AGENT") ) {
            return MACHINE_AGENT;
        }

        // Netviz Agent
        if( agentTypeString.endsWith("NETVIZ_AGENT") ) {
            return NETVIZ_AGENT;
        }

        // DB Collector
        if( agentType == AgentType.DB_COLLECTOR ||
            agentType == AgentType.DB_AGENT
        ) {
            return DB_COLLECTOR;
        }

        // Analytics Agent
        if ( agentType.equals( AgentType.ANALYTICS_AGENT ) ) {
            return ANALYTICS_AGENT;
        }

        // An AgentType that matches no rule throws here, and that also makes getAppAgentTypes
        // throw.
        throw new IllegalStateException();
    }

    public static boolean isAppAgent(AgentType agentType) {
        return getSimplifiedAgentType(agentType) == APP_AGENT;
    }

    /**
     * It calls isAppAgent for every AgentType, so one unmapped type makes this throw. The result
     * follows AgentType declaration order and is a new list on each call.
     */
    public static List<AgentType> getAppAgentTypes() {

        List<AgentType> allAppAgents = new ArrayList<>();
        for( AgentType type : AgentType.values() ) {
            if( isAppAgent(type) ) {
                allAppAgents.add(type);
            }
        }
        return allAppAgents;
    }
    
    /**
     * Checks if agent runs with proxy mode or not
     */
    public static boolean isProxyBasedAgent(AgentType agentType) {
        // Switching on a null agentType throws NullPointerException. Every type not listed returns
        // false.
        switch (agentType) {
            case PHP_APP_AGENT:
            case NODEJS_APP_AGENT:
            case PYTHON_APP_AGENT:
                return true;
            default:
                return false;
        }
    }
    
        
}
