package com.appdynamics.ui.apm.impl.agent;

import com.appdynamics.ui.api.apm.agent.AgentInstallWizardData;
import com.appdynamics.ui.api.apm.agent.AgentInstallWizardUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * What the agent install wizard offers for an application: the tiers an agent can join.
 */
public class AgentInstallWizardUiServiceImpl extends AUiService implements AgentInstallWizardUiService {

    /**
     * The tiers of the application. The tree keeps no rule for suggesting a free tier or node
     * name, so those stay unset.
     */
    @Override
    public AgentInstallWizardData getAgentInstallWizardData(long appId) throws ServerException {
        AgentInstallWizardData data = new AgentInstallWizardData();
        data.setComponents(getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(appId));
        return data;
    }
}
