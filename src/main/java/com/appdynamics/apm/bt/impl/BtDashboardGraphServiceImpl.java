/*
 * Builds dashboard graphs of applications, tiers or unresolved backends, nodes and business
 * transactions. Each public method turns its entity into a GraphSource. getGraphData then checks
 * view permission on the source's application, resolves the metric node from the path and the
 * filtering entity, and asks DashboardGraphDataRetriever for the series in the source's scope. The
 * overloads without a point count use MAX_DATA_POINTS, and the array method repeats the single
 * business transaction query per id. A missing entity throws ObjectNotFoundException, while a
 * missing metric node gives empty data.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtDashboardGraphService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricPathUtil;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.BackendDao;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.util.MetricTreeUtil;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.DashboardGraphDataRetriever;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.Collections;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Time series of the key performance metrics (calls, response time, errors, slow, very slow and
 * stalled calls, and optionally their baselines) for the dashboards of applications, tiers,
 * backends, nodes and business transactions. Each entity is turned into its node of the metric tree
 * and the scope its data is queried in; DashboardGraphDataRetriever does the queries.
 */
@Singleton
public class BtDashboardGraphServiceImpl implements BtDashboardGraphService {

    private final DashboardGraphDataRetriever dashboardGraphDataRetriever;
    /**
     * Fetched through the provider on each graph request in getGraphData.
     */
    private final Provider<IMetricQueryManagerInternal> metricManager;
    private final IMetadataCache metadataCache;
    private final BusinessTransactionDao btDao;
    private final BackendDao backendDao;
    private final IPermissionsManagerInternal permissionManager;
    /**
     * Supplies the account id for backend lookups and for the account handed to the retriever.
     */
    private final RequestContextProvider<RequestContext> requestContext;

