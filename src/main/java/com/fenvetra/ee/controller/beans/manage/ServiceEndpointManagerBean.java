/*
 * Serves service endpoint performance summaries and dashboard graph data, and excludes,
 * re-includes or deletes service endpoints. A summary request turns its scope (one tier or a whole
 * application) into an application id plus a set of tier ids. It then loads the service-endpoint
 * diagnostic records for those tiers and finds the matching metric node.
 * createSEPPerformanceSummaries turns that node's children into one summary each, using a single
 * metric data query. The change methods check CONFIG_SERVICE_ENDPOINTS permission on every
 * affected entity before handing the work to the diagnostic data manager; deletion also records
 * DeletedEntity rows.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.DashboardGraphDataRetriever;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.DeletedEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

/**
 * Read methods use SUPPORTS, so they join a caller's transaction without starting one; the
 * exclude, unexclude and delete methods use REQUIRED so their changes commit together.
 */
@Stateless
@Local(IServiceEndpointManager.class)
@Interceptors(GuiceInterceptor.class)
public class ServiceEndpointManagerBean extends AControllerSessionBean
    implements IServiceEndpointManager
{
    @EJB
    private IApplicationDiagnosticDataManagerInternal addManager;

    @EJB
    private IMetricQueryManagerInternal metricManager;

    @EJB
    private IApplicationComponentManagerInternal appCompMgr;

    @EJB
    private IApplicationManager appMgr;

    @Inject
    private DashboardGraphDataRetriever dashboardGraphDataRetriever;

    @Inject
    private MetricQueryServiceAdapter metricQueryServiceAdapter;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointPerformanceSummary[] getServiceEndpointSummariesForApplicationComponent(long appCompId, TimeRangeSpecifier trs) throws ServerException {
        // Wraps the tier id in an APPLICATION_COMPONENT scope, so the general method finds the
        // owning application and limits the endpoint lookup to this one tier.
        final EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT, appCompId);
        return getServiceEndpointPerformanceSummaries(scope, trs);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointPerformanceSummary[] getServiceEndpointPerformanceSummaries(EntityDefinition scope, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        // Both arguments must be present and the scope must carry a type; otherwise an
        // IllegalOperationException is thrown before any lookup.
        if ((scope == null) || (scope.getEntityType() == null)) {
            throw new IllegalOperationException("Scope is not specified ");
        }

        if (rangeSpecifier == null) {
            throw new IllegalOperationException("Range is not specified");
        }

        long applicationId;

        String metricNodePrefix = ApplicationDiagnosticDataEntity.ADD_SERVICE_END_POINT_CATEGORY_PREFIX_TRIMMED;
        // Collects the tier ids whose service-endpoint diagnostic records are searched: one id for
        // a tier scope, every tier of the application for an application scope.
        Set<Long> entities = new HashSet<Long>();

        switch (scope.getEntityType()) {
            case APPLICATION_COMPONENT:
                entities.add(scope.getEntityId());
                // get applicationId for this application component
                ApplicationComponentEntity component = appCompMgr.getApplicationComponentEntity(scope.getEntityId(), true);

                // The application id is needed later as the root of the metric tree lookup and as
                // the rollup scope.
                applicationId = component.getApplication().getId();
                break;
            case APPLICATION:
                Application application = appMgr.getApplicationById(scope.getEntityId());
                // An unknown application id is reported as an IllegalOperationException rather
                // than returned as an empty result.
                if (application == null) {
                    throw new IllegalOperationException("Unable to retrieve application id " + scope.getEntityId());
                }
                applicationId = application.getId();

                // get all app component ids
                Set<Long> componentIds = metadataCache.getTierIdsByAppId(applicationId);
                entities.addAll(componentIds);
                break;
            default:
                // Any other scope type, for example a single service endpoint, is rejected here.
                throw new IllegalOperationException("Unsupported entity type: " + scope.getEntityType() + " when querying ServiceEndpointSummaries.");
        }

        // get the service end point ADDs 
        Set<MemoryEfficientEntityDefinition> configs = addManager.getADDsAsEntityDefinitionsOfEntityTypeAndDiagnosticType(EntityType.APPLICATION_COMPONENT, entities, ApplicationDiagnosticDataType.SERVICE_ENDPOINT);

        // An application with no tiers leaves the set empty, so an empty array is returned without
        // a metric tree lookup.
        if (entities.isEmpty()) {
            // no application components to query
            return new ServiceEndpointPerformanceSummary[0];
        }

        // Looks up the node under the service-endpoint prefix, passing the endpoint definitions
        // found above. A null node means nothing is in the tree, and that is returned as an empty
        // array.
        MetricNode metricNode = metricManager.getMetricNode(applicationId, metricNodePrefix, null, configs);
        if (metricNode == null) {
            return new ServiceEndpointPerformanceSummary[0];
        }
        // Each child node stands for one endpoint; its name is parsed as the endpoint id.
        final Collection<ServiceEndpointPerformanceSummary> summaries = createSEPPerformanceSummaries(
                metricNode.getChildren(), scope, rangeSpecifier , applicationId);
        return summaries.toArray(new ServiceEndpointPerformanceSummary[summaries.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ServiceEndpointPerformanceSummary getServiceEndpointSummary(long applicationId, long serviceEndpointId, TimeRangeSpecifier trs) throws ServerException {
        String metricNodePrefix = ApplicationDiagnosticDataEntity.ADD_SERVICE_END_POINT_CATEGORY_PREFIX_TRIMMED;
        // The entity type for the lookup comes from the SERVICE_ENDPOINT diagnostic type, so the
        // node is searched by this single endpoint id.
        EntityType aDDEntityType = ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(ApplicationDiagnosticDataType.SERVICE_ENDPOINT);
        MetricNode node = metricManager.getMetricNode(applicationId, metricNodePrefix, null, new MemoryEfficientEntityDefinition(aDDEntityType, serviceEndpointId));
        if (node == null) {
            return null;
        }
        // An APPLICATION scope means createSEPPerformanceSummaries queries metric data for the
        // application directly, with no tier-to-application rollup.
        final EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION, applicationId);
        final Collection<ServiceEndpointPerformanceSummary> summaries = createSEPPerformanceSummaries(
                node.getChildren(), scope, trs , applicationId);
        // Null is returned both when the node is missing and when it yields no summaries.
        if (summaries.isEmpty()) {
            return null;
        }

        return summaries.toArray(new ServiceEndpointPerformanceSummary[summaries.size()])[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getServiceEndpointDashboardGraphData(long applicationId, long serviceEndpointId, TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData, int maxDataPoints) throws ServerException {
        EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION, applicationId);
        String metricNodePrefix = ApplicationDiagnosticDataEntity.ADD_SERVICE_END_POINT_CATEGORY_PREFIX_TRIMMED;
 MemoryEfficientEntityDefinition sepEntity = new MemoryEfficientEntityDefinition(EntityType.SERVICE_END_POINT,
                serviceEndpointId);
        MetricNode metricNode = metricManager.getMetricNode(applicationId, metricNodePrefix,
                MetricTreeRootType.SERVICE_END_POINTS, sepEntity);
        // Callers get a non-null result when the endpoint has no metric node: empty data with the
        // available flag cleared.
        if (metricNode == null) {
            DashboardGraphData graphData = DashboardGraphData.getEmptyData();
            graphData.setDataAvailable(false);
            return graphData;
        }
        // take the first child node

 MetricNode node = null;
        // With no children, node stays null, and the retriever gets a one-element list holding
        // null.
        if (!metricNode.getChildren().isEmpty()) {
            node = metricNode.getChildren().iterator().next();
        }

        // The retriever returns one entry per node in the list; the list has a single node, so
        // index 0 is its graph data.
        return dashboardGraphDataRetriever.getDashboardGraphData(Collections.singletonList(node), applicationId,
                scope, timeRange, baselineId, returnBaselineData, maxDataPoints,
                getCurrentAccountProto())[0];
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] excludeServiceEndpoints(long... ids) throws ServerException {
        // All permission checks finish before the exclude call, so a check that throws leaves
        // every endpoint in the batch unchanged.
        List<ApplicationDiagnosticDataEntity> aDDEntities = addManager.getApplicationDiagnosticDataEntitiesByIdsInternal(ids);

        for (ApplicationDiagnosticDataEntity entity : aDDEntities) {
            // Permission is checked on the entity each diagnostic record belongs to, not on the
            // record itself.
            checkPermission(new EntityDefinition(entity.getEntityType(),
                    entity.getEntityId()), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        }

        return addManager.excludeApplicationDiagnosticDataInternal(false, aDDEntities);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] unExcludeServiceEndpoints(long... ids) throws ServerException {
        // Same check-then-change order as excludeServiceEndpoints, ending in the unexclude call.
        List<ApplicationDiagnosticDataEntity> aDDEntities = addManager.getApplicationDiagnosticDataEntitiesByIdsInternal(ids);

        for (ApplicationDiagnosticDataEntity entity : aDDEntities) {
            checkPermission(new EntityDefinition(entity.getEntityType(),
                    entity.getEntityId()), PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        }

        return addManager.unExcludeApplicationDiagnosticDatasInternal(aDDEntities);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteServiceEndpoints(long... ids) throws ServerException {
        // A set means each owning entity is checked once; three endpoints on one tier produce a
        // single check.
        Set<EntityDefinition> entityDefitions = new HashSet<EntityDefinition>();
        for (long id : ids) {
            ApplicationDiagnosticData add = addManager.getApplicationDiagnosticDataSummaryInternal(id);
            entityDefitions.add(add.getEntityDefinition());
        }
        for (EntityDefinition entityDef : entityDefitions) {
            permissionManager.checkPermission(entityDef, PermissionAction.CONFIG_SERVICE_ENDPOINTS, true);
        }
        // The delete call returns the removed records, and each one gets a DeletedEntity row
        // naming the endpoint and its parent tier.
        ApplicationDiagnosticData[] adds = addManager.deleteApplicationDiagnosticDataInternal(ids);
        EntityManager entityManager = getEntityManager();
        for (ApplicationDiagnosticData add : adds) {
            DeletedEntity deletedEntity = new DeletedEntity();
            deletedEntity.setDeletedEntityDefinition(EntityType.SERVICE_END_POINT, add.getId());
            deletedEntity.setParentEntityDefinition(EntityType.APPLICATION_COMPONENT, add.getApplicationComponentId());
            deletedEntity.setCounter(2);
            // The persist uses this bean's EntityManager inside the method's REQUIRED transaction.
            entityManager.persist(deletedEntity);
        }
    }

        /**
         * Each metric node name must parse as a long endpoint id, or a NumberFormatException is
         * thrown. Every metric id of a node maps to that node's one summary. For example, node
         * "42" with metrics 7, 8 and 9 gives the map {7→S, 8→S, 9→S}. One data query then covers
         * all metric ids, and each result updates the summary its id maps to.
         */
        @VisibleForTesting
    protected Collection<ServiceEndpointPerformanceSummary> createSEPPerformanceSummaries(Collection<MetricNode> metricNodes, EntityDefinition scope, TimeRangeSpecifier rangeSpecifier, long applicationId)
        throws ServerException {
        // A null child collection yields an empty list instead of a query.
        if (metricNodes == null) {
            return new ArrayList<ServiceEndpointPerformanceSummary>(0);
        }
        Map<Long, ServiceEndpointPerformanceSummary> summaries = new HashMap<Long, ServiceEndpointPerformanceSummary>();
        // Sized for three metrics per node; the list grows if a node has more.
        List<Long> metricIdList = new ArrayList<Long>(metricNodes.size() * 3);
        for (MetricNode metricNode : metricNodes) {
            long ADDId = Long.parseLong(metricNode.getName());
            ServiceEndpointPerformanceSummary summary = new ServiceEndpointPerformanceSummary();
            summary.setServiceEndpointId(ADDId);
            // Empty stats mean an endpoint still appears, with blank figures, when no data comes
            // back for it.
            summary.setPerformanceStats(PerformanceStats.createEmptyStats());
            List<MetricProto.Metric> metrics = metricNode.getMetrics();
            for (MetricProto.Metric metric : metrics) {
                summaries.put(metric.getId(), summary);
                metricIdList.add(metric.getId());
            }
        }
        long[] metricIds = ArrayUtils.listToPrimitiveArray(metricIdList);
        MetricData[] metricData = null;
        // Test data mode swaps the real query for generated data.
        if (MetricQueryManagerTestBean.isTestDataModeEnabled()) {
            // Creates dummy metric data
            metricData = new MetricQueryManagerTestBean()
                    .getMetricDataNoPermCheck(metricIds, scope, rangeSpecifier, true);
            // Map metrics with metric name
            Map<Long, String> metricIdVsName = new HashMap<Long, String>();
            // The generated data has no metric names, but the loop below needs names to find the
            // metric type, so they are copied from the nodes by metric id.
            for (MetricNode node : metricNodes) {
                for (MetricProto.Metric entity : node.getMetrics()) {
                    metricIdVsName.put(entity.getId(), entity.getName());
                }
            }
            for (MetricData data : metricData) {
                data.setMetricName(metricIdVsName.get(data.getMetricId()));
            }
        } else {
            EntityDefinition newScope = scope;
            // Tier scopes are queried at application level; the endpoints were already limited to
            // the tier when the nodes were chosen.
            if (scope.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                // roll up data at the application level
                newScope = new EntityDefinition(EntityType.APPLICATION, applicationId);
            }
            // The rollup result is keyed by entity id; only one id is requested, so its entry
            // holds all the data.
            metricData = metricQueryServiceAdapter.getMetricDataInternalRollup(newScope.getEntityType(),
                    new long[]{newScope.getEntityId()},
                    metricIds, rangeSpecifier, true).get(newScope.getEntityId());
        }

        for (MetricData data : metricData) {
            ServiceEndpointPerformanceSummary summary = summaries.get(data.getMetricId());
            // may not have all the metric data computed
            if (!"METRIC DATA NOT FOUND".equals(data.getMetricName())) {
                // get metric name from metric data, remove the prefix and set it onto the performance stats
                BTMetricType metricType = BTMetricType.getTypeByMetricName(MetricEntity.getShortName(data.getMetricName()));

                // Only three metric types are accepted; any other throws IllegalArgumentException
                // and fails the whole call.
                switch (metricType) {
                    case AVERAGE_RESPONSE_TIME:
                    case CALLS_PER_MINUTE:
                    case ERRORS_PER_MINUTE:
                        metricType.setValueOnPerformanceStatsForType(data, summary.getPerformanceStats(), false);
                        break;
                    default:
                        throw new IllegalArgumentException("BT Metric Type [" + metricType + "] not supported");
                }
            }
        }
        // The map values repeat each summary once per metric; the set reduces this to one entry
        // per summary object.
        return new HashSet<ServiceEndpointPerformanceSummary>(summaries.values());
    }

    /**
     * This method is protected so that it can be overridden by a unit testing subclass.
     *
     * @return the current {@link AccountProto.Account} object corresponding to the account to which the current
     *         request applies.
     * @throws com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException
     *          if the account information could not be retrieved or could not be properly populated
     *          in the {@link AccountProto.Account} object.
     */
    @VisibleForTesting
    protected AccountProto.Account getCurrentAccountProto() throws UnauthorizedAccessException {
        return _getCurrentAccountProto();
    }
}
