package com.fenvetra.ee.controller.beans.util.time;

/**
 * Source of the current time, so that time dependent code can be driven by another clock.
 */
public interface Clock {

    /**
     * @return the current time in milliseconds since the epoch
     */
    long currentTimeMillis();
}
