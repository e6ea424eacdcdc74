/*
 * Outcomes a throttling decision can hand back to its caller.
 */
package com.fenvetra.ee.util.concurrent;

public enum RateThrottlerAction {

    ALLOW,
    THROTTLE,
    FLUSH
}
