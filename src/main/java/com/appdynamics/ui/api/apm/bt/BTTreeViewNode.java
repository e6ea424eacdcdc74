/*
 * A node of a tree view that wraps one of three graph stats kinds, tagged by BTTreeViewNodeType,
 * with child nodes and a separate originalChildren array. Each typed constructor sets exactly one
 * stats field and the matching node type, leaving the other two stats fields null. The no-argument
 * constructor sets only an empty children array. setChildren keeps children non-null, but the
 * typed constructors do not call it, so on those nodes children is null until setChildren runs.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTThreadTaskCallGraphStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTTreeViewNode {
    /**
     * Fields are package-private, so other classes in this package can read them without the
     * accessors.
     */
    BTTreeViewNodeType nodeType;
    BTComponentCallGraphStats btComponentCallGraphStats;
    BTThreadTaskCallGraphStats btThreadTaskCallGraphStats;
    BTExitCallGraphStats btExitCallGraphStats;
    BTTreeViewNode[] children;
    BTTreeViewNode[] originalChildren;

    /**
     * Leaves nodeType and all three stats fields null; only children is initialized, to an empty
     * array.
     */
    public BTTreeViewNode() {
        setChildren(new BTTreeViewNode[0]);
    }

    /**
     * Does not initialize children, so getChildren returns null on this node until setChildren is
     * called.
     */
    public BTTreeViewNode(BTComponentCallGraphStats stats) {
        setBtComponentCallGraphStats(stats);
        setNodeType(BTTreeViewNodeType.COMPONENT_CALL_GRAPH_STATS);
    }

    public BTTreeViewNode(BTThreadTaskCallGraphStats stats) {
        setBtThreadTaskCallGraphStats(stats);
        setNodeType(BTTreeViewNodeType.THREAD_TASK_STATS);
    }

    public BTTreeViewNode(BTExitCallGraphStats stats) {
        setBtExitCallGraphStats(stats);
        setNodeType(BTTreeViewNodeType.EXIT_CALL_GRAPH_STATS);
    }

    public BTTreeViewNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(BTTreeViewNodeType nodeType) {
        this.nodeType = nodeType;
    }

    public BTComponentCallGraphStats getBtComponentCallGraphStats() {
        return btComponentCallGraphStats;
    }

    public void setBtComponentCallGraphStats(BTComponentCallGraphStats btComponentCallGraphStats) {
        this.btComponentCallGraphStats = btComponentCallGraphStats;
    }

    public BTThreadTaskCallGraphStats getBtThreadTaskCallGraphStats() {
        return btThreadTaskCallGraphStats;
    }

    public void setBtThreadTaskCallGraphStats(BTThreadTaskCallGraphStats btThreadTaskCallGraphStats) {
        this.btThreadTaskCallGraphStats = btThreadTaskCallGraphStats;
    }

    public BTExitCallGraphStats getBtExitCallGraphStats() {
        return btExitCallGraphStats;
    }

    public void setBtExitCallGraphStats(BTExitCallGraphStats btExitCallGraphStats) {
        this.btExitCallGraphStats = btExitCallGraphStats;
    }

    public BTTreeViewNode[] getChildren() {
        return children;
    }

    /**
     * A null argument is replaced by an empty array, so after any call to this setter getChildren
     * does not return null.
     */
    public void setChildren(BTTreeViewNode[] children) {
        if (children == null) {
            children = new BTTreeViewNode[0];
        }

        this.children = children;
    }

    public BTTreeViewNode[] getOriginalChildren() {
        return originalChildren;
    }

    /**
     * Unlike setChildren, this stores null as given, and no constructor initializes
     * originalChildren.
     */
    public void setOriginalChildren(BTTreeViewNode[] originalChildren) {
        this.originalChildren = originalChildren;
    }
}
