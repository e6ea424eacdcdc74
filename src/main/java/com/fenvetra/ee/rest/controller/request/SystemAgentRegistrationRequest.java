/*
 * Carries a system agent's registration data in the inherited payload map and, on the way back,
 * the machine and node ids assigned to it. Each property sits under its own string key with a
 * plain getter and setter. The scalar getters return null when unset, while the application names
 * and agent properties come back as empty collections. The machine id key is written by both
 * setMachineID and initializeSystemAgent, so filling in the reply replaces whatever id the agent
 * sent. The host/port constructor targets the inherited url plus "/systemagentregistration", and
 * the servlet constructor reads an incoming request.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

/**
 * Registration of a system agent (machine, database or collector agent) and the reply with the ids assigned to it.
 */
public class SystemAgentRegistrationRequest extends ABinaryControllerRequest
{
    /**
     * Appended after a "/" to the inherited url, and only by the host/port constructor.
     */
    public static final String URL_SUFFIX = "systemagentregistration";

    /**
     * Payload keys; the string values are what both sides look up, so changing one stops requests
     * written with the old value from being read back.
     */
    private static final String AGENT_TYPE = "agent-type";
    private static final String AGENT_VERSION = "agent-version";
    private static final String APPLICATION_NAMES = "application-names";
    private static final String TIER_NAME = "tier-name";
    private static final String NODE_NAME = "node-name";
    private static final String MACHINE_INFO = "machine-info";
    /**
     * Written by both setMachineID and initializeSystemAgent, so whichever runs later decides the
     * stored id.
     */
    private static final String MACHINE_ID = "machine-id";
    private static final String NODE_ID = "node-id";
    private static final String UNIQUE_HOST_INFO = "unique-host-information";
    private static final String JVM_INFO = "jvm-info";
    private static final String INSTALL_DIR = "install-dir";
    private static final String AGENT_PROPERTIES = "agent-properties";
    private static final String FORCE_REGISTRATION_CONFIG = "force-agent-registration-config";
    private static final String REREGISTER_NODE_TICKET = "reregister-node-ticket";

    public SystemAgentRegistrationRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public SystemAgentRegistrationRequest(ILogger logger)
    {
        super(logger);
    }

    public SystemAgentRegistrationRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "SystemAgentRegistrationRequest";
    }

    public AgentType getAgentType()
    {
        // Unchecked downcast: a value of another type under this key throws ClassCastException
        // here, not when it was stored.
        return (AgentType) payload.get(AGENT_TYPE);
    }

    public void setAgentType(AgentType value)
    {
        payload.put(AGENT_TYPE, value);
    }

    public String getAgentVersion()
    {
        return (String) payload.get(AGENT_VERSION);
    }

    public void setAgentVersion(String value)
    {
        payload.put(AGENT_VERSION, value);
    }

    @SuppressWarnings("unchecked")
    public Set<String> getSetOfApplicationNames()
    {
        // When the key is absent, a new empty LinkedHashSet is returned but not stored, so adding
        // names to it leaves the request unchanged; a stored set is returned as is, and changes to
        // it do reach the payload.
        Set<String> names = (Set<String>) payload.get(APPLICATION_NAMES);
        return names == null ? new LinkedHashSet<String>() : names;
    }

    public void setSetOfApplicationNames(Set<String> applicationNames)
    {
        // Copies into a LinkedHashSet, which keeps the caller's iteration order and drops
        // duplicates; a null set throws NullPointerException.
        payload.put(APPLICATION_NAMES, new LinkedHashSet<>(applicationNames));
    }

    public String getApplicationComponentName()
    {
        return (String) payload.get(TIER_NAME);
    }

    public void setApplicationComponentName(String value)
    {
        payload.put(TIER_NAME, value);
    }

    public String getApplicationComponentNodeName()
    {
        return (String) payload.get(NODE_NAME);
    }

    public void setApplicationComponentNodeName(String value)
    {
        payload.put(NODE_NAME, value);
    }

    public String getMachineInfo()
    {
        return (String) payload.get(MACHINE_INFO);
    }

    public void setMachineInfo(String value)
    {
        payload.put(MACHINE_INFO, value);
    }

    /**
     * @return the machine id the agent already had, or null on first registration
     */
    public String getMachineID()
    {
        return (String) payload.get(MACHINE_ID);
    }

    public void setMachineID(String machineID)
    {
        payload.put(MACHINE_ID, machineID);
    }

    /**
     * @return the node id assigned in the reply (null when the agent has no node)
     */
    public String getNodeID()
    {
        // There is no setter of its own; initializeSystemAgent is the only method here that writes
        // this key.
        return (String) payload.get(NODE_ID);
    }

    /**
     * Sets the machine and node ids assigned to the agent in the reply.
     */
    public void initializeSystemAgent(String machineId, String nodeId)
    {
        // Overwrites any machine id the agent sent through setMachineID, so the assigned id is
        // what getMachineID returns afterwards.
        payload.put(MACHINE_ID, machineId);
        payload.put(NODE_ID, nodeId);
    }

    public String getUniqueHostInformation()
    {
        return (String) payload.get(UNIQUE_HOST_INFO);
    }

    public void setUniqueHostInformation(String value)
    {
        payload.put(UNIQUE_HOST_INFO, value);
    }

    public String getJVMInfo()
    {
        return (String) payload.get(JVM_INFO);
    }

    public void setJVMInfo(String value)
    {
        payload.put(JVM_INFO, value);
    }

    public String getInstallDir()
    {
        return (String) payload.get(INSTALL_DIR);
    }

    public void setInstallDir(String value)
    {
        payload.put(INSTALL_DIR, value);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getAgentProperties()
    {
        Map<String, String> properties = (Map<String, String>) payload.get(AGENT_PROPERTIES);
        // Same pattern as the application names: an absent key gives a fresh empty map that is not
        // stored.
        return properties == null ? new HashMap<String, String>() : properties;
    }

    public void setAgentProperties(Map<String, String> agentProperties)
    {
        // Copies the caller's map so later changes to it are not seen; a null map throws
        // NullPointerException.
        payload.put(AGENT_PROPERTIES, new HashMap<>(agentProperties));
    }

    public boolean isForceAgentRegistrationConfig()
    {
        // False unless the stored value is exactly Boolean.TRUE, so an unset flag reads as false.
        return Boolean.TRUE.equals(payload.get(FORCE_REGISTRATION_CONFIG));
    }

    public void setForceAgentRegistrationConfig(boolean force)
    {
        payload.put(FORCE_REGISTRATION_CONFIG, Boolean.valueOf(force));
    }

    public ReregisterNodeTicket getReregisterNodeTicket()
    {
        return (ReregisterNodeTicket) payload.get(REREGISTER_NODE_TICKET);
    }

    public void setReregisterNodeTicket(ReregisterNodeTicket value)
    {
        payload.put(REREGISTER_NODE_TICKET, value);
    }

}
