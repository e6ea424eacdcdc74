package com.appdynamics.ui.common.impl.entity;

import com.appdynamics.ui.common.api.entity.EntityUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * One entity by type and id, looked up as the entity service of the controller web UI does.
 */
public class EntityUiServiceImpl extends AUiService implements EntityUiService {

    @Override
    public APersistentObject getEntity(EntityType entityType, long entityId) throws ServerException {
        return getUIServiceLocator().getEntityUiService().getEntity(entityType, entityId);
    }
}
