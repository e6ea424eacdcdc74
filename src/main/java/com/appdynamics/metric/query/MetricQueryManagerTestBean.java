/*
 * Answers metric-data queries from an in-memory map of entity to metric id to value, which static
 * helpers store in the JVM-wide system properties. The query overloads narrow to one worker that
 * walks each entity and metric id and builds one-slice results with populateMetricData. Two stored
 * sentinel values make that worker return a null or roll-up slot or an empty-timeslice record
 * instead of the stored value. metricIdVsName is a static map that supplies display names. Most
 * other interface members either throw UnsupportedOperationException or return null, zero, false
 * or empty values.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.CompareDirection;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AccountWideMetric;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.dto.MetricRecord;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.NodeIdsAndMachineIds;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Every data-returning query reads the same system property, so all instances of this class and
 * all threads in the JVM see one shared data set until clearTestData removes it.
 */
public class MetricQueryManagerTestBean implements IMetricQueryManagerInternal {

    /**
     * Key under which the entity-to-metric map is stored in System.getProperties(). Because
     * Properties is a Hashtable of Objects, a non-String map can be held there and read back with
     * a cast.
     */
    private static final String METRIC_TEST_DATA_MAP = "metric.test.data";

    /**
     * Stored value that makes the 8-argument getMetricDataInternal yield a roll-up placeholder
     * when rollup is true, or a null array slot when it is false, instead of real data.
     */
    public static final int SHOULD_RETURN_NULL_METRIC_DATA = -17;
    /**
     * Stored value that makes the 8-argument getMetricDataInternal return a MetricData carrying
     * only the metric id, with setDataTimeslices called with no arguments.
     */
    public static final int SHOULD_RETURN_NO_TIMESLICES = -43;

    /**
     * Placeholder returned for the SHOULD_RETURN_NULL_METRIC_DATA sentinel under roll-up. Each of
     * its six constructor arguments is -1.
     */
    private static final MetricValue NOT_ENOUGH_DATA_METRIC_VALUE = new MetricValue(-1L,-1L,-1L,-1L,-1L,-1L);

    /**
     * Metric id to display name, consulted last in populateMetricData. A name registered here
     * replaces both the stored data's name and the not-found placeholder.
     */
    public static HashMap<Long, String> metricIdVsName = new HashMap<>();
    /**
     * Only isTestDataModeEnabled reads this flag. The query methods read the system property
     * whether or not it is set.
     */
    public static volatile boolean enableTestData = false;

    /**
     * Leaves the given range untouched, so later queries use the caller's start time unchanged.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void adjustMetricTimeRange(TimeRangeSpecifier timeRangeSpecifier) {
        // no-op
    }

    @Override
    public MetricDeviationData[] getTopDeviatingMetrics(long appId, long nodeId, String metricPrefix,
                                                        long baselineId, TimeRangeSpecifier timeRangeSpecifier, CompareDirection direction, int limit) {
        // No deviation data is ever produced here, whatever the limit or direction.
        return new MetricDeviationData[0];
    }

    /**
     * Reports true only when the flag is set and a map is also stored under METRIC_TEST_DATA_MAP.
     * Either one alone gives false.
     */
    public static boolean isTestDataModeEnabled() {

        // The flag is checked first, so the property table is not read while the mode is switched
        // off.
        if (!enableTestData) {
            return false;
        }

        Object testMetricData = System.getProperties().get(METRIC_TEST_DATA_MAP);

        return (testMetricData != null) ? true : false;
    }

    /**
     * Replaces any map stored earlier. Keys must be EntityDefinition instances equal to the ones
     * the query methods build or pass in, or lookups miss.
     */
    public static void setTestData(Map<EntityDefinition, Map<Long, MetricValue>> metricData) {
        System.getProperties().put(METRIC_TEST_DATA_MAP, metricData);
    }

    public static Map<EntityDefinition, Map<Long, MetricValue>> getTestData() {
        // Unchecked cast. If something else was stored under the key, the failure shows up only
        // when a caller uses the entries.
        return (Map<EntityDefinition, Map<Long, MetricValue>>) System.getProperties().get(METRIC_TEST_DATA_MAP);
    }

    /**
     * After this call, the query methods that read the map have no data to look up.
     */
    public static void clearTestData() {
        System.getProperties().remove(METRIC_TEST_DATA_MAP);
    }

