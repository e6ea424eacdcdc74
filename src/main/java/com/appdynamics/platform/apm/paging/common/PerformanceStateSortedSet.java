package com.appdynamics.platform.apm.paging.common;

import com.fenvetra.ee.controller.api.constants.PerformanceState;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Sorted set backed by a TreeSet.
 * The key for the map is based on the PerformanceState.
 *
 * Sorting:
 *
 * Sort ranking is fixed.
 * UNKNOWN, UNDEFINED take precedence over ALL other values, then NORMAL, WARNING,
 * followed by CRITICAL.
 *
 * For example, PerformanceState.UNKNOWN compared against any other value results
 * in "bubbling" the UNKNOWN value to the top.
 */
public class PerformanceStateSortedSet<E> extends PageSortedSet<PerformanceState, E> {

    /**
     * Ascending order is UNDEFINED or UNKNOWN first, then NORMAL, WARNING and CRITICAL. Equal
     * containers return 0 before any state check, so adding the same id and state twice keeps one
     * entry.
     */
    final TreeSet<Container<PerformanceState, E>> performanceStateSortedSet = new TreeSet<Container<PerformanceState, E>>(
            new Comparator<Container<PerformanceState, E>>() {
                @Override
                public int compare(Container<PerformanceState, E> state1, Container<PerformanceState, E> state2) {
                    if (state1.equals(state2)) {
                        return 0;
                    }

                    int compareResult = 0;
                    // A first argument of UNDEFINED or UNKNOWN sorts before a ranked second one;
                    // two unranked states are ordered by entity id.
                    if (state1.getContainedObject() == PerformanceState.UNDEFINED ||
                        state1.getContainedObject() == PerformanceState.UNKNOWN) {
                        compareResult = (state2.getContainedObject() == PerformanceState.UNDEFINED ||
                                         state2.getContainedObject() == PerformanceState.UNKNOWN) ?
                                        ((state1.entityId > state2.entityId) ? 1 : -1) : -1;
                    } else {
                        // From here state1 is a ranked state, so an unranked state2 sorts before
                        // it.
                        if (state2.getContainedObject() == PerformanceState.UNDEFINED ||
                            state2.getContainedObject() == PerformanceState.UNKNOWN) {
                            compareResult = 1;
                        } else if (state1.getContainedObject() == PerformanceState.NORMAL &&
                                   state2.getContainedObject() == PerformanceState.WARNING) {
                            compareResult = -1;
                        } else if (state1.getContainedObject() == PerformanceState.WARNING &&
                                   state2.getContainedObject() == PerformanceState.NORMAL) {
                            compareResult = 1;
                        } else if (state1.getContainedObject() == state2.getContainedObject()) {
                            compareResult = (state1.entityId > state2.entityId) ? 1 : -1;
                        } else if (state1.getContainedObject() == PerformanceState.CRITICAL) {
                            compareResult = 1;
                        } else if (state2.getContainedObject() == PerformanceState.CRITICAL) {
                            compareResult = -1;
                        } else {
                            compareResult = -100;
                        }
                    }
                    // Any pair that none of the branches above matches lands here. A state outside
                    // the five named ones makes add throw.
                    if (compareResult == -100) {
                        throw new RuntimeException("should not arrived here. bug in logic.  development time runtime exception.  will be removed later.");
                    }
                    // reverse the sorting.
                    if (!sortAscending) {
                        compareResult = compareResult * -1;
                    }
                    return compareResult;
                }
            });

    public PerformanceStateSortedSet(boolean sortAscending) {
        super(sortAscending);
    }

    @Override
    public TreeSet<Container<PerformanceState, E>> provideTreeSet() {
        return performanceStateSortedSet;
    }
}
