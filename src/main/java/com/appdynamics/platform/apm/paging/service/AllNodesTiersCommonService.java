/*
 * Shared base for paged tier and node views. It selects tier or node metadata by liveness filter
 * and batch-fetches memory and health metrics for given ids. Subclasses supply the page metadata,
 * strategies and fetchDataByKeys; getMetricNamesToFetch uses that metadata to turn the requested
 * columns into backend metric names for the CLR and JVM fetchers. Each fetcher converts the
 * start/end times into a specifier before calling the health metrics manager. The component
 * manager and node service are set by the constructor, while the health metrics manager is
 * field-injected afterwards, so it cannot be used during construction.
 */
package com.appdynamics.platform.apm.paging.service;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// E is for ColumnType
public abstract class AllNodesTiersCommonService<P, E extends Enum, R> extends PaginationService<P, E, Long, R> {
    /**
     * Source of the cached tier and node metadata used by the liveness-filtered lookups below.
     */
    protected final IApplicationComponentManagerInternal applicationComponentManager;
    protected final NodeService nodeService;
    @Inject
    protected IHealthMetricsManager healthMetricsManager;

    /**
     * getMetricNamesToFetch calls this once per requested column and reads mappings from the
     * result. Implementations used with the memory fetchers must therefore return metadata, not
     * null.
     */
    public abstract PageMetadata providePageMetadata();

