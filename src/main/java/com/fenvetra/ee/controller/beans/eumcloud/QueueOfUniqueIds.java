/*
 * A FIFO queue of long ids that ignores an id already waiting in it. The set mirrors the queue's
 * contents, so an id can be queued again once it has been removed.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

class QueueOfUniqueIds {
    private Set<Long> set;
    private Queue<Long> queue;

    public QueueOfUniqueIds() {
        set = new HashSet<Long>();
        queue = new ArrayDeque<Long>();
    }

    public void addIfNew(long id) {
        if (!set.contains(id)) {
            set.add(id);
            queue.add(id);
        }
    }

    public void addAllWhichAreNew(Collection<Long> ids) {
        for (Long id : ids) {
            addIfNew(id);
        }
    }

    /**
     * Throws NoSuchElementException when empty, as ArrayDeque.remove does, so check isEmpty first.
     */
    public Long remove() {
        Long el = queue.remove();
        set.remove(el);
        return el;
    }

    public void clear() {
        queue.clear();
        set.clear();
    }

    boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Long> getSetOfIds() {
        return set;
    }
}
