/*
 * Serves metric data queries as a singleton by delegating to an injected metric data helper. The
 * first overload expands one shared list of metric ids into a per-entity list, then hands the
 * request to the second overload. The second overload forwards it to the helper together with the
 * backend query flag.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.metric.query.MQMB_MetricDataHelper;
import com.appdynamics.platform.apm.IMetricDataService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collections;
import java.util.Map;

@Singleton
public class MetricDataServiceImpl implements IMetricDataService {

    private final MQMB_MetricDataHelper dataFacade;

    @Inject
    public MetricDataServiceImpl(MQMB_MetricDataHelper metricDataHelper) {
        this.dataFacade = metricDataHelper;
    }

    @Override
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[] metricIds, TimeRangeSpecifier range,
                                                         boolean rollupDataPoints, boolean timeout, boolean useCacheData) throws ServerException {

        // Null or empty entity ids return an immutable empty map before the helper is reached.
        if (entityIds == null || entityIds.length == 0) {
            return Collections.emptyMap();
        }

        // get all metric id's and call getMetricDataInternal against this.
        long[][] entityMetricIds = new long[entityIds.length][];
        // Every row holds a reference to the same metricIds array, not a copy; for entityIds {7,
        // 9} and metricIds {1, 2}, both rows are {1, 2}.
        for (int i = 0; i < entityMetricIds.length; i++) {
            entityMetricIds[i] = metricIds;
        }

        // The backend query flag is fixed to false on this path, while the caller's remaining
        // flags are passed through.
        return getMetricDataInternal(etype, entityIds, entityMetricIds, range, rollupDataPoints, timeout, useCacheData, false);
    }

    @Override
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[][] metricIds,
                                                         TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints,
                                                         boolean timeout, boolean forceUseOfCacheData, boolean backendQuery) throws ServerException {

        // The returned map comes straight from the helper, so its keys and any missing entries are
        // whatever the helper produces.
        return this.dataFacade.getMetricDataInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, timeout, backendQuery);
    }
}
