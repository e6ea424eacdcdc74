/*
 * Computes one statistics DTO per child of a metric node for a single application component node.
 * calculateStats creates a DTO for each child that acceptNode admits and sorts the child's metric
 * ids into up to three lists using the subclass's accept hooks. It then runs three fetches in a
 * fixed order: aggregated values over the range, current values, and time-range data. Each fetch
 * goes to MetricQueryServiceAdapter, or to MetricQueryManagerTestBean when test data mode is on,
 * and hands each result back through a hook to the DTO its metric belongs to. The maps and lists
 * are instance fields cleared at the start of each calculation, so calls on one instance must not
 * overlap. The DTO class is read by reflection from the subclass's type argument.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto.Metric;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.google.common.reflect.TypeToken;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.AApplicationDiagnosticDataStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;

/**
 * A stats calculator for all stats types belonging to Application Component Node.
 * @param <T> stats DTOs for each type which is a child of a node.
 */
public abstract class AApplicationComponentNodeStatsCalculator<T> implements IApplicationComponentNodeStatsCalculator<T>
{
    protected final IMetricQueryManagerInternal metricMgr;
    protected final EntityManager entityMgr;
    protected final MetricQueryServiceAdapter mqsAdapter;
    /**
     * Class of T; used to build typed result arrays and, in getADDStats, new DTOs through the
     * public no-arg constructor.
     */
    private final Class<T> dtoClazz;

    // Intermediate variables only for calculating stats
    private final Collection<T> statsList = new LinkedList<T>();
    /**
     * Keyed by metric id. A metric accepted by several categories is put with the same key and
     * value each time. If the same id appears under two children, the later child's entry wins in
     * both maps.
     */
    private final Map<Long, Metric> metrics = new HashMap<Long, Metric>();
    private final Map<Long, T> metricVsStat = new HashMap<Long, T>();
    private final Collection<Long> metricDataIds = new LinkedList<Long>();
    private final Collection<Long> aggregatedMetricIds = new LinkedList<Long>();
    private final Collection<Long> currentMinMetricIds = new LinkedList<Long>();
    /**
     * Ids whose aggregated count decides whether their child's DTO is kept in the result; see
     * setAggregatedMetricValues.
     */
    private final Set<Long> metricsToCheckForStatsAvailable = new HashSet<Long>();
    /**
     * Set on every calculation and read by the three fetches, validateADD and
     * getApplicationComponentNode.
     */
    private ApplicationComponentNodeEntity appCompNode;
    private final IApplicationDiagnosticDataManagerInternal aDDMgr;

    public AApplicationComponentNodeStatsCalculator(IApplicationDiagnosticDataManagerInternal aDDMgr,
                                                    IMetricQueryManagerInternal metricMgr,
                                                    EntityManager entityMgr,
                                                    MetricQueryServiceAdapter mqsAdapter)
    {
        this.aDDMgr = aDDMgr;
        this.metricMgr = metricMgr;
        this.entityMgr = entityMgr;
        this.mqsAdapter = mqsAdapter;
        // TypeToken resolves the concrete subclass's view of this supertype. Taking type argument
        // 0 requires the subclass to bind T to a concrete class; a subclass that leaves T as a
        // type variable does not yield a Class here.
        Type self = TypeToken.of(getClass()).getSupertype(AApplicationComponentNodeStatsCalculator.class).getType();
        Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();
        this.dtoClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
    }

    /**
     * When the subclass reports a diagnostic data type, this node's ADD definitions of that type
     * are passed to the metric node lookup; otherwise null is passed. The node is looked up under
     * prefix in the node's application.
     */
    public T[] calculateStats(String prefix, ApplicationComponentNodeEntity aCN, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        ApplicationDiagnosticDataType type = getApplicationDiagnosticDataType();
        Set<MemoryEfficientEntityDefinition> aDDConfigMapEntities = null;
        if (type != null) {
            aDDConfigMapEntities = aDDMgr.getADDsAsEntityDefinitionsOfEntityTypeAndDiagnosticType(EntityType.APPLICATION_COMPONENT_NODE, Collections.singleton(aCN.getId()), type);
        }
        Long applicationId = aCN.getComponent().getApplication().getId();
        MetricNode statsNode = metricMgr.getMetricNode(applicationId, prefix, null, aDDConfigMapEntities);
        return calculateStats(aCN, rangeSpecifier, statsNode);
    }

