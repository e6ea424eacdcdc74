package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Reads the health (performance state from health rule evaluation) of monitored databases.
 */
public class DatabaseHealthFetcher {

    private final DbMonUiServiceLocator serviceLocator;

    public DatabaseHealthFetcher(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * Returns the performance state of each given database server, or of each given collector
     * configuration when isCluster is set, keyed by entity. An empty id set gives an empty map.
     */
    public Map<IEntityDefinition, PerformanceState> getHealthDataForDBServers(Set<Long> ids, TimeRangeSpecifier timeRange,
                                                                             boolean isCluster) throws ServerException {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyMap();
        }
        EntityType entityType = isCluster ? EntityType.DB_MONITOR_CONFIG : EntityType.DB_SERVER;
        return serviceLocator.getCustomDashboardService().getPerformanceStatesForEntities(ids, entityType, timeRange);
    }
}
