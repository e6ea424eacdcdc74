/*
 * Declares the local-only contract for metric registration, lookup, deletion, data retrieval,
 * metric-tree navigation and registration-limit events, on top of the public IMetricQueryManager
 * and the config-object listener, so an implementation must satisfy all three. Most methods report
 * failure through ServerException. Several operations come as overload pairs that differ only by
 * an added timeout, by a single entity versus a set, or by a flat versus a two-dimensional id
 * array.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.AccountWideMetric;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.beans.NodeIdsAndMachineIds;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * As an EJB local interface it is available only to callers in the same application, not to remote
 * clients.
 */
@Local
public interface IMetricQueryManagerInternal extends IMetricQueryManager, IConfigObjectListener
{

    /**
     * Default maximum number of results returned by metric name queries.
     */
    int DEFAULT_MAX_METRIC_NAME_QUERY_RESULTS = 1500;

    /**
     * Registers metrics in an idempotent fashion (call metric with same argument returns same return value). If another
     * caller attempts to update any of the metric's attributes in an incompatible fashion (i.e., changing agent type),
     * the metric registration will be ignored.
     */
    public long[] registerMetricsDupsOk(long appId, String[] names, MetricTimeRollupType[] timeRollupTypes,
                                        MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeHandlingTypes,
                                        AgentType[] agentTypes, Long[] ownerIds, long[] ids)
            throws ServerException;

    /**
     * Takes the same inputs as registerMetricsDupsOk plus a set of update strategies whose type is
     * nested in MetricQueryManagerBean, so this interface depends on that class.
     */
    public long[] registerMetricsDupsOkTX(long appId, String[] names, MetricTimeRollupType[] timeRollupTypes,
                                          MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeHandlingTypes,
                                          AgentType[] agentTypes, Long[] ownerIds,
                                          Set<MetricQueryManagerBean.MetricUpdateStrategy> updateStrategies, long[] ids)
            throws ServerException;

    /**
     * Unlike the DupsOk variants it takes neither owner ids nor an ids array, but an array of
     * account-wide metric ids.
     */
    public long[] registerMetrics(long appId, String[] names, MetricTimeRollupType[] timeRollupTypes,
                                  MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeHandlingTypes,
                                  AgentType[] agentTypes, long[] accountWideMetricIds)
            throws ServerException;

    /**
     * Registers one metric and returns its single id; checkDup is a caller-chosen flag, and
     * baseline is varargs, so callers may omit it.
     */
    public long createMetricDupsNotOk(ApplicationEntity application, String name, MetricTimeRollupType timeRollupType,
                                      MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType, AgentType agentType,
                                      boolean checkDup, Long ownerId, long... baseline)
            throws ServerException;

    public void deleteMetric(long id)
            throws ServerException;

    public void assertNoMetricDependencies(long metricID)
            throws ServerException;

    /**
     * Metric names are varargs and the result is one long array, whatever the number of names
     * given.
     */
    public long[] getMetricIdsByName(long appId, boolean nameOnly, String... metricNames);

    public Map<String, Long> getMetricIdsByNameExpression(long appId, String... nameExpressions);

    public Collection<MetricEntity> getAllMetrics();

    public List<Long> getAllMetricsForApplication(long applicationId);

    /**
     * Returns protobuf Metric messages rather than MetricEntity objects, unlike getAllMetrics.
     */
    public Collection<MetricProto.Metric> getMetricsByConfigEntities(long applicationId, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> entities);

    public List<Long> getMetricIdsByEntityTypeAndIds(EntityType entityType, List<Long> ids);

    /**
     * Fixes broken metrics on backend resolution.
     */
    public int fixMetricsOnBackendResolution(long applicationId, long backendId, long appIdOfBackend, Optional<Long> componentId, Set<Long> metricIDsToDeleteCollector, int maxMetrics,
                                             boolean isFederation);

    /**
     * Same operation as the next overload but without a timeout argument.
     */
    public void deleteMetricsNoReferencesInternal(Set<Long> ids) throws ServerException;

    public void deleteMetricsNoReferencesInternal(Set<Long> ids, int timeoutSeconds) throws ServerException;

