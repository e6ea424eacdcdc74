/*
 * Implements the write-through strategy as a do-nothing variant: each write, remove and reset call
 * returns at once without touching any digest manager or persistent layer, and none of them
 * throws.
 */
package com.fenvetra.ee.controller.beans.manage.policies;

import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Set;

/**
 * Write-through strategy that writes nothing.
 */
public class NoWriteDigestStateCacheWriteThroughStrategy implements IDigestStateCacheWriteThroughStrategy
{

    /**
     * Instantiates a new no write digest state cache write through strategy.
     */
    public NoWriteDigestStateCacheWriteThroughStrategy()
    {
    }

    @Override
    public void writeEventForDigest(EventReactor actionBundleDigest, EventInternal event) throws ServerException
    {
        // no op
    }

    @Override
    public void writeRsdForDigest(EventReactor actionBundleDigest, RequestSegmentData snapshot) throws ServerException
    {
        // no op
    }

    @Override
    public boolean needsPersistence()
    {
        // Reports false because the write methods here discard every argument, so no digest data
        // reaches a persistent layer through this strategy.
        return false;
    }

    @Override
    public void writeRemoveDigestFromCache(EventReactor actionBundleDigest) throws ServerException
    {
        // no op
    }

    /**
     * Any set, empty or not, and any minute value are accepted alike and ignored.
     */
    @Override
    public void writeResetDigestState(Set<EventReactor> digests, int minutes) throws ServerException
    {
        //no op
    }

}
