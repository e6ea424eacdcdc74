/*
 * Keeps a thread-safe count of registration attempts that rises and falls by positive deltas and
 * is held at zero or above.
 */
package com.fenvetra.ee.controller.beans;

import java.util.concurrent.atomic.AtomicLong;

public class EntityRegistrationCount {

    private final AtomicLong totalRegistrationAttempts = new AtomicLong();

    public long getNumRegistrationAttempts() {
        return totalRegistrationAttempts.longValue();
    }

    public  long incrementAndGetNumRegistrationAttempts() {
        return totalRegistrationAttempts.incrementAndGet();
    }

    /**
     * Zero or negative deltas are ignored. A drop below zero is reset: for example, a count of 3
     * minus a delta of 5 gives -2, which becomes 0.
     */
    public void decrementByDelta(long delta){
        if (delta > 0) {
            long updatedValue = totalRegistrationAttempts.addAndGet(-delta);
            // never let the count drop below zero
            if (updatedValue < 0) {
                totalRegistrationAttempts.set(0);
            }
        }
    }

    public  void incrementByDelta(long delta){
        if (delta > 0) {
            totalRegistrationAttempts.addAndGet(delta);
        }
    }
}
