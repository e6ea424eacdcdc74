/*
 * Implements the write-through strategy by forwarding each write, remove and reset call unchanged
 * to the injected digest manager, which does the persisting and digest-state updating; any
 * ServerException from the manager passes straight to the caller. needsPersistence reports true,
 * which sets this variant apart from the no-op one.
 */
package com.fenvetra.ee.controller.beans.manage.policies;

import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Set;

/**
 * Write through strategy implementation which proxies to the {@link IDigestManagerInternal}
 */
public class PersistentDigestStateCacheWriteThroughStrategy implements IDigestStateCacheWriteThroughStrategy
{

    /** The digest manager. */
    private IDigestManagerInternal digestManager;

    /**
     * Instantiates a new persistent digest state cache write through strategy.
     * 
     * @param digestManager
     *            the digest manager
     */
    public PersistentDigestStateCacheWriteThroughStrategy(IDigestManagerInternal digestManager)
    {
        super();
        // The manager is not null-checked here; a null only shows up as a NullPointerException on
        // the first forwarded call.
        this.digestManager = digestManager;
    }

    @Override
    public void writeEventForDigest(EventReactor actionBundleDigest, EventInternal event) throws ServerException
    {
        digestManager.insertEventForDigest(actionBundleDigest, event);
    }

    @Override
    public void writeRsdForDigest(EventReactor actionBundleDigest, RequestSegmentData snapshot) throws ServerException
    {
        digestManager.insertRsdForDigest(actionBundleDigest, snapshot);
    }

    @Override
    public boolean needsPersistence()
    {
        return true;
    }

    @Override
    public void writeRemoveDigestFromCache(EventReactor actionBundleDigest) throws ServerException
    {
        digestManager.removeDigestFromCache(actionBundleDigest);
    }

    @Override
    public void writeResetDigestState(Set<EventReactor> digests, int minutes) throws ServerException
    {
        // The whole set goes over in one call, so resetting several digests at one flush minute
        // costs a single manager call.
        digestManager.resetDigestState(digests, minutes);
    }

}
