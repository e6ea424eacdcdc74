/*
 * Links database backends found by application agents to monitored database servers, in both
 * directions. For the two list views, it reads the backend mappings and backends of the current
 * account through a DAO and the servers from the server store. Mapping and unmapping go to the
 * backend mapper of the database monitoring service. For the drill-down view, each backend is
 * looked up to find its server. The health of those servers is then fetched once for the whole
 * group and given back per backend.
 */
package com.appdynamics.ui.dbmon.impl.services.backendmapping;

import com.appdynamics.ui.api.dbmon.dto.BackendMappingListItem;
import com.appdynamics.ui.api.dbmon.dto.DBBackendDrillDownStatus;
import com.appdynamics.ui.api.dbmon.dto.DBDrillDownableRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerBackendMappingRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerMappingListEntry;
import com.appdynamics.ui.api.dbmon.services.DBBackendMappingUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.appdynamics.ui.dbmon.impl.util.DbMonBackendMappingDao;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The mapping of the database backends the application agents detected to the database servers
 * the collectors monitor: the servers with their backends, the backends with their server, and
 * mapping and unmapping through the backend mapper of the database monitoring service. A mapped
 * backend can be drilled down into its server, whose health it shows.
 */
public class DBBackendMappingUiServiceImpl implements DBBackendMappingUiService {

    /**
     * Gives the current account, the database monitoring service, its stores and the DBI the DAO
     * is built on.
     */
    private final DbMonUiServiceLocator serviceLocator;
    private final DatabaseHealthFetcher healthFetcher;

    @Inject
    public DBBackendMappingUiServiceImpl(DbMonUiServiceLocator serviceLocator, DatabaseHealthFetcher healthFetcher) {
        this.serviceLocator = serviceLocator;
        this.healthFetcher = healthFetcher;
    }

    @Override
    public DBServerMappingListEntry[] getAllDBServersForMapping() throws ServerException {
        // Server id to backend ids, read once for all servers.
        Map<Long, List<Long>> mappings = dao().getMappedBackends(serviceLocator.getCurrentAccountId());
        List<DBServerMappingListEntry> entries = new ArrayList<>();
        // The fully qualified name is needed here because the controller's DBServer is imported
        // under the short name.
        for (com.appdynamics.dbmon.api.dtos.DBServer server : serviceLocator.getDBMonService().dbServerStore().getAll()) {
            DBServerMappingListEntry entry = new DBServerMappingListEntry();
            entry.setDbServerId(server.getId());
            entry.setDbServerName(server.getName());
            entry.setType(DBMonServiceUtil.dbMonToController(server.getType()));
            // A server with no mapped backends gets an empty id array, not null.
            List<Long> backendIds = mappings.getOrDefault(server.getId(), Collections.<Long>emptyList());
            long[] ids = new long[backendIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = backendIds.get(i);
            }
            entry.setBackendIds(ids);
            entries.add(entry);
        }
        return entries.toArray(new DBServerMappingListEntry[entries.size()]);
    }

    @Override
    public BackendMappingListItem[] getAllBackendsForMapping() throws ServerException {
        // Backends come from the DAO for the current account, not from the monitoring service.
        List<BackendMappingListItem> backends = dao().getDBBackends(serviceLocator.getCurrentAccountId());
        return backends.toArray(new BackendMappingListItem[backends.size()]);
    }

    /**
     * Maps the backends to the server instead of the servers they were mapped to.
     */
    @Override
    public void addBackendMapping(DBServerBackendMappingRequestData requestData) throws ServerException {
        List<Long> backendIds = new ArrayList<>();
        // A null id array is sent to the mapper as an empty list.
        if (requestData.getBackendIds() != null) {
            for (long backendId : requestData.getBackendIds()) {
                backendIds.add(backendId);
            }
        }
        serviceLocator.getDBMonService().backendMapper().mapMultipleBackendsToDBServer(requestData.getDbId(), backendIds);
    }

    @Override
    public void unmapBackend(long backendId) throws ServerException {
        serviceLocator.getDBMonService().backendMapper().unmapBackend(backendId);
    }

    /**
     * The server the backend is mapped to, or null.
     */
    @Override
    public DBServer getMappedDBServerForBackend(long backendId) throws ServerException {
        // The store's server is converted to the controller's DBServer type.
        return DBMonServiceUtil.dbMonToController(serviceLocator.getDBMonService().dbServerStore().getByBackendId(backendId));
    }

    /**
     * Per backend, whether it is mapped to a server (and so can be drilled down into), and the
     * health of that server over the time range.
     */
    @Override
    public DBBackendDrillDownStatus getBackendsDrillDownableStatus(DBDrillDownableRequestData dbDrillDownableRequestData)
            throws UiServiceException {
        try {
            Map<Long, Boolean> drillDownable = new HashMap<>();
            Map<Long, Long> serverByBackend = new HashMap<>();
            // A null id array is treated as empty, which gives empty maps in the status.
            long[] backendIds = dbDrillDownableRequestData.getBackendIds() == null ? new long[0]
                    : dbDrillDownableRequestData.getBackendIds();
            for (long backendId : backendIds) {
                com.appdynamics.dbmon.api.dtos.DBServer server = serviceLocator.getDBMonService().dbServerStore()
                        .getByBackendId(backendId);
                // Every requested backend gets a flag, but only mapped ones get a server entry. A
                // repeated backend id is looked up again and overwrites the same keys.
                drillDownable.put(backendId, server != null);
                if (server != null) {
                    serverByBackend.put(backendId, server.getId());
                }
            }
            Map<Long, PerformanceState> serverStates = new HashMap<>();
            String timeRange = dbDrillDownableRequestData.getTimeRange();
            // Health is fetched only if at least one backend is mapped and a time range is given.
            // Servers shared by several backends are asked for once.
            if (!serverByBackend.isEmpty() && timeRange != null && !timeRange.isEmpty()) {
                TimeRangeSpecifier range = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRange);
                Set<Long> serverIds = new HashSet<>(serverByBackend.values());
                for (Map.Entry<IEntityDefinition, PerformanceState> state
                        : healthFetcher.getHealthDataForDBServers(serverIds, range, false).entrySet()) {
                    // Keyed by entity id alone; the entity type is not checked here.
                    serverStates.put(state.getKey().getEntityId(), state.getValue());
                }
            }
            Map<Long, PerformanceState> backendStates = new HashMap<>();
            for (Map.Entry<Long, Long> mapping : serverByBackend.entrySet()) {
                PerformanceState state = serverStates.get(mapping.getValue());
                // Only mapped backends get a state. A server with no fetched state, or no time
                // range, gives UNDEFINED.
                backendStates.put(mapping.getKey(), state == null ? PerformanceState.UNDEFINED : state);
            }
            DBBackendDrillDownStatus status = new DBBackendDrillDownStatus();
            status.setBackendIdToDrilldownStatus(drillDownable);
            status.setBackendIdToPerformanceState(backendStates);
            return status;
        } catch (ServerException e) {
            // Lookup and health failures come out as one UiServiceException, with the cause kept.
            throw new UiServiceException("Cannot read the drill down status of the backends", e);
        }
    }

    /**
     * Each call builds a new DAO over the locator's DBI; no DAO is held between calls.
     */
    private DbMonBackendMappingDao dao() {
        return new DbMonBackendMappingDao(serviceLocator.getDBI());
    }
}
