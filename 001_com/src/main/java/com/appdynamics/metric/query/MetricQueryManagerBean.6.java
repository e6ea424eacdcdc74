package com.appdynamics.metric.query;

import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metric.query.config.MetricQuerySqlConfiguration;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IHealthMetricsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.util.metrics.MetricPathParser;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLTransactionRollbackException;
import java.sql.Types;
import java.util.List;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity> implements IMetricQueryManager, IMetricQueryManagerInternal {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());

    // Registration errors are logged through a repetitive-message logger on the write-metrics
    // marker, with limits tied to STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT.
    private static final Logger METRIC_REGISTRATION_LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.METRICS.WRITE", 10, 10 * STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT, new Marker[]{Markers.WRITE_METRICS});

    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS, ModuleMarker.QUERY_SERVICE, LOGGER, 2, 60, 1000);

    @EJB
    private IHealthMetricsManagerInternal healthMetricsMgr;

    @Inject
    @ControllerDataSource
    private DataSource datasource;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @Inject
    private MetricQuerySqlConfiguration sqlConfiguration;

    // Metric name prefixes that get their own churn counter; every other prefix is reported as
    // "Other".
    private static final Set<String> ALLOWED_METRIC_CHURN_PREFIXES;

    // Inserts all non-canceled metric rows as one JDBC batch. On a plain SQL failure it either
    // throws or, when tryOneByOne is set, retries each row on its own so that one conflicting row
    // does not sink the rest.
    private void insertMetricsBatch(List<MetricRegistrationBatch.MetricRegistrationMetricPart> metrics, Set<MetricUpdateStrategy> metricUpdateStrategies, boolean tryOneByOne) throws ServerException {

        try (Connection connection = datasource.getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `metric` (`id`, `version`, `name`, `application_id`, `is_virtual`, `agent_type`, " +
                                                                               "`time_rollup_type`, `cluster_rollup_type`, `hole_handling_type`, `name_sha1`, `created_on`, `account_wide_metric_id`, `cacheable`, `baseline_cacheable`) " +
                                                                               "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {


            boolean execute = false;
            for (MetricRegistrationBatch.MetricRegistrationMetricPart metric : metrics) {

                if (metric.isCanceled()) {
                    continue;
                }

                this.fillPreparedStatement(preparedStatement, metric.getMetric());
                preparedStatement.addBatch();

                execute = true;
            }

            // Guards against running an empty batch when every part was canceled.
            if (execute) {
                preparedStatement.setQueryTimeout(sqlConfiguration.getMetricRegistrationInsertTimeoutSeconds());
                preparedStatement.executeBatch();
            }

        } catch (SQLTransactionRollbackException e) {

            if (REPETITIVE_LOGGER.isTraceEnabled()) {
                REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during insertMetricsBatch, DB transaction rollback", e);
            }

            METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "DB transaction rollback", e);
            throw new IllegalObjectStateException("Unable to create metric due to an error, DB transaction rollback", e);

        } catch (SQLException e) {

            if (REPETITIVE_LOGGER.isTraceEnabled()) {
                REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during insertMetricsBatch", e);
            }

            // A retry may repeat rows the failed batch already wrote. The one-by-one path copes
            // with that by treating integrity violations as existing metrics.
            if (!tryOneByOne) {
                throw new IllegalObjectStateException("Unable to create metric due to an error", e);
            }

            insertMetricsOneByOne(metrics, metricUpdateStrategies);
        }
    }

    // Each row gets its own statement, so a failing row is handled alone and the loop moves on. A
    // transaction rollback still aborts the whole loop. Every part that fails, for any reason,
    // ends up canceled.
    private void insertMetricsOneByOne(List<MetricRegistrationBatch.MetricRegistrationMetricPart> metrics, Set<MetricUpdateStrategy> metricUpdateStrategies) throws ServerException {
        try (Connection connection = datasource.getConnection()) {

            for (MetricRegistrationBatch.MetricRegistrationMetricPart metric : metrics) {
                if (metric.isCanceled()) {
                    continue;
                }

                try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `metric` (`id`, `version`, `name`, `application_id`, `is_virtual`, `agent_type`, " +
                                                                                       "`time_rollup_type`, `cluster_rollup_type`, `hole_handling_type`, `name_sha1`, `created_on`, `account_wide_metric_id`, `cacheable`, `baseline_cacheable`) " +
                                                                                       "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                    this.fillPreparedStatement(preparedStatement, metric.getMetric());
                    preparedStatement.setQueryTimeout(sqlConfiguration.getMetricRegistrationInsertTimeoutSeconds());
                    preparedStatement.execute();

                } catch (SQLTransactionRollbackException e) {

                    if (REPETITIVE_LOGGER.isTraceEnabled()) {
                        REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during createMetric, DB transaction rollback ", e);
                    }

                    METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "DB transaction rollback", e);
                    throw new IllegalObjectStateException("Unable to create metric due to an error, DB transaction rollback", e);

                } catch (Exception e) {

                    if (REPETITIVE_LOGGER.isTraceEnabled()) {
                        REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during createMetric ", e);
                    }

                    final MetricEntity metricE = metric.getMetric();

                    // SQL state class 23 is an integrity constraint violation: the metric may already exist
                    if (!(e instanceof SQLException) || ((SQLException) e).getSQLState() == null || !((SQLException) e).getSQLState().startsWith("23")) {

                        METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Metric name \"{0}\" for app {1}, returning metric id {2}, unknown application error",
                                metricE.getName(), metricE.getApplication().getId(), metricE.getId(), e);

                        // -2 marks a metric that could not be registered
                        metricE.setId(-2L);
                        metric.cancel();
                        continue;
                    }

                    // The insert hit a constraint, so the name is looked up to adopt the stored
                    // id. Only a positive id counts as found.
                    final long metricId = getMetricIdByName(metricE.getApplication().getId(), false, metricE.getName());

                    if (metricId > 0L) {
                        metricE.setId(metricId);

                        AccountWideMetricEntity acountWideMetricE = metricE.getAccountWideMetric();
                        updateMetricIfNecessary2(metricId, metricE.getName(), metricE.getTimeRollupType(), metricE.getClusterRollupType(), metricE.getHoleHandlingType(), metricE.getAgentType(),
                                metricUpdateStrategies, acountWideMetricE == null ? null : acountWideMetricE.getId());

                    } else {
                        METRIC_REGISTRATION_LOGGER.error(Markers.WRITE_METRICS, "Metric name \"{0}\" for app {1}, returning metric id {2}, metric was not found",
                                metricE.getName(), metricE.getApplication().getId(), metricE.getId(), e);

                        metricE.setId(-2L);
                    }

                    // The part is canceled whether or not the existing id was found. Later steps
                    // that check isCanceled therefore skip it.
                    metric.cancel();
                }
            }

        } catch (SQLException e) {
            throw new IllegalObjectStateException("Unable to get connection", e);
        }

    }

    // Parameter order must match the 14 placeholders of both INSERT statements. A new column has
    // to be added here in the same position as in both SQL strings.
    private void fillPreparedStatement(PreparedStatement preparedStatement, MetricEntity metricE) throws SQLException {

        int i = 1;
        preparedStatement.setLong(i++, metricE.getId());
        // New rows always start at version 0.
        preparedStatement.setLong(i++, 0L);
        preparedStatement.setString(i++, metricE.getName());
        preparedStatement.setLong(i++, metricE.getApplication().getId());
        preparedStatement.setBoolean(i++, metricE.isVirtual());
        preparedStatement.setString(i++, metricE.getAgentType().toString());
        preparedStatement.setString(i++, metricE.getTimeRollupType().toString());
        preparedStatement.setString(i++, metricE.getClusterRollupType().toString());
        preparedStatement.setString(i++, metricE.getHoleHandlingType().toString());
        preparedStatement.setString(i++, metricE.getSha1OfName());
        preparedStatement.setLong(i++, ClockUtils.getCurrentTime());

        // account_wide_metric_id is written as SQL NULL when the metric has no account-wide
        // metric.
        if (metricE.getAccountWideMetric() != null) {
            preparedStatement.setLong(i++, metricE.getAccountWideMetric().getId());
        } else {
            preparedStatement.setNull(i++, Types.INTEGER);
        }

        preparedStatement.setBoolean(i++, metricE.isCacheable());
        preparedStatement.setBoolean(i++, metricE.isBaselineCacheable());

    }

    // Runs per-metric follow-up work for parts that were not canceled. The resolved id is appended
    // to the part's id list last, so canceled metrics never appear in it.
    private void postprocessMetricBatch(List<MetricRegistrationBatch.MetricRegistrationMetricPostprocessPart> postprocessParts) {
        for (MetricRegistrationBatch.MetricRegistrationMetricPostprocessPart postprocessPart : postprocessParts) {
            if (postprocessPart.isCanceled()) {
                continue;
            }

            final Long metricId = postprocessPart.getMetric().getId();
            final String metricName = postprocessPart.getMetric().getName();
            final Long applicationId = postprocessPart.getMetric().getApplication().getId();

            if (postprocessPart.isShouldPersistMetricConfigMaps()) {
                updateMachineIdToMetricIdsMap(postprocessPart.getMachineIdToNewMetricsRequiringConfigMap(), postprocessPart.getMachineId(), metricId, metricName);
            }

            // Garbage-collection memory pool metrics are pushed to the health metrics cache
            // straight away, matched by this name prefix.
            if (postprocessPart.getMetric().getName().startsWith("JVM|Garbage Collection|Memory Pools:")) {
                this.healthMetricsMgr.cacheGCMemoryPoolMetricImmediate(applicationId, metricId);
            }

            postprocessPart.getMetricIds().add(metricId);
        }
    }

    // An empty list returns before a connection is taken. The execute flag skips executeBatch when
    // every part was canceled. SQL failures are rethrown unchecked.
    private void insertInfoPointsBatch(List<MetricRegistrationBatch.MetricRegistrationInfoPointPart> infoPoints) {
        if (infoPoints.isEmpty()) {
            return;
        }

        try (Connection connection = datasource.getConnection()) {

            try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `info_point_gatherer_config_metric_mapping` (`info_point_gatherer_config_id`, `metric_id`)" +
                                                                                   "VALUES (?, ?)")) {
                boolean execute = false;
                for (MetricRegistrationBatch.MetricRegistrationInfoPointPart infoPoint : infoPoints) {

                    if (infoPoint.isCanceled()) {
                        continue;
                    }

                    preparedStatement.setLong(1, infoPoint.getInfoPointId());
                    preparedStatement.setLong(2, infoPoint.getMetricId());
                    preparedStatement.addBatch();

                    execute = true;
                }

                if (execute) {
                    preparedStatement.executeBatch();
                }
            }

        } catch (SQLException e) {
            throw new IllegalStateException("Can't add info_point_gatherer_config_metric_mapping", e);
        }

    }

    // Same shape as the info point insert: return early on empty input, skip canceled parts, and
    // run the batch only if a row was added.
    private void insertBusinesstransactionsBatch(List<MetricRegistrationBatch.MetricRegistrationBusinessTransactionPart> businessTransactions) {
        if (businessTransactions.isEmpty()) {
            return;
        }

        try (Connection connection = datasource.getConnection()) {

            try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO `abusiness_transaction_metric_mapping` (`abusiness_transaction_id`, `metric_id`) " +
                                                                                   "VALUES (?,?)")) {
                boolean execute = false;
                for (MetricRegistrationBatch.MetricRegistrationBusinessTransactionPart businessTransaction : businessTransactions) {

                    if (businessTransaction.isCanceled()) {
                        continue;
                    }

                    preparedStatement.setLong(1, businessTransaction.getBusinessTransactionId());
                    preparedStatement.setLong(2, businessTransaction.getMetricId());
                    preparedStatement.addBatch();

                    execute = true;
                }

                if (execute) {
                    preparedStatement.executeBatch();
                }
            }

        } catch (SQLException e) {
            throw new IllegalStateException("Can't add abusiness_transaction_metric_mapping", e);
        }

    }

    // Note the column mapping. metric_id receives the child id, and virtual_metric_id receives the
    // part's own metric id.
    private void insertVirtualMetricsMapping(List<MetricRegistrationBatch.MetricRegistrationVirtualMetricMappingPart> virtualMetrics) {
        if (virtualMetrics.isEmpty()) {
            return;
        }

        try (Connection con = datasource.getConnection()) {

            try (PreparedStatement preparedStatement = con.prepareStatement("INSERT INTO `virtual_metric_metric_mapping` (`metric_id`, `virtual_metric_id`) VALUES (?, ?)")) {

                boolean execute = false;
                for (MetricRegistrationBatch.MetricRegistrationVirtualMetricMappingPart virtualMetric : virtualMetrics) {

                    if (virtualMetric.isCanceled()) {
                        continue;
                    }

                    preparedStatement.setLong(1, virtualMetric.getChildId());
                    preparedStatement.setLong(2, virtualMetric.getMetricId());
                    preparedStatement.addBatch();

                    execute = true;
                }

                if (execute) {
                    preparedStatement.executeBatch();
                }

            }

        } catch (SQLException e) {
            throw new IllegalStateException("Can't add child metric ids", e);
        }
    }

    // Queues one config-map row per unique entity definition, plus one for the machine when
    // present. Each row gets a fresh sequence id. For example, 3 definitions and a machine queue 4
    // rows and draw 4 ids. Each queued row is recorded on the metric part as a related cancelable.
    private void addMetricConfigMaps(Long applicationId, Optional<Long> machineId, Set<EntityDefinition> uniqueEntityDefinitions, MetricTreeRootType rootType, long metricId, String metricName,
                                     MetricRegistrationBatch batch, MetricRegistrationBatch.MetricRegistrationMetricPart metricPart) {

        final MetricConfigMapInsert mcmBatchInsert = batch.getMcmBatchInsert();

        for (EntityDefinition entityDefinition : uniqueEntityDefinitions) {
            final Cancelable mcm = mcmBatchInsert.add(nextMetricConfigMapId(), applicationId, rootType, entityDefinition.getEntityType(), entityDefinition.getEntityId(), metricId, metricName);
            metricPart.addRelatedCancelable(mcm);
        }

        if (machineId.isPresent()) {
            final Cancelable mcm = mcmBatchInsert.add(nextMetricConfigMapId(), applicationId, rootType, EntityType.MACHINE_INSTANCE, machineId.get(), metricId, metricName);
            metricPart.addRelatedCancelable(mcm);
        }
    }

    private Long nextMetricConfigMapId() {
        return AEntity.getNextSequenceId(MetricConfigMapEntity.class, getEntityManager());
    }

    // Only names that MetricPathParser resolves to an anchor metric are registered; a null result
    // is ignored. An IllegalStateException from the tracker is logged as a warning and not
    // propagated, so registration of the metric carries on.
    private void registerAnchorMetricToEntityLivenessTracker(long appId, long metricId, String metricName) {
        AnchorMetric anchorMetric = MetricPathParser.getAnchorMetric(appId, metricId, metricName);
        if (anchorMetric != null) {
            try {
                entityLivenessTracker.registerAnchorMetric(anchorMetric);
            } catch (IllegalStateException ise) {
                LOGGER.warn(ise.getMessage());
            }
        }
    }

    // Every id in the set is unregistered individually. An empty set does nothing.
    private void unregisterMetricsFromEntityLivenessTracker(Set<Long> metricIds) {

        for (long metricId : metricIds) {
            entityLivenessTracker.unregisterMetric(metricId);
        }
    }

    // Counts one churn event under the text before the first '|'. A name with no '|' gives an
    // empty prefix, which is checked against the allowed set like any other. For example,
    // "Business Transaction Performance|Calls" yields that first segment, or "Other" if it is not
    // allowed. The result is then reported as "JVM|Metadata|Metric|<prefix>|Churn".
    private void reportMetricChurn(String name){
        int i = name.indexOf('|');
        String prefix = i == -1 ? "" : name.substring(0, i);
        // Prefixes outside the allowed set are folded into "Other", which keeps the number of
        // distinct churn metric names fixed.
        if(!ALLOWED_METRIC_CHURN_PREFIXES.contains(prefix)){
            prefix = "Other";
        }
        AgentReportingHelper.reportCountMetric("JVM|Metadata|Metric|"+ prefix + "|Churn", 1L);
    }
}
