/*
 * Keeps entity ids, with optional entities, ordered by PerformanceStateSummary counts in a TreeSet
 * that the PageSortedSet base fills and reads. The outer comparator delegates to the nested
 * PerformanceStateSummaryComparator, breaks ties between equal summaries by entity id, and negates
 * the result when the set sorts descending.
 */
package com.appdynamics.platform.apm.paging.common;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;

import java.util.Comparator;
import java.util.TreeSet;

public class PerformanceStateSummarySortedSet<E> extends PageSortedSet<PerformanceStateSummary, E> {

    private final TreeSet<Container<PerformanceStateSummary, E>> entityIdSortedSet = new TreeSet<>(
            new Comparator<Container<PerformanceStateSummary, E>>() {
                @Override
                public int compare(Container<PerformanceStateSummary, E> o1, Container<PerformanceStateSummary, E> o2) {
                    // A new stateless comparator is built for each comparison; it ranks by the
                    // critical count, then warning, then normal.
                    PerformanceStateSummaryComparator comparator = new PerformanceStateSummaryComparator();
                    int result = comparator.compare(o1.getContainedObject(), o2.getContainedObject());
                    if (result == 0) {
                        // Only a container equal to one already stored (same id and equal summary)
                        // compares 0, so TreeSet.add returns false for it; otherwise the higher
                        // entity id sorts later.
                        result = o1.equals(o2) ? 0 : (o1.entityId > o2.entityId) ? 1 : -1;
                    }
                    if (!sortAscending) {
                        result = -1 * result;
                    }
                    return result;
                }
            });

    public PerformanceStateSummarySortedSet(boolean sortAscending) {
        super(sortAscending);
    }

    @Override
    public TreeSet<Container<PerformanceStateSummary, E>> provideTreeSet() {
        return entityIdSortedSet;
    }

    public static class PerformanceStateSummaryComparator implements Comparator<PerformanceStateSummary> {

        @Override
        public int compare(PerformanceStateSummary o1, PerformanceStateSummary o2) {
            int result;
            // For example, critical 2 against 2 and then warning 5 against 1 gives 1 at the
            // warning step, so the first summary sorts after the second in ascending order.
            result = compareGreaterThanLessThan(o1.getCritical(), o2.getCritical());
            if (result != 0) {
                return result;
            }

            result = compareGreaterThanLessThan(o1.getWarning(), o2.getWarning());
            if (result != 0) {
                return result;
            }

            result = compareGreaterThanLessThan(o1.getNormal(), o2.getNormal());
            return result;
        }

        /**
         * Compare values.
         *
         * @param value1 Value 1
         * @param value2 Value 2
         *
         * @return 0 - if equal.
         *         > 0 - if value1 > value2
         *         < 0 - if value1 < value2.
         */
        private int compareGreaterThanLessThan(long value1, long value2) {
            if (value1 > value2) {
                return 1;
            } else if (value1 < value2) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