    /**
     * Retrieves metric data within the specified range.
     */
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType entityType, long[] entityIds, long[][] metricIds,
                                                         TimeRangeSpecifier timeRange, boolean includeRaw, boolean includeBaseline, @Deprecated boolean useSummary,
                                                         boolean isDel) throws ServerException;

    /**
     * Flat-array form of getMetricDataInternal; the non-deprecated overload above takes metricIds
     * as a two-dimensional array.
     */
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType entityType, long[] entityIds, long[] metricIds,
                                                         TimeRangeSpecifier timeRange, boolean includeRaw, boolean includeBaseline)
            throws ServerException;

    /**
     * Adds the useSummary flag, which is itself marked deprecated in every overload that has it.
     */
    @Deprecated
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType entityType, long[] entityIds, long[] metricIds,
                                                         TimeRangeSpecifier timeRange, boolean includeRaw, boolean includeBaseline, @Deprecated boolean useSummary)
            throws ServerException;

    /**
     * Queries by MetricDefinition objects instead of entity and metric ids, and returns one array
     * instead of a map.
     */
    @Deprecated
    public MetricData[] getMetricDataForMetricDefinitionsInternal(MetricDefinition[] metricDefinitions,
                                                                  TimeRangeSpecifier timeRange, boolean includeRaw, @Deprecated boolean useSummary, boolean includeBaseline)
            throws ServerException;

    /**
     * Retrieves all agent availability metric ids.
     *
     * @see AgentAvailabilityMetricState to determine availability state by metric ids
     */
    public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId);

    /**
     * Overload that lets callers choose separately whether the application's and the machines'
     * availability metrics are included.
     */
    public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId, boolean fetchAppAvailabilityMetric,
                                                             boolean fetchMachineAvailabilityMetric);

    /**
     * Takes no arguments and returns nothing, so any result is visible only through later calls on
     * the implementation.
     */
    public void cacheMetrics();

    /**
     * Get all non excluded metricIds and names for end user monitoring of this application.
     *
     * @return map of metric ids to metric names
     */
    public Map<Long, String> getNonExcludedEUMChainMetricsForADD(long applicationId, ApplicationDiagnosticDataType addType, long addId)
            throws ServerException;

    /**
     * Returns a count as a long rather than the matching ids.
     */
    public long countMetricsWithPrefix(long applicationId, String prefix);

    /**
     * Account-wide and deprecated; getAgentAvailabilityMetrics above covers one application at a
     * time.
     */
    @Deprecated
    public Set<Long> getAllAppAgentAvailabilityMetricsForAccount(long accountId);

    @Deprecated
    public Set<Long> getAllMachineAgentAvailabilityMetricsForAccount(long accountId);

    /**
     * Return the MetricNode with the given absolute path.
     *
     * @param absolutePath path to the destination MetricNode and the last token in the path as the root node
     */
    public MetricNode getMetricNode(long applicationId, String absolutePath, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> entities);

    /**
     * Single-entity overload of the getMetricNode above, which takes a set of entity definitions.
     */
    public MetricNode getMetricNode(long applicationId, String absolutePath, MetricTreeRootType rootType, MemoryEfficientEntityDefinition entity);

    /**
     * Unlike the other getMetricNode variants it declares ServerException.
     */
    public MetricNode getMetricNodeForQueueMetricsFromDownstreamApps(long applicationId, String absolutePath, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> entities) throws ServerException;

    public MetricNode getAvailableMetricsOfRootType(long applicationId, MetricTreeRootType rootType);

    /**
     * Counterpart of deleteMetricsNoReferencesInternal, again with an overload that adds
     * timeoutSeconds.
     */
    public void deleteMetricsWithReferencesInternal(Set<Long> ids)
            throws ServerException;

    public void deleteMetricsWithReferencesInternal(Set<Long> ids, int timeoutSeconds)
            throws ServerException;

    /**
     * Returns the updated entity, so callers receive the stored state after the update.
     */
    public MetricEntity updateMetricWithOptimisticLock(long id, MetricTimeRollupType timeRollup, MetricClusterRollupType clusterRollup,
                                                       MetricHoleHandlingType holeHandling, AgentType agentType, Long ownerId)
            throws ServerException;


    /**
     * Takes a two-dimensional id array, while the next overload takes a set; both return protobuf
     * messages keyed by metric id.
     */
    public Map<Long, MetricProto.Metric> getMetricEntities(long[][] metricIds2D);

    public Map<Long, MetricProto.Metric> getMetricEntities(Set<Long> metricIds);

    /**
     * Declares the general Exception rather than ServerException, so callers must handle any
     * checked exception.
     */
    public int getMetricDataMaxTsMin(MetricTable destinationMetricTable) throws Exception;

    /**
     * Creates a derived metric from source metric ids and returns its one id;
     * updateDerivedMetricInternal below replaces the sources of an existing one.
     */
    long createDerivedMetricInternal(long parentAppId, String derivedMetricPath, long[] sourceMetricIds,
                                     MetricTimeRollupType localTimeRollupType, MetricClusterRollupType localClusterRollupType, MetricHoleHandlingType localHoleHandling)
            throws ServerException;

    void updateDerivedMetricInternal(long applicationId, long metricId, long[] sourceMetricIds) throws ServerException;

    /**
     * The four event methods that follow cover controller, account, application and application
     * custom-metric scopes, and each returns a map keyed by Long to NodeIdsAndMachineIds.
     */
    public Map<Long, NodeIdsAndMachineIds> createPerControllerMetricRegistrationLimitedEventsIfNecessary() throws ServerException;

    public Map<Long, NodeIdsAndMachineIds> createPerAccountMetricRegistrationLimitedEventsIfNecessary() throws ServerException;

    public Map<Long, NodeIdsAndMachineIds> createPerApplicationMetricRegistrationLimitedEventsIfNecessary() throws ServerException;

    public Map<Long, NodeIdsAndMachineIds> createPerApplicationCustomMetricRegistrationLimitedEventsIfNecessary()
            throws ServerException;

    /**
     * The boolean selects fix mode; the method returns nothing.
     */
    void testSHA1Collisions(boolean isFixMode);

    /**
     * Takes only an account id and names, with none of the rollup, hole-handling or agent-type
     * arrays that application-level registration uses.
     */
    long[] registerAccountWideMetricsDupsOk(long accountId, String[] names) throws ServerException;

    /**
     * The Raw suffix marks this as a separate lookup from any non-raw account-wide metric lookup
     * in the superinterfaces.
     */
    AccountWideMetricEntity getAccountWideMetricByIdRaw(long id) throws ServerException;

    void deleteAccountWideMetricsById(Collection<Long> ids) throws ServerException;

    void associateMetricWithAccountWideMetric(long metricId, long accountWideMetricId)
            throws ServerException;

    long createAccountWideMetric(AccountWideMetric consolidatedMetric) throws ServerException;

    /**
     * Returns, for each MetricDefinition found, a list of strings derived from the expression.
     */
    Map<MetricDefinition, List<String>> loadMetricDefinitions(long appId,
                                                              EvaluationScopeType evaluationScopeType,
                                                              EntityResultSet appToEntityResultSet,
                                                              String expressionString)
            throws ServerException;

    /**
     * Lifecycle entry point paired with shutdown below; neither takes arguments nor reports
     * failure by a checked exception.
     */
    void initialize();

    /**
     * Virtualizes 2 steps: filter out metrics from allMetricNames that are not virtualMetricNames and map each
     * group of metric ids to a virtualMetricPosition.
     *
     * @param virtualMetricNames
     */
    @VisibleForTesting
    int[] mapVirtualMetricPosToMappedMetricPos(String[] virtualMetricNames);

    List<MetricProto.Metric> getMetricsByIds(List<Long> metricIds);

    /**
     * Read-only variant of getMetricsByIds, with the same argument and result types.
     */
    List<MetricProto.Metric> getMetricsByIdsReadOnly(List<Long> metricIDs);

    List<Long> getMetricIdsOfConfigMapEntities(long applicationId,
                                               MetricTreeRootType rootType,
                                               Set<MemoryEfficientEntityDefinition> entityDefinitions);

    void reportMetrics();

    /**
     * Deprecated, and named as skipping permission checks, which sets it apart from the other data
     * retrieval methods.
     */
    @Deprecated
    MetricData[] getMetricDataNoPermCheck(long[] metricIDs, IEntityDefinition entity, TimeRangeSpecifier time,
                                          boolean useFlat) throws ServerException;

    void shutdown();

    /**
     * Answers whether any metric is configured under the root type, without returning the metrics.
     */
    boolean hasMetricsConfiguredForRootType(long applicationId, MetricTreeRootType treeRootType);

    /**
     * The caller supplies its own result-set limit.
     */
    Map<String, Long> getMetricIdsByExpression(long appId, List<String> metricExpressions, int limitMetricsResultSet);

    /**
     * Re-declared from a superinterface, so a call through either type reaches the same
     * implementation.
     */
    @Override
    public void updateMetricName(long metricId, String name) throws ServerException;

    /**
     * Exposes the traversal helper used to walk MetricNode trees.
     */
    public MetricNodeTraversal getMetricNodeTraversal();
}
