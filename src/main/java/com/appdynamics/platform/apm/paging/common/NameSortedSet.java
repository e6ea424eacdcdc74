/*
 * Orders entity ids by name in a TreeSet handed to PageSortedSet. Distinct names are compared
 * without regard to letter case, identical names fall back to entity id, and the order is reversed
 * for descending sets.
 */
package com.appdynamics.platform.apm.paging.common;

import java.util.Comparator;
import java.util.TreeSet;

public class NameSortedSet<E> extends PageSortedSet<String, E> {

    private final TreeSet<Container<String, E>> nameSortedSet = new TreeSet<Container<String, E>>(
            new Comparator<Container<String, E>>() {
                @Override
                        public int compare(Container<String, E> name1, Container<String, E> name2) {
                            int result = 0;
                            if (name1.equals(name2)) {
                                result = 0;
                            } else if (name1.getContainedObject().equals(name2.getContainedObject())) {
                                result = (name1.entityId > name2.entityId) ? 1 : -1;
                            } else if (name1.getContainedObject().toLowerCase().compareTo(name2.getContainedObject().toLowerCase()) <= -1) {
                                result = -1;
                            } else {
                                result = 1;
                            }
                            if (!sortAscending) {
                                result = -1 * result;
                            }
                            return result;
                        }
            });

    public NameSortedSet(boolean sortAscending) {
        super(sortAscending);
    }

    @Override
    public TreeSet<Container<String, E>> provideTreeSet() {
        return nameSortedSet;
    }
}
