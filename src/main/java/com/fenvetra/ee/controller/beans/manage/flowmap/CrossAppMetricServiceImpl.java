package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountLevelFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AggregatedPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAccountLevelFlowMapNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedControllerCredentials;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Service that handle collates cross app metrics and performance stats with app entity(source of calls or dest of responses)
 */
public class CrossAppMetricServiceImpl implements CrossAppMetricService {
    private static final Logger log = LoggerFactory.getLogger(CrossAppMetricServiceImpl.class);
    private static final Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(
            CrossAppFlowMapServiceImpl.class.getName(), 2, TimeUnit.MINUTES.toMillis(1),
            new Marker[] {Markers.CROSSAPP_FLOW_MAP});
    
    // dependencies
    private final FlowMapService flowMapService;
    private final IMetadataCache metadataCache;
    private final IApplicationManagerInternal applicationManager;
    private final IApplicationComponentManagerInternal appCompMgr;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final IAccountConfigurationManagerInternal accConfigMgr;
    private final IMetricQueryManagerInternal metricManager;
    private final IFederationConfigManagerInternal federationConfigManager;
    private final IFederationBackendManagerInternal federationBackendManager;

    @Inject
    CrossAppMetricServiceImpl(FlowMapService flowMapService,
                              IMetadataCache metadataCache,
                              IApplicationManagerInternal applicationManager,
                              IApplicationComponentManagerInternal appCompMgr,
                              IApplicationPerformanceService applicationPerformanceService,
                              IAccountConfigurationManagerInternal accConfigMgr,
                              IMetricQueryManagerInternal metricManager,
                              IFederationConfigManagerInternal federationConfigManager,
                              IFederationBackendManagerInternal federationBackendManager) {
        this.flowMapService = flowMapService;
        this.metadataCache = metadataCache;
        this.applicationManager = applicationManager;
        this.appCompMgr = appCompMgr;
        this.applicationPerformanceService = applicationPerformanceService;
        this.accConfigMgr = accConfigMgr;
        this.metricManager = metricManager;
        this.federationConfigManager = federationConfigManager;
        this.federationBackendManager = federationBackendManager;
    }


    /**
     * Reads cross app metrics and collates them with other app entity as source of calls or as dest of responses.
     *
     * For sync cross app, both incoming and outgoing calls are gathered, also calls through federation as well as
     * containing app is also gathered.
     *
     * For async cross app, only calls to downstream app are gathered.
     *
     * @param metricAppId metric app id for collating stats under
     * @param entityVsFlowMapEntry flow map entry for all app/backend entity
     * @param entityVsFederatedAccountNode flow map entry for all federated account/app entity
     * @param entityVsExitStats map of entity definition as key for index containing all exit call stats(other app, bt)
     * @param metricsToQuery list of metric caches that needs to be queried
     * @param appFlowMapMetricNodes metric node data fetched with metric providers
     * @param appIdVsSharedBackendIds connected app id -> backend id that are being used by other apps
     */
    @Override
    public void handleCrossAppMetrics(long metricAppId, Map<EntityDefinition, AccountLevelFlowMapEntry> entityVsFlowMapEntry,
                                      Map<EntityDefinition, FederatedAccountLevelFlowMapNode> entityVsFederatedAccountNode,
                                      Map<EntityDefinition, List<ApplicationComponentExitStats>> entityVsExitStats,
                                      List<MetricWrapperForFlowMapQueries> metricsToQuery,
                                      AppFlowMapMetricNodes appFlowMapMetricNodes,
                                      Map<Long, Set<Long>> appIdVsSharedBackendIds) {
        // Without an application summary node there are no cross app metrics to collate, so the
        // maps are left untouched.
        MetricNode appSummaryNode = appFlowMapMetricNodes.getAppMetricNode();
        if (appSummaryNode == null) {
            return;
        }

        // Only the "Cross App" subtree is read here; apps without it add nothing.
        MetricNode crossAppNode = appSummaryNode.getChildOfName("Cross App");
        if (crossAppNode == null) {
            return;
        }

        // The result is used without a null check, so a "Cross App" node is expected to always
        // have an "Exit Call" child.
        MetricNode exitCallNode = crossAppNode.getChildOfName("Exit Call");

        // 1st level would all have Transaction exit call type(JMS, Other App), and if empty check, need to ignore them.
        for (MetricNode exitCallTypeNode: exitCallNode.getChildren()) {
            // Child names that do not map to a known exit point call are skipped rather than
            // failing the whole pass.
            TransactionExitPointCall exitType = flowMapService.getTransactionExitPointCall(exitCallTypeNode.getName());
            if (exitType == null) {
                continue;
            }
            // The exit point type alone picks the branch: synchronous types go both ways, and
            // everything else is treated as downstream async.
            if (TransactionExitPointTypeHelper.isSynchronous(exitType.getExitPointType())) {
                handleCrossAppSyncMetrics(metricAppId, entityVsFlowMapEntry, entityVsFederatedAccountNode, entityVsExitStats, metricsToQuery, exitCallTypeNode);
            } else {
                handleCrossAppDownstreamAsyncMetrics(metricAppId, entityVsFlowMapEntry, entityVsExitStats, metricsToQuery,
                        exitCallTypeNode, appIdVsSharedBackendIds);
            }
        }
    }

