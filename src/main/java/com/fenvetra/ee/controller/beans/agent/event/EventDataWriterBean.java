/*
 * Buffers incoming events in memory and writes them to the event tables in batches, with one
 * bucket per writer thread. addEventData rate-limits an event, assigns its id and serializes its
 * rows into the bucket chosen by id modulo the thread count; archived events go to a per-bucket
 * list instead. flushEventData runs one task per bucket, and each task swaps the full buffers for
 * empty ones, inserts them and hands the written events to the event reactor. Buffers, locks and
 * counters are static and shared by every bean instance, and initForDBOperation must build them
 * before any add or flush.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.events.processing.IdGenerator;
import com.appdynamics.limits.DataStoreType;
import com.appdynamics.limits.RateLimiter;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.EventDataInserter;
import com.fenvetra.ee.controller.beans.agent.db.EventMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IUserCommentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.util.CollectionGroup;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * A stateless session bean, so the container may create several instances; per-instance state is
 * limited to the injected managers and the id generator, while everything the add and flush paths
 * share lives in static fields.
 */
@Stateless
@Local(IEventDataWriter.class)
@Interceptors(GuiceInterceptor.class)
public class EventDataWriterBean extends AControllerSessionBean implements IEventDataWriter
{

    /**
     * Logger built through the repetitive-message manager and tagged with the WRITE_EVENTS marker;
     * every log call in the class goes through it, including the debug timing lines.
     */
    private static final org.slf4j.Logger LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.EVENTS.WRITE",
            1, 300000L, new Marker[]{Markers.WRITE_EVENTS});


    @EJB
    private IConfigurationManagerInternal configMgr;

    @EJB
    private IUserCommentManagerInternal commentMgr;

    @Inject
    private EventReactorProcessorInternal eventReactorProcessor;


    /**
     * Events waiting for the reactor when the database write flag is off; sendToEventReactor
     * appends to the current list and processEventsWrittenToESOnly replaces it with a fresh list,
     * both while holding this object's monitor.
     */
    private final static AtomicReference<List<EventInternal>> unProcessedEvents = new AtomicReference<List<EventInternal>>(new ArrayList<EventInternal>());

    @EJB
    private IEventManagerInternal eventMgr;

    @EJB
    private IApplicationComponentManagerInternal compMgr;

    @EJB
    private IApplicationDiagnosticDataManagerInternal addMgr;

    @EJB
    private IInfoPointGathererConfigManagerInternal infoPointMgr;

    @Inject
    private EventFileManager eventFileManager;

    @Inject
    private ExecutorRegistry executorRegistry;

    public EventDataWriterBean()
    {
    }

    @VisibleForTesting
    public EventDataWriterBean(ExecutorRegistry executorRegistry)
    {
        this.executorRegistry = executorRegistry;
    }

    /**
     * When true, addEventData runs its extra name lookup and drops events whose first APPLICATION
     * affected entity matches the application found by that lookup.
     */
    public static boolean avoidPostProcess = false;


    /**
     * Minute of the last purge pass, in the units PerfDataUtils.milliToMin returns; starting at 0
     * makes the first postProcessEvents call pass the 30-minute gate.
     */
    private volatile static int lastEventPurge = 0;

    /**
     * Cap on the number of event rows buffered across all buckets, computed in initForDBOperation;
     * addEventData and checkEventDataOverflow compare the running total against it with a strict
     * greater-than.
     */
    private volatile static int MAX_EVENTS_OVERFLOW;
    private static final int EVENT_LIMIT_PER_MIN_DEFAULT = 7000;

    /**
     * One list of archived events per bucket, indexed like dataBuffers; writeEvents takes the list
     * for its bucket with getAndSet and leaves an empty one in its place.
     */
    private volatile static AtomicReferenceArray<List<EventInternal>> archivedEvents;


    // Event writer threads hold the read lock on this lock while writing to the db partitions; the lock is
    // also handed to the event purger so that it can coordinate its access to the partitions.
    private static final ReadWriteLock eventDBPartitionsLock = new ReentrantReadWriteLock(true);


    // This read-write lock controls exclusive access to the set of event buffers (not the contents of the event buffer themselves).
    // It is required because both the read/write threads need to pull a buffer out and swap a extra buffer in.
    // If two or more readers/writers attempted to swap out there buffers without synchronziation, you could get the
    // case where a read thread pulls out a buffer, but gets swapped out before putting a extra in.
    private static final ReadWriteLock eventBuffersLock = new ReentrantReadWriteLock(true);

    /**
     * Written by initWriterThreads before the buffer sizing divides by it, and used afterwards as
     * the bucket count and the modulus for choosing a bucket.
     */
    private volatile static int parallelThreads;  // must be initialized first. 
    /**
     * One buffer set per writer thread, built once in initForDBOperation; a null value is how that
     * method tells that setup has not happened yet.
     */
    public volatile static EventDataBuffer[] dataBuffers;

    /**
     * Executor registered under the name "event-writer" with a thread limit equal to the bucket
     * count, so every bucket's write task can run in the same flush.
     */
    private static ExecutorService eventDataWriterExecutor;

    /**
     * Shared limiter checked by addEventData and getEventId before an id is assigned; a rejected
     * event gets 0 as its id.
     */
    private volatile static RateLimiter rateLimiter;

    /**
     * Fetched from the DIS injector in postConstruct, or set through setIdGenerator in tests; each
     * id it returns also picks the bucket for the event.
     */
    private IdGenerator idGenerator;

    /**
     * One bucket's pending data: five pairs of byte buffers, a main buffer that adders write into
     * and an extra buffer that the writer drains, plus per-table row counts and the events queued
     * since the last flush.
     */
    public static class EventDataBuffer implements Serializable
    {
        /**
         * Adders hold the read lock while they fill the main buffers; writeEvents takes the write
         * lock only to snapshot the counts and swap buffers, then downgrades to the read lock for
         * the inserts.
         */
        private final ReadWriteLock bufferLock = new ReentrantReadWriteLock();

        /**
         * Several adders can hold the bucket's read lock together, so this lock makes them take
         * turns writing into the shared main buffers and counters.
         */
        private final ReentrantLock addLock = new ReentrantLock();
        /**
         * Number of event summary rows in the main buffer; it is raised only after the summary row
         * has been written, and it is the count totalEventCount sums for the overflow check.
         */
        private volatile int eventCount = 0;
        private volatile MonitoredByteBuffer eventBuffer;
        private volatile MonitoredByteBuffer eventExtraBuffer;

        private volatile int eventAffectedCount = 0;

        private volatile MonitoredByteBuffer eventAffectedBuffer;
        private volatile MonitoredByteBuffer eventAffectedExtraBuffer;


        private volatile int eventCorrelationKeyCount = 0;

        private volatile MonitoredByteBuffer eventCorrelationKeyBuffer;
        private volatile MonitoredByteBuffer eventCorrelationKeyExtraBuffer;

        private volatile int eventDetailCount = 0;

        private volatile MonitoredByteBuffer eventDetailBuffer;
        private volatile MonitoredByteBuffer eventDetailExtraBuffer;

        private volatile int eventPropertyCount = 0;
        private volatile MonitoredByteBuffer eventPropertyBuffer;
        private volatile MonitoredByteBuffer eventPropertyExtraBuffer;

        /**
         * Highest id added to this bucket, raised under addLock with Math.max, so ids that arrive
         * out of order cannot lower it.
         */
        private volatile long lastEventId = 0;
        /**
         * Set from lastEventId only after every insert of a flush returns without throwing;
         * getLastFlushedEventId reads it from every bucket.
         */
        private volatile long lastFlushedEventId = 0;

        /**
         * Events whose rows sit in the main buffers; writeEvents swaps in a new empty queue and
         * returns the old one so the reactor gets exactly the events that were written.
         */
        private Collection<EventInternal> eventQueue;
    }


    /**
     * Exposes the shared limiter; it stays null until initForDBOperation has run.
     */
    public static RateLimiter getRateLimiter() {
        return rateLimiter;
    }


    // initialise the id generator and the shared buffers.
    @Override
    public void postConstruct() {
        super.postConstruct();

        // Looks the generator up by its generic type through a TypeLiteral, because a plain class
        // key cannot carry the type parameter.
        idGenerator = DisInjectorHolder.getInjector().get().getInstance(Key.get(new TypeLiteral<IdGenerator>() {}));

        initForDBOperation();
    }

    @VisibleForTesting
    public void initForDBOperation() {
        // The class monitor together with the null check on dataBuffers means only the first bean
        // instance builds the shared state; later instances return at once.
        synchronized (EventDataWriterBean.class) {
            // make sure this function is not called twice.
            if (dataBuffers != null) return;

            // Created and capped before the buffers exist; the total limit is set to
            // EVENT_LIMIT_PER_MIN_DEFAULT, which is 7000.
            rateLimiter = new RateLimiter(DataStoreType.EVENT_DATA);
            rateLimiter.configureTotalLimit(EVENT_LIMIT_PER_MIN_DEFAULT);

            final int writerThreads = initWriterThreads();
            // registerExecutorIfAbsent leaves an executor that is already registered under this
            // name in place, and the next line fetches whichever one is registered.
            executorRegistry.registerExecutorIfAbsent("event-writer", ExecutorConfig.builder().threadLimits(writerThreads).build());
            eventDataWriterExecutor = executorRegistry.getExecutor("event-writer");

            int eventBufferSize = this.configMgr.getEventsBufferSize();

            // Example: a configured buffer size of 100 and a per-unit maximum of 1000 events give
            // (100 / 2) * 1000 = 50,000 buffered events before adds are rejected.
            MAX_EVENTS_OVERFLOW = (eventBufferSize / 2) * ControllerFlags.getInstance().getMaxEventsPerUnitDataBuffer();
            //reduce each buffer size by factor of 2 so to make total memory allocation consistent
            eventBufferSize = (eventBufferSize / (2 * parallelThreads));
            // Integer division can reach zero, for example a size of 6 spread over 4 threads gives
            // 6 / 8 = 0, so each bucket gets at least 1.
            if (eventBufferSize == 0)
                eventBufferSize = 1; // atleast 1 MB

            int mb = 1024 * 1024; // calculate buffers size in bytes from MB

            // Example: with 12 per bucket, the shares are ceil(1.2) = 2, ceil(2.4) = 3, 2,
            // ceil(3.6) = 4 and 4, which is 15 MB per buffer set or 30 MB per bucket counting the
            // extra copies; rounding up can push the total above the configured size.
            int summarySize = (int) Math.ceil(0.1 * (double) eventBufferSize) * mb; // 10 % size
            int affectedSize = (int) Math.ceil(0.2 * (double) eventBufferSize) * mb; // 20 % size
            int correlationKeySize = (int) Math.ceil(0.1 * (double) eventBufferSize) * mb; // 10 % size
            int detailSize = (int) Math.ceil(0.3 * (double) eventBufferSize) * mb; // 30% size
            int propertySize = (int) Math.ceil(0.3 * (double) eventBufferSize) * mb; // 30% size


            // Both the main and the extra copy of each table buffer are allocated here, so the
            // swap in writeEvents never allocates a buffer.
            dataBuffers = new EventDataBuffer[parallelThreads];
            for (int i = 0; i < dataBuffers.length; i++)
            {
                dataBuffers[i] = new EventDataBuffer();
                dataBuffers[i].eventBuffer = new MonitoredByteBuffer(EVENT_SUMMARY_BUFFER_NAME, summarySize);
                dataBuffers[i].eventExtraBuffer = new MonitoredByteBuffer(EVENT_SUMMARY_BUFFER_NAME, summarySize);
                dataBuffers[i].eventAffectedBuffer = new MonitoredByteBuffer(EVENT_AFFECTED_BUFFER_NAME, affectedSize);
                dataBuffers[i].eventAffectedExtraBuffer = new MonitoredByteBuffer(EVENT_AFFECTED_BUFFER_NAME, affectedSize);
                dataBuffers[i].eventCorrelationKeyBuffer = new MonitoredByteBuffer(EVENT_CORRELATION_BUFFEr_NAME, correlationKeySize);
                dataBuffers[i].eventCorrelationKeyExtraBuffer = new MonitoredByteBuffer(EVENT_CORRELATION_BUFFEr_NAME, correlationKeySize);
                dataBuffers[i].eventDetailBuffer = new MonitoredByteBuffer(EVENT_DETAIL_BUFFER_NAME, detailSize);
                dataBuffers[i].eventDetailExtraBuffer = new MonitoredByteBuffer(EVENT_DETAIL_BUFFER_NAME, detailSize);
                dataBuffers[i].eventPropertyBuffer = new MonitoredByteBuffer(EVENT_PROPERTY_BUFFEr_NAME, propertySize);
                dataBuffers[i].eventPropertyExtraBuffer = new MonitoredByteBuffer(EVENT_PROPERTY_BUFFEr_NAME, propertySize);
                dataBuffers[i].eventQueue = new ArrayList<EventInternal>();
            }

            // Built in a local array and published only when it is complete, so no reader of
            // archivedEvents sees a slot that is still unset.
            AtomicReferenceArray<List<EventInternal>> queue = new AtomicReferenceArray<List<EventInternal>>(parallelThreads);
            for (int i = 0; i < parallelThreads; i++)
            {
                queue.set(i, new ArrayList<EventInternal>());

            }

            archivedEvents = queue;
        }
    }


    /**
     * Takes the configured thread count and lets the shard connection adjust it; a failure is
     * rethrown unchecked, which leaves dataBuffers null so a later initForDBOperation call runs
     * the whole setup again.
     */
    private int initWriterThreads() {
        parallelThreads = configMgr.getWriteParallelThreadCount();
        try {
            PerfDataConnection shardConn = new PerfDataConnection();
            parallelThreads = shardConn.alignThreadsWithShards(parallelThreads);
        }  catch (InternalServerException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return parallelThreads;
    }


    /**
     * Indicates to the caller whether too many events are stacking up to be written to the database.
     *
     * @return <code>true</code> if no new data should be accepted at this time, <code>false</code> otherwise.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean checkEventDataOverflow()
    {
        // Example: with a cap of 50,000, a total of 50,000 buffered events still returns false and
        // 50,001 returns true.
        return totalEventCount() > MAX_EVENTS_OVERFLOW;
    }

    /**
     * Sums the volatile counters without taking any bucket lock, so the total is a snapshot that
     * concurrent adds and flushes may already have changed.
     */
    private static int totalEventCount()
    {
        int totalEventCount = 0;
        for (EventDataBuffer dataBuffer : dataBuffers)
        {
            totalEventCount += dataBuffer.eventCount;
        }

        return totalEventCount;
    }

    /**
     * Writes and flushes all buffered events.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushEventDataNow()
    {
        long now = ClockUtils.getCurrentTime();

        flushEventData(now);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushEventData(long now) {
        long startTime = LOGGER.isDebugEnabled() ? System.currentTimeMillis() : 0;

        // The flag chooses between two flush modes: each bucket's task hands its own batch to the
        // reactor, or the batches of all buckets are gathered and handed over in one call.
        if (ControllerFlags.getInstance().isFlushWriterDataPerThread())
        {
            writeEventsAndFlushPerThread(now);
        }
        else
        {
            writeEventsAndFlushTogether(now);

        }
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("WRITE EVENT DATA TIME: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Flush task for one bucket in per-thread mode; it catches everything it throws, so one
     * failing bucket neither stops the others nor surfaces through invokeAll.
     */
    private class WriteEventsAndFlushTask implements Callable<Void> {
        private final int pos;
        private final long now;

        WriteEventsAndFlushTask(final int pos, long now) {
            this.pos = pos;
            this.now = now;
        }
        @Override
        public Void call() throws Exception {
            // With the database write flag off nothing is written from the buffers; the task only
            // forwards events queued through sendToEventReactor.
            if (!configMgr.getApmEventServiceEventMysqlWriteFlag()) {
                processEventsWrittenToESOnly(now);
                return null;
            }

            try {
                PerfDataPersistor qhelper = new PerfDataPersistor();
                // A fresh persistor per task gives each writer thread its own helper; the events
                // returned are those whose rows this call wrote, plus any archived ones.
                Collection<EventInternal> events = writeEvents(qhelper, pos);
                if (!events.isEmpty()) {
                    eventReactorProcessor.asyncProcessBatchOfEvents(events, now);
                }
            } catch (Throwable th) {
                LOGGER.error("WriteEventsAndFlushTask encountered error during call(): ", th);
            }

            return null;
        }
    }

    /**
     * Builds one task per bucket index from 0 to the thread count minus 1, so every bucket is
     * flushed in each call.
     */
    private void writeEventsAndFlushPerThread(long now) {
        int threadCount = getWriterThreads();
        List<WriteEventsAndFlushTask> writeEventsAndFlushTasks = new ArrayList<WriteEventsAndFlushTask>(threadCount);
        for (int pos = 0; pos < threadCount; pos++)
        {
            // Queue up threads that will write events to the db.
            WriteEventsAndFlushTask writeEventsAndFlushTask = new WriteEventsAndFlushTask(pos, now);
            writeEventsAndFlushTasks.add(writeEventsAndFlushTask);
        }

        try
        {
            // invokeAll blocks until every task has finished, so the flush call returns only after
            // all buckets have been written or have failed.
            eventDataWriterExecutor.invokeAll(writeEventsAndFlushTasks);
        }
        catch (InterruptedException ie)
        {
            LOGGER.error("Unexpected interruption during event data write!", ie);
        }
    }

    /**
     * Flush task for one bucket in combined mode; unlike the per-thread task it lets exceptions
     * escape, and they come back to the caller as ExecutionException.
     */
    private class WriteEventsTask implements Callable<Collection<EventInternal>> {
        private final int pos;

        WriteEventsTask(int pos) {
            this.pos = pos;
        }

        @Override
        public Collection<EventInternal> call() throws Exception {
            PerfDataPersistor qhelper = new PerfDataPersistor();
            Collection<EventInternal> events = writeEvents(qhelper, pos);
            return events;
        }
    }

    private void writeEventsAndFlushTogether(long now) {
        // In combined mode the flag is checked once for the whole flush, rather than once per
        // bucket as in per-thread mode.
        if (!configMgr.getApmEventServiceEventMysqlWriteFlag()) {
            processEventsWrittenToESOnly(now);
            return;
        }

        int threadCount = getWriterThreads();
        List<WriteEventsTask> writeEventsTasks = new ArrayList<WriteEventsTask>(threadCount);
        for (int pos = 0; pos < threadCount; pos++)
        {
            // Queue up threads that will write events to the db.
            WriteEventsTask writeEventsTask = new WriteEventsTask(pos);
            writeEventsTasks.add(writeEventsTask);
        }

        try 
        {
            // The futures come back in the same order as the tasks, one per bucket, and all are
            // complete when invokeAll returns.
            List<Future<Collection<EventInternal>>> completedWriteEventsTasks = eventDataWriterExecutor.invokeAll(writeEventsTasks);
            CollectionGroup<EventInternal> flushedEvents = new CollectionGroup<EventInternal>();
            for (Future<Collection<EventInternal>> completedWriteEventsTask : completedWriteEventsTasks)
            {
                try 
                {
                    // A bucket whose write threw is logged and skipped, so the events written by
                    // the other buckets still reach the reactor.
                    Collection<EventInternal> events = completedWriteEventsTask.get();
                    flushedEvents.addCollection(events);
                }
                catch (ExecutionException ex) 
                {
                    LOGGER.error("WriteEventsTask encountered error during call()", ex.getCause());
                }
            }
            // The reactor is called once per flush with all buckets' events, and not at all when
            // every bucket was empty.
            if (!flushedEvents.isEmpty()) 
            {
                eventReactorProcessor.asyncProcessBatchOfEvents(flushedEvents, now);
            }

        } catch (InterruptedException ex) {
            LOGGER.error("Unexpected interruption during event data write!", ex);
        }
    }

    /**
     * Adds an event to the in-memory buffers from which it is later written to the database.
     *
     * @param eventOwner owner of the event
     * @param event      the event object to add
     * @param accountId  account the event belongs to, used for rate limiting
     * @return the id assigned to the event, or 0 if the event was rejected before an id was assigned.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public long addEventData(EventOwner eventOwner, EventInternal event, long accountId) throws ServerException
    {
        // Rate limiting comes first, so a rejected event uses no id and touches no buffer or lock.
        if (!rateLimiter.acceptDataPoint(accountId)) {
            //return 0 , since we rejected the injection of event
            return 0l;
        }

        if (avoidPostProcess)
        {
            long instrumentedAppId = 0;
            // Looks up the id of the application with the fixed name; when there is not exactly
            // one match, instrumentedAppId stays 0 and nothing is dropped.
            List result = getEntityManager().createQuery("select id from ApplicationEntity e where e.name = :name")
                    .setParameter("name", "AppDynamics Controller")
                    .getResultList();
            if (result.size() == 1)
            {

                instrumentedAppId = ((Number) result.get(0)).longValue();
            }

            if (instrumentedAppId != 0)
            {
                // Only the first id in the APPLICATION set is compared, and an event with no
                // application entity is compared as 0, which cannot match a nonzero id.
                Set<Long> appIds = event.getAffectedEntities().get(EntityType.APPLICATION);
                long appId = 0;
                if (appIds != null && appIds.size() > 0)
                {
                    appId = appIds.iterator().next();
                }

                if (instrumentedAppId == appId)
                {
                    // drop instrumented snapshots
                    LOGGER.warn("REJECTING INSTRUMENTED CONTROLLER Snapshots (RSD)...WE ARE IN REGRESSION TESTING MODE.....");
                    return 0l;
                }
            }
        }
        PerfDataPersistor qhelper = new PerfDataPersistor();
        AgentDiagnosticMetricsReporter aDMReporter = AgentDiagnosticMetricsReporter.getInstance();
        Set<Long> nodeIds = event.getAffectedEntities().get(EntityType.APPLICATION_COMPONENT_NODE);
        // Checked before an id is assigned, so an event rejected for overflow returns 0; the
        // diagnostic metric goes to each non-null node id, or to the owning application when no
        // node set exists and the owner is an application.
        if (totalEventCount() > MAX_EVENTS_OVERFLOW)
        {

            if (nodeIds != null)
            {
                for (Long nodeId : nodeIds)
                {
                    if (nodeId != null)
                    {
                        aDMReporter.reportMetricValueForNode(nodeId, "Agent|Event Upload|Events Exceeding Limit", 1);
                    }
                }
            } else if(eventOwner.getEntityType().equals(EntityType.APPLICATION)){
                AgentDiagnosticMetricsReporter.reportAgentDiagMetricValueForApplication(eventOwner.getEntityId(),"Agent|Event Upload|Events Exceeding Limit|TotalEvent",1L);
            }

            LOGGER.warn(Markers.WRITE_EVENTS, "Event data storage is full, rejecting new events");
            return 0L;
        }

        // Marks the start of a throughput window on the first add after a reset; the window ends
        // when eventAddedCounter reaches the KPI count.
        if (totalElapsedTimeDeltaForThroughput == 0)
        {
            totalElapsedTimeDeltaForThroughput = System.currentTimeMillis();
        }

        // From here on the event has an id, and the branches below that return early give back
        // this id even when the event was not buffered.
        long eventId = this.idGenerator.getNextId(DEFAULT_BACKEND_ID);
        event.setId(eventId);

        // Example: with 4 buckets, id 1007 goes to bucket 1007 % 4 = 3; events from every caller
        // spread across buckets by id alone.
        int bucket = (int) (eventId % parallelThreads);
        boolean eventAddedToBuffer = false;

        // The bucket read lock is taken while holding the read side of eventBuffersLock; a writer
        // holding its write side blocks new adders to every bucket until it has the bucket write
        // lock.
        eventBuffersLock.readLock().lock();
        try
        {
            // Acquire the shared read lock for this buffer.
            dataBuffers[bucket].bufferLock.readLock().lock();
        }
        finally
        {
            // unlock the buffers. The read lock for this buffer is still held.
            eventBuffersLock.readLock().unlock();
        }


        // Archived events skip the byte buffers and the row counters and only join the bucket's
        // archived list, which writeEvents archives and then hands on with the written events.
        if (!event.isArchived())
        {
            dataBuffers[bucket].addLock.lock();
            eventAddedToBuffer = true;
            long startTimeForAddingEachEvent = System.currentTimeMillis();
            try
            {
                // The row counters are updated before any bytes are written; the event is counted
                // and queued only once its event row is in the buffer. A result below 1 from an
                // inserter clears eventAddedToBuffer, so the event is left out of the throughput KPI.
                dataBuffers[bucket].eventDetailCount += event.getEventDetails().size();
                dataBuffers[bucket].eventPropertyCount += event.getEventProperties().size();
                dataBuffers[bucket].eventAffectedCount += event.getNumAffectedEntities();
                dataBuffers[bucket].eventCorrelationKeyCount += event.getNumCorrelationKeys();
                // Raised before the inserters run, so lastEventId can cover an event whose rows
                // were later refused.
                dataBuffers[bucket].lastEventId = Math.max(dataBuffers[bucket].lastEventId, eventId);
                EventDataInserter dataInserter = qhelper.getEventDataInserter();
                // Rows go in a fixed order: details, properties, affected entities, correlation
                // keys, and the summary row last; only once the summary row is in is the event
                // counted and queued.
                int result = dataInserter.addEventDetailData(dataBuffers[bucket].eventDetailBuffer,
                        event.getId(), event.getEventTime(), event.getEventDetails());
                if (result < 1)
                {
                    eventAddedToBuffer = false;
                    if (nodeIds != null)
                    {
                        for (Long nodeId : nodeIds)
                        {
                            if (nodeId != null)
                            {
                                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Event Upload|Events Exceeding Limit", 1);
                            }
                        }

                        return eventId;
                    } else if(eventOwner.getEntityType().equals(EntityType.APPLICATION)){
                        AgentDiagnosticMetricsReporter.reportAgentDiagMetricValueForApplication(eventOwner.getEntityId(),"Agent|Event Upload|Events Exceeding Limit|Details",1L);
                    }
                }

                result = dataInserter.addEventPropertiesData(dataBuffers[bucket].eventPropertyBuffer, event.getId(),
                        event.getEventTime(), event.getEventProperties());
                if (result < 1)
                {
                    eventAddedToBuffer = false;
                    if (nodeIds != null)
                    {
                        for (Long nodeId : nodeIds)
                        {
                            if (nodeId != null)
                            {
                                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Event Upload|Events Exceeding Limit", 1);
                            }
                        }

                        return eventId;
                    } else if(eventOwner.getEntityType().equals(EntityType.APPLICATION)){
                        AgentDiagnosticMetricsReporter.reportAgentDiagMetricValueForApplication(eventOwner.getEntityId(),"Agent|Event Upload|Events Exceeding Limit|Properties",1L);
                    }
                }

                result = dataInserter.addEventAffectedData(dataBuffers[bucket].eventAffectedBuffer, event.getId(),
                        event.getEventTime(), event.getAffectedEntities());

                if (result < 1)
                {
                    eventAddedToBuffer = false;
                    if (nodeIds != null)
                    {
                        for (Long nodeId : nodeIds)
                        {
                            if (nodeId != null)
                            {
                                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Event Upload|Events Exceeding Limit", 1);
                            }
                        }

                        return eventId;
                    } else if(eventOwner.getEntityType().equals(EntityType.APPLICATION)){
                        AgentDiagnosticMetricsReporter.reportAgentDiagMetricValueForApplication(eventOwner.getEntityId(),"Agent|Event Upload|Events Exceeding Limit|AffectedData",1L);
                    }
                }

                result = dataInserter.addCorrelationKeyData(dataBuffers[bucket].eventCorrelationKeyBuffer,
                        event.getId(), event.getEventTime(), event.getCorrelationKeys());
                if (result < 1)
                {
                    eventAddedToBuffer = false;
                    if (nodeIds != null)
                    {
                        for (Long nodeId : nodeIds)
                        {
                            if (nodeId != null)
                            {
                                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Event Upload|Events Exceeding Limit", 1);
                            }
                        }
                    } else if(eventOwner.getEntityType().equals(EntityType.APPLICATION)){
                        AgentDiagnosticMetricsReporter.reportAgentDiagMetricValueForApplication(eventOwner.getEntityId(),"Agent|Event Upload|Events Exceeding Limit|CorrelationKey",1L);
                    }
                    return eventId;
                }

                // The summary row is the one the writer's row count tracks; when it is refused the
                // method returns the id without counting or queueing the event.
                result = dataInserter.addEventData(dataBuffers[bucket].eventBuffer, event);
                if (result < 1)
                {
                    eventAddedToBuffer = false;
                    if (nodeIds != null)
                    {
                        for (Long nodeId : nodeIds)
                        {
                            if (nodeId != null)
                            {
                                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Event Upload|Events Exceeding Limit", 1);
                            }
                        }
                    } else if(eventOwner.getEntityType().equals(EntityType.APPLICATION)){
                        AgentDiagnosticMetricsReporter.reportAgentDiagMetricValueForApplication(eventOwner.getEntityId(),"Agent|Event Upload|Events Exceeding Limit|EventData",1L);
                    }

                    return eventId;
                }
                // Counting and queueing happen together under addLock, so the writer's snapshot of
                // eventCount matches the queue it takes.
                dataBuffers[bucket].eventCount++;
                dataBuffers[bucket].eventQueue.add(event);

                // The "Events uploaded" diagnostic follows the same rule as the rejection metrics:
                // each non-null node id, otherwise the owning application when the owner is an
                // application.
                if (nodeIds != null)
                {
                    for (Long nodeId : nodeIds)
                    {
                        if (nodeId != null)
                        {
                            aDMReporter.reportMetricValueForNode(nodeId, "Agent|Event Upload|Events uploaded", 1);
                        }
                    }
                } else if(eventOwner.getEntityType().equals(EntityType.APPLICATION)){
                    AgentDiagnosticMetricsReporter.reportAgentDiagMetricValueForApplication(eventOwner.getEntityId(),"Agent|Event Upload|Events uploaded",1L);
                }

                if (metricReportingEnabled)
                {
                    agentMetricReporter.reportSumMetric(MYSQL_EVENTS_UPLOADED, 1);
                }


            } finally {
                // Only events that reached the buffer count toward the KPI; a refused row clears
                // the flag, so its time is left out.
                if (eventAddedToBuffer)
                {
                    eventAddedCounter++;
                    totalEventEnqueueTimeForThroughput += System.currentTimeMillis() - startTimeForAddingEachEvent;
                }
                // Example: when the 1000th counted event arrives, the time since the window start
                // and the summed enqueue time are reported, and all three accumulators return to
                // 0.
                if (eventAddedCounter == EVENT_COUNT_FOR_THROUGHPUT_KPI)
                {
                    if (metricReportingEnabled)
                    {
                        agentMetricReporter.reportAverageMetric(EVENT_THROUGHPUT_METRIC, (System.currentTimeMillis() - totalElapsedTimeDeltaForThroughput));
                        agentMetricReporter.reportAverageMetric(EVENT_ENQUEUE_METRIC, totalEventEnqueueTimeForThroughput);
                    }
                    totalElapsedTimeDeltaForThroughput = 0;
                    totalEventEnqueueTimeForThroughput = 0;
                    eventAddedCounter = 0;
                }
                // Released in the reverse order of acquisition: the per-bucket add lock first,
                // then the shared read lock the writer waits on.
                dataBuffers[bucket].addLock.unlock();
                dataBuffers[bucket].bufferLock.readLock().unlock();
            }
        } else {
            // addLock guards the ArrayList against other adders of the same bucket, and the bucket
            // read lock still held keeps writeEvents from swapping the list out mid-add.
            dataBuffers[bucket].addLock.lock();
            try {
                archivedEvents.get(bucket).add(event);
            } finally {
                dataBuffers[bucket].addLock.unlock();
            }
            dataBuffers[bucket].bufferLock.readLock().unlock();

        }

        // Reached by buffered and archived events alike, but not by any path that returned early,
        // so the memory store sees only accepted events.
        EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();

        // The flag chooses whether the memory store keeps only counts for the event or caches the
        // event itself.
        if (ControllerFlags.getInstance().shouldUseEventRetrievalOptimization())
        {
            store.addEventToCountCache(event);
        }
        else
        {
            store.addEventToCache(event);
        }

        return eventId;
    }


    /**
     * Flushes one bucket: under the bucket write lock it snapshots and zeroes the counts and swaps
     * main and extra buffers and the queue, then downgrades to the read lock and inserts the extra
     * buffers so adders can keep filling the new main buffers.
     */
    private Collection<EventInternal> writeEvents(PerfDataPersistor qhelper, int pos) throws SQLException, InternalServerException
    {
        int rowCount = 0;
        int bufferSize = 0;

        int rowCountDetail = 0;
        int bufferSizeDetail = 0;

        int rowCountProperty = 0;
        int bufferSizeProperty = 0;

        int rowCountAffected = 0;
        int bufferSizeAffected = 0;

        int rowCountCorrelationKey = 0;
        int bufferSizeCorrelationKey = 0;

        long lastEventId = 0;

        long totalBytesToWrite = 0;

        boolean debug = LOGGER.isDebugEnabled();

        if (debug)
        {
            LOGGER.debug("Starting to write out event data to DB for thread pos " + pos);
        }
        // Becomes the bucket's new queue at the swap; when the bucket is empty it is returned as
        // the empty result instead.
        Collection<EventInternal> newEventQueue = new ArrayList<EventInternal>();
        long startTime = System.currentTimeMillis();

        // Get the shared read lock on the db partition...
        eventDBPartitionsLock.readLock().lock();

        // ... then obtain exclusive write access of the buffer.
        eventBuffersLock.writeLock().lock();
        Lock bufferLock = dataBuffers[pos].bufferLock.writeLock();
        bufferLock.lock();
        // release the buffer lock but keep our synchronization on this buffer for exclusive access.
        eventBuffersLock.writeLock().unlock();

        // Swapped only once the bucket write lock is held, so no adder is in the middle of adding
        // to the list being taken.
        List<EventInternal> archived = archivedEvents.getAndSet(pos, new ArrayList<EventInternal>());

        try
        {
            // An empty bucket skips the swap and every insert; totalBytesToWrite stays 0, so no
            // write metrics are reported for it.
            if (dataBuffers[pos].eventCount == 0)
            {
                if (archived.isEmpty()) {
                    return newEventQueue;
                } else {
                    // Only archived events to handle.
                    qhelper.getEventDataArchiver().archive(archived);
                    return archived;
                }
            }

            if (debug)
            {
                LOGGER.debug("attempting to write out " + dataBuffers[pos].eventCount + " event rows ");
                LOGGER.debug("attempting to write out " + dataBuffers[pos].eventAffectedCount + " event affected rows ");
                LOGGER.debug("attempting to write out " + dataBuffers[pos].eventCorrelationKeyCount + " event correlation key rows ");

                LOGGER.debug("attempting to write out " + dataBuffers[pos].eventDetailCount + " event name/value pair rows ");
                LOGGER.debug("attempting to write out " + dataBuffers[pos].eventPropertyCount + " event name/value pair rows ");
            }

            // Each count is read and reset together with the position of its buffer while the
            // write lock excludes adders, so the snapshot matches the bytes about to be swapped
            // out.
            rowCount = dataBuffers[pos].eventCount;
            bufferSize = dataBuffers[pos].eventBuffer.position();
            dataBuffers[pos].eventCount = 0;

            rowCountAffected = dataBuffers[pos].eventAffectedCount;
            bufferSizeAffected = dataBuffers[pos].eventAffectedBuffer.position();
            dataBuffers[pos].eventAffectedCount = 0;

            rowCountCorrelationKey = dataBuffers[pos].eventCorrelationKeyCount;
            bufferSizeCorrelationKey = dataBuffers[pos].eventCorrelationKeyBuffer.position();
            dataBuffers[pos].eventCorrelationKeyCount = 0;

            rowCountDetail = dataBuffers[pos].eventDetailCount;
            bufferSizeDetail = dataBuffers[pos].eventDetailBuffer.position();
            dataBuffers[pos].eventDetailCount = 0;

            rowCountProperty = dataBuffers[pos].eventPropertyCount;
            bufferSizeProperty = dataBuffers[pos].eventPropertyBuffer.position();
            dataBuffers[pos].eventPropertyCount = 0;

            // Example: buffers holding 200,000, 300,000, 100,000, 900,000 and 500,000 bytes give
            // 2,000,000 bytes for the throughput metrics.
            totalBytesToWrite = bufferSize + bufferSizeAffected + bufferSizeCorrelationKey + bufferSizeDetail + bufferSizeProperty;

            lastEventId = dataBuffers[pos].lastEventId;

            // swap main and extra buffer.
            MonitoredByteBuffer tmpStream = dataBuffers[pos].eventBuffer;
            dataBuffers[pos].eventBuffer = dataBuffers[pos].eventExtraBuffer;
            dataBuffers[pos].eventExtraBuffer = tmpStream;

            tmpStream = dataBuffers[pos].eventDetailBuffer;
            dataBuffers[pos].eventDetailBuffer = dataBuffers[pos].eventDetailExtraBuffer;
            dataBuffers[pos].eventDetailExtraBuffer = tmpStream;

            tmpStream = dataBuffers[pos].eventPropertyBuffer;
            dataBuffers[pos].eventPropertyBuffer = dataBuffers[pos].eventPropertyExtraBuffer;
            dataBuffers[pos].eventPropertyExtraBuffer = tmpStream;

            tmpStream = dataBuffers[pos].eventAffectedBuffer;
            dataBuffers[pos].eventAffectedBuffer = dataBuffers[pos].eventAffectedExtraBuffer;
            dataBuffers[pos].eventAffectedExtraBuffer = tmpStream;

            tmpStream = dataBuffers[pos].eventCorrelationKeyBuffer;
            dataBuffers[pos].eventCorrelationKeyBuffer = dataBuffers[pos].eventCorrelationKeyExtraBuffer;
            dataBuffers[pos].eventCorrelationKeyExtraBuffer = tmpStream;

            // Handing the old queue to the caller and swapping in the new one under the same lock
            // keeps each event in exactly one batch.
            Collection<EventInternal> eventsProcessed = dataBuffers[pos].eventQueue;
            dataBuffers[pos].eventQueue = newEventQueue;

            // downgrade to the shared read lock on this buffer before releasing the write lock.
            Lock bufferWriteLock = bufferLock;
            // bufferLock now refers to the read lock, so the finally block releases whichever lock
            // is held, whether or not the code got this far.
            bufferLock = dataBuffers[pos].bufferLock.readLock();
            bufferLock.lock();
            bufferWriteLock.unlock();

            EventDataInserter dataInserter = qhelper.getEventDataInserter();

            // Each insert reads from the extra buffer, which now holds the swapped-out bytes, and
            // the buffer is cleared afterwards so it can be swapped back in empty at the next
            // flush.
            if (rowCountDetail > 0)
            {
                // The count from the inserter replaces the snapshot count, so the debug line shows
                // the rows the insert reported.
                rowCountDetail = dataInserter.doEventDetailInsert(pos, dataBuffers[pos].eventDetailExtraBuffer);
                // Clear the extra buffer.
                dataBuffers[pos].eventDetailExtraBuffer.clear();
            }
            if (debug)
            {
                LOGGER.debug("Done writing event detail data to DB.  time: " + (System.currentTimeMillis() - startTime) +
                        " rows: " + rowCountDetail + " buffer size: " + bufferSizeDetail + " bytes");
            }

            if (rowCountProperty > 0)
            {
                rowCountProperty = dataInserter.doEventPropertyInsert(pos, dataBuffers[pos].eventPropertyExtraBuffer);
                // Clear the extra buffer.
                dataBuffers[pos].eventPropertyExtraBuffer.clear();
            }
            if (debug)
            {
                LOGGER.debug("Done writing event property data to DB.  time: " + (System.currentTimeMillis() - startTime) +
                        " rows: " + rowCountProperty + " buffer size: " + bufferSizeProperty + " bytes");
            }

            if (rowCountAffected > 0)
            {
                rowCountAffected = dataInserter.doEventAffectedInsert(pos, dataBuffers[pos].eventAffectedExtraBuffer);
                // Clear the extra buffer.
                dataBuffers[pos].eventAffectedExtraBuffer.clear();
            }

            if (debug)
            {
                LOGGER.debug("Done writing event affected entity data to DB.  time: " + (System.currentTimeMillis() - startTime) +
                        " rows: " + rowCountAffected + " buffer size: " + bufferSizeAffected + " bytes");
            }

            if (rowCountCorrelationKey > 0)
            {
                rowCountCorrelationKey = dataInserter.doEventCorrelationKeyInsert(pos, dataBuffers[pos].eventCorrelationKeyExtraBuffer);
                // Clear the extra buffer.
                dataBuffers[pos].eventCorrelationKeyExtraBuffer.clear();
            }

            if (debug)
            {
                LOGGER.debug("Done writing event correlation key data to DB.  time: " + (System.currentTimeMillis() - startTime) +
                        " rows: " + rowCountCorrelationKey + " buffer size: " + bufferSizeCorrelationKey + " bytes");
            }

            // The summary rows are inserted after the detail, property, affected and
            // correlation-key rows.
            if (rowCount > 0)
            {
                rowCount = dataInserter.doEventInsert(pos, dataBuffers[pos].eventExtraBuffer);
                // Clear the extra buffer.
                dataBuffers[pos].eventExtraBuffer.clear();
            }

            if (debug)
            {
                LOGGER.debug("Done writing event data to DB.  time: " + (System.currentTimeMillis() - startTime) +
                        " rows: " + rowCount + " buffer size: " + bufferSize + " bytes");
            }

            // Archived events are archived after the inserts and appended to the returned batch,
            // so the reactor receives them together with the written events.
            if (!archived.isEmpty()) {
                qhelper.getEventDataArchiver().archive(archived);
                eventsProcessed.addAll(archived);
            }
            // Reached only when no insert threw, so a failed write leaves this bucket's flushed id
            // unchanged.
            dataBuffers[pos].lastFlushedEventId = lastEventId;

            return eventsProcessed;

        }
        finally
        {
            // The read lock is released before the partition lock, so the bucket is open to adders
            // and the next flush before the purger can take the partitions.
            bufferLock.unlock();
            eventDBPartitionsLock.readLock().unlock();

            // Report event write throughput metrics.
            if (AgentReportingHelper.enabled() && totalBytesToWrite > 0) {
                // Example: 50 ms for 2,000,000 bytes gives (50 / 2,000,000) * 1,000,000 = 25 for
                // the per-MB metric.
                long timeToWrite = System.currentTimeMillis() - startTime;
                AgentDelegate.getMetricAndEventPublisher().reportObservedMetric(EVENTDATA_TIME_TO_WRITE_BATCH_OF_EVENTS, timeToWrite);
                AgentDelegate.getMetricAndEventPublisher().reportObservedMetric(EVENTDATA_SIZE_OF_EVENTDATA_PAYLOAD_WRITTEN, totalBytesToWrite);
                AgentDelegate.getMetricAndEventPublisher().reportObservedMetric(EVENTDATA_TIME_TO_WRITE_MB_OF_EVENTS,
                        (long) (((double) timeToWrite / (double)totalBytesToWrite) * MB_IN_BYTES));
            }
        }
    }

    /**
     * Gated to one purge every 30 minutes; the purger receives eventDBPartitionsLock so it can
     * coordinate with writers, which hold the read side of that lock during each write.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void postProcessEvents(boolean addPartitionsOnly)
    {
        long now = ClockUtils.getCurrentTime();
        // Example: after a purge at minute 1000, calls up to minute 1029 return here and the first
        // call at minute 1030 or later runs the purge.
        if ((PerfDataUtils.milliToMin(now) - lastEventPurge) < 30)
        {
            // Only go through the following once every 30 minutes.
            return;
        }

        // Purge expired events.
        PerfDataPersistor qhelper = new PerfDataPersistor();
        // The clock is read again and the gap checked a second time before purging.
        now = ClockUtils.getCurrentTime();
        int minNow = PerfDataUtils.milliToMin(now);

        if (minNow - lastEventPurge >= 30)
        {
            int retentionPeriod = configMgr.getEventsRetentionPeriod();
            try
            {
                // Any failure is only logged, and lastEventPurge is still updated below, so a
                // failed purge is not retried for another 30 minutes.
                qhelper.getEventDataPurger().purgeEventData(eventDBPartitionsLock, retentionPeriod, commentMgr, configMgr, addPartitionsOnly);
            }
            catch (Throwable ex)
            {
                LOGGER.error("Event Post Processor Thread encountered error during event purge:", ex);
            }

            lastEventPurge = minNow;
        }

        // Crash-log cleanup runs only when the 30-minute gate passed and the call is not limited
        // to adding partitions.
        if (!addPartitionsOnly) {
            // purge agent crash logs.
            eventFileManager.purgeAgentCrashLogs();
        }
    }

    /**
     * Collects every bucket's last flushed id and lets PerfDataUtils combine them, since each
     * bucket flushes on its own and their ids interleave.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getLastFlushedEventId()
    {
        long lastFlushedEventIds[] = new long[dataBuffers.length];
        for (int bucket = 0; bucket < dataBuffers.length; bucket++)
        {
            long lastFlushedEventId = dataBuffers[bucket].lastFlushedEventId;
            lastFlushedEventIds[bucket] = lastFlushedEventId;
        }

        long lastFlushedEventId = PerfDataUtils.getLastContiguouslyFlushedId(lastFlushedEventIds);
        return lastFlushedEventId;
    }


    @Override
    public int getWriterThreads() {
        return parallelThreads;
    }

   /**
    * Applies the same rate limit as addEventData and returns a new id, or 0 when rejected, without
    * buffering anything.
    */
   @Override
    public long getEventId(long accountId, EventInternal event) throws ServerException {
        if (!rateLimiter.acceptDataPoint(accountId)) {
            //return 0 , since we rejected the injection of event
            return 0l;
        }
        return this.idGenerator.getNextId(DEFAULT_BACKEND_ID);
    }

    /**
     * Returns an id with no rate-limit check.
     */
    @Override
    public long generateNextEventId() {
        return this.idGenerator.getNextId(DEFAULT_BACKEND_ID);
    }

    /**
     * Events queued here reach the reactor only through processEventsWrittenToESOnly, which a
     * flush runs while the database write flag is off.
     */
    @Override
    public void sendToEventReactor(EventInternal eventInternal) {
        synchronized (unProcessedEvents) {
            unProcessedEvents.get().add(eventInternal);
        }
    }

    private void processEventsWrittenToESOnly(long now) {
        List<EventInternal> unprocessed;
        boolean swapped;
        synchronized (unProcessedEvents) {
            unprocessed = unProcessedEvents.get();
            // The swap happens under the same monitor sendToEventReactor holds, so an event is
            // either in the list handed off or in the fresh one.
            swapped = unProcessedEvents.compareAndSet(unprocessed, new ArrayList<EventInternal>());
        }
        // The old list goes to the reactor outside the monitor, so sendToEventReactor is not held
        // up by the reactor call.
        if (swapped) {
            eventReactorProcessor.asyncProcessBatchOfEvents(unprocessed, now);
        }
    }

    @VisibleForTesting
    public void setIdGenerator(IdGenerator idGenerator) {
        this.idGenerator = idGenerator;
    }

    /**
     * Names given to the MonitoredByteBuffer instances; each name is shared by a main buffer and
     * its extra copy.
     */
    private static final String EVENT_SUMMARY_BUFFER_NAME = "Event Summary";
    private static final String EVENT_AFFECTED_BUFFER_NAME = "Event Affected Entities";
    private static final String EVENT_CORRELATION_BUFFEr_NAME = "Event Correlations";
    private static final String EVENT_DETAIL_BUFFER_NAME = "Event Details";
    private static final String EVENT_PROPERTY_BUFFEr_NAME = "Event Property";

    /**
     * Size of a throughput window in counted events; it is also built into the two metric names
     * below.
     */
    private static final int EVENT_COUNT_FOR_THROUGHPUT_KPI = 1000;

    /**
     * Throughput accumulators shared by all bean instances and reset together when the counter
     * reaches the KPI count.
     */
    private static long eventAddedCounter = 0;
    private static long totalElapsedTimeDeltaForThroughput = 0;
    private static long totalEventEnqueueTimeForThroughput = 0;

    private static final String EVENT_THROUGHPUT_METRIC = "JVM|Event|Elapsed-Time-Buffer-Insert-" + EVENT_COUNT_FOR_THROUGHPUT_KPI + " (Msec)";
    private static final String EVENT_ENQUEUE_METRIC = "JVM|Event|Time-To-Enqueue-" + EVENT_COUNT_FOR_THROUGHPUT_KPI + " (Msec)";

    /**
     * Reported by writeEvents after each non-empty write, when agent reporting is enabled.
     */
    private static final String EVENTDATA_TIME_TO_WRITE_BATCH_OF_EVENTS = "JVM|Event|Time-To-Write-Batch-Of-Events (ms)";
    private static final String EVENTDATA_TIME_TO_WRITE_MB_OF_EVENTS = "JVM|Event|Time-To-Write-MB-Of-Events (ms)";
    private static final String EVENTDATA_SIZE_OF_EVENTDATA_PAYLOAD_WRITTEN = "JVM|Event|Size-Of-Eventdata-Payload-Written (bytes)";

    private static final String MYSQL_EVENTS_UPLOADED = "JVM|Event|MySQL - Events Uploaded";

    /**
     * Scale for the per-MB write-time metric; it is 1,000,000, while the buffer sizing uses 1024 *
     * 1024 bytes per MB.
     */
    private static final Integer MB_IN_BYTES = 1000000;

    /**
     * Backend key passed to the id generator on every id request in this class.
     */
    private static final String DEFAULT_BACKEND_ID="default";

}
