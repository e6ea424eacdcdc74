/*
 * Decides for each registration whether an agent may continue. It builds the controller version
 * from the schema version and performance profile that the configuration manager reports at that
 * moment. It returns true early for a null or default agent version or a 0.0.0 controller version,
 * and otherwise defers to ControllerVersion.isCompatibleWithAgentVersion. Only a refusal produces
 * output: a single warning under the agent-registration marker, followed by returning false.
 */
package com.appdynamics.modules.apm.registration.agent.impl.service;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.modules.apm.registration.agent.service.AgentVersionCompatibilityChecker;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.version.AgentVersion;
import com.fenvetra.ee.util.version.ControllerVersion;
import com.google.inject.Inject;

import java.util.Set;

/**
 * Compares the agent version with the controller version read from the configuration (the schema
 * version). An agent whose version could not be read (0.0) or a controller whose version is not
 * known is not judged. The account key is not written to the log.
 */
public class AgentVersionCompatibilityCheckerImpl implements AgentVersionCompatibilityChecker {

    /**
     * Source of the schema version and performance profile. It is queried on every check rather
     * than cached, so configuration changes apply to the next registration.
     */
    private final IConfigurationManagerInternal configurationManager;

    @Inject
    public AgentVersionCompatibilityCheckerImpl(IConfigurationManagerInternal configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    public boolean checkVersionCompatibility(AgentVersion agentVersion, Set<String> applicationNames, String tierName,
                                             String nodeName, String machineInfo, String machineId,
                                             String uniqueHostId, String accountKey,
                                             ContextualLogger contextualLogger) {
        // Built fresh on each call, so the comparison uses whatever the configuration holds now.
        ControllerVersion controllerVersion = new ControllerVersion(configurationManager.getSchemaVersion(),
                configurationManager.getPerformanceProfile());
        // The null test comes first so that equals is never called on a null agent version; with
        // these checks, registration is not refused while either version is missing.
        if (agentVersion == null || agentVersion.equals(new AgentVersion())
                || controllerVersion.isEquals(new ControllerVersion(0, 0, 0))) {
            return true;
        }
        if (controllerVersion.isCompatibleWithAgentVersion(agentVersion)) {
            return true;
        }
        // Only this path returns false. The warning names both versions and every identifying
        // value passed in, so a refused agent can be traced from the log alone.
        contextualLogger.warn(ApmMarker.AGENT_REGISTRATION.getMarker(),
                "Agent version " + agentVersion + " is later than controller version " + controllerVersion
                        + " and is not supported; applications: " + applicationNames + ", tier: " + tierName
                        + ", node: " + nodeName + ", machine: " + machineInfo + ", machine id: " + machineId
                        + ", unique host id: " + uniqueHostId);
        return false;
    }
}
