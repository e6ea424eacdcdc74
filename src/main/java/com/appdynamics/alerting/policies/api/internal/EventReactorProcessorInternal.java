/*
 * Contract for matching events and request segment data against event reactors. Every async batch
 * method takes a batch and a current time, with overloads for a List, a Collection and a
 * CollectionGroup. init and shutdown bracket the processing, and reportActionExecutorQueueSize
 * reports the action executor's backlog. Reactors are added, updated, removed and shut down as
 * arrays, and digests are scheduled and cancelled for one reactor at a time. simulateEvent returns
 * the action tasks an event would produce.
 */
package com.appdynamics.alerting.policies.api.internal;

import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.util.CollectionGroup;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface EventReactorProcessorInternal {

    void asyncProcessBatchOfEvents(List<EventInternal> events, long now);

    void addEventTypeForEventReactorProcessor(EventType eventType);

    void asyncProcessBatchOfRSDs(List<RequestSegmentData> rsds, long currentTime);

    void init();

    void shutdown();

    void reportActionExecutorQueueSize();

    void asyncProcessBatchOfEvents(Collection<EventInternal> events, long now);

    void asyncProcessBatchOfEvents(CollectionGroup<EventInternal> flushedEvents, long now);

    List<EventReactorActionTask> simulateEvent(EventInternal event);

    void asyncProcessBatchOfRSDs(Collection<RequestSegmentData> rsds, long now);

    void asyncProcessBatchOfRSDs(CollectionGroup<RequestSegmentData> flushedRSDs, long now);

    /**
     * The raw Set type leaves the element type undeclared in the signature.
     */
    void initializeActiveEventReactors(Set reactorsToInitialize);

    void addEventReactors(EventReactor[] eventReactors) throws ServerException;

    void scheduleDigest(EventReactor reactor) throws ServerException;

    void updateEventReactors(EventReactor[] eventReactors) throws ServerException;

    void cancelDigest(long id) throws ServerException;

    void removeEventReactors(EventReactor[] eventReactors) throws ServerException;

    void shutdownEventReactors(EventReactor[] configs) throws ServerException;
}
