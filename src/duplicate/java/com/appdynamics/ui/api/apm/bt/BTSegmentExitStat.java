/*
 * Turns the call-path statistics of one business transaction segment into an array of
 * BTCallPathStats, one for each call path that is present. Each call path is a linked chain of
 * components joined by exit calls. The private recursive walk flattens that chain into an ordered
 * list of BTCallPathExitCallInfo entries, one per step. The constructor then pairs each list with
 * its performance stats and the segment's business transaction id.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.annotations.VisibleForTesting;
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
     * Leaves both fields null; the other constructor is the one that fills children.
     */
    @VisibleForTesting public BTSegmentExitStat() {}

    public BTSegmentExitStat(final BTSegmentStats stats) throws ServerException {
        final BTCallPathPerformanceStats[] rawStats = stats.getCallPathPerformanceStats();
        // The array has one slot for each raw stat. Stats whose call path is null are skipped and
        // index does not advance, so filled entries sit at the front and any skipped count stays
        // null at the end: three raw stats with the second lacking a path give [s1, s3, null].
        children = new BTCallPathStats[rawStats.length];
        int index = 0;
        for (final BTCallPathPerformanceStats rawStat : rawStats) {
            if (rawStat.getCallPath() != null) {
                final ArrayList<BTCallPathExitCallInfo> resultList = this.traverseComponent(rawStat.getCallPath());
                children[index++] = new BTCallPathStats(resultList.toArray(new BTCallPathExitCallInfo[resultList.size()]), rawStat.getStats(), stats.getBusinessTransactionObjectId());
            }
        }
    }

    /**
     * Walks the chain depth-first, one recursion per hop, and returns the steps in chain order.
     * Given A -exit(type T)-> B with no exit call, it returns [A with exitPointType T, B without
     * one].
     */
    private ArrayList<BTCallPathExitCallInfo> traverseComponent(final BTCallPathComponent callPathComponent) {
        final ArrayList<BTCallPathExitCallInfo> result = new ArrayList<BTCallPathExitCallInfo>();
        // A component with no identifier ends the walk with no entry for itself, so a path
        // starting with one yields an empty list.
        if (callPathComponent.getIdentifier() == null) {
            return result;
        }
        final EntityDefinition entityDef = callPathComponent.getIdentifier().getEntityDefinition();

        final BTCallPathExitCallInfo btEntryNamePair = new BTCallPathExitCallInfo(entityDef);
        result.add(btEntryNamePair);
        // An exit point type is recorded only when the exit call also leads to a next component;
        // the last step in the chain never gets one.
        if (callPathComponent.getCallPathExitCall() != null && callPathComponent.getCallPathExitCall().getCallPathComponent() != null) {
            if (callPathComponent.getCallPathExitCall().getExitPointCall() != null && callPathComponent.getCallPathExitCall().getExitPointCall().getExitPointType() != null) {
                btEntryNamePair.exitPointType = callPathComponent.getCallPathExitCall().getExitPointCall().getExitPointType();
            }
            final ArrayList<BTCallPathExitCallInfo> recursiveResult = this.traverseComponent(callPathComponent.getCallPathExitCall().getCallPathComponent());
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
