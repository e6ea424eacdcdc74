package com.appdynamics.modules.apm.registration.agent.service;

import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.util.version.AgentVersion;
import java.util.Set;

public interface AgentVersionCompatibilityChecker {

    Object checkVersionCompatibility(AgentVersion agentVersion, Set<String> set, String string, String string3, String string4, String string5, String string6, String string7, ContextualLogger contextualLogger);
}
