package com.appdynamics.controller.mds.rbac.impl;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.ControllerIdentityAccessClient;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.mds.rbac.MdsPermissionMapping;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers the controller's permission checks on MDS entities. The role store of the MDS RBAC
 * service is not part of this controller, so MDS keeps no role permissions of its own: a check on
 * an MDS entity is decided by the controller's permission on the controller entity the MDS entity
 * maps to, and a check that would need the MDS permissions of a principal passes only for the root,
 * system and super users (API keys and API clients have the permissions of their controller roles, which
 * PermissionsManager checks).
 */
@Singleton
public class MdsIdentityAccessClientImpl implements MdsIdentityAccessClient {

    private static final Logger logger = Logger.getLogger(MdsIdentityAccessClientImpl.class.getName());

    private final MdsMappingRowManager mdsMappingRowManager;
    private final ControllerIdentityAccessClient controllerIdentityAccessClient;
    private final RequestContextSessionService requestContextSessionService;

    @Inject
    public MdsIdentityAccessClientImpl(MdsMappingRowManager mdsMappingRowManager,
                                       ControllerIdentityAccessClient controllerIdentityAccessClient,
                                       RequestContextSessionService requestContextSessionService) {
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.controllerIdentityAccessClient = controllerIdentityAccessClient;
        this.requestContextSessionService = requestContextSessionService;
    }

    /**
     * @param key      the key of the account of the entity
     * @param objectId the MDS id of the entity, or the controller id of a database monitoring entity
     */
    @Override
    public boolean checkPermission(String key, String objectId, AccessibleEntityType accessibleEntityType,
                                   AccessManagement.Permission.Action action) {
        return checkOnController(objectId, accessibleEntityType, action);
    }

    @Override
    public boolean checkPermission(long accountId, String objectId, AccessibleEntityType entityType,
                                   AccessManagement.Permission.Action action) {
        return checkOnController(objectId, entityType, action);
    }

    /**
     * Permissions held by MDS itself: only a privileged context has them, since MDS keeps no role
     * permissions of principals in this controller.
     */
    @Override
    public boolean checkPermission(long accountId, EntityDefinition entityDefinition, PermissionAction permissionAction) {
        boolean privileged = requestContextSessionService.isSuperUser()
                || requestContextSessionService.isRootUserContext()
                || requestContextSessionService.isSystemUserContext();
        if (!privileged && logger.isLoggable(Level.FINE)) {
            logger.fine("No MDS role permission " + permissionAction + " on " + entityDefinition + " in account " + accountId);
        }
        return privileged;
    }

    /**
     * No permission of the controller is kept in MDS in this controller, so the controller's own
     * permissions decide every entity and action.
     */
    @Override
    public boolean useMdsPermissionCheck(EntityDefinition affectedEntity, PermissionAction action) {
        return false;
    }

    @Override
    public void invalidateCachedApiClientPermissions(String mdsAccountId, String apiClientId) {
        // no permission is cached: every check asks the controller
    }

    @Override
    public void invalidateCachedApiKeyPermissions(String mdsAccountId, String apiKeyId) {
        // no permission is cached: every check asks the controller
    }

    private boolean checkOnController(String entityId, AccessibleEntityType type, AccessManagement.Permission.Action action) {
        Optional<EntityDefinition> entity = MdsPermissionMapping.toControllerEntity(mdsMappingRowManager, type, entityId);
        if (!entity.isPresent()) {
            logger.fine("No controller entity for " + type + " " + entityId);
            return false;
        }
        return controllerIdentityAccessClient.checkPermission(entity.get(),
                MdsPermissionMapping.toControllerAction(type, action));
    }
}
