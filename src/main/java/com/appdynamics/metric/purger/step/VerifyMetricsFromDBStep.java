/*
 * Picks a batch of metric ids that may be purged and publishes it under "_metric_ids_" for later
 * steps. In blitz mode the supplied ids are taken as they are, with no database access. Otherwise
 * a stale-metrics query is built from the application id, hours stale, the supplied ids and the
 * starting id, and it runs against the given metric table while a shared backend query lock is
 * held. processStep returns true only when the batch is non-empty. An SQL failure is kept in the
 * inherited exception field and yields false.
 */
package com.appdynamics.metric.purger.step;

import com.appdynamics.metric.query.db.MetricDataTableLocks;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.platform.ControllerDataSource;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.util.metrics.StaleMetricsQueryBuilder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

public class VerifyMetricsFromDBStep extends PurgerStep {
    public static final String UNIQUE_TYPE_ID = "VerifyMetricsFromDBStep";

    private final DataSource datasource;
    private final boolean useBlitz;
    private final List<Long> metricIds;
    private final long applicationId;
    private final int hoursStale;
    private final MetricTable table;
    private final int batchSize;

    @Inject
    VerifyMetricsFromDBStep(
            @ControllerDataSource DataSource datasource,
            @Assisted List<Long> metricIds,
            @Assisted("applicationId") long applicationId,
            @Assisted("hoursStale") int hoursStale,
            @Assisted("table") MetricTable table,
            @Assisted("startingMetricId") long startingMetricId,
            @Assisted boolean useBlitz,
            @Assisted("batchSize") int batchSize) {
        // There are no previous step results to read. startingMetricId becomes the inherited
        // maxMetricId, which the query later uses as its starting id.
        super(Collections.emptyMap(), startingMetricId);
        this.useBlitz = useBlitz;
        this.metricIds = metricIds;
        this.applicationId = applicationId;
        this.hoursStale = hoursStale;
        this.table = table;
        this.datasource = datasource;
        this.batchSize = batchSize;
    }

    @Override
    public boolean processStep() throws ServerException {
        try {
            Set<Long> possibleMetricIdsToPurge = getBatchOfMetricsThatCanPossiblyBePurged();
            // The set is stored even when empty, so a later reader of "_metric_ids_" gets an empty
            // set rather than a stale or missing entry.
            setResultForKey("_metric_ids_", possibleMetricIdsToPurge);
            // An empty batch returns false, which signals that no candidates were found.
            return !possibleMetricIdsToPurge.isEmpty();
        } catch (SQLException e) {
            // SQLException is captured rather than propagated, so callers must inspect the
            // exception field to tell a failure from an empty batch.
            exception = e;
            return false;
        }
    }

    @Override
    public String getUniqueTypeId() {
        return UNIQUE_TYPE_ID;
    }

    private Set<Long> getBatchOfMetricsThatCanPossiblyBePurged() throws SQLException, IllegalOperationException {
        // Blitz mode trusts the supplied list outright, and the set only collapses repeats, e.g.
        // [3, 3, 9] becomes {3, 9}.
        if (useBlitz) {
            return Sets.newHashSet(metricIds);
        }
        Set<Long> batch = new HashSet<>();
        final StaleMetricsQueryBuilder queryBuilder = new StaleMetricsQueryBuilder()
                .withHoursStale(hoursStale)
                .withApplicationId(applicationId)
                .withMetricIds(metricIds)
                .withStartingMetricId(maxMetricId);
        // The lock is acquired outside the try, so the finally block releases it only after a
        // successful acquire.
        MetricDataTableLocks.acquireSharedBackendQueryLock(table);
        try {
            try (Connection connection = datasource.getConnection()) {
                try (Statement statement = connection.createStatement();
                     ResultSet resultSet = statement.executeQuery(queryBuilder
                             .build(false, batchSize, table.getTableName()))) {
                    while (resultSet.next()) {
                        // The first column of each row is read as a metric id, and the HashSet
                        // discards any id returned twice.
                        batch.add(resultSet.getLong(1));
                    }
                }
            }
        } finally {
            // Runs after the connection, statement and result set have closed, including when the
            // query throws.
            MetricDataTableLocks.releaseSharedBackendQueryLock(table);
        }
        return batch;
    }
}
