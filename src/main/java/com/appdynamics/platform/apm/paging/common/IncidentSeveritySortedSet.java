/*
 * Keeps entity ids, with optional entities, ordered by incident SeveritySummary counts in a
 * TreeSet that the PageSortedSet base fills and reads. The outer comparator ranks summaries with
 * the nested SeveritySummaryComparator, breaks ties by entity id, and negates the result when the
 * set sorts descending.
 */
package com.appdynamics.platform.apm.paging.common;

import com.fenvetra.ee.controller.api.dto.SeveritySummary;

import java.util.Comparator;
import java.util.TreeSet;

public class IncidentSeveritySortedSet<E> extends PageSortedSet<SeveritySummary, E> {

    private final TreeSet<Container<SeveritySummary, E>> entityIdSortedSet = new TreeSet<>(
            new Comparator<Container<SeveritySummary, E>>() {
                @Override
                public int compare(Container<SeveritySummary, E> o1, Container<SeveritySummary, E> o2) {
                    // A new stateless comparator is built for each comparison.
                    SeveritySummaryComparator comparator = new SeveritySummaryComparator();
                    int result = comparator.compare(o1.getContainedObject(), o2.getContainedObject());
                    if (result == 0) {
                        // Only a container equal to one already stored (same id and equal summary)
                        // compares 0, so TreeSet.add returns false for it; otherwise the higher
                        // entity id sorts later, which keeps distinct entities with equal counts.
                        result = o1.equals(o2) ? 0 : (o1.entityId > o2.entityId) ? 1 : -1;
                    }
                    // For example, critical 3 against 1 gives 1, and negating it gives -1, so the
                    // summary with 3 critical comes first in a descending set.
                    if (!sortAscending) {
                        result = -1 * result;
                    }
                    return result;
                }
            });

    public IncidentSeveritySortedSet(boolean sortAscending) {
        super(sortAscending);
    }

    @Override
    public TreeSet<Container<SeveritySummary, E>> provideTreeSet() {
        return entityIdSortedSet;
    }

    public static class SeveritySummaryComparator implements Comparator<SeveritySummary> {

        @Override
        public int compare(SeveritySummary o1, SeveritySummary o2) {
            int result;

            // Counts are compared in priority order: critical, then warning, then currently open,
            // then info; the first count that differs decides.
            result = compareGreaterThanLessThan(o1.getCritical(), o2.getCritical());
            if (result != 0) {
                return result;
            }

            result = compareGreaterThanLessThan(o1.getWarning(), o2.getWarning());
            if (result != 0) {
                return result;
            }

            result = compareGreaterThanLessThan(o1.getCurrentlyOpen(), o2.getCurrentlyOpen());
            if (result != 0) {
                return result;
            }

            // Info is reached only when the critical, warning and currently open counts all match.
            result = compareGreaterThanLessThan(o1.getInfo(), o2.getInfo());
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
        private int compareGreaterThanLessThan(int value1, int value2) {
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
