package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Types of agents
 */
@UiCodeGen
public enum AgentType
{

    APP_AGENT, // Java Agent
    MACHINE_AGENT,

    DOT_NET_APP_AGENT,
    /** @deprecated The usage of this AgentType is deprecated; {@link com.fenvetra.ee.controller.api.constants.AgentType#MACHINE_AGENT} should be used instead. */
    @Deprecated DOT_NET_MACHINE_AGENT,

    PHP_APP_AGENT,
    /** @deprecated The usage of this AgentType is deprecated; {@link com.fenvetra.ee.controller.api.constants.AgentType#MACHINE_AGENT} should be used instead. */
    @Deprecated PHP_MACHINE_AGENT,

    NODEJS_APP_AGENT,
    /** @deprecated The usage of this AgentType is deprecated; {@link com.fenvetra.ee.controller.api.constants.AgentType#MACHINE_AGENT} should be used instead. */
    @Deprecated NODEJS_MACHINE_AGENT,

    PYTHON_APP_AGENT,

    /** @deprecated The usage of this AgentType is deprecated; {@link com.fenvetra.ee.controller.api.constants.AgentType#NATIVE_SDK} should be used instead. */
    @Deprecated NATIVE_APP_AGENT,

    NATIVE_SDK,

    /** @deprecated The usage of this AgentType is deprecated; {@link com.fenvetra.ee.controller.api.constants.AgentType#NATIVE_SDK} should be used instead. */
    @Deprecated NATIVE_DYNAMIC,
    NATIVE_WEB_SERVER,
    DB_AGENT,
    DB_COLLECTOR,
    @Deprecated RUBY_APP_AGENT,                         //deprecated (no longer supported)
    SIM_MACHINE_AGENT,
    /** @deprecated The usage of this AgentType is deprecated; {@link AgentType#MACHINE_AGENT} should be used instead. */
    @Deprecated APM_MACHINE_AGENT,

    SERVICE_AVAIL_MACHINE_AGENT,
    APM_APP_AGENT,
    ANALYTICS_AGENT,

    GOLANG_SDK,
    WMB_AGENT,
    NETVIZ_AGENT

    ;
    /**
     * Indexed by ordinal, so fromOrdinal follows declaration order. Reordering or inserting
     * constants changes what stored ordinals resolve to and breaks their match with the
     * valueOf(int) codes.
     */
    private static final List<AgentType> AGENT_TYPES = Collections.unmodifiableList(Arrays.asList(values()));

    /**
     * The set of AgentTypes that are used for licensing purposes. The deprecated per-language machine agents,
     * the deprecated native and ruby agents and the analytics agent are excluded.
     */
    public static final Set<AgentType> AGENT_TYPES_FOR_LICENSING ;

    /**
     * The set of AgentTypes that are shown on the UI.
     */
    public static final Set<AgentType> AGENT_TYPES_VISIBLE_IN_UI;

    public static final String FAAS = "faas";
    public static final String FAAS_LAMBDA_JAVA = "faas_lambda_java";
    public static final String FAAS_LAMBDA_NODEJS = "faas_lambda_nodejs";

    /**
     * Codes 0 to 22 equal the ordinals of the constants they return, so valueOf(n) and
     * fromOrdinal(n) agree in that range. Any other code throws instead of returning null.
     */
    public static AgentType valueOf(int val)
    {
        switch(val)
        {
            case 0:
                return APP_AGENT;
            case 1:
                return MACHINE_AGENT;
            case 2:
                return DOT_NET_APP_AGENT;
            case 3:
                return DOT_NET_MACHINE_AGENT;
            case 4:
                return PHP_APP_AGENT;
            case 5:
                return PHP_MACHINE_AGENT;
            case 6:
                return NODEJS_APP_AGENT;
            case 7:
                return NODEJS_MACHINE_AGENT;
            case 8:
                return PYTHON_APP_AGENT;
            case 9:
                return NATIVE_APP_AGENT;
            case 10:
                return NATIVE_SDK;
            case 11:
                return NATIVE_DYNAMIC;
            case 12:
                return NATIVE_WEB_SERVER;
            case 13:
                return DB_AGENT;
            case 14:
                return DB_COLLECTOR;
            case 15:
                return RUBY_APP_AGENT;
            case 16:
                return SIM_MACHINE_AGENT;
            case 17:
                return APM_MACHINE_AGENT;
            case 18:
                return SERVICE_AVAIL_MACHINE_AGENT;
            case 19:
                return APM_APP_AGENT;
            case 20:
                return ANALYTICS_AGENT;
            case 21:
                return GOLANG_SDK;
            case 22:
                return WMB_AGENT;
        }
        throw new IllegalArgumentException("Invalid value: " + val);
    }

