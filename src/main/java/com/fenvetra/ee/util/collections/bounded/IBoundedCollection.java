package com.fenvetra.ee.util.collections.bounded;

/**
 * Both implementations forward bound, policy and warning settings to their own
 * SharedBoundsEnforcer and ignore _resize. Changing the limit goes through setNewUpperBound.
 */
public interface IBoundedCollection
{
    /**
     * Poorly named, this is intended to return the current size of the collection at the moment,
     * which may be inaccurate
     * @return
     */
    public int getCurrentSize();

    /**
     * Do not use, used internally by iBoundsmonitor and will be passed to every collection
     * @param newLimit
     */
    public void _resize(int newLimit);

    /**
     * Set a new upper bound for this current collection
     *
     * A bound of -1 refers to no limit for the given collection
     *
     * @param newUpperBound - the new upper bound for this collection to hold, -1 referring to no limit
     */
    public void setNewUpperBound(int newUpperBound);

    /**
     * Set the new policy that will be applied when the upperbound for this collection is exceeded
     * @param policy
     */
    public void setNewPolicy(BoundsPolicy policy);

    /**
     * Accessor to the bounds enforcer used by this collection for unit test verification purposes
     *
     * @return
     */
    public SharedBoundsEnforcer getBoundsEnforcer();

    /**
     * Forwarded straight to the SharedBoundsEnforcer by both implementations.
     */
    public void setShouldIssue80PercentWarning(boolean shouldIssue80PercentWarning);
}
