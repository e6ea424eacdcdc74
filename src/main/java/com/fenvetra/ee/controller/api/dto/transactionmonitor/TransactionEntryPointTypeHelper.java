/*
 * A static registry mapping each entry point type string to the agent runtimes it applies to,
 * filled once in the static block, plus a set of types excluded from automatic discovery. Because
 * the map is a LinkedHashMap, getTransactionEntryPointTypes lists types in insertion order, from
 * SERVLET through to WEB. The legacy check uses the TransactionEntryPointType constants instead of
 * the map, so a type such as PHP_WEB or BINARY_REMOTING is in the map without being legacy.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Knows every entry point type string, the agent runtimes it applies to and whether it is discovered automatically.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionEntryPointTypeHelper {
    /**
     * Written only in the static initializer; callers receive copies, never this map or its sets.
     */
    private static final Map<String, Set<AgentType>> runtimesByType = new LinkedHashMap<String, Set<AgentType>>();

    /**
     * Includes BINARY_REMOTING, which has no enum constant; membership is by exact string.
     */
    private static final Set<String> notAutoDiscovered = new HashSet<String>(Arrays.asList(
            "POJO", "POCO", "SPRING_BEAN", "EJB", "BINARY_REMOTING"));

    static {
        for (String type : new String[] { "SERVLET", "STRUTS_ACTION", "SPRING_BEAN", "EJB", "JMS", "WEB_SERVICE", "POJO", "BINARY_REMOTING" }) {
            runtimesByType.put(type, EnumSet.of(AgentType.APP_AGENT));
        }
        for (String type : new String[] { "ASP_DOTNET", "ASP_DOTNET_WEB_SERVICE", "DOTNET_REMOTING", "WCF", "DOTNET_JMS", "POCO" }) {
            runtimesByType.put(type, EnumSet.of(AgentType.DOT_NET_APP_AGENT));
        }
        for (String type : new String[] { "PHP_WEB", "PHP_MVC", "PHP_DRUPAL", "PHP_WORDPRESS", "PHP_CLI", "PHP_WEB_SERVICE" }) {
            runtimesByType.put(type, EnumSet.of(AgentType.PHP_APP_AGENT));
        }
        runtimesByType.put("NODEJS_WEB", EnumSet.of(AgentType.NODEJS_APP_AGENT));
        runtimesByType.put("PYTHON_WEB", EnumSet.of(AgentType.PYTHON_APP_AGENT));
        runtimesByType.put("RUBY_WEB", EnumSet.of(AgentType.RUBY_APP_AGENT));
        runtimesByType.put("RUBY_RAILS", EnumSet.of(AgentType.RUBY_APP_AGENT));
        // NATIVE and WEB are the only types that map to two runtimes each.
        runtimesByType.put("NATIVE", EnumSet.of(AgentType.NATIVE_SDK, AgentType.NATIVE_APP_AGENT));
        runtimesByType.put("WEB", EnumSet.of(AgentType.NATIVE_WEB_SERVER, AgentType.GOLANG_SDK));
    }

    /**
     * Every entry point type string, in a fixed order.
     */
    public static List<String> getTransactionEntryPointTypes() {
        // A new list on each call, so callers may change it without touching the registry.
        return new ArrayList<String>(runtimesByType.keySet());
    }

    /**
     * The agent runtimes the type applies to; empty for an unknown type.
     */
    public static Set<AgentType> getRelevantAgentRuntimes(String type) {
        Set<AgentType> runtimes = runtimesByType.get(type);
        // EnumSet.copyOf gives a separate set, and an unknown or null type gets a new empty set
        // instead of null.
        return runtimes == null ? EnumSet.noneOf(AgentType.class) : EnumSet.copyOf(runtimes);
    }

    /**
     * True when the type has a TransactionEntryPointType constant.
     */
    public static boolean isLegacyType(String type) {
        if (type == null) {
            return false;
        }
        // A linear scan comparing names exactly: "SERVLET" is legacy, while "servlet" and
        // "PHP_WEB" are not.
        for (TransactionEntryPointType value : TransactionEntryPointType.values()) {
            if (value.name().equals(type)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAutoDiscoveryEnabled(String type) {
        // Any string outside the set counts as auto-discovered, null and unknown types included:
        // "SERVLET" gives true, "POJO" gives false.
        return !notAutoDiscovered.contains(type);
    }
}
