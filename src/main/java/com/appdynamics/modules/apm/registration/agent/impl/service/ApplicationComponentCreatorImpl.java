/*
 * Resolves the tier an agent reports into. A name lookup within the application comes first; only
 * when it finds nothing is a new tier built with the application id and the app-server component
 * type that matches the agent type, then passed to the duplicate-tolerant create call. The
 * instance keeps no state beyond the two injected managers, so one singleton serves every caller.
 */
package com.appdynamics.modules.apm.registration.agent.impl.service;

import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;

/**
 * Finds a tier of an application by name, or creates it with the component type of the agent.
 */
@Singleton
public class ApplicationComponentCreatorImpl implements ApplicationComponentCreator {

    private final IApplicationComponentManager applicationComponentManager;
    private final IComponentTypeManager componentTypeManager;

    @Inject
    public ApplicationComponentCreatorImpl(IApplicationComponentManager applicationComponentManager,
                                           IComponentTypeManager componentTypeManager) {
        this.applicationComponentManager = applicationComponentManager;
        this.componentTypeManager = componentTypeManager;
    }

    @Override
    public ApplicationComponent getOrCreateApplicationComponent(long applicationId, String tierName, AgentType agentType)
            throws ServerException {
        // The lookup is by name within the given application, and a null result means no such
        // tier, which falls through to creation.
        ApplicationComponent tier = applicationComponentManager.getApplicationComponentByName(applicationId, tierName);
        if (tier != null) {
            return tier;
        }
        ApplicationComponent newTier = new ApplicationComponent();
        newTier.setName(tierName);
        newTier.setApplicationId(applicationId);
        // The component type is chosen only for a new tier; a tier that is found keeps whatever
        // type it already has, even if another agent type created it.
        newTier.setComponentType(componentTypeManager.getAppServerType(agentType));
        // false: an existing tier of that name is reused whatever its type
        return applicationComponentManager.createApplicationComponentDupsOk(newTier, false);
    }
}
