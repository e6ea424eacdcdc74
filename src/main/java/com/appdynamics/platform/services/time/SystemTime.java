package com.appdynamics.platform.services.time;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Singleton;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Allow a global override of system time, to allow for better time testing
 */
@Singleton
public class SystemTime
{
    /**
     * Sentinel for "no override". As a result, -1 can never be used as a fixed time.
     */
    private static final long NON_OVERRIDE_TIME = -1L;

    /**
     * Atomic, so a test thread can set or clear the override while other threads read it.
     */
    private AtomicLong timeOverride = new AtomicLong(NON_OVERRIDE_TIME);

    private boolean isTimeOverride(long time)
    {
        return NON_OVERRIDE_TIME != time;
    }

    public long getSystemTime()
    {
        long time = timeOverride.get();
        if (!isTimeOverride(time))
        {
            // Milliseconds since the epoch, the same unit used for override values.
            time = System.currentTimeMillis();
        }

        return time;
    }

    /**
     * set a fixed time for use when methods call this system time
     */
    @VisibleForTesting
    public void overrideTime(long time)
    {
        timeOverride.set(time);
    }

    /**
     * Allow this or child class to use normal system time again
     */
    @VisibleForTesting
    public void clearTimeOverride()
    {
        timeOverride.set(NON_OVERRIDE_TIME);
    }
}
