package com.fenvetra.ee.controller.beans.manage.policies;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Persistence side of digest state. PersistentDigestStateCacheWriteThroughStrategy forwards its
 * insert, remove and reset calls here unchanged. loadDigestState fills the maps the caller passes
 * in rather than returning new ones.
 */
public interface IDigestManagerInternal
{

    /**
     * Persist an event for actionBundleDigest and update the digest
     */
    void insertEventForDigest(EventReactor actionBundleDigest, EventInternal event) throws ServerException;

    /**
     * Persist a request segment for actionBundleDigest and update the digest
     */
    void insertRsdForDigest(EventReactor actionBundleDigest, RequestSegmentData rsd) throws ServerException;

    /**
     * Bulk loads the DigestState into a map
     */
    void loadDigestState(Map<Long, Map<EventType, Set<Long>>> eventIdsByTypeByDigest,
            Map<Long, Map<RequestUserExperience, Set<Long>>> rsdIdsByUXTypeByDigest, Map<Long, Integer> lastUpdatedTimes) throws ServerException;

    /**
     * Reset the DigestState for a given digest at flush time
     */
    void resetDigestState(Set<EventReactor> actionBundleDigests, int currentMinutes) throws ServerException;

    /**
     * Remove the entire state for a digest from the persistent layer
     */
    void removeDigestFromCache(EventReactor actionBundleDigest) throws ServerException;

    /**
     * Returns the time in minutes when this digest was last flushed to the persistent layer.
     */
    int getLastUpdatedTime(EventReactor digest) throws ServerException;

    long trimEventsForDigest(long windowTo, Collection<Long> eventsInWindow);

    long trimRsdsForDigest(long windowTo, Collection<Long> rsdsInWindow);
}
