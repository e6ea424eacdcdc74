/*
 * Builds a registration configuration from four flags on the shared controller flags instance,
 * reading them again on every build call.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.fenvetra.ee.controller.beans.ControllerFlags;

public class RegistrationConfigBuilder {
	/**
	 * The builder takes no inputs; these fields are overwritten on each build and only keep the
	 * most recently read flag values.
	 */
	private Boolean newAgentBackendResolutionEnabled;
	private Boolean crossAppCorrelationEnabled;
	private Boolean unregisteredNodesSupportEnabled;
	private Boolean multipleAppsPerMachineEnabled;

	public RegistrationConfig build() {
		ControllerFlags.DTO controllerFlags = ControllerFlags.getInstance();
		newAgentBackendResolutionEnabled = controllerFlags.isNewAgentBackendResolutionEnabled();
		crossAppCorrelationEnabled = controllerFlags.isCrossAppCorrelationEnabled();
		unregisteredNodesSupportEnabled = controllerFlags.isUnregisteredNodesSupportEnabled();
		multipleAppsPerMachineEnabled = controllerFlags.isMultipleAppsPerMachineEnabled();
		return new RegistrationConfig(newAgentBackendResolutionEnabled, crossAppCorrelationEnabled, unregisteredNodesSupportEnabled, multipleAppsPerMachineEnabled);
	}
}
