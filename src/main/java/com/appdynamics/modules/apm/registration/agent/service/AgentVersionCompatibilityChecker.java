package com.appdynamics.modules.apm.registration.agent.service;

import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.util.version.AgentVersion;
import java.util.Set;

/**
 * Checks whether a registering agent is of a version this controller supports, that is not of a
 * later major or minor release than the controller.
 */
public interface AgentVersionCompatibilityChecker {

    /**
     * Logs an incompatible agent with what identifies it: its applications, tier, node and
     * machine.
     *
     * @return whether the agent version is compatible with the controller version
     */
    boolean checkVersionCompatibility(AgentVersion agentVersion, Set<String> applicationNames, String tierName,
                                      String nodeName, String machineInfo, String machineId, String uniqueHostId,
                                      String accountKey, ContextualLogger contextualLogger);
}
