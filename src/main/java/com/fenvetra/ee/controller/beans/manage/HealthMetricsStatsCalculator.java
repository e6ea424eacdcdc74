/*
 * Computes health and agent availability stats for applications, tiers and nodes by filling in
 * hooks that the inherited hierarchical calculator calls. calculateStats and calculateStatsInBatch
 * first store the rounded minute count for the range, then hand off to the base class. In
 * setCustomPropertiesOnStats, each alive node takes its state from the incident severity map. Each
 * alive application or tier takes its state from its alive children and counts their states in a
 * PerformanceStateSummary. Availability metric ids are cached per application: an aggregate sum
 * becomes a percentage of the stored minute count, and a current value above zero sets the latest
 * flag.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.AvailabilityMetricIds;
import com.appdynamics.metric.query.AvailabilityMetricIds.AvailabilityMetricType;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricIdsMap.MetricInfo;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.AvailabilityDataSummary;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;

/**
 * Computes health stats for applications, tiers and nodes. Nodes take their state from incident
 * severity, while tiers and applications derive theirs from their children. Optionally, it also
 * fills in app-server and machine agent availability. An instance holds per-call state in
 * noOfMinutes and availabilityMetricsByApp, so two calculations running at once on one instance would
 * share those fields.
 */
@Interceptors(GuiceInterceptor.class)
public class HealthMetricsStatsCalculator extends
        AHeirarchialStatsCalculator<HealthMetricStats> {

    /**
     * Passed with the app-server flag to getAgentAvailabilityMetrics, choosing which availability
     * metric ids are loaded for an application.
     */
    private final boolean bFetchMachineAvailabilityMetrics;
    private final boolean bFetchAppAvailabilityMetrics;
    /**
     * When false, no severity summaries are fetched, so every alive node gets NORMAL, and
     * application and tier stats are left untouched by setCustomPropertiesOnStats.
     */
    private final boolean bFetchHealthStats;
    /**
     * Divisor for availability percentages, overwritten at the start of each calculateStats or
     * calculateStatsInBatch call.
     */
    private long noOfMinutes;
    private final IncidentQueryService incidentMgr;
    /**
     * When true, no availability metric ids are requested, both value setters throw, and tier
     * stats drop their children once their node summary is built.
     */
    private final boolean includeOnlyNodePerformanceStateSummaries;

    @Inject
    public HealthMetricsStatsCalculator(IMetricQueryManagerInternal metricMgr,
            IApplicationComponentManagerInternal appCompMgr,
            IApplicationManagerInternal appMgr, IncidentQueryService incidentMgr,
            IMetadataCache metadataCache,
            @Assisted("includeOnlyNodePerformanceStateSummaries") boolean includeOnlyNodePerformanceStateSummaries,
            @Assisted("bFetchMachineAvailabilityMetrics") boolean bFetchMachineAvailabilityMetrics,
            @Assisted("bFetchAppAvailabilityMetrics") boolean bFetchAppAvailabilityMetrics,
            @Assisted("bFetchHealthStats") boolean bFetchHealthStats,
            CalcFrequencyBean calcFrequencyBean,
            MetricQueryServiceAdapter mqsAdapter) {
        super(metricMgr, appCompMgr, appMgr, metadataCache, calcFrequencyBean,
                mqsAdapter);
        this.incidentMgr = incidentMgr;
        this.includeOnlyNodePerformanceStateSummaries = includeOnlyNodePerformanceStateSummaries;
        this.bFetchMachineAvailabilityMetrics = bFetchMachineAvailabilityMetrics;
        this.bFetchAppAvailabilityMetrics = bFetchAppAvailabilityMetrics;
        this.bFetchHealthStats = bFetchHealthStats;
    }

    @Override
    public HealthMetricStats calculateStats(EntityDefinition scope,
            TimeRangeSpecifier range, IConfigurationManagerInternal configMgr)
            throws ServerException {
        // Stored before delegating, so percentages computed during this call use this range's
        // minute count rather than one left by an earlier call.
        noOfMinutes = getNoOfMinutes(range);
        return super.calculateStats(scope, range, configMgr);
    }

    @Override
    public Map<Long, HealthMetricStats> calculateStatsInBatch(
            EntityType entityType, long[] entityIds,
            TimeRangeSpecifier range, IConfigurationManagerInternal configMgr)
            throws ServerException {
        noOfMinutes = getNoOfMinutes(range);
        return super.calculateStatsInBatch(entityType, entityIds, range,
                configMgr);
    }

    /**
     * Picks the metric data frequency for the range through calcFrequencyBean, then rounds the
     * range's length in minutes to that frequency.
     */
    private long getNoOfMinutes(TimeRangeSpecifier range)
            throws InternalServerException {
        TimeRange timeRange = range.getTimeRange();
        MetricDataFrequency frequency = calcFrequencyBean.calcFrequency(timeRange);
        return MetricDataFrequencyHelper.getRoundedNumberOfMinutes(frequency, timeRange);
    }

    @Override
    protected void setCustomPropertiesOnStats(EntityType entityType,
            Collection<HealthMetricStats> statsList) {

        // Same range object that the alive checks and the incident query below receive.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier();
        if (entityType == EntityType.APPLICATION_COMPONENT_NODE) {
            // Retrieve Numbers for Severity counts,
            Map<Long, SeveritySummary> severitySummaries = new HashMap<Long, SeveritySummary>();

            // Only alive node ids are sent, so dead nodes are absent from the map;
            // setSeveritySummary also skips them, so their state is not changed.
            if (bFetchHealthStats) {
                // Fetch severity summaries from the incidentMgr only for
                // the alive entities of the stats list.
                severitySummaries = incidentMgr
                        .getSeverityLevelForAffectedEntities(timeRangeSpecifier
                                .getTimeRange(),
                                EntityType.APPLICATION_COMPONENT_NODE,
                                getAliveEntityIdSet(statsList,
                                        timeRangeSpecifier));
            }

            for (HealthMetricStats stats : statsList) {

                // A node missing from the map (for example, no incidents in range, or health stats
                // turned off) ends up NORMAL.
                setSeveritySummary(severitySummaries, stats, timeRangeSpecifier);
            }

        } else {
            /**
             * For applications and tiers, the state and the
             * NodesPerformanceStateSummary are derived from the children.
             */
            if (bFetchHealthStats){
                // Each application or tier's summary is built from the states its children already
                // hold.
                for (HealthMetricStats stats : statsList) {
                    setNodePerfStateSummary(entityType, stats,
                            timeRangeSpecifier);
                }
            }
        }
    }

    /**
     * Leaves a dead entity's state as it is; for an alive one it resets the state, then sets the
     * map's performance state, or NORMAL when the id has no entry.
     */
    private void setSeveritySummary(Map<Long, SeveritySummary> severitySummaries, HealthMetricStats stats,
            TimeRangeSpecifier timeRangeSpecifier) {

        EntityDefinition entity = stats.getEntityDefinition();
        long entityId = entity.getEntityId();

        if (wasAppTierOrNodeAlive(entity.getEntityType(), entityId, timeRangeSpecifier)) {
            stats.resetState();

            SeveritySummary severitySummary = severitySummaries.get(entityId);
            stats.setState(severitySummary == null ? PerformanceState.NORMAL : severitySummary.getPerformanceState());
        }

    }

    /**
     * Leaves a dead entity without a new summary. For an alive one, it attaches a fresh summary
     * first and fills it in place. It adds one count per alive child: with three children of which
     * two were alive, the summary is incremented twice, once with each alive child's state.
     */
    private void setNodePerfStateSummary(EntityType entityType, HealthMetricStats stats, TimeRangeSpecifier timeRangeSpecifier) {

        EntityDefinition entity = stats.getEntityDefinition();
        long entityId = entity.getEntityId();

        if (wasAppTierOrNodeAlive(entity.getEntityType(), entityId, timeRangeSpecifier)) {

            PerformanceStateSummary nodesPerfStateSummary = new PerformanceStateSummary();

            stats.setNodesPerformanceStateSummary(nodesPerfStateSummary);

            stats.resetState();

            for (HealthMetricStats child : stats.getChildren()) {

                EntityDefinition childEntity = child.getEntityDefinition();
                if (wasAppTierOrNodeAlive(childEntity.getEntityType(), childEntity.getEntityId(), timeRangeSpecifier)) {
                    // Each alive child's state is passed to setState in turn, after resetState
                    // cleared the parent's state.
                    stats.setState(child.getState());
                    nodesPerfStateSummary.increment(child.getState());
                }
            }

            // Only tiers lose their children, and only after they are counted, so the tier keeps
            // its node counts without the per-node stats; applications keep their children.
            if (includeOnlyNodePerformanceStateSummaries
                    && (entityType == EntityType.APPLICATION_COMPONENT)) {
                stats.setChildren(new HealthMetricStats[0]);
            }
        }
    }

    /**
     * Returns an immutable empty set for a null or empty list; otherwise it returns ids of alive
     * entities, with duplicates collapsed.
     */
    private Set<Long> getAliveEntityIdSet(Collection<HealthMetricStats> statsList, TimeRangeSpecifier timeRangeSpecifier) {

        if (CollectionUtils.isEmpty(statsList)) {
            return Collections.<Long>emptySet();
        }

        Set<Long> aliveEntityIdSet = new HashSet<Long>();
        for (HealthMetricStats stats : statsList) {

            EntityDefinition entity = stats.getEntityDefinition();
            long entityId = entity.getEntityId();

            if (wasAppTierOrNodeAlive(entity.getEntityType(), entityId, timeRangeSpecifier)) {

                aliveEntityIdSet.add(entityId);
            }
        }

        return aliveEntityIdSet;
    }

    // Availability metric IDs, fetched once per application and shared by the aggregate and current minute queries
    private final Map<Long, AvailabilityMetricIds> availabilityMetricsByApp = new HashMap<Long, AvailabilityMetricIds>();
    
    /**
     * Fetched on the first call for each appId and reused for later calls with that appId.
     * getAvailabilityMetricType reads this same cache, so this method has to run before any value
     * is set.
     */
    @Override
    protected Set<Long> getMetricIdsForAggregateData(long appId) throws ServerException {
        // Returning before the cache lookup means nothing is cached in this mode, so no aggregate
        // or current-minute ids are requested.
        if (includeOnlyNodePerformanceStateSummaries) {
            // no point of making db calls as we want only performance state
            // summaries for nodes
            return Collections.emptySet();
        }

        // Entries stay for the life of the instance; nothing here removes them, so later calls for
        // the same appId skip the metric manager.
        AvailabilityMetricIds availabilityMetrics = availabilityMetricsByApp.get(appId);
        if (availabilityMetrics == null) {
            availabilityMetrics = metricMgr.getAgentAvailabilityMetrics(appId, bFetchAppAvailabilityMetrics,
                    bFetchMachineAvailabilityMetrics);
            availabilityMetricsByApp.put(appId, availabilityMetrics);
        }
        
        return availabilityMetrics.getMetricIds();
    }

    @Override
    protected Set<Long> getMetricIdsForCurrentMinute(long appId) throws ServerException {
        // The current-minute query asks for the same availability ids, sharing the cached entry.
        return getMetricIdsForAggregateData(appId);
    }

    @Override
    protected void setAggregateValueOnStats(HealthMetricStats stat,
            MetricData value) {
        // This mode asked for no metric ids, so a value arriving here is treated as an error.
        if (includeOnlyNodePerformanceStateSummaries) {
            throw new RuntimeException(
                    "setting the average values with nodes perf states set to true");
        }
        // getAvailabilityMetricType only returns APPLICATION or MACHINE, so the else branch
        // handles MACHINE.
        AvailabilityMetricType metricType = getAvailabilityMetricType(value);
        if (metricType == AvailabilityMetricType.APPLICATION) {
            AvailabilityDataSummary summary = stat
                    .getAppServerAgentAvailability();
            setAverageValue(stat, value, summary);
        } else {
            // machine is default
            AvailabilityDataSummary summary = stat
                    .getMachineAgentAvailability();
            setAverageValue(stat, value, summary);
        }
    }

    /**
     * Records the entity and metric id on the summary, then sets percentage = sum × 100 /
     * noOfMinutes in float arithmetic; for example, 45 points over 60 minutes gives 75.0.
     */
    private void setAverageValue(HealthMetricStats stat, MetricData value,
            AvailabilityDataSummary summary) {
        summary.setEntityDefinition(stat
                .getEntityDefinition());
        summary.setMetricId(value.getMetricId());
        long noOfActualPoints = getSumValue(value);
        summary.setPercentage(noOfActualPoints * 100.0f / noOfMinutes);
    }

    /**
     * Reads the sum of the first timeslice, using 0 when there is none and clamping negative sums
     * to 0.
     */
    private long getSumValue(MetricData value) {
        MetricValue metricVal = PerformanceValue
                .getMetricValueForFirstTimeslice(value);
        long noOfActualPoints = (metricVal == null ? 0 : metricVal.getSum());
        if (noOfActualPoints < 0) {
            return 0;
        }
        return noOfActualPoints;
    }

    @Override
    protected void setCurrentMinuteValueOnStats(HealthMetricStats stat,
            MetricData value) {
        if (includeOnlyNodePerformanceStateSummaries) {
            throw new RuntimeException(
                    "setting the average values with nodes perf states set to true");
        }
        // The latest flag is true only when the current value, after clamping, is above zero.
        AvailabilityMetricType metricType = getAvailabilityMetricType(value);
        if (metricType == AvailabilityMetricType.APPLICATION) {
            stat.getAppServerAgentAvailability().setLatest(
                    getCurrentValue(value) > 0 ? true : false);

        } else {
            // machine is default
            stat.getMachineAgentAvailability().setLatest(
                    getCurrentValue(value) > 0 ? true : false);
        }
    }

    /**
     * Same as getSumValue but reads the current value: 0 when there is no first timeslice, and
     * negatives clamped to 0.
     */
    private long getCurrentValue(MetricData value) {
        MetricValue metricVal = PerformanceValue
                .getMetricValueForFirstTimeslice(value);
        long currVal = (metricVal == null ? 0 : metricVal.getCurrent());
        if (currVal < 0) {
            return 0;
        }
        return currVal;
    }

    @Override
    protected boolean checkForAppAgentPresentOnACN() {
        return false;
    }

    /**
     * Throws if the metric id is not in the cached availability metrics or has a type other than
     * APPLICATION or MACHINE. The application's availability metrics must already be loaded.
     */
    private AvailabilityMetricType getAvailabilityMetricType(MetricData value) {
        // Scans every cached application's ids and stops at the first one that knows this metric
        // id, since MetricData carries no application id here.
        MetricInfo<AvailabilityMetricType> metricInfo = null;
        for (AvailabilityMetricIds ids : availabilityMetricsByApp.values()) {
            metricInfo = ids.getMetric(value.getMetricId());
            if (metricInfo != null) {
                break;
            }
        }

        if (metricInfo == null) {
            throw new RuntimeException(
                    "Could not find availability metric type of metric: " + value.getMetricName());
        }
        AvailabilityMetricType type = metricInfo.getType();
        boolean isExpectedType = type.isOfAnyType(
                AvailabilityMetricType.APPLICATION,
                AvailabilityMetricType.MACHINE);
        if (!isExpectedType) {
            throw new RuntimeException("Availability metric "
                    + value.getMetricName() + " has an unexpected type:  "
                    + type);
        }
        return type;
    }

    /**
     * Dispatches on entity type to the application or tier/node manager; any other type counts as
     * alive, so it is never filtered out.
     */
    @VisibleForTesting
    boolean wasAppTierOrNodeAlive(EntityType entityType, long entityId, TimeRangeSpecifier range) {

        switch (entityType) {
            case APPLICATION: {
                return appMgr.wasApplicationAlive(entityId, range);
            }
            case APPLICATION_COMPONENT: {
                return appCompMgr.wasTierAlive(entityId, range);
            }
            case APPLICATION_COMPONENT_NODE: {
                return appCompMgr.wasNodeAlive(entityId, range);
            }
            default: {
                return true;
            }
        }
    }
}
