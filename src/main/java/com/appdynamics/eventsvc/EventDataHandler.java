/*
 * Declares what the event service does with an account's events: registering event types, adding,
 * archiving, deleting, searching, counting and aggregating events, changing retention and
 * stopping. EventService takes the first implementation ServiceLoader finds, calls
 * registerEventTypes before it records the account as registered, and calls shutdown before the
 * request segment handler's shutdown.
 */
package com.appdynamics.eventsvc;

import com.appdynamics.eventsvc.dto.EventAggregationBucket;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.eventsvc.dto.UserComment;
import com.appdynamics.eventsvc.shared.ESQueryStringFunc;
import com.appdynamics.eventsvc.shared.EventServiceException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stores, queries and removes events in the event service. Implementations are provided by the
 * event service client and found through {@link java.util.ServiceLoader}.
 */
public interface EventDataHandler {

    /**
     * If this throws, EventService.registerEventTypes does not go on to record the account as
     * registered.
     */
    void registerEventTypes(String globalAccountName, String accessKey) throws EventServiceException;

    void add(RequestWrapper<EventDataPoint> request) throws EventServiceException;

    /**
     * Unlike the other calls, archive and delete declare no checked exception, so an
     * implementation cannot raise EventServiceException from them.
     */
    void archive(RequestWrapper<ESQueryStringFunc> request, UserComment userComment);

    void delete(RequestWrapper<ESQueryStringFunc> request, boolean archivedOnly);

    List<EventDataPoint> search(String globalAccountName, String accessKey, String query, boolean includeArchived)
            throws EventServiceException;

    int count(String globalAccountName, String accessKey, String query, boolean includeArchived)
            throws EventServiceException;

    /**
     * Counts are keyed by EventAggregationBucket, whose value-based equals merges buckets that
     * have the same three fields into one key.
     */
    Map<EventAggregationBucket, Long> aggregateEventCounts(String globalAccountName, String accessKey, String query)
            throws EventServiceException;

    /**
     * @param accessKeysByGlobalAccountName accounts to update
     * @param retentionDays                 new retention in days
     */
    void updateRetention(Map<String, String> accessKeysByGlobalAccountName, String retentionDays)
            throws EventServiceException;

    /**
     * If this call is interrupted, EventService skips the request segment handler's shutdown,
     * restores the interrupt flag and still unregisters its configuration manager.
     */
    void shutdown(long timeout, TimeUnit unit) throws InterruptedException;
}
