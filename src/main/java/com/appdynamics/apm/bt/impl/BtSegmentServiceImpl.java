/*
 * Builds per-business-transaction segment statistics for a tier, a node, a tier's exit calls to
 * another entity, or calls into a federated application. Each public query first resolves an
 * application id, and node queries use the node's tier as the caller. collect then checks view
 * permission and walks the call graph of every non-excluded business transaction of that
 * application. The walk recurses through components, exit calls and thread tasks, gathering
 * Segment records that match the caller and the optional called identifier. toSegmentStats groups
 * consecutive segments by business transaction id; for node queries nodeStats replaces each
 * segment's call-graph stats with a per-node metric query.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtSegmentService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.IApplicationPerformanceService.PerformanceMetrics;
import com.appdynamics.platform.apm.db.BackendDao;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.util.MetricTreeUtil;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallPathComponent;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallPathExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallPathPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTSegmentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTThreadTaskCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCallPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.flowmap.BTFlowMapService;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Business transaction segments: what each business transaction of an application does on one tier
 * (or node), on the calls from one tier (or node) to another entity, and on the calls to a federated
 * application. The segments are found in the business transactions' call graphs; for a node the
 * segment's metrics are queried again for that node alone.
 */
@Singleton
public class BtSegmentServiceImpl implements BtSegmentService {

    /**
     * These services are taken as providers and resolved with get at each use.
     */
    private final Provider<BTFlowMapService> btFlowMapService;
    private final Provider<IApplicationPerformanceService> applicationPerformanceService;
    private final Provider<IMetricQueryManagerInternal> metricManager;
    private final BusinessTransactionDao btDao;
    private final BackendDao backendDao;
    private final IMetadataCache metadataCache;
    private final IPermissionsManagerInternal permissionManager;
    /**
     * Supplies the account id used to look up backends in applicationIdOf.
     */
    private final RequestContextProvider<RequestContext> requestContext;

