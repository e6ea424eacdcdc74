/*
 * Each method passes its id array straight to the reregistration manager, fetched as a bean from
 * UiServiceLocator on every call rather than through the inherited service locator. Tier ids go to
 * the manager's component method, so tier ids and component ids are the same here.
 */
package com.appdynamics.ui.apm.impl.agent;

import com.appdynamics.ui.api.apm.agent.AgentRegistrationUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;

/**
 * Asks the app agents of applications, tiers or nodes to register again on their next call.
 */
public class AgentRegistrationUiServiceImpl extends AUiService implements AgentRegistrationUiService {

    @Override
    public void requestAgentReregistrationForApplications(long[] applicationIds) throws ServerException {
        getReregistrationManager().requestAgentReregistrationForApplications(applicationIds);
    }

    @Override
    public void requestAgentReregistrationForTiers(long[] tierIds) throws ServerException {
        getReregistrationManager().requestAgentReregistrationForComponents(tierIds);
    }

    @Override
    public void requestAgentReregistrationForNodes(long[] nodeIds) throws ServerException {
        getReregistrationManager().requestAgentReregistrationForNodes(nodeIds);
    }

    private IAgentReregistrationManager getReregistrationManager() {
        return UiServiceLocator.getBean(IAgentReregistrationManager.class);
    }
}
