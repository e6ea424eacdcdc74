/*
 * Flattens flow-map entries, each of which maps a caller EntityDefinition to a collection of exit,
 * thread or BT exit-point stats, into arrays of "with caller info" wrappers that pair each stat
 * with its caller entity. Every method walks the entry's map, skips null collections and null
 * stats, and returns an empty array when the entry or its map is null. The federated variants also
 * look up the caller's entity id in a map of Optional resolved metadata and, when present, set the
 * wrapper's name to the resolved name. All methods are static and share no state.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.ui.controllerWeb.dto.stats.ApplicationComponentExitStatsWithCallerInfo;
import com.appdynamics.ui.controllerWeb.dto.stats.ApplicationComponentThreadStatsWithCallerInfo;
import com.appdynamics.ui.controllerWeb.dto.stats.BTExitPointStatsWithCallerInfo;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CrossAppUtil {

    public static ApplicationComponentExitStatsWithCallerInfo[] generateExitStatArrayFromCrossAppFlowMapEntry(
            CrossAppFlowMapAppEntry crossAppFlowMapAppEntry) {
        // Declared with the base element type, but only wrappers are added; the add compiles only
        // because the wrapper is a subtype, and that is also what keeps the toArray into a wrapper
        // array at the end from throwing ArrayStoreException.
        ArrayList<ApplicationComponentExitStats> rtn = new ArrayList<ApplicationComponentExitStats>();
        // A null entry or a null map gives an empty array rather than an exception.
        if (crossAppFlowMapAppEntry != null &&
                crossAppFlowMapAppEntry.getSubEntryVsExitStats() != null) {
            for (Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> entry : crossAppFlowMapAppEntry
                    .getSubEntryVsExitStats().entrySet()) {

                Collection<ApplicationComponentExitStats> statsCollection = entry.getValue();
                if (statsCollection != null) {
                    for (ApplicationComponentExitStats aces : statsCollection) {
                        if (aces != null) {
                            // One wrapper per non-null stat, all tagged with the same caller key,
                            // so a caller holding three stats adds three elements in its
                            // collection's iteration order.
                            rtn.add(new ApplicationComponentExitStatsWithCallerInfo(aces, entry.getKey()));
                        }
                    }
                }
            }
        }
        // The target array is sized exactly to the list, so toArray fills and returns that array
        // itself.
        return rtn.toArray(new ApplicationComponentExitStatsWithCallerInfo[rtn.size()]);
    }

    /**
     * Same flattening as the non-federated exit-stat method, plus a lookup of the caller's
     * federated name.
     */
    public static ApplicationComponentExitStatsWithCallerInfo[] generateExitStatArrayFromFederatedFlowMapEntry(
            FederatedAppFlowMapAppEntry crossAppFlowMapAppEntry, Map<Long,
            Optional<FederationResolvedExternalMetadata>> idToFedEntities) {
        ArrayList<ApplicationComponentExitStatsWithCallerInfo> exitStatusList = new ArrayList<ApplicationComponentExitStatsWithCallerInfo>();
        if (crossAppFlowMapAppEntry != null &&
                crossAppFlowMapAppEntry.getSubEntryVsExitStats() != null) {
            for (Entry<EntityDefinition, Collection<ApplicationComponentExitStats>> entry : crossAppFlowMapAppEntry
                    .getSubEntryVsExitStats().entrySet()) {
                EntityDefinition entityDefinition = entry.getKey();
                Collection<ApplicationComponentExitStats> exitStatsCollection = entry.getValue();
                if (exitStatsCollection != null) {
                    for (ApplicationComponentExitStats exitStats : exitStatsCollection) {
                        if (exitStats != null) {
                            ApplicationComponentExitStatsWithCallerInfo callerInfo = new ApplicationComponentExitStatsWithCallerInfo(exitStats,
                                    entityDefinition);
                            // idToFedEntities must be non-null and hold a non-null Optional for
                            // every caller entity id, because the lookup result is dereferenced
                            // with no null check.
                            Optional<FederationResolvedExternalMetadata> metadata = idToFedEntities.get(entityDefinition.getEntityId());
                            // An absent Optional leaves the wrapper as its constructor built it.
                            if (metadata.isPresent()) {
                                // Exit wrappers take the resolved name through
                                // setCallerEntityName; the thread and BT variants use
                                // setEntityName.
                                callerInfo.setCallerEntityName(metadata.get().getResolvedName());
                            }
                            exitStatusList.add(callerInfo);
                        }
                    }
                }
            }
        }
        return exitStatusList.toArray(new ApplicationComponentExitStatsWithCallerInfo[exitStatusList.size()]);
    }

    public static ApplicationComponentThreadStatsWithCallerInfo[] generateThreadStatArrayFromCrossAppFlowMapEntry(
            CrossAppFlowMapAppEntry crossAppFlowMapAppEntry) {
        // As in the exit-stat method, the list holds only wrappers, which the toArray into the
        // wrapper array type relies on.
        List<ApplicationComponentThreadStats> rtn = new ArrayList<ApplicationComponentThreadStats>();

        if (crossAppFlowMapAppEntry != null && crossAppFlowMapAppEntry.getSubEntryVsThreadStats() != null) {
            for (Entry<EntityDefinition, Collection<ApplicationComponentThreadStats>> entry : crossAppFlowMapAppEntry
                    .getSubEntryVsThreadStats().entrySet()) {
                EntityDefinition entityDefinition = entry.getKey();
                Collection<ApplicationComponentThreadStats> statsCollection = entry.getValue();
                // Null collections and null stats are skipped with continue, so only non-null
                // stats reach the result.
                if (statsCollection == null) {
                    continue;
                }
                for (ApplicationComponentThreadStats acts : statsCollection) {
                    if (acts == null) {
                        continue;
                    }
                    rtn.add(new ApplicationComponentThreadStatsWithCallerInfo(acts, entityDefinition));
                }
            }
        }
        return rtn.toArray(new ApplicationComponentThreadStatsWithCallerInfo[rtn.size()]);
    }

    /**
     * Federated counterpart of the thread-stat method; the result list is typed to the wrapper
     * directly.
     */
    public static ApplicationComponentThreadStatsWithCallerInfo[] generateThreadStatArrayFromFederatedFlowMapEntry(
            FederatedAppFlowMapAppEntry crossAppFlowMapAppEntry, Map<Long, Optional<FederationResolvedExternalMetadata>> idToFedEntities) {
        List<ApplicationComponentThreadStatsWithCallerInfo> threadStatsList = new ArrayList<ApplicationComponentThreadStatsWithCallerInfo>();

        if (crossAppFlowMapAppEntry != null && crossAppFlowMapAppEntry.getSubEntryVsThreadStats() != null) {
            for (Entry<EntityDefinition, Collection<ApplicationComponentThreadStats>> entry : crossAppFlowMapAppEntry
                    .getSubEntryVsThreadStats().entrySet()) {
                EntityDefinition entityDef = entry.getKey();

                Collection<ApplicationComponentThreadStats> statsCollection = entry.getValue();
                if (statsCollection == null) {
                    continue;
                }
                for (ApplicationComponentThreadStats threadStats : statsCollection) {
                    if (threadStats == null) {
                        continue;
                    }
                    ApplicationComponentThreadStatsWithCallerInfo status = new ApplicationComponentThreadStatsWithCallerInfo(threadStats,
                            entityDef);
                    // Same precondition as the federated exit method: the map must contain an
                    // Optional for every caller entity id.
                    Optional<FederationResolvedExternalMetadata> fedEntity = idToFedEntities.get(entityDef.getEntityId());
                    if (fedEntity.isPresent()) {
                        status.setEntityName(fedEntity.get().getResolvedName());
                    }
                    threadStatsList.add(status);
                }
            }
        }
        return threadStatsList.toArray(new ApplicationComponentThreadStatsWithCallerInfo[threadStatsList.size()]);
    }

    public static BTExitPointStatsWithCallerInfo[] generateBTExitPointStatsWithCallerInfo(
            CrossAppBTFlowMapAppEntry crossAppBTFlowMapAppEntry) {
        List<BTExitPointStatsWithCallerInfo> rtn = new ArrayList<BTExitPointStatsWithCallerInfo>();

        // The outer guard is the only null handling for the entry; per-caller null collections and
        // null stats are skipped below.
        if (crossAppBTFlowMapAppEntry != null && crossAppBTFlowMapAppEntry.getSubEntryVsExitStats() != null) {
            for (Entry<EntityDefinition, Collection<BTExitPointStats>> entry : crossAppBTFlowMapAppEntry
                    .getSubEntryVsExitStats().entrySet()) {
                EntityDefinition entityDefinition = entry.getKey();
                Collection<BTExitPointStats> statsCollection = entry.getValue();
                if (statsCollection == null) {
                    continue;
                }
                for (BTExitPointStats bteps : statsCollection) {
                    if (bteps == null) {
                        continue;
                    }
                    rtn.add(new BTExitPointStatsWithCallerInfo(bteps, entityDefinition));
                }
            }
        }
        return rtn.toArray(new BTExitPointStatsWithCallerInfo[rtn.size()]);
    }

    /**
     * Unlike the plain BT method, each wrapper is also given the PerformanceStats recorded for its
     * exit call under its caller entity.
     */
    public static BTExitPointStatsWithCallerInfo[] generateFederatedBTExitPointStatsWithCallerInfo(
            FederatedAppBTFlowMapAppEntry crossAppBTFlowMapAppEntry, Map<Long, Optional<FederationResolvedExternalMetadata>> idToFedEntities) {
        List<BTExitPointStatsWithCallerInfo> rtn = new ArrayList<BTExitPointStatsWithCallerInfo>();


        if (crossAppBTFlowMapAppEntry != null && crossAppBTFlowMapAppEntry.getSubEntryVsExitStats() != null) {
            for (Entry<EntityDefinition, Collection<BTExitPointStats>> entry : crossAppBTFlowMapAppEntry
                    .getSubEntryVsExitStats().entrySet()) {
                EntityDefinition entityDefinition = entry.getKey();
                Collection<BTExitPointStats> statsCollection = entry.getValue();
                if (statsCollection == null) {
                    continue;
                }
                for (BTExitPointStats bteps : statsCollection) {
                    if (bteps == null) {
                        continue;
                    }
                    // getEntityLevelStatsPerExit must hold a map for every caller entity; a
                    // missing one leaves exitVsPerfStats null and the next line fails.
                    Map<TransactionExitPointCall, PerformanceStats> exitVsPerfStats = crossAppBTFlowMapAppEntry.getEntityLevelStatsPerExit()
                            .get(entityDefinition);
                    // Matched by the stat's exit-point call; when that call has no entry this is
                    // null and is passed to the constructor as is.
                    PerformanceStats performanceStats = exitVsPerfStats.get(bteps.getExitPointCall());
                    BTExitPointStatsWithCallerInfo callerInfo = new BTExitPointStatsWithCallerInfo(performanceStats, bteps, entityDefinition);
                    // Only this federated method tolerates a null idToFedEntities, in which case
                    // names are left unresolved; a non-null map must still hold every caller id.
                    if (idToFedEntities != null) {
                        Optional<FederationResolvedExternalMetadata> metadata = idToFedEntities.get(entityDefinition.getEntityId());
                        if (metadata.isPresent()) {
                            callerInfo.setEntityName(metadata.get().getResolvedName());
                        }
                    }
                    rtn.add(callerInfo);
                }
            }
        }
        return rtn.toArray(new BTExitPointStatsWithCallerInfo[rtn.size()]);
    }
}
