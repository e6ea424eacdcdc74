/*
 * Keeps the enabled event reactors by id, the event types worth processing, and one Digest for
 * each reactor whose events are gathered over a period. Callers hand in batches of events or
 * request segment data. The asyncProcess methods copy each batch and queue it on a single
 * background thread, where every item is matched against every reactor and dispatched. A reactor
 * with a Digest gets the event queued for its next flush; any other reactor gets an action task
 * queued on the same thread. init must run first: before init and after shutdown, queued work is
 * dropped with a debug log, and digests started then are never flushed.
 */
package com.appdynamics.alerting.policies.impl;

import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.action.IActionExecutor;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.util.CollectionGroup;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matches events, and the slow, stalled and failed requests of the request segment data, against
 * the enabled event reactors, and hands the actions of each matching reactor to the action
 * executor: at once for an immediate reactor, gathered over its period for a digest reactor (or
 * one that batches its actions per minute). Batches are processed on a background thread, so
 * the callers that write events and requests are not held up.
 */
@Singleton
public class EventReactorProcessorImpl implements EventReactorProcessorInternal {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventReactorProcessorImpl.class);

    /**
     * Metric path under which reportActionExecutorQueueSize reports how many batches and action
     * tasks are waiting.
     */
    static final String ACTION_EXECUTOR_QUEUE_SIZE_METRIC_PATH = "Event Reactors|Action Executor|Queue Size";

    /**
     * Enabled reactors keyed by id; registering a reactor with an existing id replaces the earlier
     * one. Processing iterates the values, so one event can reach several reactors.
     */
    private final ConcurrentMap<Long, EventReactor> eventReactors = new ConcurrentHashMap<>();
    /**
     * Event types that some reactor or the operator asked for; events of other types are skipped.
     */
    private final Set<EventType> processedEventTypes = ConcurrentHashMap.newKeySet();
    /**
     * Holds an entry only for reactors passed through startDigest; dispatch uses its presence to
     * choose gathering over immediate execution.
     */
    private final ConcurrentMap<Long, Digest> digests = new ConcurrentHashMap<>();

    /**
     * Volatile because submit and reportActionExecutorQueueSize read it without the lock while
     * init and shutdown set it under the monitor.
     */
    private volatile ThreadPoolExecutor actionExecutor;
    private volatile ScheduledExecutorService digestScheduler;

    @Override
    public synchronized void init() {
        if (actionExecutor != null) {
            return;
        }
        actionExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                runnable -> daemon(runnable, "event-reactor-processor"));
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1,
                runnable -> daemon(runnable, "event-reactor-digest"));
        // Cancelled digest schedules are taken out of the scheduler queue instead of waiting there
        // until their next run time.
        scheduler.setRemoveOnCancelPolicy(true);
        digestScheduler = scheduler;
        // Digests started before init had no schedule; starting them again here schedules them and
        // carries over the events they already gathered.
        for (EventReactor reactor : eventReactors.values()) {
            if (isDigest(reactor)) {
                startDigest(reactor);
            }
        }
        LOGGER.info("Event reactor processor started with {} event reactors", eventReactors.size());
    }

    @Override
    public synchronized void shutdown() {
        ThreadPoolExecutor executor = actionExecutor;
        ScheduledExecutorService scheduler = digestScheduler;
        actionExecutor = null;
        digestScheduler = null;
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (executor != null) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            LOGGER.info("Event reactor processor stopped");
        }
    }

    @Override
    public void reportActionExecutorQueueSize() {
        ThreadPoolExecutor executor = actionExecutor;
        AgentReportingHelper.reportObservedMetric(ACTION_EXECUTOR_QUEUE_SIZE_METRIC_PATH,
                executor == null ? 0L : executor.getQueue().size());
    }

    @Override
    public void addEventTypeForEventReactorProcessor(EventType eventType) {
        processedEventTypes.add(eventType);
    }

    @Override
    public void asyncProcessBatchOfEvents(List<EventInternal> events, long now) {
        asyncProcessBatchOfEvents((Collection<EventInternal>) events, now);
    }

    @Override
    public void asyncProcessBatchOfEvents(CollectionGroup<EventInternal> flushedEvents, long now) {
        asyncProcessBatchOfEvents((Collection<EventInternal>) flushedEvents, now);
    }

    @Override
    public void asyncProcessBatchOfEvents(Collection<EventInternal> events, long now) {
        if (events == null || events.isEmpty() || eventReactors.isEmpty()) {
            return;
        }
        List<EventInternal> batch = new ArrayList<>(events);
        submit(() -> processEvents(batch, now));
    }

    @Override
    public void asyncProcessBatchOfRSDs(List<RequestSegmentData> rsds, long currentTime) {
        asyncProcessBatchOfRSDs((Collection<RequestSegmentData>) rsds, currentTime);
    }

    @Override
    public void asyncProcessBatchOfRSDs(CollectionGroup<RequestSegmentData> flushedRSDs, long now) {
        asyncProcessBatchOfRSDs((Collection<RequestSegmentData>) flushedRSDs, now);
    }

    @Override
    public void asyncProcessBatchOfRSDs(Collection<RequestSegmentData> rsds, long now) {
        if (rsds == null || rsds.isEmpty() || eventReactors.isEmpty()) {
            return;
        }
        List<RequestSegmentData> batch = new ArrayList<>(rsds);
        submit(() -> processRequests(batch, now));
    }

    /**
     * @return the tasks the event would start, one per matching reactor, without running them
     */
    @Override
    public List<EventReactorActionTask> simulateEvent(EventInternal event) {
        // Runs on the caller's thread. Unlike processEvents, it ignores processedEventTypes and
        // digests, and each task carries the event's own time.
        List<EventReactorActionTask> tasks = new ArrayList<>();
        for (EventReactor reactor : eventReactors.values()) {
            if (matches(reactor, event)) {
                tasks.add(new EventReactorActionTaskImpl(reactor, Collections.singletonList(event), event.getEventTime()));
            }
        }
        return tasks;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void initializeActiveEventReactors(Set reactorsToInitialize) {
        for (Digest digest : digests.values()) {
            digest.cancel();
        }
        digests.clear();
        eventReactors.clear();
        for (Object item : reactorsToInitialize) {
            EventReactor reactor = (EventReactor) item;
            if (reactor.isEnabled()) {
                register(reactor);
                if (isDigest(reactor)) {
                    startDigest(reactor);
                }
            }
        }
        LOGGER.info("Initialized {} active event reactors", eventReactors.size());
    }

    @Override
    public void addEventReactors(EventReactor[] reactors) throws ServerException {
        for (EventReactor reactor : reactors) {
            if (reactor.isEnabled()) {
                register(reactor);
            }
        }
    }

    @Override
    public void updateEventReactors(EventReactor[] reactors) throws ServerException {
        for (EventReactor reactor : reactors) {
            if (reactor.isEnabled()) {
                register(reactor);
            } else {
                eventReactors.remove(reactor.getId());
                cancelDigest(reactor.getId());
            }
        }
    }

    @Override
    public void removeEventReactors(EventReactor[] reactors) throws ServerException {
        for (EventReactor reactor : reactors) {
            eventReactors.remove(reactor.getId());
            cancelDigest(reactor.getId());
        }
    }

    /**
     * Stops the given reactors; the events a digest gathered so far are still handed on.
     */
    @Override
    public void shutdownEventReactors(EventReactor[] configs) throws ServerException {
        for (EventReactor reactor : configs) {
            eventReactors.remove(reactor.getId());
            // The flush runs on the caller's thread but only queues a task, which submit drops if
            // the processor is not started.
            Digest digest = digests.remove(reactor.getId());
            if (digest != null) {
                digest.cancel();
                digest.flush();
            }
        }
    }

    @Override
    public void scheduleDigest(EventReactor reactor) throws ServerException {
        if (!reactor.isEnabled()) {
            return;
        }
        eventReactors.put(reactor.getId(), reactor);
        startDigest(reactor);
    }

    @Override
    public void cancelDigest(long id) throws ServerException {
        Digest digest = digests.remove(id);
        if (digest != null) {
            digest.cancel();
        }
    }

    /**
     * Filter entries whose type string names no EventType are ignored through toEventType
     * returning null.
     */
    private void register(EventReactor reactor) {
        eventReactors.put(reactor.getId(), reactor);
        EventStreamItemFilter filter = reactor.getEventFilter();
        if (filter == null || filter.getEventTypeWrappers() == null) {
            return;
        }
        for (EventNotificationTypeWrapper wrapper : filter.getEventTypeWrappers()) {
            EventType type = toEventType(wrapper.getEventType());
            if (type != null) {
                processedEventTypes.add(type);
            }
        }
    }

    /**
     * Synchronized with init and shutdown so it sees a settled scheduler. A replaced digest has
     * its schedule cancelled and its unflushed events moved into the new one, so rescheduling
     * keeps them.
     */
    private synchronized void startDigest(EventReactor reactor) {
        ScheduledExecutorService scheduler = digestScheduler;
        Digest digest = new Digest(reactor);
        Digest previous = digests.put(reactor.getId(), digest);
        if (previous != null) {
            previous.cancel();
            digest.events.addAll(previous.drain());
        }
        if (scheduler != null) {
            // The period is at least one minute: a duration of 0 or 1 gives 1 minute, and 15 gives
            // 15 minutes. The first flush comes after one full period.
            long periodMinutes = Math.max(1, reactor.getDurationInMins());
            digest.schedule = scheduler.scheduleAtFixedRate(digest::flush, periodMinutes, periodMinutes, TimeUnit.MINUTES);
        }
    }

    /**
     * Events with no type, or a type no reactor or caller asked for, are skipped before any
     * reactor is checked.
     */
    private void processEvents(List<EventInternal> events, long now) {
        for (EventInternal event : events) {
            if (event.getEventType() == null || !processedEventTypes.contains(event.getEventType())) {
                continue;
            }
            for (EventReactor reactor : eventReactors.values()) {
                if (matches(reactor, event)) {
                    dispatch(reactor, event, now);
                }
            }
        }
    }

    /**
     * Requests with no known experience, or a NORMAL one, are skipped. The event is built lazily,
     * once per request, and the same instance is shared by every matching reactor.
     */
    private void processRequests(List<RequestSegmentData> rsds, long now) {
        for (RequestSegmentData rsd : rsds) {
            RequestUserExperience experience = experienceOf(rsd);
            if (experience == null || experience == RequestUserExperience.NORMAL) {
                continue;
            }
            EventInternal event = null;
            for (EventReactor reactor : eventReactors.values()) {
                if (matchesRequest(reactor, rsd, experience)) {
                    if (event == null) {
                        event = toEvent(rsd, experience);
                    }
                    dispatch(reactor, event, now);
                }
            }
        }
    }

    /**
     * An immediate task is stamped with the batch time now, not the event time.
     */
    private void dispatch(EventReactor reactor, EventInternal event, long now) {
        Digest digest = digests.get(reactor.getId());
        if (digest != null) {
            digest.events.add(event);
        } else {
            execute(new EventReactorActionTaskImpl(reactor, Collections.singletonList(event), now));
        }
    }

    /**
     * Reactors without actions produce no task. The task is queued behind any batches already
     * waiting, and the action executor is looked up from the injector on the worker thread each
     * time.
     */
    private void execute(EventReactorActionTaskImpl task) {
        if (task.getEventReactor().getActionWrappers() == null || task.getEventReactor().getActionWrappers().length == 0) {
            return;
        }
        submit(() -> {
            try {
                IActionExecutor executor = GuiceEJBInjectorHolder.getInjector().getInstance(IActionExecutor.class);
                if (!executor.executeEventNotificationActions(task)) {
                    LOGGER.warn("Actions of {} did not all run", task);
                }
            } catch (RuntimeException e) {
                // A runtime failure is logged with its task instead of leaving the worker through
                // the executor.
                LOGGER.error("Failed to run the actions of {}", task, e);
            }
        });
    }

    private void submit(Runnable work) {
        // Read once into a local, so a concurrent shutdown cannot null the field between the check
        // and the call.
        ThreadPoolExecutor executor = actionExecutor;
        if (executor == null) {
            LOGGER.debug("Event reactor processor not started; batch skipped");
            return;
        }
        try {
            executor.execute(work);
        } catch (RejectedExecutionException e) {
            LOGGER.debug("Event reactor processor stopping; batch skipped");
        }
    }

    private static boolean isDigest(EventReactor reactor) {
        // Duration 5 gives a digest. Duration 1 without per-minute batching runs immediately.
        // Duration 1 with per-minute batching gives a digest with a 1-minute period.
        return reactor.getDurationInMins() > 1 || reactor.isBatchActionsPerMinute();
    }

    /**
     * An event matches an enabled reactor when its type, and sub type where the reactor names
     * some, is one the reactor's filter selects, and it affects one of the entities of each kind
     * the filter names (applications, tiers, nodes, business transactions, mobile applications,
     * health rules). An event of another application never matches.
     */
    private static boolean matches(EventReactor reactor, EventInternal event) {
        EventStreamItemFilter filter = reactor.getEventFilter();
        // A disabled reactor never matches.
        if (!reactor.isEnabled() || filter == null || filter.getEventTypeWrappers() == null || event.getEventType() == null) {
            return false;
        }
        // The first filter entry whose type string equals the event type's enum name decides the
        // sub type check.
        EventNotificationTypeWrapper wrapper = null;
        for (EventNotificationTypeWrapper candidate : filter.getEventTypeWrappers()) {
            if (candidate != null && event.getEventType().name().equals(candidate.getEventType())) {
                wrapper = candidate;
                break;
            }
        }
        if (wrapper == null) {
            return false;
        }
        // Sub types narrow the match only when the entry lists some and the event has one. An
        // event with a null sub type passes; for entry sub types A and B, an event of sub type C
        // fails.
        String[] subTypes = wrapper.getSubType();
        if (subTypes != null && subTypes.length > 0 && event.getSubType() != null
                && !Arrays.asList(subTypes).contains(event.getSubType())) {
            return false;
        }
        // The application check applies only when the event lists applications, so an event that
        // names none passes it.
        Set<Long> applications = event.getAffectedEntities().get(EntityType.APPLICATION);
        if (applications != null && !applications.isEmpty() && !applications.contains(reactor.getApplicationId())) {
            return false;
        }
        return affectsFilteredEntities(filter, event.getAffectedEntities());
    }

    private static boolean matchesRequest(EventReactor reactor, RequestSegmentData rsd, RequestUserExperience experience) {
        EventStreamItemFilter filter = reactor.getEventFilter();
        // The application ids must be equal, and the filter must list the request's experience.
        if (!reactor.isEnabled() || filter == null || filter.getRequestExperiences() == null
                || reactor.getApplicationId() != rsd.getApplicationId()
                || !Arrays.asList(filter.getRequestExperiences()).contains(experience)) {
            return false;
        }
        return affectsFilteredEntities(filter, requestEntities(rsd));
    }

    private static boolean affectsFilteredEntities(EventStreamItemFilter filter, Map<EntityType, Set<Long>> affected) {
        // Groups the filter's entities by type. For each type named, the affected map must share
        // at least one id. For filter tiers {1, 2} and nodes {7}, an item affecting tier 2 and
        // nodes {7, 8} matches, and one with no nodes fails. A filter naming no entities passes
        // everything.
        Map<EntityType, Set<Long>> filtered = new HashMap<>();
        for (EntityDefinition entity : EventStreamItemFilter.getAffectedEntitiesForPolicyFilter(filter)) {
            filtered.computeIfAbsent(entity.getEntityType(), type -> new HashSet<>()).add(entity.getEntityId());
        }
        for (Map.Entry<EntityType, Set<Long>> entry : filtered.entrySet()) {
            Set<Long> ids = affected.get(entry.getKey());
            if (ids == null || Collections.disjoint(ids, entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static RequestUserExperience experienceOf(RequestSegmentData rsd) {
        // A known experience name is used as is, even when an error occurred. A null or unknown
        // name falls back to ERROR if the request failed; otherwise it returns null and the
        // request is skipped.
        if (rsd.getUserExperience() != null) {
            try {
                return RequestUserExperience.valueOf(rsd.getUserExperience());
            } catch (IllegalArgumentException e) {
                LOGGER.debug("Unknown user experience {} of request {}", rsd.getUserExperience(), rsd.getRequestGUID());
            }
        }
        return rsd.isErrorOccured() ? RequestUserExperience.ERROR : null;
    }

    private static Map<EntityType, Set<Long>> requestEntities(RequestSegmentData rsd) {
        // One id per entity kind, in the shape that affectsFilteredEntities and toEvent expect.
        Map<EntityType, Set<Long>> entities = new HashMap<>();
        entities.put(EntityType.APPLICATION, Collections.singleton(rsd.getApplicationId()));
        entities.put(EntityType.APPLICATION_COMPONENT, Collections.singleton(rsd.getApplicationComponentId()));
        entities.put(EntityType.APPLICATION_COMPONENT_NODE, Collections.singleton(rsd.getApplicationComponentNodeId()));
        entities.put(EntityType.BUSINESS_TRANSACTION, Collections.singleton(rsd.getBusinessTransactionId()));
        return entities;
    }

    private static EventInternal toEvent(RequestSegmentData rsd, RequestUserExperience experience) {
        EventInternal event = new EventInternal();
        event.setGuid(rsd.getRequestGUID());
        // The event type is the one named like the experience. ERROR and STALL give ERROR
        // severity, and any other experience, such as SLOW, gives WARN. The time is the request's
        // server start time.
        event.setEventType(EventType.valueOf(experience.name()));
        event.setSeverity(experience == RequestUserExperience.ERROR || experience == RequestUserExperience.STALL
                ? NotificationSeverity.ERROR : NotificationSeverity.WARN);
        event.setEventTime(rsd.getServerStartTime());
        event.setEventSummary(rsd.getSummary());
        event.setTriggeredEntity(new EntityDefinition(EntityType.BUSINESS_TRANSACTION, rsd.getBusinessTransactionId()));
        for (Map.Entry<EntityType, Set<Long>> entities : requestEntities(rsd).entrySet()) {
            for (Long id : entities.getValue()) {
                event.addAffectedEntity(entities.getKey(), id);
            }
        }
        return event;
    }

    private static EventType toEventType(String name) {
        // Returns null for null or unknown names, so register can skip them.
        if (name == null) {
            return null;
        }
        try {
            return EventType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        // Daemon threads do not keep the JVM running.
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Events gathered for a digest reactor, handed on as one task at the end of each period.
     */
    private final class Digest {
        private final EventReactor reactor;
        /**
         * Concurrent because dispatch adds on the worker thread while flush drains on the
         * scheduler thread or a caller's thread.
         */
        private final java.util.concurrent.ConcurrentLinkedQueue<EventInternal> events =
                new java.util.concurrent.ConcurrentLinkedQueue<>();
        /**
         * Volatile because startDigest sets it and cancel reads it from other threads. It stays
         * null when the digest was created without a scheduler.
         */
        private volatile ScheduledFuture<?> schedule;

        private Digest(EventReactor reactor) {
            this.reactor = reactor;
        }

        private List<EventInternal> drain() {
            List<EventInternal> drained = new ArrayList<>();
            EventInternal event;
            // Polls until empty, so an event added concurrently goes either into this drain or the
            // next one.
            while ((event = events.poll()) != null) {
                drained.add(event);
            }
            return drained;
        }

        private void flush() {
            // A period with no events produces no task. The task is stamped with the flush time.
            List<EventInternal> drained = drain();
            if (!drained.isEmpty()) {
                execute(new EventReactorActionTaskImpl(reactor, drained, System.currentTimeMillis()));
            }
        }

        private void cancel() {
            ScheduledFuture<?> scheduled = schedule;
            if (scheduled != null) {
                // Passing false lets a flush already running finish rather than interrupting it.
                scheduled.cancel(false);
            }
        }
    }
}
