/*
 * Extends a business transaction flow map entry for another application with the location of its
 * federated controller and a two-level map of exit-call performance per calling entity.
 * addEntityLevelStatsPerExitType fills that map one entity at a time. The map starts empty and is
 * handed out live by its getter.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An application of a federated controller on a business transaction flow map.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedAppBTFlowMapAppEntry extends CrossAppBTFlowMapAppEntry implements IFederatedAppFlowMapEntry {
    private String externalControllerHostname;
    private String externalControllerPort;
    private String externalControllerProtocol;
    /**
     * The outer key is the calling entity and the inner key is the exit call. Both levels rely on
     * the keys' equals and hashCode, and the map starts empty rather than null.
     */
    private Map<EntityDefinition, Map<TransactionExitPointCall, PerformanceStats>> entityLevelStatsPerExit = new HashMap<EntityDefinition, Map<TransactionExitPointCall, PerformanceStats>>();

    public FederatedAppBTFlowMapAppEntry() {
    }

    public String getExternalControllerHostname() {
        return externalControllerHostname;
    }

    public void setExternalControllerHostname(String externalControllerHostname) {
        this.externalControllerHostname = externalControllerHostname;
    }

    public String getExternalControllerPort() {
        return externalControllerPort;
    }

    public void setExternalControllerPort(String externalControllerPort) {
        this.externalControllerPort = externalControllerPort;
    }

    public String getExternalControllerProtocol() {
        return externalControllerProtocol;
    }

    public void setExternalControllerProtocol(String externalControllerProtocol) {
        this.externalControllerProtocol = externalControllerProtocol;
    }

    public Map<EntityDefinition, Map<TransactionExitPointCall, PerformanceStats>> getEntityLevelStatsPerExit() {
        return entityLevelStatsPerExit;
    }

    public void setEntityLevelStatsPerExit(Map<EntityDefinition, Map<TransactionExitPointCall, PerformanceStats>> entityLevelStatsPerExit) {
        this.entityLevelStatsPerExit = entityLevelStatsPerExit;
    }

    /**
     * Records, for one calling entity, the performance of each kind of exit call it made.
     */
    public void addEntityLevelStatsPerExitType(Collection<? extends BTExitCallGraphStats> exitStats, EntityDefinition entityDef) {
        // Gets or creates the inner map, so repeated calls for the same entity merge into one map,
        // and an empty exitStats still leaves an empty map recorded for that entity.
        Map<TransactionExitPointCall, PerformanceStats> perExit = entityLevelStatsPerExit.get(entityDef);
        if (perExit == null) {
            perExit = new HashMap<TransactionExitPointCall, PerformanceStats>();
            entityLevelStatsPerExit.put(entityDef, perExit);
        }
        for (BTExitCallGraphStats stats : exitStats) {
            // A later stat for an exit call that is already present replaces the earlier one.
            // Given items for calls A, B and then A again, the map ends with two entries, and A
            // holds the third item's stats.
            perExit.put(stats.getExitPointCall(), stats.getStats());
        }
    }
}
