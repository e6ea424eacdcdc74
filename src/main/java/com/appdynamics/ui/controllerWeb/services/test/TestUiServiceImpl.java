/*
 * Creates test applications through the application manager, each with a given number of tiers
 * named "Tier 1", "Tier 2" and so on, each tier holding a given number of nodes named "Node 1",
 * "Node 2" and so on. It also passes test event generation for an application to the UI manager.
 * Each application is created before its tiers, and each tier before its nodes, because children
 * are linked by the id that the manager returns for the stored parent.
 */
package com.appdynamics.ui.controllerWeb.services.test;

import com.appdynamics.ui.api.platform.test.TestUiService;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class TestUiServiceImpl extends AUiService implements TestUiService {

    @Override
    public long createApplication(String applicationName, int numberTiers, int numberNodesPerTier) throws ServerException {

        Application newApp = new Application();
        newApp.setName(applicationName);
        newApp.setCreatedBy(getCurrentUser().getName());

        // The returned application replaces the local one because its id is the one the tiers are
        // attached to and the one handed back to the caller.
        newApp = getUIServiceLocator().getApplicationManager().createApplication(newApp);

        // A tier count of zero or less leaves the new application with no tiers.
        for (int i = 0; i < numberTiers; i++) {
            createTestComponent("Tier " + (i + 1), numberNodesPerTier, newApp.getId());
        }

        return newApp.getId();
    }

    @Override
    public long[] createApplications(int numberApps, int numberTiers, int numberNodesPerTier) throws ServerException {

        // Zero apps gives an empty array, while a negative count makes Java throw
        // NegativeArraySizeException.
        long[] appIds = new long[numberApps];

        for (int i = 0; i < numberApps; i++) {
            // Each application gets the same tier and node counts, so numberApps=2, numberTiers=3
            // and numberNodesPerTier=4 creates "App 1" and "App 2" with 3 tiers and 12 nodes each.
            appIds[i] = createTestApplication("App " + (i + 1), numberTiers, numberNodesPerTier);
        }
        return appIds;
    }

    @Override
    public String generateTestEvents(long appId) {
        // The string from the UI manager is returned unchanged.
        return getUIServiceLocator().getUIManager().generateTestEvents(appId);
    }

    @TSCodeGen(exclude = true)
    private ApplicationComponent createTestComponent(String name, int numberNodesPerTier, long applicationId) throws ServerException {

        ApplicationComponent component = new ApplicationComponent();
        component.setName(name);
        // Math.random() returns a value in [0, 1), which the branches split into four equal
        // ranges. For example, 0.6 falls in [0.5, 0.75) and picks the PHP agent type. The draw is
        // made once per tier, so tiers within one application can have different types.
        double randomVal = Math.random();
        if (randomVal < 0.25) {
            component.setComponentType(getUIServiceLocator().getComponentTypeManager().getAppServerType(AgentType.APP_AGENT));
        } else if (randomVal < 0.5) {
            component.setComponentType(getUIServiceLocator().getComponentTypeManager().getAppServerType(AgentType.DOT_NET_APP_AGENT));
        } else if (randomVal < 0.75) {
            component.setComponentType(getUIServiceLocator().getComponentTypeManager().getAppServerType(AgentType.PHP_APP_AGENT));
        } else {
            component.setComponentType(getUIServiceLocator().getComponentTypeManager().getAppServerType(AgentType.NODEJS_APP_AGENT));
        }
        component.setApplicationId(applicationId);

        // The id for the nodes comes from the component returned by the manager, not from the
        // local object built above.
        component = getUIServiceLocator().getApplicationComponentManager().createApplicationComponent(component);

        for (int i = 0; i < numberNodesPerTier; i++) {
            createTestNode("Node " + (i + 1), component.getId());
        }

        return component;
    }

    @TSCodeGen(exclude = true)
    private long createTestApplication(String applicationName, int numberTiers, int numberNodesPerTier) throws ServerException {

        Application newApp = new Application();
        newApp.setName(applicationName);
        newApp.setCreatedBy(getCurrentUser().getName());

        newApp = getUIServiceLocator().getApplicationManager().createApplication(newApp);

        for (int i = 0; i < numberTiers; i++) {
            createTestComponent("Tier " + (i + 1), numberNodesPerTier, newApp.getId());
        }

        return newApp.getId();
    }

    @TSCodeGen(exclude = true)
    private ApplicationComponentNode createTestNode(String name, long componentId) throws ServerException {
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName(name);
        node.setComponentId(componentId);

        node = getUIServiceLocator().getApplicationComponentManager().createApplicationComponentNode(node);
        return node;
    }
}
