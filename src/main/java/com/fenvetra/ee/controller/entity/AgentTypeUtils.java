/*
 * Validates, classifies and converts AgentType values. The verify methods throw on null or on a
 * type outside the expected family. The pretty-string methods map types to lowercase hyphenated
 * names and back: fromPrettyAgentTypeString reverses both the explicit names in
 * toPrettyAgentTypeString and its generic fallback rule.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AgentTypeUtils {
    private AgentTypeUtils() {
    }

    public static void verifyAppAgentType(AgentType agentType) {
    	// Null is rejected first with its own message, before isAppAgent is consulted.
    	if(agentType == null) {
    		throw new NullPointerException("agent type is not specified");
    	}
    	if(!SimplifiedAgentType.isAppAgent(agentType)) {
    		throw new IllegalArgumentException("agent type " + agentType + " is not a valid app agent type");
    	}
    }
    
    /**
     * @return true if the agent type is an app agent type. 
     */
    public static boolean isAppAgentType(AgentType agentType) {
    	// Unlike verifyAppAgentType, this passes null straight to isAppAgent without a check.
    	return SimplifiedAgentType.isAppAgent(agentType);
    }
    
    public static void verifyMachineAgentType(AgentType agentType) {
    	if(agentType == null) {
    		throw new NullPointerException("agent type is not specified");
    	}
    	// Only these five types pass; every other type throws, app agents included. Example:
    	// PHP_MACHINE_AGENT and NODEJS_MACHINE_AGENT are rejected here.
    	switch(agentType) {
			case MACHINE_AGENT:
			case DOT_NET_MACHINE_AGENT:
			case DB_AGENT:	
 			case DB_COLLECTOR:
            case ANALYTICS_AGENT:
				return;
			default:
				throw new IllegalArgumentException("agent type " + agentType + " is not a valid machine agent type");
    	}
    }

    /**
     * Converts the given agent type to a consistent display string.
     */
    public static String toPrettyAgentTypeString(AgentType agentType) {
    	// A null agentType throws NullPointerException at the switch itself.
    	switch(agentType) {
			// Java types get an explicit "java-" prefix and .NET types "dotnet" with no separator,
			// which the generic fallback would not produce (MACHINE_AGENT would become
			// "machine-agent").
			case MACHINE_AGENT: return "java-machine-agent";
			case DOT_NET_MACHINE_AGENT: return "dotnet-machine-agent";
			case DB_AGENT: return "db-agent";
			case DB_COLLECTOR: return "db-collector";
			case APP_AGENT: return "java-app-agent";
			case DOT_NET_APP_AGENT: return "dotnet-app-agent";
			case PHP_APP_AGENT: return "php-app-agent";
			case PYTHON_APP_AGENT: return "python-app-agent";
			case PHP_MACHINE_AGENT: return "php-machine-agent";
			case NODEJS_APP_AGENT: return "nodejs-app-agent";
            case NODEJS_MACHINE_AGENT: return "nodejs-machine-agent";
			case RUBY_APP_AGENT: return "ruby-app-agent";
			default:
				// fallback: X_APP_AGENT -> x-app-agent
				return agentType.toString().toLowerCase().replaceAll("_", "-");
    	}
    }
    
    /**
     * Converts the given pretty string to {@link AgentType}.
     * 
     * @throws NullPointerException if the pretty string is null.
     * @return agent type.
     */
    public static AgentType fromPrettyAgentTypeString(String prettyString) {
    	if(prettyString == null) {
    		throw new NullPointerException("pretty agent type string is null");
    	}
    	
    	// we have to deal with pretty strings as well as the canonical agent type names here... check for pretty strings first.
    	if("java-app-agent".equals(prettyString)) {
    		return AgentType.APP_AGENT;
    	}
    	if("dotnet-app-agent".equals(prettyString)) {
    		return AgentType.DOT_NET_APP_AGENT;
    	}
    	if("java-machine-agent".equals(prettyString)) {
    		return AgentType.MACHINE_AGENT;
    	}
    	if("db-agent".equals(prettyString)) {
    		return AgentType.DB_AGENT;
    	}
        if("db-collector".equals(prettyString)) {
            return AgentType.DB_COLLECTOR;
        }
    	if("dotnet-machine-agent".equals(prettyString)) {
    		return AgentType.DOT_NET_MACHINE_AGENT;
    	}
        if("php-app-agent".equals(prettyString)) {
            return AgentType.PHP_APP_AGENT;
        }
        if("python-app-agent".equals(prettyString)) {
            return AgentType.PYTHON_APP_AGENT;
        }
        if("php-machine-agent".equals(prettyString)) {
            return AgentType.PHP_MACHINE_AGENT;
        }
        if("nodejs-app-agent".equals(prettyString)) {
            return AgentType.NODEJS_APP_AGENT;
        }
        if("nodejs-machine-agent".equals(prettyString)) {
            return AgentType.NODEJS_MACHINE_AGENT;
        }
        if("ruby-app-agent".equals(prettyString)) {
            return AgentType.RUBY_APP_AGENT;
        }
    	// Reverses the generic rule, so a canonical name such as "APP_AGENT" and its hyphenated
    	// lowercase form "app-agent" both resolve to APP_AGENT. An unknown string makes
    	// AgentType.valueOf throw IllegalArgumentException.
    	return AgentType.valueOf(prettyString.toUpperCase().replaceAll("-", "_"));
    }
    
	/**
	 * Converts the given {@link AgentType} list to string list using enum string names.
	 * 
	 * @return string list.
	 */
	public static List<String> getAgentTypeNames(List<AgentType> agentTypes) {
    	// A null list yields an empty list rather than null; a null element inside a non-null list
    	// throws NullPointerException at name().
    	if(agentTypes == null) {
    		return Collections.emptyList();
    	}
		List<String> agentTypeNames = new ArrayList<String>(agentTypes.size());
		for(AgentType agentType : agentTypes) {
			agentTypeNames.add(agentType.name());
		}
		return agentTypeNames;
	}

    /**
     * Same conversion as getAgentTypeNames, but it accepts any Collection and keeps that
     * collection's iteration order.
     */
    public static List<String> getStringList(Collection<AgentType> agentTypes) {
        if(agentTypes == null) {
            return Collections.emptyList();
        }
        List<String> agentTypesList = new ArrayList<>(agentTypes.size());
        for (AgentType agentType : agentTypes) {
            agentTypesList.add(agentType.name());
        }
        return agentTypesList;
    }
}