    public T[] calculateStats(ApplicationComponentNodeEntity aCN, TimeRangeSpecifier rangeSpecifier, MetricNode statsNode) throws ServerException {
        // By default, time-range data is requested with at most 1440 data points.
        return calculateStats(aCN, rangeSpecifier, statsNode, 1440);
    }

    public T[] calculateStats(ApplicationComponentNodeEntity aCN, TimeRangeSpecifier rangeSpecifier, MetricNode statsNode, int maxDataPoints) throws ServerException
    {
        // State from any earlier call is cleared first. appCompNode is assigned before the null
        // check, so getApplicationComponentNode reports this node even when there is no stats
        // node.
        clear();
        this.appCompNode = aCN;
        if (statsNode == null) {
            // A missing stats node yields an empty typed array, not null, and no metric queries
            // run.
            return (T[]) Array.newInstance(dtoClazz, 0);
        }
        for(MetricNode childNode : statsNode.getChildren()) {
            if (!acceptNode(childNode)) {
                continue;
            }
            // The DTO is added before its metrics are examined, so a child with no accepted
            // metrics still appears in the result.
            T statsObject = createStatsObject(childNode);
            statsList.add(statsObject);

            for(Metric metric : childNode.getMetrics()) {
                Long metricId = metric.getId();
                // The three checks are independent. One metric can land in all three id lists,
                // while metrics and metricVsStat hold a single entry for it.
                if (acceptMetricForCurrentMinute(metric)) {
                    metrics.put(metricId, metric);
                    metricVsStat.put(metricId, statsObject);
                    currentMinMetricIds.add(metricId);
                }
                if (acceptMetricAggregatedOverTimeRange(metric)) {
                    metrics.put(metricId, metric);
                    metricVsStat.put(metricId, statsObject);
                    aggregatedMetricIds.add(metricId);
                    // The availability check happens only in the aggregated fetch, so only metrics
                    // accepted for aggregation can be flagged.
                    if (useMetricForStatsAvailable(metric)) {
                        metricsToCheckForStatsAvailable.add(metricId);
                    }
                }
                if (acceptMetricDataOverTimeRange(metric)) {
                    metrics.put(metricId, metric);
                    metricVsStat.put(metricId, statsObject);
                    metricDataIds.add(metricId);
                }
            }
        }
        // The aggregated fetch may remove DTOs from statsList. The current-value and time-range
        // fetches still write into those removed DTOs through metricVsStat, but the DTOs are not
        // returned.
        setObjectStatsValues(aCN, rangeSpecifier, maxDataPoints);
        @SuppressWarnings("unchecked")
        T[] statsArr = statsList.toArray((T[]) Array.newInstance(dtoClazz, statsList.size()));
        return statsArr;
    }

    private void clear() {
        metricDataIds.clear();
        aggregatedMetricIds.clear();
        metricVsStat.clear();
        statsList.clear();
        metrics.clear();
        currentMinMetricIds.clear();
        metricsToCheckForStatsAvailable.clear();
    }

    /**
     * Fetches the aggregated metric data for given metrics and fills up the values for each stats object.
     *
     * @param aCN
     * @param rangeSpecifier
     * @param maxDataPoints
     */
    private void setObjectStatsValues(ApplicationComponentNodeEntity aCN,
                                      TimeRangeSpecifier rangeSpecifier, int maxDataPoints) throws ServerException {

        // Set aggregated or sum values
        setAggregatedMetricValues(rangeSpecifier);
        // Set current values
        setCurrentMetricValues();
        // Set time range metric data
        setTimeRangeMetricData(rangeSpecifier, maxDataPoints);
    }

    private void setTimeRangeMetricData(TimeRangeSpecifier rangeSpecifier,
                                        int maxDataPoints) throws ServerException
    {
        // This fetch runs even when no metric was accepted for time-range data; it then passes an
        // empty id array.
        long[] metricIdArray = ArrayUtils.toPrimitive(metricDataIds.toArray(new Long[metricDataIds.size()]));
        EntityType entityType = EntityType.APPLICATION_COMPONENT_NODE;
        Long entityId = appCompNode.getId();
        EntityDefinition scope = new EntityDefinition(entityType, entityId);
        MetricData[] metricData;
        if (MetricQueryManagerTestBean.isTestDataModeEnabled())
        {
            MetricQueryManagerTestBean testBean = new MetricQueryManagerTestBean();
            metricData = testBean.getMetricDataNoPermCheck(metricIdArray, scope, rangeSpecifier,false);
        }
        else
        {
            long[] entityIds = { entityId};
            // It differs from the other two fetches only in the time range and in passing false
            // and maxDataPoints where they pass true and 1.
            Map<Long, MetricData[]> metricDataMap = mqsAdapter.getMetricDataInternal(entityType, entityIds, metricIdArray,
                                                                                     rangeSpecifier, false, true, maxDataPoints);
            // Only the array for this node's id is read from the per-entity map.
            metricData = metricDataMap.get(entityId);
        }
        for(MetricData data : metricData) {
            // Returned data whose metric id is not in metricVsStat is skipped.
            T stats = metricVsStat.get(data.getMetricId());
            if (stats != null) {
                setMetricDataOverTimeRange(stats, data, metrics.get(data.getMetricId()));
            }
        }
    }