    @Inject
    public BtSegmentServiceImpl(Provider<BTFlowMapService> btFlowMapService,
                                Provider<IApplicationPerformanceService> applicationPerformanceService,
                                Provider<IMetricQueryManagerInternal> metricManager,
                                BusinessTransactionDao btDao,
                                BackendDao backendDao,
                                IMetadataCache metadataCache,
                                IPermissionsManagerInternal permissionManager,
                                RequestContextProvider<RequestContext> requestContext) {
        this.btFlowMapService = btFlowMapService;
        this.applicationPerformanceService = applicationPerformanceService;
        this.metricManager = metricManager;
        this.btDao = btDao;
        this.backendDao = backendDao;
        this.metadataCache = metadataCache;
        this.permissionManager = permissionManager;
        this.requestContext = requestContext;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBtSegmentApplicationComponentStats(TransactionFlowItemIdentifier componentIdentifier, TimeRangeSpecifier range)
            throws ServerException {
        // With a null called identifier collect keeps the caller's own components, and a null node
        // keeps the call-graph stats as they are.
        return toSegmentStats(collect(applicationIdOf(componentIdentifier), componentIdentifier, null, range), null, range);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBtSegmentApplicationComponentExitStats(TransactionFlowItemIdentifier callerComponentId,
                                                                      TransactionFlowItemIdentifier calledComponentId,
                                                                      TimeRangeSpecifier range) throws ServerException {
        // The application comes from the caller, or from the called entity when the caller's
        // cannot be found, so a caller with no known application still gets results if the called
        // backend has one.
        return toSegmentStats(collect(applicationIdOf(callerComponentId, calledComponentId), callerComponentId, calledComponentId, range),
                null, range);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBtSegmentApplicationComponentNodeStats(long appComponentNodeId, TimeRangeSpecifier range)
            throws ServerException {
        // The node must exist in the metadata cache; segments are found at the level of its tier
        // and then measured again for this node alone.
        NodeProto.Node node = getNode(appComponentNodeId);
        return toSegmentStats(collect(node.getApplication(), new TransactionFlowItemIdentifier(node.getTier()), null, range),
                node, range);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBtSegmentApplicationComponentNodeExitStats(long callerAppComponentNodeId,
                                                                          TransactionFlowItemIdentifier calledComponentId,
                                                                          TimeRangeSpecifier range) throws ServerException {
        // Same as the node query, but only the tier's exit calls to the called entity are kept.
        NodeProto.Node node = getNode(callerAppComponentNodeId);
        return toSegmentStats(collect(node.getApplication(), new TransactionFlowItemIdentifier(node.getTier()), calledComponentId, range),
                node, range);
    }

    /**
     * The calls from the caller to the other controller's entity: the exit calls whose destination is
     * that entity.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getFederationBtSegmentLinkStats(TransactionFlowItemIdentifier callerEntityId,
                                                            TransactionFlowItemIdentifier calleeEntityId,
                                                            TimeRangeSpecifier range) throws ServerException {
        // Delegates unchanged, so the same caller-or-called application lookup and exit-call
        // matching apply.
        return getBtSegmentApplicationComponentExitStats(callerEntityId, calleeEntityId, range);
    }

    /**
     * The federated components the caller's exit calls to the federated application reached, one
     * entry per business transaction and component.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public FederatedComponentCallPerformanceStats[] getFederationComponentLinkStats(TransactionFlowItemIdentifier callerEntityId,
                                                                                   TransactionFlowItemIdentifier calleeEntityId,
                                                                                   TimeRangeSpecifier range) throws ServerException {
        List<FederatedComponentCallPerformanceStats> result = new ArrayList<>();
        // Here the application comes from the caller alone; if it cannot be resolved,
        // ObjectNotFoundException propagates.
        for (Segment segment : collect(applicationIdOf(callerEntityId), callerEntityId, calleeEntityId, range)) {
            // With a non-null called identifier every collected segment is an exit segment; the
            // component behind the exit is what the federated side reached.
            BTComponentCallGraphStats federatedComponent = segment.exit.getComponentStats();
            // Exits without a reached component, or whose component has no identifier, are skipped
            // rather than reported with empty data.
            if (federatedComponent == null || federatedComponent.getIdentifier() == null) {
                continue;
            }
            FederatedComponentCall call = new FederatedComponentCall();
            call.setFederatedComponentId(federatedComponent.getIdentifier());
            // The identifier's toString is used as the name; no display name is looked up.
            call.setFederatedComponentName(federatedComponent.getIdentifier().toString());
            FederatedComponentCallPerformanceStats stats = new FederatedComponentCallPerformanceStats();
            stats.setCallPath(call);
            // These are the reached component's own call-graph stats for the whole range, not per
            // node.
            stats.setStats(federatedComponent.getStats());
            result.add(stats);
        }
        return result.toArray(new FederatedComponentCallPerformanceStats[result.size()]);
    }

    /**
     * A segment of one business transaction: a component of its call graph, or an exit call from it.
     */
    private static final class Segment {
        /**
         * toSegmentStats groups segments on this id.
         */
        final long btId;
        /**
         * For a component segment the matched component; for an exit segment the component that
         * owns the exit, including exits inside its thread tasks.
         */
        final BTComponentCallGraphStats component;
        /**
         * Null for a component segment; non-null marks an exit segment.
         */
        final BTExitCallGraphStats exit;

        Segment(long btId, BTComponentCallGraphStats component, BTExitCallGraphStats exit) {
            this.btId = btId;
            this.component = component;
            this.exit = exit;
        }
    }

    /**
     * The segments of the application's business transactions on the caller or, with a called
     * entity, on the caller's exit calls to it.
     */
    private List<Segment> collect(long applicationId, TransactionFlowItemIdentifier caller, TransactionFlowItemIdentifier called,
                                  TimeRangeSpecifier range) throws ServerException {
        // View permission on the application is checked once per query, before any call graph is
        // read.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
        List<Segment> segments = new ArrayList<>();
        BTFlowMapService flowMapService = btFlowMapService.get();
        // Business transactions are visited in DAO order and each one's segments are appended
        // together, which toSegmentStats relies on for grouping.
        for (BusinessTransactionEntity bt : btDao.getNonExcludedBtsByApplicationId(applicationId)) {
            BTCallGraphStats callGraph = flowMapService.getBusinessTransactionCallGraphStats(bt.getId(), -1, false, range);
            // A business transaction without a call graph contributes no segments.
            if (callGraph != null) {
                visit(bt.getId(), callGraph.getStartingComponentStats(), caller, called, segments);
            }
        }
        return segments;
    }

    /**
     * Depth-first walk from a component: it may add itself as a component segment, then walks its
     * exit calls and thread tasks, whose exits lead to further components.
     */
    private static void visit(long btId, BTComponentCallGraphStats component, TransactionFlowItemIdentifier caller,
                              TransactionFlowItemIdentifier called, List<Segment> segments) {
        if (component == null) {
            return;
        }
        // Matching is by identifier equality, so a tier appearing at several places in one graph
        // yields several segments for that business transaction.
        boolean isCaller = caller.equals(component.getIdentifier());
        // Component segments are kept only when no called identifier is given; otherwise only exit
        // segments are kept.
        if (isCaller && called == null) {
            segments.add(new Segment(btId, component, null));
        }
        // The caller flag is handed down, so exits found inside this component's thread tasks
        // still count as the caller's.
        visitExits(btId, component, component.getExitCallStats(), isCaller, caller, called, segments);
        visitThreadTasks(btId, component, component.getThreadTaskStats(), isCaller, caller, called, segments);
    }

    private static void visitExits(long btId, BTComponentCallGraphStats owner, BTExitCallGraphStats[] exits, boolean ownerIsCaller,
                                   TransactionFlowItemIdentifier caller, TransactionFlowItemIdentifier called, List<Segment> segments) {
        if (exits == null) {
            return;
        }
        for (BTExitCallGraphStats exit : exits) {
            // An exit becomes a segment only when its owner is the caller, a called identifier is
            // given, the exit is outgoing, and its target equals the called identifier.
            if (ownerIsCaller && called != null && !exit.isIncomingExitCall() && called.equals(exit.getIdentifier())) {
                segments.add(new Segment(btId, owner, exit));
            }
            // The walk continues past every exit, matched or not, so callers deeper in the graph
            // are found too.
            visit(btId, exit.getComponentStats(), caller, called, segments);
        }
    }

    /**
     * Thread tasks have no component of their own: their exits and nested tasks are attributed to
     * the owning component, with its caller flag.
     */
    private static void visitThreadTasks(long btId, BTComponentCallGraphStats owner, BTThreadTaskCallGraphStats[] threadTasks,
                                         boolean ownerIsCaller, TransactionFlowItemIdentifier caller,
                                         TransactionFlowItemIdentifier called, List<Segment> segments) {
        if (threadTasks == null) {
            return;
        }
        for (BTThreadTaskCallGraphStats threadTask : threadTasks) {
            visitExits(btId, owner, threadTask.getExitCallStats(), ownerIsCaller, caller, called, segments);
            visitThreadTasks(btId, owner, threadTask.getThreadTaskStats(), ownerIsCaller, caller, called, segments);
        }
    }

    /**
     * One BTSegmentStats per business transaction with its segments; with a node, each segment's
     * stats are those of the node alone.
     */
    private BTSegmentStats[] toSegmentStats(List<Segment> segments, NodeProto.Node node, TimeRangeSpecifier range) throws ServerException {
        // Groups by comparing each segment's id with the current entry, relying on collect
        // producing each business transaction's segments together; a repeated id after a different
        // one would start a second entry.
        List<BTSegmentStats> result = new ArrayList<>();
        BTSegmentStats current = null;
        List<BTCallPathPerformanceStats> currentPaths = new ArrayList<>();
        for (Segment segment : segments) {
            // A new id closes the current entry by storing its paths, then opens another; for
            // example, ids 7, 7, 9 give two entries with two paths and one path.
            if (current == null || current.getBusinessTransactionObjectId() != segment.btId) {
                if (current != null) {
                    current.setCallPathPerformanceStats(currentPaths.toArray(new BTCallPathPerformanceStats[currentPaths.size()]));
                }
                current = new BTSegmentStats();
                current.setBusinessTransactionObjectId(segment.btId);
                currentPaths = new ArrayList<>();
                result.add(current);
            }
            BTCallPathComponent callPath = new BTCallPathComponent();
            // The call path starts at the component, which for an exit segment is the owning
            // component.
            callPath.setIdentifier(segment.component.getIdentifier());
            PerformanceStats stats;
            String metricPath;
            if (segment.exit == null) {
                stats = segment.component.getStats();
                metricPath = segment.component.getPath();
            } else {
                // For an exit the path is extended by the exit call and the called entity, and the
                // stats and metric path come from the exit.
                BTCallPathComponent calledComponent = new BTCallPathComponent();
                calledComponent.setIdentifier(segment.exit.getIdentifier());
                BTCallPathExitCall exitCall = new BTCallPathExitCall();
                exitCall.setExitPointCall(segment.exit.getExitPointCall());
                exitCall.setCallPathComponent(calledComponent);
                callPath.setCallPathExitCall(exitCall);
                stats = segment.exit.getStats();
                metricPath = segment.exit.getPath();
            }
            if (node != null) {
                // For node queries the call-graph stats are discarded and replaced by a per-node
                // query on the segment's metric path.
                stats = nodeStats(node, segment.btId, metricPath, range);
            }
            BTCallPathPerformanceStats pathStats = new BTCallPathPerformanceStats();
            pathStats.setCallPath(callPath);
            pathStats.setStats(stats);
            currentPaths.add(pathStats);
        }
        // Closes the last entry, which the loop never closes; with no segments the result is an
        // empty array.
        if (current != null) {
            current.setCallPathPerformanceStats(currentPaths.toArray(new BTCallPathPerformanceStats[currentPaths.size()]));
        }
        return result.toArray(new BTSegmentStats[result.size()]);
    }

    /**
     * The metrics under the segment's metric path, queried for the node alone; empty stats when the
     * segment has no metrics of its own.
     */
    private PerformanceStats nodeStats(NodeProto.Node node, long btId, String metricPath, TimeRangeSpecifier range) throws ServerException {
        // Without a metric path there is nothing to query, so empty stats are returned instead of
        // an error.
        if (metricPath == null) {
            return PerformanceStats.createEmptyStats();
        }
        EntityDefinition btEntity = new EntityDefinition(EntityType.BUSINESS_TRANSACTION, btId);
        // The metric node is resolved in the node's application, with the tree root type derived
        // from the path and the business transaction.
        MetricNode metricNode = metricManager.get().getMetricNode(node.getApplication(), metricPath,
                MetricTreeUtil.getMetricTreeRootType(metricPath, btEntity),
                new MemoryEfficientEntityDefinition(EntityType.BUSINESS_TRANSACTION, btId));
        // No metric node under the path also yields empty stats rather than an error.
        if (metricNode == null) {
            return PerformanceStats.createEmptyStats();
        }
        IApplicationPerformanceService performanceService = applicationPerformanceService.get();
        PerformanceMetrics performanceMetrics = performanceService.getPerformanceMetrics(metricNode, false);
        // A single set of metrics is passed, so the first result is taken; stats are computed for
        // the range and the node entity.
        return performanceService.getPerformanceRequestStatsFromPerformanceMetrics(range,
                new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId()),
                Collections.singleton(performanceMetrics))[0].getPerformanceStats();
    }

    /**
     * Falls back to the called entity only when the caller lookup throws ObjectNotFoundException;
     * other exceptions, and a failure on the called side, propagate.
     */
    private long applicationIdOf(TransactionFlowItemIdentifier caller, TransactionFlowItemIdentifier called) throws ServerException {
        try {
            return applicationIdOf(caller);
        } catch (ObjectNotFoundException e) {
            return applicationIdOf(called);
        }
    }

    /**
     * The application of a tier, backend or application identifier.
     */
    private long applicationIdOf(TransactionFlowItemIdentifier identifier) throws ServerException {
        EntityType type = identifier.getEntityType();
        // Component identifiers carry the tier id as component id, tier entity identifiers as
        // entity id; both are resolved through the cached tier.
        if (identifier.isComponentIdentifier() || type == EntityType.APPLICATION_COMPONENT) {
            long tierId = identifier.isComponentIdentifier() ? identifier.getComponentId() : identifier.getEntityId();
            TierProto.Tier tier = metadataCache.getTierById(tierId);
            if (tier == null) {
                throw new ObjectNotFoundException("Tier id: " + tierId + " does not exist");
            }
            return tier.getAppId();
        }
        // An application identifier is its own application.
        if (type == EntityType.APPLICATION) {
            return identifier.getEntityId();
        }
        // Backends, unresolved or not, are looked up by id within the request's account, and the
        // first match supplies the application.
        if (identifier.isUnresolvedBackendIdentifier() || type == EntityType.BACKEND) {
            long backendId = identifier.isUnresolvedBackendIdentifier() ? identifier.getUnresolvedBackendCallId() : identifier.getEntityId();
            List<UnresolvedBackendCallInfo> backends = backendDao.getUnresolvedBackendCallInfosById(requestContext.get().getAccountId(), backendId);
            if (!backends.isEmpty()) {
                return backends.get(0).getApplicationId();
            }
        }
        // Any other entity type, or a backend with no match, ends here.
        throw new ObjectNotFoundException("No application found for " + identifier);
    }

    /**
     * Turns a miss in the metadata cache into ObjectNotFoundException, so callers never get a null
     * node.
     */
    private NodeProto.Node getNode(long nodeId) throws ObjectNotFoundException {
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node == null) {
            throw new ObjectNotFoundException("Node id: " + nodeId + " does not exist");
        }
        return node;
    }
}