    /**
     * Cross App Sync Metrics
     * 1. Add node against other App as source of calls(this/incoming app entity is target), for app key "To".
     * 2. Also add node against other App as target of responses from this/incoming app.
     * 3. If a federated other app(key "ExApp") is present, it is handled instead of the "App" key.
     */
    private void handleCrossAppSyncMetrics(long metricAppId, Map<EntityDefinition, AccountLevelFlowMapEntry> entityVsFlowMapEntry,
                                           Map<EntityDefinition, FederatedAccountLevelFlowMapNode> entityVsFederatedAccountNode,
                                           Map<EntityDefinition, List<ApplicationComponentExitStats>> entityVsExitStats,
                                           List<MetricWrapperForFlowMapQueries> metricsToQuery, MetricNode exitCallTypeNode) {
        // A missing application is only logged here. Forward ("To") calls can still be collated,
        // because they need just the id.
        ApplicationProto.Application metricApp = metadataCache.getApplicationById(metricAppId);
        if (metricApp == null) {
            repetitiveLogger.warn(Markers.CROSSAPP_FLOW_MAP, "Application doesn't exist, id : {}", metricAppId);
        }
        EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, metricAppId);

        // check for to or from category
        for (MetricNode toOrFromCategoryNode: exitCallTypeNode.getChildren()) {
            // Any child name other than "To" is treated as the reverse (response) direction, not
            // only "From".
            boolean isForwardCall = toOrFromCategoryNode.getName().equals("To");
            // The reverse direction uses the application name when building federated stats, so it
            // is skipped when the application is missing. This keeps metricApp non-null on that
            // path.
            if (!isForwardCall && metricApp == null) {
                continue;
            }

            MetricNode appStringNode = toOrFromCategoryNode.getChildOfName("App");
            MetricNode federatedAppStringNode = toOrFromCategoryNode.getChildOfName("ExApp");
            // A category with neither an "App" nor an "ExApp" child contributes nothing.
            if (appStringNode == null && federatedAppStringNode == null) {
                continue;
            }

            // When "ExApp" is present it takes precedence. The continue after this loop means any
            // "App" children of the same category are never read.
            if (federatedAppStringNode != null) {
                for (MetricNode fedAppIdNode: federatedAppStringNode.getChildren()) {
                    String federatedAppExtEntityId = fedAppIdNode.getName();
                    FederationResolvedExternalMetadata federatedAccountMetadata =
                                    flowMapService.extractFederatedAccountInfo(federatedAppExtEntityId);
                    // An unresolvable federated id aborts the whole call instead of skipping the
                    // child, so one bad id drops every cross app stat of this pass.
                    if (federatedAccountMetadata == null) {
                        throw new IllegalArgumentException("Failed to extract Federated account info from external App registration Id: "
                                + federatedAppExtEntityId);
                    }
                    String federatedAccountKey = federatedAccountMetadata.getFederatedEntityId();
                    String federatedAccountName = flowMapService.constructFederatedEntityName(EntityType.FEDERATED_ACCOUNT,
                            Long.toString(federatedAccountMetadata.getId()));
                    String federatedAccountAndApplication = flowMapService.constructFederatedEntityName(
                            EntityType.FEDERATED_APPLICATION, federatedAppExtEntityId);
                    // The child name must parse as a long. A non-numeric name throws
                    // NumberFormatException here.
                    EntityDefinition federatedAppEntityDefinition = new EntityDefinition(EntityType.FEDERATED_APPLICATION,
                            Long.parseLong(federatedAppExtEntityId));
                    FederatedTransactionFlowItemIdentifier fedAppIdentifier = new FederatedTransactionFlowItemIdentifier(
                            federatedAppEntityDefinition, federatedAccountKey, federatedAccountName);
                    TransactionExitPointCall exitType = flowMapService.getTransactionExitPointCall(exitCallTypeNode.getName());
                    ApplicationComponentFederatedAppExitCallStats federatedAppExitStats =
                            new ApplicationComponentFederatedAppExitCallStats();
                    federatedAppExitStats.setExitPointCall(exitType);
                    PerformanceStats perfStats = PerformanceStats.createEmptyStats();
                    federatedAppExitStats.setStats(perfStats);
                    PerformanceStats baselineStats = PerformanceStats.createEmptyStats();
                    federatedAppExitStats.setBaselineStats(baselineStats);
                    // The stats objects are only registered for querying here. Their numbers are
                    // filled in later, so they start out empty.
                    FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, fedAppIdNode.getMetrics(),
                            federatedAppExitStats.getStats(), federatedAppExitStats.getBaselineStats());
                    FederatedAccountLevelFlowMapNode federatedAccountLevelFlowMapNode
                            = entityVsFederatedAccountNode.get(federatedAppEntityDefinition);
                    // One node per federated application, created on first sight and then reused
                    // across "To"/"From" categories and across exit call types.
                    if (federatedAccountLevelFlowMapNode == null) {
                        // baseline stats are set to empty stats
                        federatedAccountLevelFlowMapNode = new FederatedAccountLevelFlowMapNode();
                        federatedAccountLevelFlowMapNode.setIdentifier(fedAppIdentifier);
                        federatedAccountLevelFlowMapNode.setStats(new AggregatedPerformanceStats());
                        federatedAccountLevelFlowMapNode.setBaselineStats(PerformanceStats.createEmptyStats());
                        federatedAccountLevelFlowMapNode.setFlowMapEntryName(federatedAccountAndApplication);

                        // Set the controller host/port from which the federated account is fetched
                        Long registeredFedAppMetadataId = Long.parseLong(federatedAppExtEntityId);
                        // The downstream controller credentials are fetched only when the node is
                        // created, not on every metric child.
                        FederatedControllerCredentials controllerCredentials
                            = federationBackendManager.fetchDownstreamControllerCredentials(registeredFedAppMetadataId);
                        federatedAccountLevelFlowMapNode.setExternalControllerHostname(controllerCredentials.getHost());
                        federatedAccountLevelFlowMapNode.setExternalControllerPort(controllerCredentials.getPort());
                        // Viewing is always allowed for federated nodes created here.
                        federatedAccountLevelFlowMapNode.setCurrentUserCanViewFlowMapEntry(true);
                        entityVsFederatedAccountNode.put(federatedAppEntityDefinition, federatedAccountLevelFlowMapNode);
                    }

                    if (isForwardCall) {
                        // If this is "To -> App" category, the flow map entry needs to be added as outgoing edge(exit call
                        // type) of this app.
                        federatedAppExitStats.setIdentifier(fedAppIdentifier);
                        federatedAppExitStats.setAppName(federatedAccountAndApplication);
                        // Expects entityVsExitStats to already hold a list for this application.
                        // There is no fallback if the key is absent.
                        entityVsExitStats.get(appEntityDef).add(federatedAppExitStats);
                        federatedAccountLevelFlowMapNode.getStats().add(federatedAppExitStats.getStats());
                    } else {
                        // If this is "From -> App" category, then another app exit call needs to be added to the
                        // federated app node in account flow map, as its making a call to this app
                        federatedAppExitStats.setIdentifier(new TransactionFlowItemIdentifier(appEntityDef));
                        // This is safe only because the reverse direction is skipped earlier when
                        // metricApp is null.
                        federatedAppExitStats.setAppName(metricApp.getName());
                        federatedAccountLevelFlowMapNode.getExitStats().add(federatedAppExitStats);
                    }
                }
                continue;
            }