    public abstract void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry);

    public abstract PaginatedResult<R> fetchDataByKeys(PaginatedRequest<List<Long>, E> request) throws ServerException;

    public AllNodesTiersCommonService(Provider<PageStrategyRegistry> pageStrategyRegistry,
                                      IApplicationComponentManagerInternal applicationComponentManager,
                                      NodeService nodeService) {
        super(pageStrategyRegistry);
        this.applicationComponentManager = applicationComponentManager;
        this.nodeService = nodeService;
    }

    /**
     * Returns the union of backend metric names mapped from the columns, so overlapping columns
     * request a metric only once, and unmapped columns add nothing. Columns mapped to {x, y} and
     * {y, z} yield {x, y, z}; a null column list gives an empty set.
     */
    protected HashSet getMetricNamesToFetch(List<E> resultColumns) {
        HashSet metricNamesToFetch = new HashSet();
        if (resultColumns == null) {
            return metricNamesToFetch;
        }

        // Iterate over columns and get the unique list of backend metrics to fetch
        for (E resultColumn : resultColumns) {
            Set<String> metricNames = providePageMetadata().getMappedBackendTypes(resultColumn);
            if (metricNames != null) {
                metricNamesToFetch.addAll(metricNames);
            }
        }
        return metricNamesToFetch;
    }

    /**
     * Both memory fetchers accept only the tier or node entity type. Any other type raises
     * ValidationException before the time range or metrics are touched. The id array is passed
     * through unchanged alongside that type.
     */
    protected Map<Long, CLRMemoryStats> _fetchCLRStats(long timeRangeStart,
                                                       long timeRangeEnd,
                                                       long[] tierIds,
                                                       List<E> resultColumns,
                                                       EntityType nodeOrTierType) throws ServerException {
        if (!(nodeOrTierType.equals(EntityType.APPLICATION_COMPONENT) || nodeOrTierType.equals(EntityType.APPLICATION_COMPONENT_NODE))) {
            throw new ValidationException("Wrong EntityType: Fetch CLR stats is only applicable to tiers or nodes");
        }
        TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd);
        HashSet<String> metricNamesToFetch = getMetricNamesToFetch(resultColumns);
        // Only metrics named by the requested columns are requested, so an empty or null column
        // list sends an empty name set.
        return healthMetricsManager.getCLRMemoryStatsInBatch(nodeOrTierType, tierIds, trs, metricNamesToFetch);
    }

    /**
     * Applies the same entity-type check and column-to-metric narrowing as the CLR fetcher, but
     * returns JVM memory stats.
     */
    protected Map<Long, JVMMemoryStats> _fetchJVMStats(long timeRangeStart,
                                                       long timeRangeEnd,
                                                       long[] tierIds,
                                                       List<E> resultColumns,
                                                       EntityType nodeOrTierType) throws ServerException {
        if (!(nodeOrTierType.equals(EntityType.APPLICATION_COMPONENT) || nodeOrTierType.equals(EntityType.APPLICATION_COMPONENT_NODE))) {
            throw new ValidationException("Wrong EntityType: Fetch CLR stats is only applicable to tiers or nodes");
        }
        TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd);
        HashSet<String> metricNamesToFetch = getMetricNamesToFetch(resultColumns);
        return healthMetricsManager.getJVMMemoryStatsInBatch(nodeOrTierType, tierIds, trs, metricNamesToFetch);
    }


    /**
     * Unlike the memory fetchers, this checks no entity type and takes no columns. The caller
     * picks the machine availability, app availability and health metric groups through the three
     * flags.
     */
    protected Map<Long, HealthMetricStats> _fetchHealthStats(long timeRangeStart,
                                                             long timeRangeEnd,
                                                             long[] nodeIds,
                                                             boolean fetchMachineAvailabilityMetric,
                                                             boolean fetchAppAvailabilityMetric,
                                                             boolean fetchHealthStats,
                                                             EntityType nodeOrTierType) throws ServerException {
        TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd);
        // The two leading flags are always passed as false; only the caller's three flags vary.
        return healthMetricsManager.getHealthMetricStatsInBatch(nodeOrTierType, nodeIds, trs,
                false, false, fetchMachineAvailabilityMetric, fetchAppAvailabilityMetric, fetchHealthStats);
    }


    /**
     * REPORTING returns tiers alive in the range and NOT_REPORTING returns stale ones. Any other
     * value returns every tier of the application and ignores the range. A null filter makes the
     * switch throw NullPointerException.
     */
    public List<ApplicationComponent> getTiersByAppId(long applicationId, TimeRangeSpecifier timeRangeSpecifier,
                                                      LivenessStatus performanceDataFilter) throws ServerException {
        switch (performanceDataFilter) {
            case REPORTING:
                return applicationComponentManager.getAliveTiersMetadataFromCache(applicationId, timeRangeSpecifier);
            case NOT_REPORTING:
                return applicationComponentManager.getStaleTiersMetadataFromCache(applicationId, timeRangeSpecifier);
            default:
                return applicationComponentManager.getTiersMetadataFromCache(applicationId);
        }
    }

    /**
     * Applies the same filter-to-query mapping as the tier lookup, but returns the application's
     * nodes.
     */
    public List<ApplicationComponentNode> getNodesByAppId(long applicationId,
                                                          TimeRangeSpecifier timeRangeSpecifier, LivenessStatus performanceDataFilter) throws ServerException {
        switch (performanceDataFilter) {
            case REPORTING:
                return applicationComponentManager.getAliveNodesMetadataFromCache(applicationId, timeRangeSpecifier);
            case NOT_REPORTING:
                return applicationComponentManager.getStaleNodesMetadataFromCache(applicationId, timeRangeSpecifier);
            default:
                return applicationComponentManager.getNodesMetadataFromCache(applicationId);
        }
    }

    /**
     * Uses the same mapping but limits the nodes to the given tier ids instead of a whole
     * application.
     */
    public List<ApplicationComponentNode> getNodesByTierIds(long[] tierIds,
                                                            TimeRangeSpecifier timeRangeSpecifier, LivenessStatus performanceDataFilter) throws ServerException {
        switch (performanceDataFilter) {
            case REPORTING:
                return applicationComponentManager.getAliveNodesMetadataFromCache(tierIds, timeRangeSpecifier);
            case NOT_REPORTING:
                return applicationComponentManager.getStaleNodesMetadataFromCache(tierIds, timeRangeSpecifier);
            default:
                return applicationComponentManager.getNodesMetadataFromCache(tierIds);
        }
    }
}
