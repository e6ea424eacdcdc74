/*
 * Orders entity ids by a Float performance stat in a TreeSet built in the constructor and handed
 * to PageSortedSet. Equal stats fall back to entity id, and the sign is reversed when the set
 * sorts descending.
 */
package com.appdynamics.platform.apm.paging.common;

import java.util.Comparator;
import java.util.TreeSet;

public class KeyPerformanceStatSortedSet<E> extends PageSortedSet<Float, E> {

    private final TreeSet<Container<Float, E>> appIdSortedSet;

    public KeyPerformanceStatSortedSet(boolean sortAscending) {
        super(sortAscending);
        appIdSortedSet = new TreeSet<Container<Float, E>>(new Comparator<Container<Float, E>>() {
            @Override
            public int compare(Container<Float, E> stat1, Container<Float, E> stat2) {
                // Float.compare places NaN above every other value and -0.0 below 0.0, so those
                // values still get a fixed position.
                int result = Float.compare(stat1.getContainedObject(), stat2.getContainedObject());
                if (result == 0) {
                    if (stat1.equals(stat2)) {
                        result = 0;
                    } else if (stat1.getContainedObject().equals(stat2.getContainedObject())) {
                        // Equal stats for different ids sort by id, so both entries are kept.
                        result = (stat1.entityId > stat2.entityId) ? 1 : -1;
                    } else {
                        result = 0;
                    }
                }
                if (!sortAscending) {
                    result = -1 * result;
                }
                return result;
            }
        });
    }

    @Override
    public TreeSet<Container<Float, E>> provideTreeSet() {
        return appIdSortedSet;
    }
}
