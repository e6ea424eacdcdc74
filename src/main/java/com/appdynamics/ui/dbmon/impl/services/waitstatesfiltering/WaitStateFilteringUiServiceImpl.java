/*
 * Serves the wait state filtering screens from the wait state store. It lists every wait state
 * with its excluded flag, lists the wait states of one database server's or collector's type, and
 * excludes or includes wait states by id or by name. Server and collector ids are resolved through
 * their stores, and an unknown id raises ServerException rather than giving an empty result. The
 * store is fetched through the service locator each time it is used; no state is kept between
 * calls.
 */
package com.appdynamics.ui.dbmon.impl.services.waitstatesfiltering;

import com.appdynamics.dbmon.api.DBWaitStateStore;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.DBWaitState;
import com.appdynamics.ui.api.dbmon.dto.DBWaitStateDTO;
import com.appdynamics.ui.api.dbmon.dto.WaitStateFilterUpdateDTO;
import com.appdynamics.ui.api.dbmon.dto.WaitStateFilterUpdateResponse;
import com.appdynamics.ui.api.dbmon.services.waitStatesFiltering.WaitStateFilteringUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The wait states the collectors of the account registered, per server type, and which of them are
 * excluded (filtered out of the waits the collectors report), from the wait state store.
 */
public class WaitStateFilteringUiServiceImpl implements WaitStateFilteringUiService {

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public WaitStateFilteringUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    @Override
    public DBWaitStateDTO[] getAllWaitStates() throws ServerException {
        DBWaitStateStore store = store();
        // Collecting the excluded ids into a set first lets each wait state below be flagged with
        // one hash lookup instead of a scan of the excluded list.
        Set<Long> excluded = new HashSet<>();
        for (DBWaitState waitState : store.getExcludedWaitStates()) {
            excluded.add(waitState.getId());
        }
        List<DBWaitStateDTO> waitStates = new ArrayList<>();
        for (DBWaitState waitState : store.getAll()) {
            DBWaitStateDTO dto = new DBWaitStateDTO();
            dto.setId(waitState.getId());
            dto.setName(waitState.getName());
            // The wait state's type comes from the database monitoring API and is converted to the
            // controller's database type, so the screen sees the same type values as its other
            // database views.
            dto.setDbType(DBMonServiceUtil.dbMonToController(waitState.getDbType()));
            dto.setExcluded(excluded.contains(waitState.getId()));
            waitStates.add(dto);
        }
        return waitStates.toArray(new DBWaitStateDTO[waitStates.size()]);
    }

    /**
     * The wait states of the server's type.
     */
    @Override
    public DBWaitState[] getAllWaitStatesForDBServer(long dbServerId) throws ServerException {
        // An unknown server id throws in serverType, so the caller gets an error rather than an
        // empty array.
        return waitStatesOfType(serverType(dbServerId));
    }

    /**
     * The wait states of the type of the collector.
     */
    @Override
    public DBWaitState[] getAllWaitStatesForDBCluster(long dbConfigId) throws ServerException {
        DBMonitorConfig config = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(dbConfigId);
        // A missing collector is reported as an error, matching how an unknown server id is
        // handled.
        if (config == null) {
            throw new ServerException("No database collector with id " + dbConfigId);
        }
        return waitStatesOfType(config.getType());
    }

    /**
     * Excludes or includes the wait states of the given ids.
     */
    @Override
    public WaitStateFilterUpdateResponse updateWaitStateExclude(WaitStateFilterUpdateDTO waitStateFilterUpdateDTO)
            throws ServerException {
        List<Long> ids = new ArrayList<>();
        // A null id array is treated like an empty one, and both end in the failure response below
        // without touching the store.
        if (waitStateFilterUpdateDTO.getWaitStateIds() != null) {
            for (long id : waitStateFilterUpdateDTO.getWaitStateIds()) {
                ids.add(id);
            }
        }
        WaitStateFilterUpdateResponse response = new WaitStateFilterUpdateResponse();
        if (ids.isEmpty()) {
            response.setSuccess(false);
            response.setMessage("No wait states given");
            return response;
        }
        // The store returns how many wait states it changed, and that count decides success below.
        int updated = waitStateFilterUpdateDTO.isExclude() ? store().excludeWaitStates(ids) : store().includeWaitStates(ids);
        // Success needs every given id to be updated; for example, 3 ids of which the store
        // updates 2 give success false and the message "2 of 3 wait states excluded".
        response.setSuccess(updated == ids.size());
        response.setMessage(updated + " of " + ids.size() + " wait states " + (waitStateFilterUpdateDTO.isExclude() ? "excluded" : "included"));
        return response;
    }

    /**
     * Excludes the wait states of the server's type that have the given names.
     */
    @Override
    public void excludeWaitStatesByName(List<String> waitStateNames, long dbServerId) throws ServerException {
        store().excludeWaitStatesByName(serverType(dbServerId), waitStateNames);
    }

    private DBServerType serverType(long dbServerId) throws ServerException {
        DBServer server = serviceLocator.getDBMonService().dbServerStore().getById(dbServerId);
        if (server == null) {
            throw new ServerException("No database server with id " + dbServerId);
        }
        return server.getType();
    }

    private DBWaitState[] waitStatesOfType(DBServerType type) throws ServerException {
        List<DBWaitState> waitStates = new ArrayList<>();
        // Filtering runs in memory over all wait states in the store; a type that has none gives
        // an empty array.
        for (DBWaitState waitState : store().getAll()) {
            if (waitState.getDbType() == type) {
                waitStates.add(waitState);
            }
        }
        return waitStates.toArray(new DBWaitState[waitStates.size()]);
    }

    private DBWaitStateStore store() throws ServerException {
        // Each call asks the locator's database monitoring service for the store, so no instance
        // is kept in a field.
        return serviceLocator.getDBMonService().dbWaitStateStore();
    }
}
