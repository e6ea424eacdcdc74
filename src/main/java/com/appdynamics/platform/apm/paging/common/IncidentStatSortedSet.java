/*
 * Orders entity ids by a Long statistic in a TreeSet handed to PageSortedSet, breaks ties by
 * entity id, and reverses the order for descending sets.
 */
package com.appdynamics.platform.apm.paging.common;

import java.util.Comparator;
import java.util.TreeSet;

public class IncidentStatSortedSet<E> extends PageSortedSet<Long, E> {

    final TreeSet<Container<Long, E>> entityIdSortedSet = new TreeSet<>(
            new Comparator<Container<Long, E>>() {
                @Override
                public int compare(Container<Long, E> stat1, Container<Long, E> stat2) {
                    // Long.compare unboxes both stats, so a null stat throws NullPointerException;
                    // equal stats, such as 7 and 7 for ids 4 and 9, are then ordered by id, with 4
                    // first when ascending.
                    int result = Long.compare(stat1.getContainedObject(), stat2.getContainedObject());
                    if (result == 0) {
                        if (stat1.getContainedObject().equals(stat2.getContainedObject())) {
                            result = Long.compare(stat1.entityId, stat2.entityId);
                        }
                    }
                    if (!sortAscending) {
                        result = -1 * result;
                    }
                    return result;
                }
            });

    public IncidentStatSortedSet(boolean sortAscending) {
        super(sortAscending);
    }

    @Override
    public TreeSet<Container<Long, E>> provideTreeSet() {
        return entityIdSortedSet;
    }
}
