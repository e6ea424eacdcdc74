package com.fenvetra.ee.util.concurrent;

/**
 * This interface determines whether a event needs to be processed or throttled.
 *
 */
public interface IRateThrottler {

    public IRateThrottlerResponse decide();

    public void flush();

}