            for (MetricNode otherAppNode: appStringNode.getChildren()) {
                Optional<TransactionFlowItemIdentifier> otherAppId = flowMapService
                        .getFlowItemIdentifier(otherAppNode.getName(), true);
                // Unparseable other-app names are logged and skipped, so the remaining children
                // still get processed.
                if (!otherAppId.isPresent()) {
                    log.warn("Invalid other app id:" + otherAppNode.getName() + " while processing cross app metrics for " + metricAppId);
                    continue;
                }

                TransactionFlowItemIdentifier exitCallId;
                if (isForwardCall) {
                    // If this is "To -> App" category, then exit call will be current app, to other app.
                    exitCallId = otherAppId.get();
                } else {
                    // If this is "From -> App" category, then metric App is resposndeData being sent to another app,
                    // or should be part of exitCall node of incoming app entity
                    AccountLevelFlowMapEntry accountLevelFlowMapEntry = entityVsFlowMapEntry.get(appEntityDef);
                    // The reverse direction needs this application's own flow map identifier as
                    // the exit call id. Without one the child is skipped.
                    if (accountLevelFlowMapEntry == null || accountLevelFlowMapEntry.getIdentifier() == null) {
                        log.warn("Invalid other incomming app EntityDef:" + appEntityDef.toString());
                        continue;
                    }
                    exitCallId = accountLevelFlowMapEntry.getIdentifier();
                }

                // In both directions the stats land in this application's exit stats. Only the
                // identifier differs: the other app for "To", this app for responses.
                ApplicationComponentExitStats compExitStats = CrossAppUtils.createEmptyCrossAppStats(flowMapService, exitCallId, exitCallTypeNode);
                FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, otherAppNode.getMetrics(), compExitStats.getStats(), compExitStats.getBaselineStats());

