package com.appdynamics.controller.mds.rbac;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.identityaccess.IdentityAccessProcessor;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers the permission checks of the metadata services with the controller's own permissions:
 * the metadata entity is mapped back to the controller entity, on which the permission of the
 * current user is checked.
 */
@Singleton
public class ControllerIdentityAccessProcessor implements IdentityAccessProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerIdentityAccessProcessor.class);

    private final MdsMappingRowManager mdsMappingRowManager;
    private final ControllerIdentityAccessClient controllerIdentityAccessClient;

    @Inject
    public ControllerIdentityAccessProcessor(MdsMappingRowManager mdsMappingRowManager,
                                             ControllerIdentityAccessClient controllerIdentityAccessClient) {
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.controllerIdentityAccessClient = controllerIdentityAccessClient;
    }

    /**
     * @param accountId            the metadata account id of the entity
     * @param entityId             the metadata id of the entity checked
     * @param accessibleEntityType the type of the entity checked
     * @param permission           a CREATE, READ, UPDATE or DELETE action, or the name of a {@link PermissionAction}
     * @return false when the entity has no controller counterpart or the permission is unknown
     */
    @Override
    public boolean checkPermission(String accountId, String entityId, AccessibleEntityType accessibleEntityType,
                                   String permission) {
        Optional<PermissionAction> action = MdsPermissionMapping.toControllerAction(accessibleEntityType, permission);
        if (!action.isPresent()) {
            LOGGER.warn("Unknown permission {} asked for {} {}", permission, accessibleEntityType, entityId);
            return false;
        }
        Optional<EntityDefinition> entity =
                MdsPermissionMapping.toControllerEntity(mdsMappingRowManager, accessibleEntityType, entityId);
        if (!entity.isPresent()) {
            LOGGER.debug("No controller entity for {} {} of account {}", accessibleEntityType, entityId, accountId);
            return false;
        }
        return controllerIdentityAccessClient.checkPermission(entity.get(), action.get());
    }
}
