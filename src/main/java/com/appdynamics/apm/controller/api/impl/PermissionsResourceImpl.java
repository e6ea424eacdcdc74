package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.PermissionsResource;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Permission checks of the current caller for the APM modules, through the controller's
 * permissions manager.
 */
public class PermissionsResourceImpl implements PermissionsResource {

    private static final Logger logger = Logger.getLogger(PermissionsResourceImpl.class.getName());

    private final IPermissionsManagerInternal permissionsManager;

    @Inject
    public PermissionsResourceImpl(IPermissionsManagerInternal permissionsManager) {
        this.permissionsManager = permissionsManager;
    }

    /**
     * Returns false when the caller lacks the permission or cannot be identified; never throws.
     */
    @Override
    public boolean checkPermissionNoException(EntityDefinition entityDefinition, PermissionAction permissionAction) {
        try {
            return permissionsManager.checkPermission(entityDefinition, permissionAction, false);
        } catch (ServerException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Permission " + permissionAction + " on " + entityDefinition + " denied", e);
            }
            return false;
        }
    }

    /**
     * @throws PermissionException when the caller lacks the permission
     */
    @Override
    public void checkPermission(EntityDefinition entityDefinition, PermissionAction permissionAction) throws ServerException {
        // The manager denies some callers (neither a user nor an API client) by returning false
        // even when asked to throw.
        if (!permissionsManager.checkPermission(entityDefinition, permissionAction, true)) {
            throw new PermissionException("Permission denied", permissionAction, entityDefinition);
        }
    }
}
