/*
 * Turns a BTSegmentStats into an array of BTCallPathStats, one for each raw stat that has a call
 * path. The constructor walks each raw stat's linked chain of components and exit calls through
 * traverseComponent, which flattens it into an ordered list of BTCallPathExitCallInfo. It then
 * wraps that list with the raw stat's PerformanceStats and the segment's
 * getBusinessTransactionObjectId value. Neither constructor sets btListEntry, so it stays null
 * until setBtListEntry is called.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallPathComponent;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallPathPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTSegmentStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTSegmentExitStat {
    public BTListEntry btListEntry;
    public BTCallPathStats[] children;

    /**
     * Leaves both fields null; children and btListEntry are filled only through their setters.
     */
    public BTSegmentExitStat() {
    }

    public BTSegmentExitStat(BTSegmentStats stats) throws ServerException {
        BTCallPathPerformanceStats[] rawStats = stats.getCallPathPerformanceStats();
        // The array is sized to all raw stats, but raw stats with a null call path are skipped and
        // the array is not shrunk, so unused slots stay null at the end. For example, three raw
        // stats whose second path is null give [path1, path3, null].
        this.children = new BTCallPathStats[rawStats.length];
        int index = 0;
        for (BTCallPathPerformanceStats rawStat : rawStats) {
            if (rawStat.getCallPath() != null) {
                ArrayList
                        <BTCallPathExitCallInfo> resultList =
                        traverseComponent(rawStat.getCallPath());
                // index advances only when a slot is filled, so filled entries stay packed at the
                // front in raw-stat order.
                this.children[index++] =
                        new BTCallPathStats(resultList.toArray(new BTCallPathExitCallInfo[resultList.size()]),
                                rawStat.getStats(), stats.getBusinessTransactionObjectId());
            }
        }
    }

    /**
     * Recursively flattens a chain: each component with an identifier yields one entry, and the
     * walk then follows its exit call to the next component. A component with no identifier ends
     * the chain and adds nothing, so A -> B -> (no identifier) yields [A, B]. Recursion depth
     * equals the chain length.
     */
    private ArrayList<BTCallPathExitCallInfo> traverseComponent(BTCallPathComponent callPathComponent) {
        ArrayList<BTCallPathExitCallInfo> result = new ArrayList<BTCallPathExitCallInfo>();
        EntityDefinition entityDef;
        // Returning an empty list here also stops the walk, so nothing after this component is
        // visited.
        if (callPathComponent.getIdentifier() == null) {
            return result;
        }
        entityDef = callPathComponent.getIdentifier().getEntityDefinition();
        BTCallPathExitCallInfo btEntryNamePair = new BTCallPathExitCallInfo(entityDef);
        result.add(btEntryNamePair);
        // The exit point type goes on the calling component's entry, and only when a next
        // component exists. The last entry in a chain keeps whatever exitPointType its constructor
        // gave it.
        if (callPathComponent.getCallPathExitCall() != null && callPathComponent.getCallPathExitCall().getCallPathComponent() != null) {

            if (callPathComponent.getCallPathExitCall().getExitPointCall() != null && callPathComponent.getCallPathExitCall()
                    .getExitPointCall()
                    .getExitPointType() != null) {
                btEntryNamePair.exitPointType = callPathComponent.getCallPathExitCall().getExitPointCall().getExitPointType();
            }
            ArrayList<BTCallPathExitCallInfo> recursiveResult =
                    traverseComponent(callPathComponent.getCallPathExitCall().getCallPathComponent());
            result.addAll(recursiveResult);
        }

        return result;
    }


    public BTCallPathStats[] getChildren() {
        return children;
    }

    public void setChildren(BTCallPathStats[] children) {
        this.children = children;
    }

    public BTListEntry getBtListEntry() {
        return btListEntry;
    }

    public void setBtListEntry(BTListEntry btListEntry) {
        this.btListEntry = btListEntry;
    }
}
