/*
 * Declares database monitoring queries: names, summaries for chosen config ids over a time range,
 * and detail for one server or a whole cluster. The time series are capped by a per-metric data
 * point count. Every method may throw ServerException.
 */
package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.mobileapp.dto.v6.DbMonDatabaseDetailV6;
import com.appdynamics.mobileapp.dto.v6.DbMonDatabaseSummaryV6;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface DbMonMobileUiServiceV6 {

    RecordV4[] getDatabaseNamesV6() throws ServerException;

    DbMonDatabaseSummaryV6[] getDbSummaryByIdsV6(String timeRangeString, Long[] databaseConfigIds, int maxDataPointsPerMetric) throws ServerException;

    DbMonDatabaseDetailV6 getDbDetailsV6(long dbServerId, String timeRangeString, boolean includeBaseline, long dbConfigId, int maxDataPointsPerMetric) throws ServerException;

    /**
     * Unlike getDbDetailsV6, this takes only the config id and no server id.
     */
    DbMonDatabaseDetailV6 getDbClusterDetailsV6(long dbConfigId, String timeRangeString, boolean includeBaseline, int maxDataPointsPerMetric) throws ServerException;
}
