/*
 * Represents one application shown on another application's flow map: its identifier, display
 * name, whether the current user may view it, current and baseline performance stats, and exit and
 * thread stats. Exit and thread stats are kept twice, as flat arrays set directly and as maps from
 * an EntityDefinition to the stats of that entity. addExitStatsForSubEntry grows the exit map one
 * entity at a time and never touches the arrays, so only callers keep the two views in step.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An application on the flow map of another application, with the calls it receives.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CrossAppFlowMapAppEntry implements ICrossAppFlowMapEntry, Serializable {
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier identifier;
    /**
     * Reads false until set.
     */
    private boolean currentUserCanViewFlowMapEntry;
    private String flowMapEntryName;
    private PerformanceStats stats;
    private PerformanceStats baselineStats;
    private ApplicationComponentExitStats[] exitStats;
    private ApplicationComponentThreadStats[] threadStats;
    /**
     * Both maps start empty and are created per instance, keyed by EntityDefinition's equals and
     * hashCode. Getters return the live map, so callers can add to it directly; if a setter stores
     * null, addExitStatsForSubEntry throws NullPointerException.
     */
    private Map<EntityDefinition, Collection<ApplicationComponentExitStats>> subEntryVsExitStats = new HashMap<EntityDefinition, Collection<ApplicationComponentExitStats>>();
    /**
     * The thread map has no add method here; it is filled only through its setter or through the
     * live map its getter returns.
     */
    private Map<EntityDefinition, Collection<ApplicationComponentThreadStats>> subEntryVsThreadStats = new HashMap<EntityDefinition, Collection<ApplicationComponentThreadStats>>();

    public CrossAppFlowMapAppEntry() {
    }

    public TransactionFlowItemIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier) {
        this.identifier = identifier;
    }

    public boolean isCurrentUserCanViewFlowMapEntry() {
        return currentUserCanViewFlowMapEntry;
    }

    public void setCurrentUserCanViewFlowMapEntry(boolean currentUserCanViewFlowMapEntry) {
        this.currentUserCanViewFlowMapEntry = currentUserCanViewFlowMapEntry;
    }

    public String getFlowMapEntryName() {
        return flowMapEntryName;
    }

    public void setFlowMapEntryName(String flowMapEntryName) {
        this.flowMapEntryName = flowMapEntryName;
    }

    public PerformanceStats getStats() {
        return stats;
    }

    public void setStats(PerformanceStats stats) {
        this.stats = stats;
    }

    public PerformanceStats getBaselineStats() {
        return baselineStats;
    }

    public void setBaselineStats(PerformanceStats baselineStats) {
        this.baselineStats = baselineStats;
    }

    public ApplicationComponentExitStats[] getExitStats() {
        return exitStats;
    }

    public void setExitStats(ApplicationComponentExitStats[] exitStats) {
        this.exitStats = exitStats;
    }

    public ApplicationComponentThreadStats[] getThreadStats() {
        return threadStats;
    }

    public void setThreadStats(ApplicationComponentThreadStats[] threadStats) {
        this.threadStats = threadStats;
    }

    public Map<EntityDefinition, Collection<ApplicationComponentExitStats>> getSubEntryVsExitStats() {
        return subEntryVsExitStats;
    }

    public void setSubEntryVsExitStats(Map<EntityDefinition, Collection<ApplicationComponentExitStats>> subEntryVsExitStats) {
        this.subEntryVsExitStats = subEntryVsExitStats;
    }

    public Map<EntityDefinition, Collection<ApplicationComponentThreadStats>> getSubEntryVsThreadStats() {
        return subEntryVsThreadStats;
    }

    public void setSubEntryVsThreadStats(Map<EntityDefinition, Collection<ApplicationComponentThreadStats>> subEntryVsThreadStats) {
        this.subEntryVsThreadStats = subEntryVsThreadStats;
    }

    /**
     * Adds exit stats for one entity of this application.
     */
    public void addExitStatsForSubEntry(Collection<? extends ApplicationComponentExitStats> exitStats, EntityDefinition entityDef) {
        // Get-or-create: the first call for an entity puts a new ArrayList under it, and later
        // calls append to that same list. Example: adding 2 stats and then 3 stats for one entity
        // leaves one list of 5; duplicates are kept, and the passed collection must not be null.
        Collection<ApplicationComponentExitStats> existing = subEntryVsExitStats.get(entityDef);
        if (existing == null) {
            existing = new ArrayList<ApplicationComponentExitStats>();
            subEntryVsExitStats.put(entityDef, existing);
        }
        existing.addAll(exitStats);
    }

    public void addExitStatsForSubEntry(ApplicationComponentExitStats exitStats, EntityDefinition entityDef) {
        // Wraps one stat in an immutable single-element list and delegates; addAll only reads that
        // list, and a null stat is added as a null element.
        addExitStatsForSubEntry(Collections.singletonList(exitStats), entityDef);
    }
}
