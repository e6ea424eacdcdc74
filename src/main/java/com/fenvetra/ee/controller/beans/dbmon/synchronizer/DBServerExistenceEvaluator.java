/*
 * Deletes stored DB servers for an account when none of four KPI metrics report data over the
 * configured retention window. evaluate finds the account's "Database Monitoring" application and
 * returns early if it or the account's server list is missing. It then loads the account, switches
 * the thread's security context to an agent login, and batch-queries the four metrics with one
 * node scope per server. Afterwards it logs out and restores the previous context. Each result row
 * is mapped back to its server by node id, and the server ids with no data at all are deleted in a
 * single call.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;
import com.sun.enterprise.security.SecurityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * A DB server is identified as not present if none of its KPI metrics have data.
 */

public final class DBServerExistenceEvaluator {

    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            DBServerExistenceEvaluator.class.getName(), 1, TimeUnit.MINUTES.toMillis(6),
            new Marker[] { Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
                    Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION });

    private final IMetadataCache metadataCache;
    private final IDBServerMetricQueryManagerInternal dbMetricMgr;
    private final IAccountManagerInternal accountMgr;
    private final IConfigurationManagerInternal configMgr;

    /**
     * Passed to the batch query as the limit on data points returned for each metric.
     */
    private static final int maxDataPointsPerMetric = 120;
    /**
     * The same four paths are read back by name from each result row in evaluate, so a path
     * changed here must also be changed there.
     */
    private static final String[] DB_AVAILABILITY_METRIC =
            { "DB|KPI|DB Availability", "DB|KPI|Calls per Minute", "DB|KPI|Number of Connections",
                    "DB|KPI|Time Spent in Executions (s)" };

    public DBServerExistenceEvaluator(final IAccountManagerInternal accountMgr, final IMetadataCache metadataCache,
            final IDBServerMetricQueryManagerInternal dbMetricMgr, final IConfigurationManagerInternal configMgr) {
        this.accountMgr = accountMgr;
        this.metadataCache = metadataCache;
        this.dbMetricMgr = dbMetricMgr;
        this.configMgr = configMgr;
    }

    /**
     * Account lookup and login failures are logged and rethrown. A failed metric query is only
     * logged, and the method returns without deleting anything, so a query outage never removes
     * servers.
     */
    public void evaluate(final long accountId, final IDBMonService dbMonService) throws Exception {
        final ApplicationProto.Application app =
                metadataCache.getApplicationByNameAndAccountId("Database Monitoring", accountId);
        if (app == null) { // no need to evaluate individual nodes if the db monitoring app is not found
            return;
        }

        final Account account;
        try {
            account = accountMgr.getAccountByIdInternal(accountId);
        } catch (Exception ex) {
            final String errMsg = "Failed to get account for accountId: " + accountId;
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, errMsg, ex);
            throw ex;
        }

        // Read only after the account lookup succeeds. An empty store returns before any login, so
        // no security context is touched.
        final Collection<DBServer> dbServers = dbMonService.dbServerStore(accountId).getAll();
        if (dbServers.isEmpty()) { // no need to evaluate individual nodes if the db monitoring app has no nodes to
                                   // evaluate for
            return;
        }

        // Guava's uniqueIndex throws if two servers share a node id. The map is keyed by node id
        // because the metric results come back keyed by the node ids used as scopes.
        final ImmutableMap<Long, DBServer> serversByNode =
                Maps.uniqueIndex(dbServers, new Function<DBServer, Long>() {
                    @Override
                    public Long apply(final DBServer config) {
                        return config.getNodeId();
                    }
                });

        final UserLoginContext loginContext =
                new UserLoginContext("singularity-agent", account.getName(), "");
        final SecurityContext originalSecurityContext = SecurityContext.getCurrent();
        // The login runs inside the constructor argument, so if it throws, setCurrent is never
        // reached and the original context stays in place without needing a reset.
        try {
            SecurityContext.setCurrent(new SecurityContext(loginContext.login(false)));
        } catch (Exception ex) {
            final String errMsg = "Failed to login, accountId: " + accountId;
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, errMsg, ex);
            throw ex;
        }
        Map<Long, Map<String, MetricData>> metricResults;
        try {
            // One batch call covers every server, passing the application id, the four metric
            // paths, one node scope per server and a window ending now.
            metricResults = dbMetricMgr.getBatchMetricData(app.getId(), DB_AVAILABILITY_METRIC, getScopes(dbServers),
                    false, getTimeRangeforEventSummaryData(), maxDataPointsPerMetric);
        } catch (Exception ex) {
            final String errMsg = "Failed to get metric results";
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, errMsg, ex);
            return;
        } finally {
            // Runs whether the query returned or threw, so the agent login is ended and the
            // caller's context is put back before results are processed.
            try {
                loginContext.logout();
            } catch (Exception ex) {
                final String errMsg = "Failed to login, accountId: " + accountId;
                LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, errMsg, ex);
                throw ex;
            }
            SecurityContext.reset(originalSecurityContext);
        }
        final List<Long> dbServerIds = new ArrayList<Long>();
        // Each key is looked up as a node id in serversByNode. The server's id, not its node id,
        // is what gets deleted.
        for (Map.Entry<Long, Map<String, MetricData>> metricResult : metricResults.entrySet()) {
            DBServer dbServer = serversByNode.get(metricResult.getKey());

            final String availabilityMetric = metricResult.getValue().get("DB|KPI|DB Availability").getMetricName();
            final String callsPerMin = metricResult.getValue().get("DB|KPI|Calls per Minute").getMetricName();
            final String noOfConnections = metricResult.getValue().get("DB|KPI|Number of Connections").getMetricName();
            final String timeSpent = metricResult.getValue().get("DB|KPI|Time Spent in Executions (s)").getMetricName();

            // A server is removed only when all four names equal the not-found marker. For
            // example, a node with Calls per Minute data but no data for the other three is kept.
            if (availabilityMetric.equals("METRIC DATA NOT FOUND") && callsPerMin.equals("METRIC DATA NOT FOUND") &&
                    noOfConnections.equals("METRIC DATA NOT FOUND") && timeSpent.equals("METRIC DATA NOT FOUND")) {
                dbServerIds.add(dbServer.getId());

            }
        }

        // Skipping the call when nothing qualifies avoids a delete with an empty id list.
        if (!dbServerIds.isEmpty()) {
            dbMonService.dbServerStore(accountId).deleteByIds(dbServerIds);
        }

    }

    /**
     * Builds a window ending now whose length is the retention period multiplied by 60 * 24. That
     * treats the period as days, so the fallback of 10, used when the configuration read fails,
     * becomes 14400 minutes.
     */
    private TimeRangeSpecifier getTimeRangeforEventSummaryData() {
        TimeRangeSpecifier timeRange = new TimeRangeSpecifier();
        timeRange.setType(TimeRangeSpecifierType.BEFORE_NOW);
        int dbMonConfigDataRetentionPeriod;
        try {
            dbMonConfigDataRetentionPeriod = configMgr.getDBMonConfigDataRetentionPeriod();
        } catch (Exception e) {
            dbMonConfigDataRetentionPeriod = 10;
        }
        timeRange.setDurationInMinutes(dbMonConfigDataRetentionPeriod * 60 * 24);
        return timeRange;

    }

    /**
     * Yields one APPLICATION_COMPONENT_NODE entity per server, built from its node id, in the
     * collection's iteration order.
     */
    private IEntityDefinition[] getScopes(final Collection<DBServer> dbServers) {
        final List<IEntityDefinition> scopes = new ArrayList<IEntityDefinition>(dbServers.size());
        for (DBServer dbServer : dbServers) {
            scopes.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, dbServer.getNodeId()));
        }
        return scopes.toArray(new EntityDefinition[dbServers.size()]);
    }

}