    private void setCurrentMetricValues() throws ServerException
    {
        // Current values ignore the caller's range and use the five minutes before now, with one
        // data point requested.
        TimeRangeSpecifier currentTimeRange = new TimeRangeSpecifier();
        currentTimeRange.setType(TimeRangeSpecifierType.BEFORE_NOW);
        currentTimeRange.setDurationInMinutes(5);

        EntityType entityType = EntityType.APPLICATION_COMPONENT_NODE;
        Long entityId = appCompNode.getId();
        EntityDefinition scope = new EntityDefinition(entityType, entityId);
        long[] metricIdArray = ArrayUtils.toPrimitive(currentMinMetricIds.toArray(new Long[currentMinMetricIds.size()]));
        MetricData[] metricData;
        if (MetricQueryManagerTestBean.isTestDataModeEnabled())
        {
            MetricQueryManagerTestBean testBean = new MetricQueryManagerTestBean();
            metricData = testBean.getMetricDataNoPermCheck(metricIdArray, scope,currentTimeRange, true);
        }
        else
        {
            long[] entityIds = {entityId};
            Map<Long, MetricData[]> metricDataMap = mqsAdapter.getMetricDataInternal(entityType, entityIds, metricIdArray, currentTimeRange,
                                                                                     true, true, 1);
            metricData = metricDataMap.get(entityId);
        }
        for(MetricData data : metricData) {
            T stats = metricVsStat.get(data.getMetricId());
            if (stats != null) {
                // The value passed to the hook comes from
                // PerformanceValue.getSafeMetricValueForTimeslice(data).
                setCurrentMetricValue(stats, PerformanceValue.getSafeMetricValueForTimeslice(data),
                        metrics.get(data.getMetricId()));
            }
        }
    }

    private void setAggregatedMetricValues(TimeRangeSpecifier rangeSpecifier) throws ServerException
    {
        long[] metricIdArray = ArrayUtils.toPrimitive(aggregatedMetricIds.toArray(new Long[aggregatedMetricIds.size()]));
        Long entityId = appCompNode.getId();
        EntityType entityType = EntityType.APPLICATION_COMPONENT_NODE;
        EntityDefinition scope = new EntityDefinition(entityType, entityId);
        MetricData[] metricData;
        if (MetricQueryManagerTestBean.isTestDataModeEnabled())
        {
            MetricQueryManagerTestBean testBean = new MetricQueryManagerTestBean();
            metricData = testBean.getMetricDataNoPermCheck(metricIdArray, scope,rangeSpecifier, true);
        }
        else
        {
            long[] entityIds = {entityId};
            Map<Long, MetricData[]> metricDataMap = mqsAdapter.getMetricDataInternal(entityType, entityIds, metricIdArray,
                                                                                     rangeSpecifier, true, true, 1);
            metricData = metricDataMap.get(entityId);
        }
        for(MetricData data : metricData) {
            long metricId = data.getMetricId();
            // The same value object is used both by the hook and by the availability check below.
            MetricValue metricValue = PerformanceValue.getSafeMetricValueForTimeslice(data);
            T stats = metricVsStat.get(metricId);
            if (stats != null) {
                setAggregatedMetricValueOverTimeRange(stats, metricValue, metrics.get(metricId));
                // A flagged metric whose aggregated count is zero or negative drops its whole
                // child DTO, even if that child's other metrics have values. If two flagged
                // metrics of one child both have zero counts, the second remove simply finds
                // nothing to remove.
                if (metricsToCheckForStatsAvailable.contains(metricId) && metricValue.getCount() <= 0) {
                    statsList.remove(stats);
                }
            }
        }
    }


