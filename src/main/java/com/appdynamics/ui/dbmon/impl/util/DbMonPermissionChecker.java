package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Application;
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

    /**
     * Whether the current user may view the database monitoring application (its databases).
     */
    public boolean canViewDBMonitoring() throws ServerException {
        return checkOnDBMonitoringApplication(PermissionAction.VIEW_DBMON_UI);
    }

    /**
     * Whether the current user may configure the database monitoring application (its collectors
     * and settings).
     */
    public boolean canConfigureDBMonitoring() throws ServerException {
        return checkOnDBMonitoringApplication(PermissionAction.CONFIG_DBMON);
    }

    /**
     * Whether the current user may change the database monitoring data of the account.
     */
    public boolean canConfigureAccountDBMonitoring() throws ServerException {
        return serviceLocator.getPermissionsManager().checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.CONFIG_DBMON, false);
    }

    private boolean checkOnDBMonitoringApplication(PermissionAction action) throws ServerException {
        Application application = serviceLocator.getApplicationManager().getDBMonitoringApplication();
        return application != null && serviceLocator.getPermissionsManager().checkPermission(
                new EntityDefinition(EntityType.APPLICATION, application.getId()), action, false);
    }
}
