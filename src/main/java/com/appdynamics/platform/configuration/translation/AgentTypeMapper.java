/*
 * Translates agent types to tier-type strings and back, and gives display names for auto-discovery
 * rules. A static map, filled once when the class loads, stores most types as the enum name of a
 * Model.Tier.TierType and the rest as fixed labels. Lookups from type to string fall back to
 * "Other", while the reverse lookup scans the same map and returns null when nothing matches.
 */
package com.appdynamics.platform.configuration.translation;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.HashMap;
import java.util.Map;

public class AgentTypeMapper {
	/**
	 * Written only in the static block below; every stored string is distinct, because labels
	 * contain spaces or dots that enum names cannot, so the reverse lookup finds at most one type.
	 */
	private static Map<AgentType, String> typeStringMap = new HashMap<>();

	static {
		typeStringMap.put(AgentType.APP_AGENT, Model.Tier.TierType.APPLICATION_SERVER.name());
		typeStringMap.put(AgentType.MACHINE_AGENT, "Application Server Machine");
		typeStringMap.put(AgentType.DOT_NET_APP_AGENT, Model.Tier.TierType.DOT_NET_APPLICATION_SERVER.name());
		typeStringMap.put(AgentType.DOT_NET_MACHINE_AGENT, ".NET Application Server Machine");
		typeStringMap.put(AgentType.PHP_APP_AGENT, Model.Tier.TierType.PHP_APPLICATION_SERVER.name());
		typeStringMap.put(AgentType.PHP_MACHINE_AGENT, "PHP Server Machine");
		typeStringMap.put(AgentType.NODEJS_APP_AGENT, Model.Tier.TierType.NODE_JS_SERVER.name());
		typeStringMap.put(AgentType.NODEJS_MACHINE_AGENT, "Node.JS Server Machine");
		typeStringMap.put(AgentType.PYTHON_APP_AGENT, Model.Tier.TierType.PYTHON_SERVER.name());
		typeStringMap.put(AgentType.NATIVE_APP_AGENT, Model.Tier.TierType.NATIVE_APP_AGENT.name());
		typeStringMap.put(AgentType.NATIVE_SDK, Model.Tier.TierType.C_PLUS_PLUS_SDK.name());
		typeStringMap.put(AgentType.NATIVE_DYNAMIC, Model.Tier.TierType.C_PLUS_PLUS_DYNAMIC.name());
		typeStringMap.put(AgentType.NATIVE_WEB_SERVER, Model.Tier.TierType.NATIVE_WEB_SERVER.name());
		typeStringMap.put(AgentType.GOLANG_SDK, Model.Tier.TierType.GOLANG_SDK.name());
		typeStringMap.put(AgentType.WMB_AGENT, Model.Tier.TierType.WMB_AGENT.name());
		typeStringMap.put(AgentType.DB_AGENT, Model.Tier.TierType.DATABASE_SERVER.name());
		typeStringMap.put(AgentType.DB_COLLECTOR, "DB Collector");
		typeStringMap.put(AgentType.RUBY_APP_AGENT, Model.Tier.TierType.RUBY_SERVER.name());
		typeStringMap.put(AgentType.SIM_MACHINE_AGENT, "Sim Machine Server");
		typeStringMap.put(AgentType.APM_MACHINE_AGENT, "APM Machine Agent");
		typeStringMap.put(AgentType.SERVICE_AVAIL_MACHINE_AGENT, "Service Available Server");
	}

	/**
	 * PYTHON_APP_AGENT gives "PYTHON_SERVER", MACHINE_AGENT gives "Application Server Machine",
	 * and a type with no entry, or null, gives "Other".
	 */
	public static String getNewDTOAgentString(AgentType agentType) {
		String typeString = typeStringMap.get(agentType);
		return typeString != null && !typeString.isEmpty() ? typeString : "Other";
	}

	/**
	 * Switching on a null agent type throws NullPointerException; types not listed return their
	 * enum constant name, such as "MACHINE_AGENT".
	 */
	public static String getUserFriendlyName(AgentType agentType) {
		switch (agentType) {
			case APP_AGENT:
				return "Java Auto Discovery Rule";
			case DOT_NET_APP_AGENT:
				return ".NET Auto Discovery Rule";
			case PHP_APP_AGENT:
				return "Php Auto Discovery Rule";
			case NODEJS_APP_AGENT:
				return "Node.js Auto Discovery Rule";
			case PYTHON_APP_AGENT:
				return "Python Auto Discovery Rule";
			case RUBY_APP_AGENT:
				return "Ruby Auto Discovery Rule";
			case NATIVE_WEB_SERVER:
				return "Web Server Auto Discovery Rule";
			case NATIVE_DYNAMIC:
				return "C/C++ Dynamic Auto Discovery Rule";
			case NATIVE_SDK:
				return "C/C++ SDK Auto Discovery Rule";
			case GOLANG_SDK:
				return "Golang SDK Auto Discovery Rule";
			case WMB_AGENT:
				return "WMB Agent Auto Discovery Rule";
			case NATIVE_APP_AGENT:
				return "C/C++ Auto Discovery Rule";
			case APM_APP_AGENT:
				return "APM Auto Discovery Rule";
			default:
				return agentType.name();
		}
	}

	/**
	 * Exact, case-sensitive match against the map values: "PYTHON_SERVER" returns
	 * PYTHON_APP_AGENT, while "Other" or "python_server" returns null.
	 */
	public static AgentType getAgentType(String typeString) {
		for (Map.Entry<AgentType, String> e : typeStringMap.entrySet()) {
			if (e.getValue() != null && e.getValue().equals(typeString)) {
				return e.getKey();
			}
		}

		return null;
	}
}
