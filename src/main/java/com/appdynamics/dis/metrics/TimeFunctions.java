package com.appdynamics.dis.metrics;

import java.util.concurrent.TimeUnit;

/**
 * Conversions between epoch milliseconds and epoch minutes.
 */
public final class TimeFunctions {

    private TimeFunctions() {
    }

    /**
     * Whole minutes since the epoch, rounded down.
     */
    public static int milliToMin(long millis) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static long minToMilli(int minutes) {
        return TimeUnit.MINUTES.toMillis(minutes);
    }
}
