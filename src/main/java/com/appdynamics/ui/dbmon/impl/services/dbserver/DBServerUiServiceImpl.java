/*
 * Lists database servers from the monitoring service's server store, by type or by collector
 * configurations. It converts them into the controller's DBServer DTOs through DBMonServiceUtil,
 * which also maps the controller's DBServerType to the monitoring service's type for the store
 * lookup.
 */
package com.appdynamics.ui.dbmon.impl.services.dbserver;

import com.appdynamics.ui.api.dbmon.services.dbserver.DBServerUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The database servers of the account from the database monitoring server store.
 */
public class DBServerUiServiceImpl implements DBServerUiService {

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DBServerUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * The servers of the type (a DBServerType name); an unknown type is an error.
     */
    @Override
    public DBServer[] getDBServersByType(String serverType) throws ServerException {
        DBServerType type;
        // valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException for null; both become a ServerException that names the value.
        try {
            type = DBServerType.valueOf(serverType);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ServerException("Unknown database server type " + serverType, e);
        }
        return DBMonServiceUtil.dbMonToController(serviceLocator.getDBMonService().dbServerStore()
                .getByType(DBMonServiceUtil.controllerToDBMon(type)));
    }

    /**
     * The servers of the collectors of the given ids, collector by collector.
     */
    @Override
    public DBServer[] getDBServersByConfigs(long[] ids) throws ServerException {
        // Boxes the ids so the store can take them as a list; an empty array skips the store call
        // and returns no servers.
        List<Long> configIds = new ArrayList<>();
        for (long id : ids) {
            configIds.add(id);
        }
        List<com.appdynamics.dbmon.api.dtos.DBServer> servers = new ArrayList<>();
        if (!configIds.isEmpty()) {
            Map<Long, Collection<com.appdynamics.dbmon.api.dtos.DBServer>> byConfig =
                    serviceLocator.getDBMonService().dbServerStore().getByConfigs(configIds);
            // Walks the ids rather than the map so the result follows the caller's order: ids 7
            // then 3 give the servers of 7 followed by those of 3. An id repeated in the array
            // repeats its servers, and an id the map lacks adds none.
            for (long id : ids) {
                Collection<com.appdynamics.dbmon.api.dtos.DBServer> configServers = byConfig.get(id);
                if (configServers != null) {
                    servers.addAll(configServers);
                }
            }
        }
        return DBMonServiceUtil.dbMonToController(servers);
    }
}
