/*
 * Mutable response pairing an action with a throttled count. The constructor rejects a null action
 * with NullPointerException and a negative count with IllegalArgumentException; only the
 * constructor checks these rules.
 */
package com.fenvetra.ee.util.concurrent;

public class RateThrottlerResponse implements IRateThrottlerResponse {

    private RateThrottlerAction action;
    private long throttledCount;

    public RateThrottlerResponse(RateThrottlerAction action, long throttledCount)
        throws IllegalArgumentException, NullPointerException {

        if (action == null) {
            throw new NullPointerException("Rate Throttler Action should not be null");
        }

        // Zero passes this check, so allowed responses can carry a count of 0.
        if (throttledCount < 0) {
            throw new IllegalArgumentException("Throttled count should not be negative: " + throttledCount);
        }

        this.action = action;
        this.throttledCount = throttledCount;
    }

    public RateThrottlerAction getAction() {
        return action;
    }

    public void setAction(RateThrottlerAction action) {
        this.action = action;
    }

    public long getThrottledCount() {
        return throttledCount;
    }

    public void setThrottledCount(long throttledCount) {
        this.throttledCount = throttledCount;
    }
}