    @Inject
    public BtDashboardGraphServiceImpl(DashboardGraphDataRetriever dashboardGraphDataRetriever,
                                       Provider<IMetricQueryManagerInternal> metricManager,
                                       IMetadataCache metadataCache,
                                       BusinessTransactionDao btDao,
                                       BackendDao backendDao,
                                       IPermissionsManagerInternal permissionManager,
                                       RequestContextProvider<RequestContext> requestContext) {
        this.dashboardGraphDataRetriever = dashboardGraphDataRetriever;
        this.metricManager = metricManager;
        this.metadataCache = metadataCache;
        this.btDao = btDao;
        this.backendDao = backendDao;
        this.permissionManager = permissionManager;
        this.requestContext = requestContext;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getApplicationDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId,
                                                               boolean useBaseline, int maxNumDataPoints) throws ServerException {
        // An application is both the metric tree filter and the query scope.
        return getGraphData(applicationGraph(entityId), timeRangeSpecifier, baselineId, useBaseline, maxNumDataPoints);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getApplicationComponentDashboardGraphData(TransactionFlowItemIdentifier flowItemIdentifier,
                                                                        TimeRangeSpecifier timeRangeSpecifier, long baselineId,
                                                                        boolean useBaseline, int maxNumDataPoints) throws ServerException {
        return getGraphData(componentGraph(flowItemIdentifier), timeRangeSpecifier, baselineId, useBaseline, maxNumDataPoints);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getApplicationComponentNodeDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier,
                                                                            long baselineId, boolean useBaseline,
                                                                            int maxNumDataPoints) throws ServerException {
        return getGraphData(nodeGraph(entityId), timeRangeSpecifier, baselineId, useBaseline, maxNumDataPoints);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getBtDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId,
                                                      boolean useBaseline, int maxNumDataPoints) throws ServerException {
        // A null node id scopes the business transaction's data to its whole application.
        return getGraphData(btGraph(entityId, null), timeRangeSpecifier, baselineId, useBaseline, maxNumDataPoints);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getApplicationDashboardGraphData(long applicationId, TimeRangeSpecifier timeRange, long baselineId,
                                                               boolean returnBaselineData) throws ServerException {
        // This overload and the next three only fill in
        // DashboardGraphDataRetriever.MAX_DATA_POINTS as the point limit.
        return getApplicationDashboardGraphData(applicationId, timeRange, baselineId, returnBaselineData,
                DashboardGraphDataRetriever.MAX_DATA_POINTS);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getApplicationComponentDashboardGraphData(TransactionFlowItemIdentifier componentIdentifer,
                                                                        TimeRangeSpecifier timeRange, long baselineId,
                                                                        boolean returnBaselineData) throws ServerException {
        return getApplicationComponentDashboardGraphData(componentIdentifer, timeRange, baselineId, returnBaselineData,
                DashboardGraphDataRetriever.MAX_DATA_POINTS);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getApplicationComponentNodeDashboardGraphData(long applicationComponentNodeId, TimeRangeSpecifier timeRange,
                                                                            long baselineId, boolean returnBaselineData) throws ServerException {
        return getApplicationComponentNodeDashboardGraphData(applicationComponentNodeId, timeRange, baselineId, returnBaselineData,
                DashboardGraphDataRetriever.MAX_DATA_POINTS);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getBtDashboardGraphData(long transactionId, TimeRangeSpecifier timeRange, long baselineId,
                                                      boolean returnBaselineData) throws ServerException {
        return getBtDashboardGraphData(transactionId, timeRange, baselineId, returnBaselineData,
                DashboardGraphDataRetriever.MAX_DATA_POINTS);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData[] getBtsDashboardGraphDataArray(long[] businessTransactionIds, TimeRangeSpecifier timeRange,
                                                              long baselineId, boolean returnBaselineData) throws ServerException {
        // Null ids give an empty array. Otherwise results keep the order of the ids, and a failure
        // on any one of them throws for the whole array.
        if (businessTransactionIds == null) {
            return new DashboardGraphData[0];
        }
        DashboardGraphData[] graphs = new DashboardGraphData[businessTransactionIds.length];
        for (int i = 0; i < businessTransactionIds.length; i++) {
            graphs[i] = getBtDashboardGraphData(businessTransactionIds[i], timeRange, baselineId, returnBaselineData);
        }
        return graphs;
    }

    /**
     * The business transaction's metrics as measured on one node.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public DashboardGraphData getBtNodeDashboardGraphData(long transactionId, TimeRangeSpecifier timeRange, long baselineId,
                                                          long applicationComponentNodeId, boolean returnBaselineData) throws ServerException {
        // The node only narrows the query scope; the metric path stays that of the business
        // transaction.
        return getGraphData(btGraph(transactionId, applicationComponentNodeId), timeRange, baselineId, returnBaselineData,
                DashboardGraphDataRetriever.MAX_DATA_POINTS);
    }

    /**
     * Where an entity's graph comes from: the application, the metric tree path and the entity the
     * tree is filtered by, and the scope the data is queried in.
     */
    private static final class GraphSource {
        /**
         * Owning application; permission is checked and the metric node is looked up against it.
         */
        final long applicationId;
        final String metricPath;
        /**
         * Entity that picks the metric tree root type and filters the metric node lookup.
         */
        final EntityDefinition metricConfigEntity;
        /**
         * Entity the retriever's query is limited to; it differs from metricConfigEntity for every
         * kind of source except applications.
         */
        final EntityDefinition scope;

        GraphSource(long applicationId, String metricPath, EntityDefinition metricConfigEntity, EntityDefinition scope) {
            this.applicationId = applicationId;
            this.metricPath = metricPath;
            this.metricConfigEntity = metricConfigEntity;
            this.scope = scope;
        }
    }

    private GraphSource applicationGraph(long applicationId) {
        EntityDefinition application = new EntityDefinition(EntityType.APPLICATION, applicationId);
        return new GraphSource(applicationId, BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX, application, application);
    }

    private GraphSource componentGraph(TransactionFlowItemIdentifier identifier) throws ServerException {
        // A flow item is either a tier or an unresolved backend call; tiers come from the metadata
        // cache and backends from the database.
        if (identifier.isComponentIdentifier()) {
            TierProto.Tier tier = metadataCache.getTierById(identifier.getComponentId());
            if (tier == null) {
                throw new ObjectNotFoundException("Tier id: " + identifier.getComponentId() + " does not exist");
            }
            // Tier data is read under the tier's metric prefix and queried across its whole
            // application.
            return new GraphSource(tier.getAppId(), MetricPathUtil.getApplicationComponentMetricsPrefix(tier.getId()),
                    new EntityDefinition(EntityType.APPLICATION_COMPONENT, tier.getId()),
                    new EntityDefinition(EntityType.APPLICATION, tier.getAppId()));
        }
        // Looked up within the requesting account.
        List<UnresolvedBackendCallInfo> backends =
                backendDao.getUnresolvedBackendCallInfosById(requestContext.get().getAccountId(), identifier.getUnresolvedBackendCallId());
        if (backends.isEmpty()) {
            throw new ObjectNotFoundException("Invalid unresolved backend call id :" + identifier.getUnresolvedBackendCallId());
        }
        // Only the first match is used, for both the application id and the backend metric prefix.
        long applicationId = backends.get(0).getApplicationId();
        return new GraphSource(applicationId, MetricPathUtil.getBackendMetricsPrefix(backends.get(0)),
                new EntityDefinition(EntityType.BACKEND, identifier.getUnresolvedBackendCallId()),
                new EntityDefinition(EntityType.APPLICATION, applicationId));
    }

    private GraphSource nodeGraph(long nodeId) throws ServerException {
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node == null) {
            throw new ObjectNotFoundException("Node id: " + nodeId + " does not exist");
        }
        // A node uses its tier's prefix and tier entity to find the metric node, and the node
        // itself becomes the scope that narrows the query.
        return new GraphSource(node.getApplication(), MetricPathUtil.getApplicationComponentMetricsPrefix(node.getTier()),
                new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getTier()),
                new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
    }

    /**
     * A business transaction's metrics for its whole application or, given a node, for that node.
     */
    private GraphSource btGraph(long btId, Long nodeId) throws ServerException {
        BusinessTransactionEntity bt = btDao.getBtById(btId);
        if (bt == null) {
            throw new ObjectNotFoundException("Business transaction id: " + btId + " does not exist");
        }
        long applicationId = bt.getApplication().getId();
        // For example, business transaction 42 on tier 7 gives BT_METRIC_CATEGORY_PREFIX followed
        // by 42|Component:7.
        String metricPath = BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX + btId + "|Component:" + bt.getComponent().getId();
        EntityDefinition scope = nodeId == null
                ? new EntityDefinition(EntityType.APPLICATION, applicationId)
                : new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
        return new GraphSource(applicationId, metricPath, new EntityDefinition(EntityType.BUSINESS_TRANSACTION, btId), scope);
    }

    private DashboardGraphData getGraphData(GraphSource source, TimeRangeSpecifier timeRange, long baselineId,
                                            boolean returnBaselineData, int maxDataPoints) throws ServerException {
        // Every graph needs view permission on the owning application, checked before any metric
        // lookup.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, source.applicationId),
                PermissionAction.VIEW, true);
        MetricNode metricNode = metricManager.get().getMetricNode(source.applicationId, source.metricPath,
                MetricTreeUtil.getMetricTreeRootType(source.metricPath, source.metricConfigEntity),
                new MemoryEfficientEntityDefinition(source.metricConfigEntity.getEntityType(), source.metricConfigEntity.getEntityId()));
        // A metric node that can't be resolved gives empty data instead of an error.
        if (metricNode == null) {
            return DashboardGraphData.getEmptyData();
        }
        AccountProto.Account account = metadataCache.getAccountById(requestContext.get().getAccountId());
        // A non-positive limit falls back to the default: 0 or -5 become MAX_DATA_POINTS, while 60
        // stays 60.
        int dataPoints = maxDataPoints > 0 ? maxDataPoints : DashboardGraphDataRetriever.MAX_DATA_POINTS;
        // A baselineId of 0 or less is passed as -1. Only one metric node is sent, so the first
        // element of the result is the graph.
        return dashboardGraphDataRetriever.getDashboardGraphData(Collections.singletonList(metricNode), source.applicationId,
                source.scope, timeRange, baselineId <= 0 ? -1 : baselineId, returnBaselineData, dataPoints, account)[0];
    }
}
