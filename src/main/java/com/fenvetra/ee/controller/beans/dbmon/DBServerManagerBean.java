/*
 * Read-only lookups of database servers in the remote DBMON server store, each converting the
 * store's DTOs into the controller's DBServer type through DBMonServiceUtil. Servers can be
 * fetched by id, by node, by backend, all at once, or restricted to those the store returns for
 * updatable configs. The backend lookup goes through a helper that builds a backend-id-to-server
 * map and leaves out ids with no server.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IDBServerManager;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;

import java.util.Collection;
import java.util.HashMap;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local(IDBServerManager.class)
@PermitAll
@Interceptors(GuiceInterceptor.class)
public class DBServerManagerBean extends AControllerSessionBean implements IDBServerManager {
    @EJB
    private IDBMonService dbMonService;

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DBServer getDBServerById(long serverId) throws ServerException {
        // The store's single DTO is converted directly; this method adds no handling of its own
        // for an id the store does not know.
        return DBMonServiceUtil.dbMonToController(dbMonService.dbServerStore().getById(serverId));
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DBServer[] getAllDBServers() throws ServerException {
        DBServerStore store = dbMonService.dbServerStore();
        Collection<com.appdynamics.dbmon.api.dtos.DBServer> dbServers = store.getAll();
        // The collection overload of the converter turns the whole store result into an array in
        // one call.
        return DBMonServiceUtil.dbMonToController(dbServers);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DBServer[] getAllDBServersByUpdatableConfigs() throws ServerException {
        DBServerStore store = dbMonService.dbServerStore();
        // Same conversion as getAllDBServers, but the store picks only servers tied to updatable
        // configs.
        Collection<com.appdynamics.dbmon.api.dtos.DBServer> dbServers =  store.getAllByUpdatableConfigs();
        return DBMonServiceUtil.dbMonToController(dbServers);
    }

    @Override
    public DBServer getDBServerByNode(long nodeId) throws ServerException {
        return DBMonServiceUtil.dbMonToController(dbMonService.dbServerStore().getByNode(nodeId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DBServer getDBServerForBackend(long backendId) throws ServerException {
        // The single id is wrapped in an array so the map-building helper can be reused.
        long[] backendIds = {backendId};
            HashMap<Long, DBServer> backendIdToDbServer = getDBServersForBackends(backendIds);
            // Yields null when the helper found no server for this backend.
            DBServer dbServer = backendIdToDbServer.get(backendId);
            return dbServer;
    }


    /**
     * Makes one store call per id. Ids whose converted result is null are left out of the map, and
     * a repeated id simply overwrites its own entry.
     */
    private HashMap<Long, DBServer> getDBServersForBackends(long[] backendIds) throws ServerException {
        HashMap<Long, DBServer> backendIdToDbServer = new HashMap<>();
        for (long backendId: backendIds) {
            DBServer dbServer = DBMonServiceUtil.dbMonToController(dbMonService.dbServerStore().getByBackendId(backendId));
            if (dbServer != null) {
                backendIdToDbServer.put(backendId, dbServer);
            }
        }
        return backendIdToDbServer;
    }

}
