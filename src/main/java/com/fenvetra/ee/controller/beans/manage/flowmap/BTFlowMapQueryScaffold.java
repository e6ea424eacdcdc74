/*
 * Mutable holder for one business transaction flow map request. It collects the metric wrappers to
 * query and, as results come in, the component stats, per-node performance copies, cross-app and
 * federated app entries and their exit call stats. The two createIfAbsent methods return the
 * existing entry for an id, or build one with empty sync and async stats and register an empty
 * exit-call map under the same id. The entry maps and exit-call maps therefore gain their keys
 * together. Fields are public and the maps are plain HashMaps with no locking.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.flowmap.api.BaselineQueryStatus;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ATransactionFlowNodePerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class BTFlowMapQueryScaffold {
    private final FlowMapService flowMapService;
    public BTComponentCallGraphStats componentStats;
    public final List<MetricWrapperForFlowMapQueries> metricInfos = new LinkedList<>();
    public List<MetricProto.Metric> captureRequestMetrics;
    /**
     * Maps each node's stats object to the PerformanceStats copy filled for it. It is a HashMap,
     * so lookups rely on the node stats' equals and hashCode.
     */
    public Map<ATransactionFlowNodePerformanceStats, PerformanceStats> nodeStatsVsActualCopyPerfStats = new HashMap<>();
    public List<MetricWrapperForFlowMapQueries> extraRequestStatsMetricInfos;
    public final List<BTCrossAppExitCallStats> crossAppExitCallStats = new ArrayList<>();
    public final List<BTFederatedAppExitCallStats> federatedAppExitCallStats = new ArrayList<>();
    /**
     * Keyed by application id, or for federated entries by the external entity id parsed from its
     * string form.
     */
    public final Map<Long, CrossAppBTFlowMapAppEntry> appIdVsApplicationStats = new HashMap<>();
    public final Map<Long, FederatedAppBTFlowMapAppEntry> accountAppIdPairVsFederatedAppStats = new HashMap<>();
    /**
     * Exit-call stats per application id, grouped by the entity they target. Each inner map is
     * created together with the matching application entry.
     */
    public final Map<Long, Map<EntityDefinition, Collection<BTExitCallGraphStats>>> appIdVsExitCallStats = new HashMap<>();
    public final Map<Long, Map<EntityDefinition, Collection<BTExitCallGraphStats>>> accountAppIdVsExitCallStats = new HashMap<>();
    /**
     * A fresh status per scaffold, so baseline results do not carry over between scaffolds.
     */
    public BaselineQueryStatus baselineQueryStatus = new BaselineQueryStatus();

    BTFlowMapQueryScaffold(FlowMapService flowMapService) {
        this.flowMapService = flowMapService;
    }

    /**
     * Repeated calls with the same id return the same object, so callers can accumulate stats into
     * it. For example, the first call for app 12 adds key 12 to both appIdVsApplicationStats and
     * appIdVsExitCallStats, and a second call for 12 returns that entry and changes nothing.
     */
    public CrossAppBTFlowMapAppEntry createIfAbsentAndGetCrossAppBTAppStats(long appId) {
        CrossAppBTFlowMapAppEntry applicationStat = appIdVsApplicationStats.get(appId);
        if (applicationStat != null) {
            return applicationStat;
        }
        applicationStat = new CrossAppBTFlowMapAppEntry();
        applicationStat.setIdentifier(new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, appId)));
        applicationStat.setSyncStats(new TransactionStats());
        applicationStat.setAsyncStats(new TransactionStats());
        appIdVsExitCallStats.put(appId, new HashMap<EntityDefinition, Collection<BTExitCallGraphStats>>());
        appIdVsApplicationStats.put(appId, applicationStat);
        return applicationStat;
    }

    /**
     * The account metadata is resolved and both display names are built before the map lookup. An
     * id whose account cannot be resolved therefore throws IllegalArgumentException even if an
     * entry already exists, and a non-numeric id string throws NumberFormatException at the parse.
     */
    public FederatedAppBTFlowMapAppEntry createIfAbsentAndGetFederatedAppBTAppStats(String federatedAppExtEntityIdStr) {
        FederationResolvedExternalMetadata federatedAccountMetadata = flowMapService.extractFederatedAccountInfo(federatedAppExtEntityIdStr);
        if (federatedAccountMetadata == null) {
            throw new IllegalArgumentException("Failed to extract Federated account info from external App registration Id: " + federatedAppExtEntityIdStr);
        }
        String federatedAccountKey = federatedAccountMetadata.getFederatedEntityId();
        String federatedAccountName = flowMapService.constructFederatedEntityName(EntityType.FEDERATED_ACCOUNT, Long.toString(federatedAccountMetadata.getId()));
        String federatedAccountAndApplication = flowMapService.constructFederatedEntityName(EntityType.FEDERATED_APPLICATION, federatedAppExtEntityIdStr);
        // The string id becomes the map key after parsing; for example, "345" becomes key 345 in
        // both federated maps.
        Long federatedAppExtEntityId = Long.parseLong(federatedAppExtEntityIdStr);
        FederatedAppBTFlowMapAppEntry applicationStat = accountAppIdPairVsFederatedAppStats.get(federatedAppExtEntityId);
        if (applicationStat != null) {
            return applicationStat;
        }
        // The identifier carries the federated account key and name alongside the application
        // entity, and the entry's flow map name is set to the combined account-and-application
        // name.
        FederatedTransactionFlowItemIdentifier txFlowAppId = new FederatedTransactionFlowItemIdentifier(new EntityDefinition(EntityType.FEDERATED_APPLICATION, federatedAppExtEntityId), federatedAccountKey, federatedAccountName);
        applicationStat = new FederatedAppBTFlowMapAppEntry();
        applicationStat.setIdentifier(txFlowAppId);
        applicationStat.setSyncStats(new TransactionStats());
        applicationStat.setAsyncStats(new TransactionStats());
        applicationStat.setFlowMapEntryName(federatedAccountAndApplication);
        accountAppIdVsExitCallStats.put(federatedAppExtEntityId, new HashMap<EntityDefinition, Collection<BTExitCallGraphStats>>());
        accountAppIdPairVsFederatedAppStats.put(federatedAppExtEntityId, applicationStat);
        return applicationStat;
    }
}
