package com.appdynamics.ui.apm.impl.config.callGraphSettings;

import com.appdynamics.ui.api.apm.config.callGraphSettings.CallGraphSettingsUiService;
import com.appdynamics.ui.api.apm.dto.CallGraphSettingsData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Saves the call graph settings of an application for one agent type; the application's
 * configuration carries them back.
 */
public class CallGraphSettingsUiServiceImpl extends AUiService implements CallGraphSettingsUiService {

    /**
     * Without an agent type the settings are those of the Java agent.
     */
    @Override
    public void save(CallGraphSettingsData configData) throws ServerException {
        AgentType agentType = configData.getAgentType() == null ? AgentType.APP_AGENT : configData.getAgentType();
        getUIServiceLocator().getApplicationManager().setCallGraphConfiguration(configData.getApplicationId(),
                configData.getConfig(), agentType);
    }
}