    /**
     * Returns null before the first calculation; afterwards it returns the node from the latest
     * call.
     */
    protected ApplicationComponentNodeEntity getApplicationComponentNode() {
        return appCompNode;
    }

    /**
     * This function can be overriden/overloaded to alter the default behavior of deciding whether to fetch the
     * data of a metric between a time range.
     * @param metric
     * @return true if data of the metric should be fetched else false.
     */
    @Override
    public boolean acceptMetricDataOverTimeRange(Metric metric) {
        // With this default, the time-range fetch always runs with no ids.
        return false;
    }

    /**
     * This function can be overriden/overloaded to alter the default behavior of deciding whether to fetch the
     * current minute data of a metric.
     * @param metric
     * @return true if data of the metric should be fetched for current minute else false.
     */
    @Override
    public boolean acceptMetricForCurrentMinute(Metric metric) {
        return false;
    }

    /**
     * This function can be overriden/overloaded to alter the default behavior of deciding whether to include the
     * MetricNode to the stats or not.
     * @param node
     * @return true if data of the node should be considered for stats else false.
     */
    @Override
    public boolean acceptNode(MetricNode node) {
        return true;
    }

    /**
     * This function can be overridden; by default it does nothing.
     * This function is called once for each unique metrics
     * @param stats
     * @param currentMetricValues
     */
    @Override
    public void setCurrentMetricValue(T stats, MetricValue currentMetricValues, Metric metric) {
    }
    /**
     * This function can be overridden; by default it does nothing.
     * This function is called once for each unique metrics
     * @param stats
     * @param metricData
     */
    @Override
    public void setMetricDataOverTimeRange(T stats, MetricData metricData, Metric metric) {
    }

    /**
     *
     * @return return the ApplicationDiagnosticDataType if the stats calculator is calculating stats for the children of
     * metric node whose names are ADD Ids.
     */
    protected abstract ApplicationDiagnosticDataType getApplicationDiagnosticDataType();
    /**
     * Defaults to false, so no DTO is dropped for lack of data unless a subclass opts in.
     */
    protected boolean useMetricForStatsAvailable(Metric metric) {
        return false;
    }
    /**
     * Accepts an ADD only if it is attached to this node or to this node's component. Any other
     * entity type throws IllegalArgumentException instead of returning false.
     */
    protected boolean validateADD(ApplicationDiagnosticDataEntity aDD) {
        EntityType entityType = aDD.getEntityType();
        switch (entityType) {
            case APPLICATION_COMPONENT:
                ApplicationComponentEntity appComp = entityMgr.find(ApplicationComponentEntity.class, aDD.getEntityId());
                if (appComp.equals(appCompNode.getComponent())) {
                    return true;
                }
                break;
            case APPLICATION_COMPONENT_NODE:
                ApplicationComponentNodeEntity node = entityMgr.find(ApplicationComponentNodeEntity.class, aDD.getEntityId());
                if (node.equals(appCompNode)) {
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException("Entity type " + entityType + " is not supported");
        }
        return false;
    }

    protected ApplicationDiagnosticDataEntity getADD(MetricNode node) {
        Long aDDId;
        // Child node names are read as ADD ids. A name getLongValue cannot convert, an id with no
        // stored ADD, or an ADD attached elsewhere all give null.
        if ((aDDId = AEntity.getLongValue(node.getName())) == null) {
            return null;
        }

        ApplicationDiagnosticDataEntity aDD;
        if ((aDD = entityMgr.find(ApplicationDiagnosticDataEntity.class, aDDId)) == null) {
            return null;
        }

        if (validateADD(aDD)) {
            return aDD;
        }
        return null;
    }

    /**
     * This method's T shadows the class's T. The instance built from dtoClazz is cast to it, so
     * dtoClazz must be an AApplicationDiagnosticDataStats subtype with a public no-arg
     * constructor. Any construction failure becomes a RuntimeException carrying only the class
     * name, without the original cause.
     */
    protected <T extends AApplicationDiagnosticDataStats> T getADDStats(ApplicationDiagnosticDataEntity aDD) {
        T stats;
        try {
            stats = (T) dtoClazz.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("No default constructor for " + dtoClazz.getSimpleName());
        }
        stats.setApplicationDiagnosticDataId(aDD.getId());
        stats.setName(aDD.getName());
        stats.setDiagnosticType(aDD.getDiagnosticType());
        stats.setType(aDD.getMetaInfo().get("SUB_TYPE"));
        stats.setKey(aDD.getKey());
        return stats;
    }
}