                // add the stats to the incoming app exit stats, to perform downstream app lookup later
                entityVsExitStats.get(appEntityDef).add(compExitStats);
            }
        }
    }

    /**
     * Cross App Async Metrics
     * These are downstream app calls against a shared backend, or calls resolved to an application component.
     * Any "To" part is rejected.
     */
    private void handleCrossAppDownstreamAsyncMetrics(long metricAppId, Map<EntityDefinition, AccountLevelFlowMapEntry> entityVsFlowMapEntry,
                                                      Map<EntityDefinition, List<ApplicationComponentExitStats>> entityVsExitStats,
                                                      List<MetricWrapperForFlowMapQueries> metricsToQuery, MetricNode exitCallTypeNode,
                                                      Map<Long, Set<Long>> appIdVsSharedBackendIds) {
        // 1. Cross App Async Metric would be "from:backend" part
        for (MetricNode fromBackendNode: exitCallTypeNode.getChildren()) {
            // Async metrics only carry the backend side. A "To" child is rejected with an
            // exception, which ends the whole pass.
            if (fromBackendNode.getName().equals("To")) {
                throw new IllegalArgumentException("Cross App Messaging Metric cannot have \"To:\" part for backend in metric: "
                        + fromBackendNode.getName());
            }

            for (MetricNode unresolvedBackendNode: fromBackendNode.getChildren()) {
                AEntity sharedEntity = flowMapService.getEntityForMetricPathComponent(unresolvedBackendNode.getName(),
                        true, false);
                if (sharedEntity instanceof UnresolvedBackendCallInfoEntity) {
                    // Downstream App calling shared backend
                    UnresolvedBackendCallInfoEntity sharedBackendEntity = (UnresolvedBackendCallInfoEntity) sharedEntity;
                    EntityDefinition backendEntityDef = new EntityDefinition(EntityType.BACKEND, sharedEntity.getId());

                    AccountLevelFlowMapEntry flowMapEntry = entityVsFlowMapEntry.get(backendEntityDef);
                    // The flow map entry and its exit stats list are created together. Later
                    // lookups of either by the backend key then never find one without the other.
                    if (flowMapEntry == null) {
                        flowMapEntry = new AccountLevelFlowMapEntry();
                        entityVsFlowMapEntry.put(backendEntityDef, flowMapEntry);
                        entityVsExitStats.put(backendEntityDef, new ArrayList<ApplicationComponentExitStats>());
                    }
                    Optional<TransactionFlowItemIdentifier> flowItemIdentifier = flowMapService.getFlowItemIdentifier(
                            unresolvedBackendNode.getName(), false);
                    // The entry created above stays in the map even when no identifier resolves
                    // for the backend name.
                    if (flowItemIdentifier.isPresent()) {
                        // The identifier is re-pointed at the BACKEND entity definition built from
                        // the resolved entity id.
                        flowItemIdentifier.get().setEntityDefinition(backendEntityDef);
                        flowMapEntry.setIdentifier(flowItemIdentifier.get());
                        // Each shared-backend child resets the entry's stats to zeros.
                        flowMapEntry.setStats(new PerformanceStats(0, 0, 0, 0, 0));

                        EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, metricAppId);
                        // Requires a flow map entry for the metric application to exist already.
                        // Its identifier becomes the caller side of the backend exit.
                        TransactionFlowItemIdentifier exitCallId = entityVsFlowMapEntry.get(appEntityDef).getIdentifier();
                        ApplicationComponentExitStats backendExitStats = CrossAppUtils.createEmptyCrossAppStats(flowMapService, exitCallId, exitCallTypeNode);
                        FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, unresolvedBackendNode.getMetrics(), backendExitStats.getStats(),
                                backendExitStats.getBaselineStats());

                        // push stats for later lookup
                        entityVsExitStats.get(backendEntityDef).add(backendExitStats);

                        // record the shared backend against the app owning it
                        appIdVsSharedBackendIds.get(sharedBackendEntity.getApplication().getId()).add(sharedBackendEntity.getId());
                    }
                } else if (sharedEntity instanceof ApplicationComponentEntity) {
                    // This case covers a call resolved directly to an application component of
                    // another application.
                    ApplicationComponentEntity appCompEntity = (ApplicationComponentEntity) sharedEntity;

                    // Upstream App asynchronously calling a downstream app, no change in relationship with downstream app.
                    EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, metricAppId);
                    // The stats are filed under the application owning the component, while the
                    // exit call identifier stays the metric application.
                    EntityDefinition fromAppEntityDef = new EntityDefinition(EntityType.APPLICATION, appCompEntity.getApplication().getId());

                    // Like the backend case, this requires the metric application's flow map entry
                    // and an exit stats list for the owning application to exist.
                    TransactionFlowItemIdentifier exitCallId = entityVsFlowMapEntry.get(appEntityDef).getIdentifier();
                    ApplicationComponentExitStats compExitStats = CrossAppUtils.createEmptyCrossAppStats(flowMapService, exitCallId, exitCallTypeNode);
                    FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, unresolvedBackendNode.getMetrics(), compExitStats.getStats(),
                                                        compExitStats.getBaselineStats());

                    // push stats for later lookup
                    entityVsExitStats.get(fromAppEntityDef).add(compExitStats);
                } else {
                    // Any other resolved entity, including none at all, aborts the pass.
                    throw new IllegalArgumentException("Invalid entity type present in Cross App Jms metric");
                }
            }
        }
    }
}
