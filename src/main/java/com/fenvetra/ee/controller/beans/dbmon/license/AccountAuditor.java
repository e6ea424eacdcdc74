/*
 * Works out how many collector units each database monitoring config in one account uses, and
 * publishes the result as an immutable map keyed by config id. audit reads every config from the
 * account's config store and prices each one with auditConfigByMetric. It then replaces
 * licenseUsage in a single volatile write, so getAuditResult gives readers either the whole old
 * map or the whole new one. Pricing falls back to one unit whenever the servers, node, tier,
 * metric or data cannot be found. An instance holds results only for the account id most recently
 * passed to audit.
 */
package com.fenvetra.ee.controller.beans.dbmon.license;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.metrics.dbmon.DBMetrics;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

/**
 * Audits the db monitoring collector usage in an account, used by the {@link DBMonLicenseManager}
 *
 */
class AccountAuditor {
    private static final Logger logger = Logger.getLogger(AccountAuditor.class.getName());
    /**
     * 20 * 60 * 1000 is 1,200,000 ms, i.e. 20 minutes; the logger is tied to the same
     * license-usage marker that the warn call in audit uses.
     */
    private static final org.slf4j.Logger repetitiveLogger = RepetitiveMessageLogManager
            .getLogger(logger.getName(), 1, 20 * 60 * 1000, Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE);
    private final IApplicationComponentManagerInternal appCompMgr;
    private final IMetricQueryManagerInternal metricQueryMgr;
    private final IDBMonService dbMonService;
    private final IConfigurationManagerInternal configManager;
    private final MetricQueryService metricQueryService;
    /**
     * Starts empty, so before the first audit LicenseCalculator finds no entry for any config and
     * charges each one a single unit.
     */
    private volatile ImmutableMap<Long, Long> licenseUsage = ImmutableMap.of();

    @Inject
    AccountAuditor(IApplicationComponentManagerInternal appCompMgr, IMetricQueryManagerInternal metricQueryMgr,
            IDBMonService dbMonService, final IConfigurationManagerInternal configManager,
            MetricQueryService metricQueryService) {
        this.appCompMgr = appCompMgr;
        this.metricQueryMgr = metricQueryMgr;
        this.dbMonService = dbMonService;
        this.configManager = configManager;
        this.metricQueryService = metricQueryService;
    }

    /**
     * Returns a map of db config usage
     */
    public Map<Long, Long> getAuditResult() {
        // The map is immutable, so callers cannot change the published result; a later audit
        // replaces the reference rather than mutating it.
        return licenseUsage;
    }

    /**
     * Audits an associated account for the usage of collectors/licenses
     *
     * @return the configuration count in the account
     */
    public int audit(final long accountId) {
        List<DBMonitorConfig> configs;
        try {
            // If the store cannot be read, the list becomes empty, the published map is replaced
            // by an empty one and audit reports 0 configs.
            configs = dbMonService.dbMonitorConfigStore(accountId).getAll();
        } catch (Exception e) {
            repetitiveLogger.warn(Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE, "Could not obtain configs/usage for accountId " + accountId, e);
            configs = Collections.emptyList();
        }

        // Keyed by config id; if two configs shared an id, the later one's count would overwrite
        // the earlier one.
        Map<Long, Long> newUsage = Maps.newHashMap();
        for (DBMonitorConfig config : configs) {
            // Only ServerException is caught inside auditConfigByMetric; any other exception
            // leaves this loop, skips the swap below and keeps the previous map.
            newUsage.put(config.getId(), auditConfigByMetric(accountId, config));
        }

        // swap
        licenseUsage = ImmutableMap.copyOf(newUsage);

        // report to manager
        return configs.size();
    }

    /**
     * Counts the number of collectors/licenses by checking for a valid DB license usage metric for a config
     */
    private long auditConfigByMetric(final long accountId, DBMonitorConfig config) {
        try {
            // A config with sub-configs is charged one unit per sub-config plus one for itself,
            // with no metric lookup: 3 sub-configs cost 4 units.
            if (ArrayUtils.isNotEmpty(config.getSubConfigs())) {
                return config.getSubConfigs().length + 1;
            }
            // cluster config always have a collector per db server
            Collection<DBServer> dbServers = dbMonService.dbServerStore(accountId).getByConfig(config.getId());
            // A config with no servers is still charged one unit.
            if (dbServers == null || dbServers.isEmpty()) {
                // pessimistically assume a collector
                return 1;
            }
            // check that the node exists
            ApplicationComponentNodeEntity nodeEntity = appCompMgr.getApplicationComponentNodeByIdRaw(dbServers.iterator()
                    .next().getNodeId(), true);
            if (nodeEntity == null) {
                return 1;
            }
            ApplicationComponentEntity tierEntity = nodeEntity.getComponent();
            if (tierEntity == null) {
                // simply just assume a collector
                return 1;
            }
            // check to see if the metric exists
            long metricId = metricQueryMgr.getMetricIdByName(tierEntity.getApplication().getId(), true,
                    DBMetrics.getStandardMetricName("DB|Collector Status|License Usage"));
            // A result of -1 means the license metric was not found.
            if (metricId == -1) {
                return 1;
            }
            // only the last few minutes are needed
            TimeRangeSpecifier timeRange = TimeRangeUtil.getBeforeNowTimeRangeSpecifier(5);
            long unit = 0L;
            for (DBServer dbServer : dbServers) {
                long nodeId = dbServer.getNodeId();
                Map<Long, MetricData[]> data;
                // The flag chooses between two query paths per server; both end with a map from
                // node id to MetricData arrays, so the check below is shared.
                if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
                    Map<Long, List<Long>> entityMetricMapping = new HashMap<>();
                    entityMetricMapping.put(nodeId, Collections.singletonList(metricId));
                    Map<Long, List<MetricDataV2>> metricDataV2Map = metricQueryService.getMetricDataByGranularity(entityMetricMapping,
                            EntityType.APPLICATION_COMPONENT_NODE, timeRange, 1);

                    // Converts the granularity result to the same shape that getMetricDataInternal
                    // returns.
                    data = MetricDataConversionUtil.toMetricDataMap(metricDataV2Map);

                } else {
                    data = metricQueryMgr.getMetricDataInternal(EntityType.APPLICATION_COMPONENT_NODE, new long[] {nodeId},
                            new long[] {metricId}, timeRange, false, true);
                }
                if (data != null && data.containsKey(nodeId)) {
                    MetricData[] metricDatas = data.get(nodeId);
                    // A server counts only when exactly one non-null series comes back for its
                    // node; anything else adds nothing.
                    if (metricDatas.length != 1) {
                        continue;
                    }
                    MetricData metricData = metricDatas[0];
                    if (metricData == null) {
                        continue;
                    }
                    // assume the metric is a license metric
                    unit += metricData.getLatestTimesliceData() > 0 ? 1 : 0;
                }
            }
            // never report less than one collector per config
            return Math.max(1, unit);
        } catch (ServerException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning(e.getMessage());
            }
            return 1;
        }
    }
}
