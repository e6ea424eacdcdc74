/*
 * A main dashboard flow map as a whole: node and edge lists, view properties, and flags for stats
 * availability and baseline comparison. It also holds a baseline reason text, a total transaction
 * time, a name, a large-map flag and an async fetching session value. Fields marked transient for
 * persistence carry per-request view state: auto-refresh, empty text, a filtered-item count and a
 * filter switch. verifyConstraints checks that node ids are unique and only logs what it finds; it
 * never changes the graph.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Transient;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MainDashboardGraph {
    private ArrayList<MainDashboardNode> nodes;
    private ArrayList<MainDashboardEdge> edges;
    private FlowMapGraphProperties properties;
    private boolean statsAvailable;
    private boolean comparedWithBaseline;
    private String baselineReasonText;
    private long totalTransactionTime;
    private String name;
    private boolean largeFlowmap;
    private String asyncFetchingSession;
    /**
     * These four use the persistence Transient marker, unlike the fields above.
     */
    @Transient
    private boolean autoRefresh;
    @Transient
    private String emptyText;
    @Transient
    private long filteredItemsCount;
    @Transient
    private boolean filterElementsWithNoStats;

    /**
     * Starts with empty, mutable lists and a blank FlowMapGraphProperties whose definition is
     * null. Duplicate logging therefore prints "null" for the flow unless properties are set
     * later.
     */
    public MainDashboardGraph() {
        setNodes(new ArrayList<>());
        setEdges(new ArrayList<>());
        setProperties(new FlowMapGraphProperties());
    }

    /**
     * Walks the nodes in order, remembering each id seen in a HashSet. Each repeat logs two SEVERE
     * lines, one naming the flow definition and one naming the id. For ids A, B, A, one pair is
     * logged for the third node; for A, A, A, two pairs are logged. Nothing is removed and nothing
     * is thrown. A null list is skipped. Each element must be non-null, and properties must be
     * non-null when a repeat occurs. Two null ids count as a repeat, because the set accepts null.
     */
    public void verifyConstraints() {
        HashSet<String> nodeHashMap = new HashSet<String>();
        if (getNodes() != null) {
            for (MainDashboardNode node : getNodes()) {
                if (nodeHashMap.contains(node.getId())) {
                    Logger logger = Logger.getLogger(MainDashboardGraph.class.getName());
                    logger.log(Level.SEVERE, "Duplicate nodes detected on flow:" + String.valueOf(properties.getDefinition()));

                    logger.log(Level.SEVERE, "Duplicate nodes id :" + node.getId());
                }

                nodeHashMap.add(node.getId());
            }
        }
    }

    /**
     * Returns the live list itself, so changes made through it affect the graph directly.
     */
    public ArrayList<MainDashboardNode> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<MainDashboardNode> nodes) {
        this.nodes = nodes;
    }

    public ArrayList<MainDashboardEdge> getEdges() {
        return edges;
    }

    public void setEdges(ArrayList<MainDashboardEdge> edges) {
        this.edges = edges;
    }

    public FlowMapGraphProperties getProperties() {
        return properties;
    }

    public void setProperties(FlowMapGraphProperties properties) {
        this.properties = properties;
    }

    public boolean getComparedWithBaseline() {
        return comparedWithBaseline;
    }

    public void setComparedWithBaseline(boolean comparedWithBaseline) {
        this.comparedWithBaseline = comparedWithBaseline;
    }

    public boolean getStatsAvailable() {
        return statsAvailable;
    }

    public void setStatsAvailable(boolean statsAvailable) {
        this.statsAvailable = statsAvailable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaselineReasonText() {
        return baselineReasonText;
    }

    public void setBaselineReasonText(String baselineReasonText) {
        this.baselineReasonText = baselineReasonText;
    }

    public long getTotalTransactionTime() {
        return totalTransactionTime;
    }

    public void setTotalTransactionTime(long totalTransactionTime) {
        this.totalTransactionTime = totalTransactionTime;
    }

    public boolean isLargeFlowmap() {
        return largeFlowmap;
    }

    public void setLargeFlowmap(boolean largeFlowmap) {
        this.largeFlowmap = largeFlowmap;
    }

    public String getAsyncFetchingSession() {
        return asyncFetchingSession;
    }

    public void setAsyncFetchingSession(String asyncFetchingSession) {
        this.asyncFetchingSession = asyncFetchingSession;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public long getFilteredItemsCount() {
        return filteredItemsCount;
    }

    public void setFilteredItemsCount(long filteredItemsCount) {
        this.filteredItemsCount = filteredItemsCount;
    }

    public boolean isFilterElementsWithNoStats() {
        return filterElementsWithNoStats;
    }

    public void setFilterElementsWithNoStats(boolean filterElementsWithNoStats) {
        this.filterElementsWithNoStats = filterElementsWithNoStats;
    }

    /**
     * Reads the same field as getStatsAvailable; both accessor styles exist for this flag, as they
     * do for comparedWithBaseline.
     */
    public boolean isStatsAvailable() {
        return statsAvailable;
    }

    public boolean isComparedWithBaseline() {
        return comparedWithBaseline;
    }
}