    /**
     * Matches constant names case-insensitively, so "app_agent" passes. A null type throws
     * NullPointerException.
     */
    private static boolean contains(String type)
    {
        for (AgentType agentType : AgentType.values())
        {
            if (type.equalsIgnoreCase(agentType.name()))
                return true;
        }

        return false;
    }

    /**
     * Runs after all constants exist, so values() is complete here.
     */
    static
    {
        Set<AgentType> agentTypes = new HashSet<>();

        for (AgentType agentType : AgentType.values())
        {
            switch(agentType)
            {
                case DOT_NET_MACHINE_AGENT:
                case NODEJS_MACHINE_AGENT:
                case PHP_MACHINE_AGENT:
                case APM_MACHINE_AGENT:
                case NATIVE_DYNAMIC:        // deprecated
                case NATIVE_APP_AGENT:      // deprecated
                case RUBY_APP_AGENT:        // ruby agent support: deprecated
                case ANALYTICS_AGENT:
                    // Skipped types stay out of the licensing set; every other constant falls
                    // through to the add below.
                    continue;
                default:
                    break;
            }
            agentTypes.add(agentType);
        }

        // Built by exclusion, so any new constant is licensed unless it is added to the switch
        // above.
        AGENT_TYPES_FOR_LICENSING = Collections.unmodifiableSet(agentTypes);

        Set<AgentType> agentTypeSetVisibleToUI = new HashSet<>();

        agentTypeSetVisibleToUI.add(AgentType.DOT_NET_APP_AGENT);
        agentTypeSetVisibleToUI.add(AgentType.APP_AGENT);
        agentTypeSetVisibleToUI.add(AgentType.NATIVE_WEB_SERVER);
        agentTypeSetVisibleToUI.add(AgentType.NODEJS_APP_AGENT);
        agentTypeSetVisibleToUI.add(AgentType.PHP_APP_AGENT);
        agentTypeSetVisibleToUI.add(AgentType.PYTHON_APP_AGENT);
        agentTypeSetVisibleToUI.add(AgentType.APM_APP_AGENT);

        // Built by inclusion, so a new agent type stays hidden in the UI until it is added here.
        AGENT_TYPES_VISIBLE_IN_UI = Collections.unmodifiableSet(agentTypeSetVisibleToUI);
    }

    /**
     * Returns a new array on each call, so callers may modify it. It includes deprecated types
     * that the licensing set excludes.
     */
    public static AgentType[] getAllAppAgents(){
        return  new AgentType[]{DOT_NET_APP_AGENT,APP_AGENT,NATIVE_APP_AGENT,NATIVE_SDK,NATIVE_DYNAMIC,NATIVE_WEB_SERVER,
                NODEJS_APP_AGENT,PHP_APP_AGENT,PYTHON_APP_AGENT,RUBY_APP_AGENT,APM_APP_AGENT,GOLANG_SDK,WMB_AGENT};
    }

    public static Set<AgentType> getAllAppAgentsVisibleInUI()
    {
        return AGENT_TYPES_VISIBLE_IN_UI;
    }

    /**
     * Joins the given names, which are validated case-insensitively but kept as written:
     * {"app_agent", "DB_AGENT"} with "," gives "app_agent,DB_AGENT". substring(1) drops only one
     * character, so a delimiter like ", " leaves a leading space.
     */
    public static String buildString(String[] agentTypes, String delim)
    {
        if ((agentTypes == null) || (agentTypes.length == 0))
        {
            throw new IllegalArgumentException("Null or empty AgentTypes specified");
        }

        StringBuilder sb = new StringBuilder();
        for (String agentType : agentTypes)
        {
            if (!contains(agentType))
            {
                throw new IllegalArgumentException("Invalid AgentType specified : " + agentType);
            }
            sb.append(delim + agentType);
        }

        return sb.substring(1);
    }

    /**
     * Out-of-range values return null rather than throwing, unlike valueOf(int).
     */
    public static AgentType fromOrdinal(int ordinal)
    {
        if (ordinal < AGENT_TYPES.size() && ordinal >= 0)
        {
            return AGENT_TYPES.get(ordinal);
        }

        return null;
    }

    /**
     * Returns the shared unmodifiable list; any attempt to change it throws
     * UnsupportedOperationException.
     */
    public static List<AgentType> getAgentTypes()
    {
        return AGENT_TYPES;
    }

}
