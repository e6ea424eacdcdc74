/*
 * Holds one tree view: the root BTTreeViewNode, an ATransactionFlowPerformanceDetails for the
 * root, and a map from string keys to APersistentObject values. The class only stores these three
 * values, and nothing here links the map's keys to the nodes of the tree.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ATransactionFlowPerformanceDetails;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTTreeViewData {
    private ATransactionFlowPerformanceDetails rootStats;
    private BTTreeViewNode root;
    private HashMap<String, APersistentObject> entityMap;

    public ATransactionFlowPerformanceDetails getRootStats() {
        return rootStats;
    }

    public void setRootStats(ATransactionFlowPerformanceDetails rootStats) {
        this.rootStats = rootStats;
    }

    public BTTreeViewNode getRoot() {
        return root;
    }

    public void setRoot(BTTreeViewNode root) {
        this.root = root;
    }

    public HashMap<String, APersistentObject> getEntityMap() {
        return entityMap;
    }

    /**
     * The HashMap is kept by reference, so mutating it after this call changes what getEntityMap
     * returns.
     */
    public void setEntityMap(HashMap<String, APersistentObject> entityMap) {
        this.entityMap = entityMap;
    }
}
