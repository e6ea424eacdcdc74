package com.fenvetra.ee.controller.beans.manage.policies;

import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Set;

/**
 * Write-through strategy to the persistent layer for events; one implementation is for persistence; the other is a
 * no-op.
 */
public interface IDigestStateCacheWriteThroughStrategy
{

    /**
     * Write an event to the persistent layer and update the digest state
     */
    void writeEventForDigest(EventReactor actionBundleDigest, EventInternal event) throws ServerException;

    /**
     * Write a snapshot to the persistent layer and update the digest state
     */
    void writeRsdForDigest(EventReactor actionBundleDigest, RequestSegmentData rsd) throws ServerException;

    /**
     * Removes a digest from the persistent layer
     */
    void writeRemoveDigestFromCache(EventReactor actionBundleDigest) throws ServerException;

    /**
     * Resets the internal state for a digest at a given minute as part of the flushing operation
     */
    void writeResetDigestState(Set<EventReactor> actionBundleDigest, int currentMinutes) throws ServerException;

    /**
     * True iff the strategy guarantees persistence
     */
    boolean needsPersistence();

}
