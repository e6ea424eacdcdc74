/*
 * Holds a throttling decision's outcome: the chosen action and a throttled-event count.
 */
package com.fenvetra.ee.util.concurrent;

public interface IRateThrottlerResponse {

    public RateThrottlerAction getAction();
    public void setAction(RateThrottlerAction action);

    public long getThrottledCount();
    public void setThrottledCount(long count);

}