    @Override
    public long createDerivedMetric(long appId, String derivedMetricName, long[] metricIdList, MetricTimeRollupType timeRollupDefault, MetricClusterRollupType clusterRollupDefault, MetricHoleHandlingType holeDefault) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteDerivedMetric(long appId, long derivedMetricId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Looks up one metric for one scope. If the value is missing, it returns a zero-filled record
     * when shouldZeroFill is true, or null otherwise.
     */
    public MetricRecord getMetricDataForHealthRuleTesting(IEntityDefinition scope, long metricId, boolean shouldZeroFill) {

        // Expects setTestData to have run first. The map is dereferenced without a null check.
        Map<EntityDefinition, Map<Long, MetricValue>> entityVsMetricData = (Map<EntityDefinition, Map<Long, MetricValue>>) System.getProperties().get(METRIC_TEST_DATA_MAP);

        MetricValue metricValue = null;
        MetricRecord metricRecord = null;

        // The scope is used directly as the map key, so it must equal a stored EntityDefinition
        // key.
        Map<Long, MetricValue> entityMetricData = entityVsMetricData.get(scope);
        if (entityMetricData != null) {
            metricValue = entityMetricData.get(metricId);
        }

        if (metricValue != null) {
            metricRecord = new MetricRecord(metricValue);
        } else if (shouldZeroFill) {
            // Zero-fill uses a default-constructed MetricValue rather than
            // NOT_ENOUGH_DATA_METRIC_VALUE.
            metricRecord = new MetricRecord(new MetricValue());
        }

        return metricRecord;
    }

    /**
     * Worker that every other data query here reaches. Row i of metricIds lists the metric ids for
     * entityIds[i], so metricIds needs at least as many rows as there are entity ids.
     */
    @Override
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier range, boolean rollup, boolean timeout, boolean useCacheData, boolean backendQuery) {

        // Like the health-rule lookup, this needs a map already stored under METRIC_TEST_DATA_MAP.
        Map<EntityDefinition, Map<Long, MetricValue>> entityVsMetricData = (Map<EntityDefinition, Map<Long, MetricValue>>) System.getProperties().get(METRIC_TEST_DATA_MAP);

        MetricValue metricValue = null;
        Map<Long, MetricData[]> returnValue = new HashMap<Long, MetricData[]>();

        for (int i = 0; i < entityIds.length; i++) {
            // The key is rebuilt from etype and the id. The stored key must be equal to a freshly
            // built EntityDefinition for the entity's data to be found.
            Map<Long, MetricValue> entityMetricData = entityVsMetricData.get(new EntityDefinition(etype, entityIds[i]));
            // The output array keeps the order of the requested ids. Slot j always answers
            // metricIds[i][j], even when it ends up null.
            MetricData[] metricDatas = new MetricData[metricIds[i].length];
            for (int j = 0; j < metricIds[i].length; j++) {
                // Reset on each pass so a value found for an earlier metric id does not carry over
                // when this entity has no data.
                metricValue = null;
                if (entityMetricData != null) {
                    metricValue = entityMetricData.get(metricIds[i][j]);
                }
                // Sentinel check. Example: a stored value of -17 with rollup true gives one slice
                // at the range start whose value has all fields -1. The same value with rollup
                // false leaves slot j null.
                if (metricValue != null && metricValue.getValue() == SHOULD_RETURN_NULL_METRIC_DATA) {
                    if (rollup) {
                        metricDatas[j] = populateMetricData(NOT_ENOUGH_DATA_METRIC_VALUE, metricIds[i][j], range.getStartTime());
                    } else {
                        metricDatas[j] = null;
                    }
                } else if (metricValue != null && metricValue.getValue() == SHOULD_RETURN_NO_TIMESLICES) {
                    // No populateMetricData call here, so this record gets no frequency, no name
                    // and no real slice.
                    metricDatas[j] = new MetricData();
                    metricDatas[j].setMetricId(metricIds[i][j]);
                    metricDatas[j].setDataTimeslices();
                } else {
                    // Covers both found values and missing ones. A missing value (null) becomes a
                    // default value named as not found.
                    metricDatas[j] = populateMetricData(metricValue, metricIds[i][j], range.getStartTime());
                }
            }
            // Results are keyed by entity id. If an id is repeated, the later row's array replaces
            // the earlier one.
            returnValue.put(entityIds[i], metricDatas);
        }

        return returnValue;
    }

