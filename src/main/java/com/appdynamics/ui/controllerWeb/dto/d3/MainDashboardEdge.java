/*
 * Concrete flow map edge for the main dashboard, whose endpoints are given as EntityDefinitions.
 * The string forms of those definitions become the base class's source and target ids. It carries
 * per-edge stats, baseline stats, an optional NetViz edge, a synchronous flag and aggregation
 * state. It redeclares source and target as MainDashboardNode fields, and its overridden getters
 * read those fields.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.netviz.api.dto.flowmap.NetVizGraphEdge;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.npm.LinkType;
import com.appdynamics.ui.controllerWeb.dto.stats.EdgePerformanceStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

import java.util.ArrayList;

import javax.persistence.Transient;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MainDashboardEdge extends FlowMapEdge {

    private EntityDefinition sourceNodeDefinition;
    private EntityDefinition targetNodeDefinition;
    private ArrayList<EdgePerformanceStats> stats;
    private ArrayList<PerformanceStats> baselineStats;
    private NetVizGraphEdge netVizGraphEdge;
    /**
     * These hide the base class's public source and target fields. The inherited
     * setSource(FlowMapNode) and setTarget(FlowMapNode) write the base fields, which getSource and
     * getTarget here never read; only the MainDashboardNode setters below feed them.
     */
    @Transient
    public MainDashboardNode source;
    @Transient
    public MainDashboardNode target;
    /**
     * A boxed Boolean, so setAggregated(null) is accepted and getAggregated can then return null.
     * The constructor starts it at false.
     */
    @Transient
    private Boolean isAggregated;
    @Transient
    private MainDashboardEdge[] aggregatedEdges;
    /**
     * Defaults to true; the constructors leave it as is.
     */
    private boolean synchronous = true;

    /**
     * Uses LinkType.STANDARD as the link type.
     */
    public MainDashboardEdge(EntityDefinition sourceNodeDefinition, EntityDefinition targetNodeDefinition) {
        this(LinkType.STANDARD, sourceNodeDefinition, targetNodeDefinition);
    }

    public MainDashboardEdge(LinkType linkType,
                             EntityDefinition sourceNodeDefinition,
                             EntityDefinition targetNodeDefinition) {

        // Calls toString on both definitions, so neither may be null. Two definitions with the
        // same string form yield the same endpoint id.
        super(linkType, sourceNodeDefinition.toString(), targetNodeDefinition.toString());
        setSourceNodeDefinition(sourceNodeDefinition);
        setTargetNodeDefinition(targetNodeDefinition);
        // Lists and the aggregated-edges array start empty rather than null. The getters return
        // these same mutable objects, so callers can append to them directly.
        setStats(new ArrayList<>());
        setBaselineStats(new ArrayList<>());
        setAggregated(false);
        setAggregatedEdges(new MainDashboardEdge[0]);
    }


    public EntityDefinition getTargetNodeDefinition() {
        return targetNodeDefinition;
    }

    public void setTargetNodeDefinition(EntityDefinition targetNodeDefinition) {
        this.targetNodeDefinition = targetNodeDefinition;
    }

    public EntityDefinition getSourceNodeDefinition() {
        return sourceNodeDefinition;
    }

    public void setSourceNodeDefinition(EntityDefinition sourceNodeDefinition) {
        this.sourceNodeDefinition = sourceNodeDefinition;
    }

    public ArrayList<EdgePerformanceStats> getStats() {
        return stats;
    }

    public void setStats(ArrayList<EdgePerformanceStats> stats) {
        this.stats = stats;
    }

    public ArrayList<PerformanceStats> getBaselineStats() {
        return baselineStats;
    }

    public void setBaselineStats(ArrayList<PerformanceStats> baselineStats) {
        this.baselineStats = baselineStats;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    public NetVizGraphEdge getNetVizGraphEdge() {
        return netVizGraphEdge;
    }

    public void setNetVizGraphEdge(NetVizGraphEdge netVizGraphEdge) {
        this.netVizGraphEdge = netVizGraphEdge;
    }

    public Boolean getAggregated() {
        return isAggregated;
    }

    public void setAggregated(Boolean aggregated) {
        isAggregated = aggregated;
    }

    public MainDashboardEdge[] getAggregatedEdges() {
        return aggregatedEdges;
    }

    public void setAggregatedEdges(MainDashboardEdge[] aggregatedEdges) {
        this.aggregatedEdges = aggregatedEdges;
    }

    /**
     * Covariant override that reads the subclass field, not the hidden base field.
     */
    @Override
    public MainDashboardNode getSource() {
        return source;
    }

    public void setSource(MainDashboardNode source) {
        this.source = source;
    }

    @Override
    public MainDashboardNode getTarget() {
        return target;
    }

    public void setTarget(MainDashboardNode target) {
        this.target = target;
    }
}
