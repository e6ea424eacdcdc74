package com.appdynamics.ui.dbmon.impl.services.permission;

import com.appdynamics.ui.api.dbmon.services.permission.DBMonPermissionUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;

/**
 * What the current user may do in database monitoring: view a database server of the account, or
 * edit or delete a collector of the account, by the user's permissions on the database monitoring
 * application; configure its settings; and change the account's database monitoring data.
 */
public class DBMonPermissionUiServiceImpl implements DBMonPermissionUiService {

    private final DbMonUiServiceLocator serviceLocator;
    private final DbMonPermissionChecker permissionChecker;

    @Inject
    public DBMonPermissionUiServiceImpl(DbMonUiServiceLocator serviceLocator, DbMonPermissionChecker permissionChecker) {
        this.serviceLocator = serviceLocator;
        this.permissionChecker = permissionChecker;
    }

    @Override
    public boolean canViewDBServer(long id) throws ServerException {
        return serviceLocator.getDBMonService().dbServerStore().getById(id) != null && permissionChecker.canViewDBMonitoring();
    }

    @Override
    public boolean canEditDBConfig(long id) throws ServerException {
        return isConfig(id) && permissionChecker.canConfigureDBMonitoring();
    }

    @Override
    public boolean canDeleteDBConfig(long id) throws ServerException {
        return isConfig(id) && permissionChecker.canConfigureDBMonitoring();
    }

    @Override
    public boolean canConfigureSettings() throws ServerException {
        return permissionChecker.canConfigureDBMonitoring();
    }

    @Override
    public boolean canEditAccountData() throws ServerException {
        return permissionChecker.canConfigureAccountDBMonitoring();
    }

    private boolean isConfig(long id) throws ServerException {
        return serviceLocator.getDBMonService().dbMonitorConfigStore().getById(id) != null;
    }
}