    /**
     * Builds a result with exactly one timeslice that starts at the query range start and holds
     * the stored value, with a one-minute frequency.
     */
    private MetricData populateMetricData(MetricValue metricValue, long metricId, Date timestamp) {

        MetricData retVal = new MetricData();
        retVal.setMetricId(metricId);

        // Missing data still yields a non-null result. The placeholder name marks it unless
        // metricIdVsName has a name for this id.
        if (metricValue == null) {
            metricValue = new MetricValue();
            retVal.setMetricName("METRIC DATA NOT FOUND");
        }

        MetricDataTimeslice[] slice = new MetricDataTimeslice[1];
        slice[0] = new MetricDataTimeslice();
        slice[0].setStartTime(timestamp);
        slice[0].setMetricValue(metricValue);
        retVal.setDataTimeslices(slice);

        retVal.setFrequency(MetricDataFrequency.ONE_MIN);

        // Runs after the placeholder is set, so a registered name wins for both found and missing
        // values.
        String metricName = metricIdVsName.get(metricId);
        if(metricName != null) {
            retVal.setMetricName(metricName);
        }
        return retVal;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[] metricIds, TimeRangeSpecifier range, boolean rollupDataPoints, boolean timeout) throws ServerException {
        // Same as the 7-argument overload with useCachedData false.
        return getMetricDataInternal(etype, entityIds, metricIds, range, rollupDataPoints, timeout, false);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[] metricIds, TimeRangeSpecifier range, boolean rollupDataPoints, boolean timeout, boolean useCachedData) throws ServerException {
        // Null or empty entity ids return an empty map before any rows are built or the property
        // map is read.
        if (entityIds == null || entityIds.length == 0) {
            return new HashMap<Long, MetricData[]>();
        }

        // Expands the single metric list into one row per entity. Example: entityIds {5, 9} with
        // metricIds {1, 2} gives rows {1, 2} and {1, 2}. Each row is the same array instance.
        long[][] entityMetricIds = new long[entityIds.length][];
        for (int i = 0; i < entityMetricIds.length; i++) {
            entityMetricIds[i] = metricIds;
        }
        // Passes timeout as true and the cache and backend flags as false, whatever the caller
        // supplied.
        return getMetricDataInternal(etype, entityIds, entityMetricIds, range, rollupDataPoints, true, false, false);
    }

