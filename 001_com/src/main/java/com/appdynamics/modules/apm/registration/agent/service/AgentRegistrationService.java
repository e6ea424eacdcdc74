package com.appdynamics.modules.apm.registration.agent.service;

public interface AgentRegistrationService {
}
