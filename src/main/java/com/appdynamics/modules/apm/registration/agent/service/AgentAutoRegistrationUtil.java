/*
 * Declares one operation that auto-registers a machine agent for a given machine from the supplied
 * registration info.
 */
package com.appdynamics.modules.apm.registration.agent.service;

import com.appdynamics.modules.apm.registration.agent.model.AgentAutoRegistrationInfo;
import com.fenvetra.ee.controller.api.dto.MachineInstance;

public interface AgentAutoRegistrationUtil {

    void autoRegisterMachineAgent(AgentAutoRegistrationInfo registrationInfo, MachineInstance machine);
}
