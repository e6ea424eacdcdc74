package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Permission checks of the database monitoring UI for the current user.
 */
public class DbMonPermissionChecker {

    private final DbMonUiServiceLocator serviceLocator;

    public DbMonPermissionChecker(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * Whether the current user may create database collectors in the account. Never throws for a
     * missing permission; it returns false instead.
     */
    public boolean canCreateDBCollector() throws ServerException {
        return serviceLocator.getPermissionsManager().checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.DBMON_CREATE_COLLECTOR, false);
    }
}
