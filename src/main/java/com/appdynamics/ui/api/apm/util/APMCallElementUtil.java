/*
 * Converts a tree of snapshot call elements into CallElementVO objects, and finds the lock an
 * element was blocked on longest. translateCallElements and translateCallElement recurse into each
 * other to walk the whole tree. An optional caller-supplied list collects every exit call met on
 * the way. Translation also clears each exit call's link back to its call element in the input
 * objects themselves.
 */
package com.appdynamics.ui.api.apm.util;

import com.appdynamics.ui.api.apm.snapshot.CallElementVO;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ContentionInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

@TSCodeGen(exclude = true)
public class APMCallElementUtil {

    public static List<CallElementVO> translateCallElements(
            CallElement[] originalCallElements, List<SnapshotExitCall> exitCallsList) {
        // Null or empty input gives an unmodifiable empty list, so callers must not add to the
        // result in that case.
        if (originalCallElements == null || originalCallElements.length == 0) {
            return Collections.emptyList();
        }

        List<CallElementVO> translatedCallElementList =
                new ArrayList<CallElementVO>(originalCallElements.length);

        // Null elements in the array map to null entries, so the result keeps the input's length
        // and order.
        for (CallElement originalCallElement : originalCallElements) {
            translatedCallElementList
                    .add(translateCallElement(originalCallElement, exitCallsList));
        }

        return translatedCallElementList;
    }

    public static CallElementVO translateCallElement(
            CallElement originalCallElement, List<SnapshotExitCall> exitCallsList) {
        if (originalCallElement == null) {
            return null;
        }

        CallElementVO translatedCallElement = new CallElementVO(originalCallElement);
        CallElement[] originalChildren = originalCallElement.getChildren();

        SnapshotExitCall[] exitCalls = originalCallElement.getExitCalls();

        // Children are translated before this element's own exit calls are gathered, so
        // exitCallsList receives them in post-order: a parent with exit call E1 and one child with
        // exit call E2 adds E2, then E1.
        if (originalChildren != null && originalChildren.length > 0) {
            List<CallElementVO> translatedChildrenList =
                    translateCallElements(originalChildren, exitCallsList);
            if (translatedChildrenList != null && translatedChildrenList.size() > 0) {
                translatedCallElement.children =
                        translatedChildrenList.toArray(
                                new CallElementVO[translatedChildrenList.size()]);
            }
        }

        if (exitCalls != null && exitCalls.length > 0) {
            List<SnapshotExitCall> snapshotExitCallList =
                    new ArrayList<SnapshotExitCall>(exitCalls.length);
            for (int i = 0; i < exitCalls.length; i++) {
                // detach the exit call from its call element
                exitCalls[i].setCallElement(null);
                snapshotExitCallList.add(exitCalls[i]);
            }
            translatedCallElement.exitCalls = snapshotExitCallList;

            // A null exitCallsList skips only the collection step, and the translated element
            // still holds its exit calls.
            if (exitCallsList != null) {
                exitCallsList.addAll(snapshotExitCallList);
            }
        }

        return translatedCallElement;
    }

    public static ContentionInfo getLockedObjectByMaxBlockTime(CallElement callElement) {
        // ArrayUtils.isEmpty is true for both a null and a zero-length lock array, and either one
        // gives null.
        if (callElement == null || ArrayUtils.isEmpty(callElement.getLockArray())) {
            return null;
        }

        ContentionInfo[] lockArray = callElement.getLockArray();
        Comparator<ContentionInfo> comparator = new Comparator<ContentionInfo>() {
            @Override
            public int compare(ContentionInfo lockedObject1, ContentionInfo lockedObject2) {
                // Block time is end minus start, so a lock from 10 to 40 (30) ranks above one from
                // 5 to 15 (10).
                if (lockedObject1 != null && lockedObject2 != null) {
                    long blockTime1 = lockedObject1.getEndTime() - lockedObject1.getStartTime();
                    long blockTime2 = lockedObject2.getEndTime() - lockedObject2.getStartTime();
                    return Long.compare(blockTime1, blockTime2);
                } else if (lockedObject1 == null && lockedObject2 == null) {
                    return 0;
                } else if (lockedObject1 == null) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };

        // Sorts the array that getLockArray returned, in place. The object sort is stable, so
        // among locks tied for the longest time, the one that came last before sorting is
        // returned.
        Arrays.sort(lockArray, comparator);

        return lockArray[lockArray.length - 1];
    }

}
