package com.appdynamics.ui.common.impl.entity;

import com.appdynamics.ui.common.api.entity.EntityLivenessUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Whether lists hide the tiers and nodes that reported nothing in the time range, as the entity
 * liveness tracker is set.
 */
public class EntityLivenessUiServiceImpl extends AUiService implements EntityLivenessUiService {

    @Override
    public boolean getEntityLivenessFilterEnabledStatus() throws ServerException {
        return getUIServiceLocator().getEntityLivenessTracker().isEntityLivenessFilterEnabled();
    }
}
