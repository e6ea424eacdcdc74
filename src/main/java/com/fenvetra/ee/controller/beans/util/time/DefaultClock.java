/*
 * Implements Clock with the real system time, so code given a Clock runs on wall-clock time.
 */
package com.fenvetra.ee.controller.beans.util.time;

/**
 * The system clock.
 */
public final class DefaultClock implements Clock {

    public static final DefaultClock INSTANCE = new DefaultClock();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private DefaultClock() {
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