    @Override
    public MetricData[][] getMetricDataEx(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        return getMetricDataExInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, false);
    }

    /**
     * Turns the worker's map back into an array in entityIds order. Slot pos holds the array for
     * entityIds[pos].
     */
    private MetricData[][] getMetricDataExInternal(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean useCacheData) throws ServerException {
        Map<Long, MetricData[]> result = getMetricDataInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints, true, useCacheData, false);
        MetricData[][] resultArray = new MetricData[entityIds.length][];
        int pos = 0;
        for (long entityId : entityIds) {
            // With duplicate entity ids, every duplicate position receives the array from the last
            // row computed for that id. Example: ids {7, 7} with rows {1} and {2} both get the
            // array for metric 2.
            resultArray[pos] = result.get(entityId);
            pos++;
        }
        return resultArray;
    }

    @Override
    public MetricData[] getMetricDataNoPermCheck(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        // Wraps the scope into one-entity arrays, then picks that entity's array out of the result
        // map by its id.
        return getMetricDataInternal(scope.getEntityType(), new long[]{scope.getEntityId()}, metricIds, timeRangeSpecifier, rollupDataPoints, true).get(scope.getEntityId());
    }

    @Override
    public void shutdown() {

    }

    @Override
    public MetricData[] getMetricData(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        // Runs no permission check of its own. It answers exactly as getMetricDataNoPermCheck
        // does.
        return getMetricDataNoPermCheck(metricIds, scope, timeRangeSpecifier, rollupDataPoints);
    }

    @Override
    public MetricData[] getMetricDataByName(long appId, String[] metricNames, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean aggregateMetrics) throws ServerException {
        // Name-based lookup is not supported here. Callers must query by metric id.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateDerivedMetric(long appId, long derivedMetricId, long[] newMetricIdList) throws ServerException {
        // Derived-metric changes throw, like creation and deletion of derived metrics above.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateMetricName(long analyticsMetricId, String name) {
    }

    @Override
    public MetricNodeTraversal getMetricNodeTraversal() {
        // Metric-tree traversal is not available. Callers get UnsupportedOperationException rather
        // than null.
        throw new UnsupportedOperationException();
    }

    @Override
    public long createMetricDupsNotOk(ApplicationEntity app, String name, MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeType, AgentType agentType, boolean isVirtual, Long accountWideMetricId, long... childIds) throws ServerException {
        // Metric creation and registration are not supported. None of these calls changes the
        // stored data map.
        throw new UnsupportedOperationException();
    }

    @Override
    public int deleteMetricsForApplication(long appId, String namePrefix) throws ServerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteMetric(long id) throws ServerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long[] registerMetrics(long appId, String[] metricNames, MetricTimeRollupType[] timeRollupTypes, MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeTypes, AgentType[] agentTypes, long[] accountWideMetricIds) throws ServerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long[] registerMetricsDupsOk(long appId, String[] metricNames, MetricTimeRollupType[] timeRollupTypes, MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeTypes, AgentType[] agentTypes, Long[] agentNodeIdOrMachineId, long[] accountWideMetricIds) throws ServerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long[] registerMetricsDupsOkTX(long appId, String[] metricNames, MetricTimeRollupType[] timeRollupTypes, MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeTypes, AgentType[] agentTypes, Long[] agentNodeIdOrMachineId, Set<MetricQueryManagerBean.MetricUpdateStrategy> metricUpdateTasks, long[] accountWideMetricIds) throws ServerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void assertNoMetricDependencies(long id) throws ServerException {
        throw new UnsupportedOperationException();
    }

    /**
     * Both availability lookups return null, so callers must handle a missing result.
     */
    @Override
    public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId) {
        return null;
    }

    @Override
    public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId, boolean fetchAppAvailabilityMetric, boolean fetchMachineAvailabilityMetric) {
        return null;
    }

    @Override
    public int getMetricDataMaxTsMin(MetricTable metricTable) {
        // -1 is returned for every table, without looking at the table passed in.
        return -1;
    }

    @Override
    public void cacheMetrics() {
    }

    @Override
    public Set<Long> getAllAppAgentAvailabilityMetricsForAccount(long accountId) {
        return null;
    }

    @Override
    public Set<Long> getAllMachineAgentAvailabilityMetricsForAccount(long accountId) {
        return null;
    }

    @Override
    public MetricNode getMetricNode(long appId, String metricNamePrefix, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> configMapEntities) {
        // Metric-tree node lookups all return null instead of an empty node.
        return null;
    }

    @Override
    public MetricNode getMetricNode(long appId, String metricNamePrefix, MetricTreeRootType rootType, MemoryEfficientEntityDefinition configMapEntity) {
        return null;
    }

    @Override
    public MetricNode getMetricNodeForQueueMetricsFromDownstreamApps(long appId, String metricPrefix, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> configMapEntities) throws ServerException {
        return null;
    }

    @Override
    public Collection<MetricEntity> getAllMetrics() {
        return null;
    }

    @Override
    public List<Long> getAllMetricsForApplication(long appId) {
        return null;
    }

    @Override
    public Collection<MetricProto.Metric> getMetricsByConfigEntities(long appId, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> metricConfigMapEntities) {
        return null;
    }

    @Override
    public List<Long> getMetricIdsByEntityTypeAndIds(EntityType entityType, List<Long> entityIds) {
        return null;
    }

    @Override
    public int fixMetricsOnBackendResolution(long applicationId, long backendId, long appIdOfBackend, Optional<Long> componentId, Set<Long> metricIDsToDeleteCollector, int maxMetrics, boolean isFederation) {
        // Reports zero metrics fixed and adds nothing to metricIDsToDeleteCollector.
        return 0;
    }

    @Override
    public void deleteMetricsNoReferencesInternal(Set<Long> metrics) throws ServerException {

    }

    @Override
    public void deleteMetricsNoReferencesInternal(Set<Long> metrics, int deleteEntityQueryTimeoutSeconds) throws ServerException {

    }

    @Override
    public long[] getMetricIdsByName(long appId, boolean cacheQuery, String... metricName) {
        // Returns null for an array result, unlike the name-expression lookup below, which returns
        // an empty map.
        return null;
    }

    @Override
    public Map<String, Long> getMetricIdsByNameExpression(long appId, String... metricName) {
        return Collections.emptyMap();
    }

    @Override
    public long getMetricIdByName(long appId, boolean useCache, String metricName) {
        // 0 is returned for every name, whatever the cache flag.
        return 0;
    }

    @Override
    public void deleteMetricsWithReferencesInternal(Set<Long> metricIds) throws ServerException {

    }

    @Override
    public void deleteMetricsWithReferencesInternal(Set<Long> metricIds, int deleteEntityQueryTimeoutSeconds) throws ServerException {

    }

    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {

    }

    @Override
    public MetricData[] getMetricDataForMetricDefinitions(
            MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier,
            boolean rollupDataPoints, boolean useCacheData) {
        // Passes disableTenancyAndPermChecks as false. The internal method reaches the same data
        // either way.
        try {
            return getMetricDataForMetricDefinitionsInternal(metricDefinitions, timeRangeSpecifier, rollupDataPoints , useCacheData, false);
        } catch (ServerException e) {
            // This override declares no checked exceptions, so a ServerException from the internal
            // call is rethrown wrapped in IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public MetricData[] getMetricDataForMetricDefinitionsInternal(
            MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier,
            boolean rollupDataPoints, boolean useCacheData, boolean disableTenancyAndPermChecks) throws ServerException {
        // One result per definition, in input order. An empty definitions array gives an empty
        // result.
        MetricData[] results = new MetricData[metricDefinitions.length];
        for(int i = 0; i < results.length; i++) {
            MetricDefinition def = metricDefinitions[i];
            // Each definition is queried alone with a single metric id, so element 0 of the
            // returned array is that metric's data. If the sentinel for null data is stored and
            // rollup is false, that element is null.
            results[i] = getMetricDataNoPermCheck(new long[] { def.getMetricId() }, def.getEntityDefinition(), timeRangeSpecifier, rollupDataPoints)[0];
        }
        return results;
    }

    @Override
    public MetricEntity updateMetricWithOptimisticLock(long metricId, MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType, AgentType agentType, Long accountWideMetricId) throws ServerException {
        // No update happens; callers get null instead of an updated entity.
        return null;
    }

    @Override
    public MetricNode getAvailableMetricsOfRootType(long appId, MetricTreeRootType rootType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, MetricProto.Metric> getMetricEntities(long[][] metricIds) {
        // Both entity lookups return null for any ids, whether given as rows or as a set.
        return null;
    }

    @Override
    public Map<Long, MetricProto.Metric> getMetricEntities(Set<Long> metricIds) {
        return null;
    }

    @Override
    public void updateDerivedMetricInternal(long appId, long derivedMetricId, long[] newMetricIdList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long createDerivedMetricInternal(long appId, String derivedMetricName, long[] metricIdList, MetricTimeRollupType timeRollupDefault, MetricClusterRollupType clusterRollupDefault, MetricHoleHandlingType holeDefault) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, NodeIdsAndMachineIds> createPerControllerMetricRegistrationLimitedEventsIfNecessary() {
        // Registration-limit event creation throws for each of the four scopes.
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, NodeIdsAndMachineIds> createPerAccountMetricRegistrationLimitedEventsIfNecessary() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, NodeIdsAndMachineIds> createPerApplicationMetricRegistrationLimitedEventsIfNecessary() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, NodeIdsAndMachineIds> createPerApplicationCustomMetricRegistrationLimitedEventsIfNecessary() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, String> getNonExcludedEUMChainMetricsForADD(long applicationId, ApplicationDiagnosticDataType addType, long addId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void testSHA1Collisions(boolean testCollisions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long[] registerAccountWideMetricsDupsOk(long accountId, String[] metricNames) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long createAccountWideMetric(AccountWideMetric dto) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<MetricDefinition, List<String>> loadMetricDefinitions(long appId, EvaluationScopeType scopeType, EntityResultSet entities, String logicalMetricPath) {
        // Definition loading throws; only getMetricDataForMetricDefinitions accepts definitions,
        // and they must be built by the caller.
        throw new UnsupportedOperationException();
    }

    @Override
    public void initialize() {
    }

    @Override
    public int[] mapVirtualMetricPosToMappedMetricPos(String[] metricNames) {
        // An empty array means no virtual-to-mapped positions are reported for any names.
        return new int[0];
    }

    @Override
    public Metric getMetricById(long metricId) {
        // Single-entity and batch metric fetches by id throw here.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MetricProto.Metric> getMetricsByIds(List<Long> metricIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MetricProto.Metric> getMetricsByIdsReadOnly(List<Long> metricIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Long> getMetricIdsOfConfigMapEntities(long appId, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> metricConfigMapEntities) {
        // Returns null, matching the other config-map lookups in this class.
        return null;
    }

    @Override
    public AccountWideMetricEntity getAccountWideMetricByIdRaw(long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAccountWideMetricsById(Collection<Long> accountWideMetricIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void associateMetricWithAccountWideMetric(long metricId, long accountWideMetricId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long countMetricsWithPrefix(long applicationId, String prefix) {
        // Counting by prefix throws rather than returning zero.
        throw new UnsupportedOperationException();
    }

    @Override
    public void reportMetrics() {

    }

    @Override
    public boolean hasMetricsConfiguredForRootType(long app, MetricTreeRootType rootType) {
        // Always false, so callers treat every root type as having no configured metrics.
        return false;
    }

    @Override
    public Map<String, Long> getMetricIdsByExpression(long appId, List<String> metricPaths, int maxResults) {
        // An empty map is returned for any paths, whatever the value of maxResults.
        return Collections.emptyMap();
    }
}
