/*
 * Wraps a ConcurrentLinkedQueue with an approximate capacity: add rejects nulls and refuses items
 * once an atomic counter reaches the capacity, and pollAll drains the queue and resets the
 * counter.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class LooselyBoundedConcurrentLinkedQueue<T> {
    private AtomicInteger counter = new AtomicInteger(0);
    private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
    private final int capacity;
    public LooselyBoundedConcurrentLinkedQueue(int capacity) {
        this.capacity = capacity;
    }

    public boolean add(T t) {
        if (t == null) {
            return false;
        }
        // The check and the increment are separate steps, so concurrent adders can each pass the
        // check and push the counter a little past capacity.
        if (counter.get() >= capacity) {
            return false;
        }
        counter.addAndGet(1);
        return queue.offer(t);
    }

    int size() {
        return queue.size();
    }

    int getCounter() {
        return counter.get();
    }

    public List<T> pollAll() {
        // Drains at most the size seen on entry, so items added meanwhile stay queued; the finally
        // block then resets the counter to what remains, e.g. 3 items left gives a counter of 3.
        int currentSize = queue.size();
        ArrayList<T> tList = new ArrayList<>(currentSize);
        try {
            while (currentSize > 0) {
                T t = queue.poll();
                if (t == null) {
                    return tList;
                } else {
                    tList.add(t);
                    currentSize--;
                }
            }
            return tList;
        } finally {
            counter.set(queue.size());
        }
    }
}
