/*
 * Buffers request segment data (RSDs), process snapshots and machine snapshots that agents upload,
 * then writes them to the database in parallel. Each upload is checked against rate limits,
 * per-account per-minute limits and validation. It then gets a generated id, and that id modulo
 * the writer thread count picks one of the per-thread buckets. Each bucket holds an active and a
 * spare byte buffer per data kind. A flush runs one task per bucket on a shared executor: the task
 * swaps the buffers under a write lock, downgrades to a read lock and inserts the spare contents,
 * so uploads can keep appending. Buffers, limiters, counters and locks are static and shared by
 * every bean instance, and a separate purge pass runs at most every 30 minutes per data kind.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.disc.util.IdGenerator;
import com.appdynamics.licensing.model.LicenseModulesView;
import com.appdynamics.limits.DataStoreType;
import com.appdynamics.limits.RateLimiter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.EntityDataUploadedInCurrentMinute;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.MachineSnapshotMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.agent.db.ProcSnapMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.RequestMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.agent.request.processsnapshot.IProcessSnapshotManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.IApplicationDiagnosticDataCache;
import com.fenvetra.ee.controller.beans.util.CollectionGroup;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.events.EventMessageBundle;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Given a call to "flushAll" the Data Writer Bean will flush all queued data to the data store.
 */
@Stateless
@Local(IRequestSegmentDataWriter.class)
@Interceptors(GuiceInterceptor.class)
public class RequestSegmentDataWriterBean extends AControllerSessionBean implements IRequestSegmentDataWriter {

    /**
     * Logger from RepetitiveMessageLogManager tagged with the WRITE_SNAPSHOTS marker; the two
     * numeric arguments are handed to that manager and govern how it treats repeated messages.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
        "com.appdynamics.SNAPSHOTS.WRITE", 1, 300000L, new Marker[]{Markers.WRITE_SNAPSHOTS});
    /**
     * Key under which addEventsForRSD stores a stalled request's stall dump in the event data map
     * of the STALL event.
     */
    private static final String STALL_DUMP_STACK = "stall-dump-stack";

    /**
     * Receives the stall and error events that addAll gathers for a batch, in one saveEvents call
     * after the loop.
     */
    @EJB
    private IEventReceiver eventReceiver;

    /**
     * Creates the account-level events raised when a per-minute upload limit was exceeded.
     */
    @EJB
    private IEventManagerInternal eventMgr;

    /**
     * Consulted only while avoidPostProcess is true, to look up the instrumented Controller
     * application by its name.
     */
    @EJB
    private IApplicationManager appMgr;

    /**
     * Deletes a queued process snapshot request once a snapshot that answers it (non-negative
     * request id) arrives.
     */
    @EJB
    private IProcessSnapshotManagerInternal procSnapMgr;

    /**
     * Receives each batch of flushed RSDs for asynchronous processing, but only after their rows
     * have been inserted.
     */
    @Inject
    private EventReactorProcessorInternal eventReactorProcessor;

    /**
     * Supplies the sum of APM license units for an account, which scales the per-unit upload
     * limits in snapshotLimitExceededForAccount.
     */
    @Inject
    private LicenseModulesView licenseModulesView;

    /**
     * addAll stamps the current time as last-used time on every stack trace's diagnostic data id
     * through this cache.
     */
    @Inject
    private IApplicationDiagnosticDataCache addCache;

    /**
     * Instance reporter used by addRSDToDataBuffers; addProcessSnapshot, addAll and
     * addAllProcessSnapshots instead use a local obtained from
     * AgentDiagnosticMetricsReporter.getInstance() that shadows this name.
     */
    @Inject
    private IDiagnosticMetricsReporter aDMReporter;

    /**
     * Source of the "rsd-writer" executor that postConstruct registers once and keeps in the
     * static dataWriterExecutor.
     */
    @Inject
    private ExecutorRegistry executorRegistry;

    /**
     * Static limiter for RSDs, created once in postConstruct with a total of
     * SNAPSHOT_LIMIT_PER_MIN_DEFAULT; asked once per RSD with the account id, or -1 when no
     * per-account limit is configured.
     */
    private static volatile RateLimiter rsdRateLimiter;

    /**
     * Machine snapshot limiter, set up the same way as the RSD limiter and consulted in
     * addAllMachineSnapshots.
     */
    private static volatile RateLimiter machineSnapsRateLimiter;

    /**
     * Process snapshot limiter, set up the same way and consulted in addAllProcessSnapshots.
     */
    private static volatile RateLimiter processSnapsRateLimiter;

    // tracks how many process snapshots for each account the Controller has uploaded in the current minute
    private static final ConcurrentHashMap<Long, EntityDataUploadedInCurrentMinute> accountIdVsNumUploadedProcSnaps =
        new ConcurrentHashMap<>();

    /**
     * Per-account count of RSD upload attempts in the current minute;
     * snapshotLimitExceededForAccount replaces an entry when its minute is older than the current
     * one.
     */
    private static final ConcurrentHashMap<Long, EntityDataUploadedInCurrentMinute> accountIdVsNumUploadedRSDs =
        new ConcurrentHashMap<>();

    // tracks how many Machine Snapshots for each account the Controller has uploaded in the current minute
    private static final ConcurrentHashMap<Long, EntityDataUploadedInCurrentMinute> accountIdVsNumUploadedMachineSnapshots =
        new ConcurrentHashMap<>();

    // tracks for which accounts the Controller has limited the number of RSDs uploaded and the maximum allowed amount
    private static final ConcurrentHashMap<Long, Long> accountIdVsLimitExceededAmt = new ConcurrentHashMap<>();

    /**
     * Process snapshot counterpart of accountIdVsLimitExceededAmt;
     * createPerAccountPSDUploadLimitedEventsIfNecessary drains it and raises one event per
     * account.
     */
    private static final ConcurrentHashMap<Long, Long> accountIdVsProcSnapLimitExceededAmt =
        new ConcurrentHashMap<>();

    /**
     * Machine snapshot counterpart, filled by snapshotLimitExceededForAccount when it is called
     * from addAllMachineSnapshots.
     */
    private static final ConcurrentHashMap<Long, Long> accountIdVsMachineSnapshotLimitExceededAmt =
        new ConcurrentHashMap<>();

    // Used for regression testing: when set, snapshots uploaded for the instrumented Controller
    // application are rejected.
    public static boolean avoidPostProcess = false;

    /**
     * Minute numbers, as returned by PerfDataUtils.milliToMin, of the last purge per data kind.
     * Starting at 0 means the first postProcessData call runs all three purges, because the
     * current minute minus 0 is far above 30.
     */
    private static volatile int lastRSDPurge = 0;
    private static volatile int lastProcessSnapshotPurge = 0;
    private static volatile int lastMachineSnapshotPurge = 0;

    /**
     * Cap on pending RSDs summed over all buckets; addRSDToDataBuffers rejects uploads above it.
     * postConstruct sets it to the per-bucket buffer size in MB times 300.
     */
    private static volatile int MAX_REQUESTS_OVERFLOW;
    /**
     * Process and machine snapshot caps, set only by their lazy init methods from the per-bucket
     * size times 300.
     */
    private static volatile int MAX_PROC_SNAP_REQUESTS_OVERFLOW;
    private static volatile int MAX_MACHINE_SNAPSHOT_REQUESTS_OVERFLOW;
    /**
     * Set as the last step of each lazy init under the class lock; the writers return 0 while a
     * flag is false, so flushes skip kinds whose buffers were never allocated.
     */
    private static volatile boolean isProcSnapBufferInitialized = false;
    private static volatile boolean isMachineSnapshotBufferInitialized = false;
    /**
     * Total per-minute limit configured on each of the three rate limiters.
     */
    private static final int SNAPSHOT_LIMIT_PER_MIN_DEFAULT = 30000;
    /**
     * Bucket count, writer task count and modulus for bucket selection. Set by initWriterThreads
     * in postConstruct or by the test constructor.
     */
    private static volatile int parallelThreads;
    /**
     * One buffer set per writer thread. It stays null until first set up, and postConstruct uses
     * that null as its once-only guard.
     */
    private static volatile RequestSegmentDataBuffer[] dataBuffers;
    /**
     * Shared pool; invokeAll on it makes every flush method block until all of its bucket tasks
     * have finished.
     */
    private static ExecutorService dataWriterExecutor;

    // Below fields will be used to track statistical data for RSD upload processing
    // Element count to consider as a averaging window for throughput metric
    private static final int RSD_COUNT_FOR_THROUGHPUT_KPI = 1000;
    /**
     * RSDs buffered in the current throughput window; raised in the finally block of
     * addRSDToDataBuffers only when the RSD was added.
     */
    private static long rsdAddedCounter = 0;
    /**
     * Despite its name this holds the wall-clock start of the window: it is set to
     * currentTimeMillis when zero, so the reported value is the elapsed ms to buffer 1000 RSDs.
     */
    private static long totalElapsedTimeDeltaForThroughput = 0;
    /**
     * Sum of per-RSD buffering time, in ms, over the current window.
     */
    private static long totalRsdEnqueueTimeForThroughput = 0;

    /**
     * Metric names reported through agentMetricReporter when metricReportingEnabled is true.
     */
    private static final String RSD_THROUGHPUT_METRIC = "JVM|RSD|Elapsed-Time-Buffer-Insert-1000 (Msec)";
    private static final String RSD_ENQUEUE_METRIC = "JVM|RSD|Time-To-Enqueue-1000 (Msec)";

    private static final String EVENTDATA_TIME_TO_WRITE_BATCH_OF_RSDS =
        "JVM|RSD|Time-To-Write-Batch-Of-Rsds (ms)";
    private static final String EVENTDATA_TIME_TO_WRITE_MB_OF_RSDS =
        "JVM|RSD|Time-To-Write-MB-Of-Rsds (ms)";
    private static final String EVENTDATA_SIZE_OF_RSD_PAYLOAD_WRITTEN =
        "JVM|RSD|Size-Of-Rsd-Payload-Written (bytes)";
    private static final String RSD_UPLOAD_REQUESTS_RECEIVED =
        "JVM|RSD|RSD Upload Requests Received";
    private static final String MYSQL_RSDS_UPLOADED =
        "JVM|RSD|MySQL - RSDs Uploaded";

    /**
     * Decimal megabyte used to scale write time per byte into time per MB; 50 ms for 250000 bytes
     * gives 50 / 250000 * 1000000 = 200 ms.
     */
    private static final Integer MB_IN_BYTES = 1000000;
    /**
     * Labels passed to each MonitoredByteBuffer; the active and spare buffer of a kind share one
     * label.
     */
    private static final String RSD_BUFFER_NAME = "RSD";
    private static final String SNAPSHOT_EXIT_BUFFER_NAME = "Snapshot Exits";
    private static final String RSD_PROPS_BUFFER_NAME = "RSD Props";
    private static final String PARENT_SNAPSHOT_TO_RSD_BUFFER_NAME = "Parent Snapshot to RSD Mappings";

    /**
     * Backend name given to idGenerator.getNextId; each data kind draws ids from its own sequence,
     * and that id also chooses the bucket.
     */
    private static final String DEFAULT_BACKEND_ID = "default";

    /**
     * Sequence names, one per data kind, passed to idGenerator.getNextId.
     */
    private static final String SEQ_NAME_RSD = "requestdata";
    private static final String SEQ_NAME_PSD = "process_snapshot_data";
    private static final String SEQ_NAME_MSD = "machine_snapshot_data";
    /**
     * Metric prefixes passed with the sequence names to idGenerator.getNextId.
     */
    private static final String METRIC_PREFIX_RSD = "JVM|RSD|";
    private static final String METRIC_PREFIX_PSD = "JVM|PSD|";
    private static final String METRIC_PREFIX_MSD = "JVM|MSD|";

    /**
     * Fetched from the DIS injector in postConstruct or injected by tests; every add path calls
     * it, so it must be set before uploads arrive.
     */
    private IdGenerator idGenerator;

    /**
     * Per-bucket state. For each data kind there is an active buffer that uploads append to, a
     * spare buffer the writer drains, pending row counters and the highest id added and flushed.
     * Each kind's ReadWriteLock lets many uploads hold the read side while a writer takes the
     * write side only for the swap. Each kind's ReentrantLock serializes appends within the
     * bucket, since many readers hold the read lock at once. Fields are volatile so a swap done by
     * the writer thread is seen by later adders.
     */
    public static class RequestSegmentDataBuffer implements Serializable {
        private final ReadWriteLock requestBufferLock = new ReentrantReadWriteLock();
        private final ReentrantLock requestAddLock = new ReentrantLock();
        /**
         * Pending RSD rows in the active buffer; the writer copies it and resets it to 0 while
         * holding the write lock.
         */
        private volatile int requestCount = 0;
        private volatile MonitoredByteBuffer requestBuffer;
        private volatile MonitoredByteBuffer requestExtraBuffer;

        private volatile int snapshotExitCallCount = 0;
        private volatile MonitoredByteBuffer snapshotExitCallBuffer;
        private volatile MonitoredByteBuffer snapshotExitCallExtraBuffer;

        private volatile int requestPropsCount = 0;
        private volatile MonitoredByteBuffer requestPropsBuffer;
        private volatile MonitoredByteBuffer requestPropsExtraBuffer;

        private volatile int parentSnapshotToRsdMappingCount = 0;
        private volatile MonitoredByteBuffer parentSnapshotToRsdMappingBuffer;
        private volatile MonitoredByteBuffer parentSnapshotToRsdMappingExtraBuffer;

        /**
         * Highest RSD id added to this bucket; copied into lastFlushedRequestId only after every
         * insert of a flush has returned.
         */
        private volatile long lastRequestId = 0L;
        private volatile long lastFlushedRequestId = 0L;
        /**
         * RSD objects buffered since the last flush. writeRSDs swaps in a fresh list and returns
         * this one so the caller can pass it to the event reactor.
         */
        private volatile Collection<RequestSegmentData> requestsCollection;

        /**
         * Process snapshot locks follow the same read/write and append discipline as the RSD locks
         * above.
         */
        private final ReadWriteLock processSnapshotBufferLock = new ReentrantReadWriteLock();
        private final ReentrantLock processSnapshotAddLock = new ReentrantLock();
        /**
         * Pending process snapshot rows; its buffers stay null until
         * processSnapshotBuffersLazyInit runs.
         */
        private volatile int procSnapCount = 0;
        private volatile MonitoredByteBuffer procSnapBuffer;
        private volatile MonitoredByteBuffer procSnapExtraBuffer;

        private volatile int procSnapPropsCount = 0;
        private volatile MonitoredByteBuffer procSnapPropsBuffer;
        private volatile MonitoredByteBuffer procSnapPropsExtraBuffer;

        private volatile int procSnapBtCallsCount = 0;
        private volatile MonitoredByteBuffer procSnapBtCallsBuffer;
        private volatile MonitoredByteBuffer procSnapBtCallsExtraBuffer;

        /**
         * Raised by one per process snapshot, in step with procSnapCount.
         */
        private volatile int procSnapAllocationCount = 0;
        private volatile MonitoredByteBuffer procSnapAllocationBuffer;
        private volatile MonitoredByteBuffer procSnapAllocationExtraBuffer;

        private volatile long lastProcSnapId = 0L;
        private volatile long lastFlushedProcSnapId = 0L;

        /**
         * Machine snapshot locks follow the same discipline; the buffers stay null until
         * machineSnapshotBuffersLazyInit runs.
         */
        private final ReadWriteLock machineSnapshotBufferLock = new ReentrantReadWriteLock();
        private final ReentrantLock machineSnapshotAddLock = new ReentrantLock();
        private volatile int machineSnapshotCount = 0;
        private volatile MonitoredByteBuffer machineSnapshotBuffer;
        private volatile MonitoredByteBuffer machineSnapshotExtraBuffer;

        private volatile long lastMachineSnapshotId = 0L;
        private volatile long lastFlushedMachineSnapshotId = 0L;

        /**
         * Package-private so only this package creates buffers; postConstruct assigns the RSD
         * fields directly, and the setters below are hooks for the same package.
         */
        RequestSegmentDataBuffer() {
        }

        void setRequestBuffer(MonitoredByteBuffer requestBuffer) {
            this.requestBuffer = requestBuffer;
        }

        void setRequestExtraBuffer(MonitoredByteBuffer requestExtraBuffer) {
            this.requestExtraBuffer = requestExtraBuffer;
        }

        void setSnapshotExitCallBuffer(MonitoredByteBuffer snapshotExitCallBuffer) {
            this.snapshotExitCallBuffer = snapshotExitCallBuffer;
        }

        void setSnapshotExitCallExtraBuffer(MonitoredByteBuffer snapshotExitCallExtraBuffer) {
            this.snapshotExitCallExtraBuffer = snapshotExitCallExtraBuffer;
        }

        void setRequestPropsBuffer(MonitoredByteBuffer requestPropsBuffer) {
            this.requestPropsBuffer = requestPropsBuffer;
        }

        void setRequestPropsExtraBuffer(MonitoredByteBuffer requestPropsExtraBuffer) {
            this.requestPropsExtraBuffer = requestPropsExtraBuffer;
        }

        /**
         * Package-level accessors for the parent snapshot mapping fields; the writer itself reads
         * the fields directly.
         */
        int getParentSnapshotToRsdMappingCount() {
            return parentSnapshotToRsdMappingCount;
        }

        MonitoredByteBuffer getParentSnapshotToRsdMappingBuffer() {
            return parentSnapshotToRsdMappingBuffer;
        }

        void setParentSnapshotToRsdMappingBuffer(MonitoredByteBuffer parentSnapshotToRsdMappingBuffer) {
            this.parentSnapshotToRsdMappingBuffer = parentSnapshotToRsdMappingBuffer;
        }

        MonitoredByteBuffer getParentSnapshotToRsdMappingExtraBuffer() {
            return parentSnapshotToRsdMappingExtraBuffer;
        }

        void setParentSnapshotToRsdMappingExtraBuffer(MonitoredByteBuffer parentSnapshotToRsdMappingExtraBuffer) {
            this.parentSnapshotToRsdMappingExtraBuffer = parentSnapshotToRsdMappingExtraBuffer;
        }

        void setRequestsCollection(Collection<RequestSegmentData> requestsCollection) {
            this.requestsCollection = requestsCollection;
        }
    }

    /**
     * Fair read/write locks, one pair per data kind. The partition lock's read side is held by a
     * writer for its whole flush, and the lock is passed to that kind's purger in postProcessData.
     * The buffers lock's read side is held by an adder while it draws an id and takes its bucket
     * read lock. The write side is held by a writer only until it owns the bucket write lock, so
     * bucket lock hand-offs are ordered.
     */
    private static ReadWriteLock rsdDBPartitionsLock = new ReentrantReadWriteLock(true);
    private static ReadWriteLock rsdBuffersLock = new ReentrantReadWriteLock(true);
    private static ReadWriteLock processSnapshotDBPartitionsLock = new ReentrantReadWriteLock(true);
    private static ReadWriteLock processSnapshotBuffersLock = new ReentrantReadWriteLock(true);
    private static ReadWriteLock machineSnapshotDBPartitionsLock = new ReentrantReadWriteLock(true);
    private static ReadWriteLock machineSnapshotBuffersLock = new ReentrantReadWriteLock(true);
    /**
     * Minimum minutes between purges of one data kind, and the window postProcessData uses to
     * return early when all three kinds are recent.
     */
    private static final int MINUTES_BETWEEN_PURGE_PROCESSING = 30;

    /**
     * Test constructor. It assigns static fields (dataBuffers, parallelThreads,
     * MAX_REQUESTS_OVERFLOW) through this, so they change for every instance, and it leaves the
     * rate limiters and the executor unset.
     */
    @VisibleForTesting
    RequestSegmentDataWriterBean(IConfigurationManagerInternal configMgr,
                                 IMetadataCache metadataCache,
                                 RequestSegmentDataBuffer[] rsdBuffers,
                                 int pThreads,
                                 IDiagnosticMetricsReporter diagnosticMetricsReporter,
                                 int maxRequestsOverflow,
                                 IApplicationDiagnosticDataCache addCache,
                                 LicenseModulesView licenseModulesView) {
        this.configManager = configMgr;
        this.metadataCache = metadataCache;
        this.dataBuffers = rsdBuffers;
        this.parallelThreads = pThreads;
        this.aDMReporter = diagnosticMetricsReporter;
        this.MAX_REQUESTS_OVERFLOW = maxRequestsOverflow;
        this.addCache = addCache;
        this.licenseModulesView = licenseModulesView;
    }

    /**
     * Returns the shared static array itself; null until postConstruct or the test constructor has
     * run.
     */
    public static RequestSegmentDataBuffer[] getDataBuffers() {
        return dataBuffers;
    }

    @VisibleForTesting
    public RequestSegmentDataWriterBean() {
    }

    /**
     * Removes the account's minute counters and pending limit-exceeded entries for all three data
     * kinds; the next upload from that account starts a fresh count.
     */
    public static void accountDeleted(long accountId) {
        accountIdVsNumUploadedRSDs.remove(accountId);
        accountIdVsLimitExceededAmt.remove(accountId);

        accountIdVsNumUploadedProcSnaps.remove(accountId);
        accountIdVsProcSnapLimitExceededAmt.remove(accountId);

        accountIdVsNumUploadedMachineSnapshots.remove(accountId);
        accountIdVsMachineSnapshotLimitExceededAmt.remove(accountId);
    }

    @VisibleForTesting
    void setIdGenerator(IdGenerator idGenerator) {
        this.idGenerator = idGenerator;
    }

    /**
     * Delegates to accountDeleted, so it resets process and machine snapshot accounting as well as
     * RSD accounting.
     */
    public static void resetRSDUploadAccountingForAccount(long accountId) {
        // since accountDeleted clears all account data, it safely can be used here, saves from duplication
        accountDeleted(accountId);
    }

    /**
     * Runs once per bean instance. The class lock and the null check on dataBuffers make the
     * static setup happen once, so later instances only get their own idGenerator.
     */
    @Override
    public void postConstruct() {
        super.postConstruct();
        // Done before the guard below, because idGenerator is an instance field that every
        // instance needs even when static setup is skipped.
        this.idGenerator = DisInjectorHolder.getInjector().get().getInstance(Key.get(new TypeLiteral<IdGenerator>(){}));

        synchronized (RequestSegmentDataWriterBean.class) {
            if (dataBuffers != null) {
                return;
            }

            // Each limiter is built for its data store type and given the same default total per
            // minute.
            rsdRateLimiter = new RateLimiter(DataStoreType.REQUEST_SEGMENT_DATA);
            rsdRateLimiter.configureTotalLimit(SNAPSHOT_LIMIT_PER_MIN_DEFAULT);

            machineSnapsRateLimiter = new RateLimiter(DataStoreType.MACHINE_SNAPSHOT_DATA);
            machineSnapsRateLimiter.configureTotalLimit(SNAPSHOT_LIMIT_PER_MIN_DEFAULT);

            processSnapsRateLimiter = new RateLimiter(DataStoreType.PROCESS_SNAPSHOT_DATA);
            processSnapsRateLimiter.configureTotalLimit(SNAPSHOT_LIMIT_PER_MIN_DEFAULT);

            // initWriterThreads stores the aligned count in parallelThreads, which must be set
            // before the size division and the array allocation below.
            int writerThreads = initWriterThreads();
            // registerExecutorIfAbsent leaves an executor already registered under this name in
            // place; the thread limit equals the bucket count.
            executorRegistry.registerExecutorIfAbsent("rsd-writer", ExecutorConfig.builder().threadLimits(writerThreads).build());
            dataWriterExecutor = executorRegistry.getExecutor("rsd-writer");

            // Configured MB are halved, because every kind has an active and a spare buffer, then
            // split across buckets. For example 400 MB with 4 threads gives 50 MB per bucket, an
            // overflow cap of 15000 RSDs, 10 MB each for exit calls, properties and parent
            // mappings, and 20 MB for summaries.
            int snapshotBufferSize = configManager.getSnapshotsBufferSize();
            snapshotBufferSize = (snapshotBufferSize / 2) / parallelThreads;
            MAX_REQUESTS_OVERFLOW = snapshotBufferSize * 300;

            int exitCallsSize = snapshotBufferSize / 5;
            int propsSize = snapshotBufferSize / 5;
            int parentSnapshotToRsdSize = snapshotBufferSize / 5;
            // Floors keep each buffer at 1 MB or more; with a per-bucket size of 3 the three
            // fifths become 1 each and summary becomes 1, so 4 MB is allocated per set.
            if (exitCallsSize <= 0) {
                exitCallsSize = 1;
            }
            if (propsSize <= 0) {
                propsSize = 1;
            }
            if (parentSnapshotToRsdSize <= 0) {
                parentSnapshotToRsdSize = 1;
            }
            // Summaries get what remains after the three fifths, floored at 1.
            int summarySize = snapshotBufferSize - (exitCallsSize + propsSize + parentSnapshotToRsdSize);
            if (summarySize <= 0) {
                summarySize = 1;
            }

            dataBuffers = new RequestSegmentDataBuffer[parallelThreads];
            final int MB = 1024 * 1024;
            // Every bucket gets both halves of each RSD buffer kind plus an empty list; process
            // and machine snapshot buffers are left null for the lazy init methods.
            for (int i = 0; i < dataBuffers.length; i++) {
                this.dataBuffers[i] = new RequestSegmentDataBuffer();
                this.dataBuffers[i].requestBuffer = new MonitoredByteBuffer(RSD_BUFFER_NAME, summarySize * MB);
                this.dataBuffers[i].requestExtraBuffer = new MonitoredByteBuffer(RSD_BUFFER_NAME, summarySize * MB);
                this.dataBuffers[i].snapshotExitCallBuffer = new MonitoredByteBuffer(SNAPSHOT_EXIT_BUFFER_NAME, exitCallsSize * MB);
                this.dataBuffers[i].snapshotExitCallExtraBuffer = new MonitoredByteBuffer(SNAPSHOT_EXIT_BUFFER_NAME, exitCallsSize * MB);
                this.dataBuffers[i].requestPropsBuffer = new MonitoredByteBuffer(RSD_PROPS_BUFFER_NAME, propsSize * MB);
                this.dataBuffers[i].requestPropsExtraBuffer = new MonitoredByteBuffer(RSD_PROPS_BUFFER_NAME, propsSize * MB);
                this.dataBuffers[i].parentSnapshotToRsdMappingBuffer = new MonitoredByteBuffer(PARENT_SNAPSHOT_TO_RSD_BUFFER_NAME, parentSnapshotToRsdSize * MB);
                this.dataBuffers[i].parentSnapshotToRsdMappingExtraBuffer = new MonitoredByteBuffer(PARENT_SNAPSHOT_TO_RSD_BUFFER_NAME, parentSnapshotToRsdSize * MB);
                this.dataBuffers[i].requestsCollection = new ArrayList<>();
            }
        }
    }

    /**
     * Allocates process snapshot buffers in every bucket the first time process snapshots arrive.
     * The flag is rechecked under the class lock, so concurrent first callers allocate only once.
     * It needs dataBuffers and parallelThreads from postConstruct. For example 200 MB with 4
     * threads gives 25 MB per bucket, 5 MB each for properties, BT calls and allocation data, 15
     * MB for summaries and a cap of 7500.
     */
    private void processSnapshotBuffersLazyInit() {
        synchronized (RequestSegmentDataWriterBean.class) {
            if (!isProcSnapBufferInitialized) {
                int snapshotBufferSize = configManager.getProcessSnapshotsBufferSize();
                snapshotBufferSize = (snapshotBufferSize / 2) / parallelThreads;
                MAX_PROC_SNAP_REQUESTS_OVERFLOW = snapshotBufferSize * 300;

                int propsSize = snapshotBufferSize / 5;
                if (propsSize <= 0) {
                    propsSize = 1;
                }
                int btCallsSize = snapshotBufferSize / 5;
                if (btCallsSize <= 0) {
                    btCallsSize = 1;
                }

                int summarySize = snapshotBufferSize - (propsSize + btCallsSize);
                if (summarySize <= 0) {
                    summarySize = 1;
                }

                final int MB = 1024 * 1024;

                final String PROC_SNAP = "Process Snapshots";
                final String PROC_SNAP_PROPS = "Process Snapshots Properties";
                final String PROC_SNAP_BT = "Process Snapshots BT Calls";
                final String PROC_SNAP_ALLOC = "Process Snapshots Allocation Buffer";

                for (RequestSegmentDataBuffer dataBuffer : dataBuffers) {
                    dataBuffer.procSnapBuffer = new MonitoredByteBuffer(PROC_SNAP, summarySize * MB);
                    dataBuffer.procSnapExtraBuffer = new MonitoredByteBuffer(PROC_SNAP, summarySize * MB);
                    dataBuffer.procSnapPropsBuffer = new MonitoredByteBuffer(PROC_SNAP_PROPS, propsSize * MB);
                    dataBuffer.procSnapPropsExtraBuffer = new MonitoredByteBuffer(PROC_SNAP_PROPS, propsSize * MB);
                    dataBuffer.procSnapBtCallsBuffer = new MonitoredByteBuffer(PROC_SNAP_BT, btCallsSize * MB);
                    dataBuffer.procSnapBtCallsExtraBuffer = new MonitoredByteBuffer(PROC_SNAP_BT, btCallsSize * MB);
                    // The allocation buffers reuse the BT calls size; they have no share of their
                    // own in the split.
                    dataBuffer.procSnapAllocationBuffer = new MonitoredByteBuffer(PROC_SNAP_ALLOC, btCallsSize * MB);
                    dataBuffer.procSnapAllocationExtraBuffer = new MonitoredByteBuffer(PROC_SNAP_ALLOC, btCallsSize * MB);
                }

                // Set only after every bucket has buffers, so a writer that sees true can swap
                // them.
                isProcSnapBufferInitialized = true;
            }
        }
    }

    /**
     * Allocates the machine snapshot buffers on first use in the same way. This kind has a single
     * buffer pair, so it receives the whole per-bucket share, for example 25 MB per bucket from
     * 200 MB and 4 threads.
     */
    private void machineSnapshotBuffersLazyInit() {
        LOGGER.debug("Initializing Machine Snapshot Buffers...");
        synchronized (RequestSegmentDataWriterBean.class) {
            if (!isMachineSnapshotBufferInitialized) {
                int snapshotBufferSize = configManager.getMachineSnapshotsBufferSize();
                snapshotBufferSize = (snapshotBufferSize / 2) / parallelThreads;
                MAX_MACHINE_SNAPSHOT_REQUESTS_OVERFLOW = snapshotBufferSize * 300;

                if (snapshotBufferSize <= 0) {
                    snapshotBufferSize = 1;
                }

                LOGGER.debug("Creating machine snapshots buffers of size (MB): "+ snapshotBufferSize);
                final String MACHINE_SNAPSHOT = "Machine Snapshots";
                final int MB = 1024 * 1024;

                for (RequestSegmentDataBuffer db : dataBuffers) {
                    db.machineSnapshotBuffer = new MonitoredByteBuffer(MACHINE_SNAPSHOT, snapshotBufferSize * MB);
                    db.machineSnapshotExtraBuffer = new MonitoredByteBuffer(MACHINE_SNAPSHOT, snapshotBufferSize * MB);
                }
                isMachineSnapshotBufferInitialized = true;
            }
        }
        LOGGER.debug("Initialized Machine Snapshot Buffers.");
    }

    /**
     * Reads the configured thread count and asks PerfDataConnection to align it with the database
     * shards. If that throws InternalServerException the configured count is kept and the error
     * logged. The result is both stored and returned.
     */
    private int initWriterThreads() {
        parallelThreads = configManager.getWriteParallelThreadCount();

        try {
            PerfDataConnection shardConn = new PerfDataConnection();
            parallelThreads = shardConn.alignThreadsWithShards(parallelThreads);
        } catch (InternalServerException e) {
            LOGGER.error("could not initialize writer threads", e);
        }
        return parallelThreads;
    }

    /**
     * Sums the volatile per-bucket counts without locking, so the total is only a point-in-time
     * reading for the overflow threshold.
     */
    private static int totalRequestCount() {
        int totalCount = 0;
        for (RequestSegmentDataBuffer dataBuffer : dataBuffers) {
            totalCount += dataBuffer.requestCount;
        }
        return totalCount;
    }

    private static int totalMachineSnapshotsCount() {
        int totalCount = 0;
        for (RequestSegmentDataBuffer dataBuffer : dataBuffers) {
            totalCount += dataBuffer.machineSnapshotCount;
        }
        return totalCount;
    }

    private static int totalProcessSnapshotCount() {
        int totalCount = 0;
        for (RequestSegmentDataBuffer dataBuffer : dataBuffers) {
            totalCount += dataBuffer.procSnapCount;
        }
        return totalCount;
    }

    /**
     * Applies the same threshold that addRSDToDataBuffers uses to reject uploads, so a caller can
     * test for back-pressure before sending.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean checkOverflow() {
        return totalRequestCount() > MAX_REQUESTS_OVERFLOW;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushAllNow() {
        long now = ClockUtils.getCurrentTime();
        flushAll(now);
    }

    /**
     * Flushes the three kinds in sequence. Each step waits for all of its bucket tasks, so RSDs
     * are written before process snapshot writing starts. Kinds whose buffers were never allocated
     * write nothing.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushAll(long now) {
        flushRSDs(now);
        flushProcessSnapshots(now);
        flushMachineSnapshots(now);
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushRSDs(long now) {

        // Timing is taken only when debug logging is on, to avoid the clock call otherwise.
        long startTime = LOGGER.isDebugEnabled() ? System.currentTimeMillis() : 0L;

        // The flag selects between handing each bucket's RSDs to the event reactor from its own
        // task, or one combined batch after all buckets are written.
        if (ControllerFlags.getInstance().isFlushWriterDataPerThread()) {
            writeRSDsAndFlushPerThread(now);
        } else {
            writeRSDsAndFlushTogether(now);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("WRITE RSD DATA TIME: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Writes one bucket and passes its RSDs to the event reactor from the worker thread. Any
     * Throwable is logged and swallowed, so the future completes normally.
     */
    private class WriteRSDsAndFlushTask implements Callable<Void> {
        private final int pos;
        private final long now;

        WriteRSDsAndFlushTask(int pos, long now) {
            this.pos = pos;
            this.now = now;
        }

        public Void call() throws Exception {
            try {
                PerfDataPersistor qhelper = new PerfDataPersistor();
                Collection<RequestSegmentData> rsds = writeRSDs(qhelper, pos);
                if (!rsds.isEmpty()) {
                    eventReactorProcessor.asyncProcessBatchOfRSDs(rsds, now);
                }
            } catch (Throwable th) {
                LOGGER.error("WriteRSDsAndFlushTask encountered error during call(): ", th);
            }

            return null;
        }
    }

    /**
     * Builds one task per bucket index, 0 to threadCount-1, and discards the futures, because each
     * task logs its own errors.
     */
    private void writeRSDsAndFlushPerThread(long now) {
        int threadCount = getWriterThreads();
        List<RequestSegmentDataWriterBean.WriteRSDsAndFlushTask> writeRSDsAndFlushTasks = new ArrayList<>(threadCount);
        for (int pos = 0; pos < threadCount; pos++) {
            RequestSegmentDataWriterBean.WriteRSDsAndFlushTask writeRSDsAndFlushTask =
                new RequestSegmentDataWriterBean.WriteRSDsAndFlushTask(pos, now);
            writeRSDsAndFlushTasks.add(writeRSDsAndFlushTask);
        }

        try {
            // The first call will assure that all the threads are done before proceeding.
            dataWriterExecutor.invokeAll(writeRSDsAndFlushTasks);
        } catch (InterruptedException ie) {
            LOGGER.error("Unexpected interruption during RSD data write!", ie);
        }
    }

    /**
     * Writes one bucket and returns its RSDs; exceptions reach the caller as an ExecutionException
     * from Future.get.
     */
    private class WriteRSDsTask implements Callable<Collection<RequestSegmentData>> {
        private final int pos;

        WriteRSDsTask(int pos) {
            this.pos = pos;
        }

        public Collection<RequestSegmentData> call() throws Exception {
            PerfDataPersistor qhelper = new PerfDataPersistor();
            Collection<RequestSegmentData> rsds = writeRSDs(qhelper, pos);
            return rsds;
        }
    }

    /**
     * Gathers every bucket's written RSDs into one CollectionGroup and passes them to the event
     * reactor as a single batch. A bucket whose task failed is logged and left out, while the
     * others still go through.
     */
    private void writeRSDsAndFlushTogether(long now) {
        int threadCount = getWriterThreads();
        List<RequestSegmentDataWriterBean.WriteRSDsTask> writeRSDsTasks = new ArrayList<>(threadCount);
        for (int pos = 0; pos < threadCount; pos++) {
            RequestSegmentDataWriterBean.WriteRSDsTask writeRSDsTask = new RequestSegmentDataWriterBean.WriteRSDsTask(pos);
            writeRSDsTasks.add(writeRSDsTask);
        }

        try {
            // The first call will assure that all the threads are done before proceeding.
            List<Future<Collection<RequestSegmentData>>> completedWriteRSDsTasks =
                dataWriterExecutor.invokeAll(writeRSDsTasks);
            CollectionGroup<RequestSegmentData> flushedRSDs = new CollectionGroup<>();
            for (Future<Collection<RequestSegmentData>> completedWriteRSDsTask : completedWriteRSDsTasks) {
                try {
                    Collection<RequestSegmentData> rsds = completedWriteRSDsTask.get();
                    flushedRSDs.addCollection(rsds);
                } catch (ExecutionException ex) {
                    LOGGER.error("WriteRSDsTask encountered error during call(): ", ex.getCause());
                }
            }

            if (!flushedRSDs.isEmpty()) {
                eventReactorProcessor.asyncProcessBatchOfRSDs(flushedRSDs, now);
            }
        } catch (InterruptedException ex) {
            LOGGER.error("Unexpected interruption during RSD write!", ex);
        }
    }

    /**
     * Writes one bucket's process snapshots and returns the main row count its insert reported.
     */
    private class WriteProcessSnapshotsTask implements Callable<Integer> {
        private final int pos;

        WriteProcessSnapshotsTask(int pos) {
            this.pos = pos;
        }

        public Integer call() throws Exception {
            PerfDataPersistor qhelper = new PerfDataPersistor();
            int count = writeProcessSnapshots(qhelper, pos);
            return count;
        }
    }

    /**
     * Runs one process snapshot writer per bucket and sums the returned row counts, which are used
     * only in the debug log.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushProcessSnapshots(long now) {
        long startTime = LOGGER.isDebugEnabled() ? System.currentTimeMillis() : 0L;

        int threadCount = getWriterThreads();
        List<RequestSegmentDataWriterBean.WriteProcessSnapshotsTask> writeProcessSnapshotsTasks = new ArrayList<>(threadCount);
        for (int pos = 0; pos < threadCount; pos++) {
            RequestSegmentDataWriterBean.WriteProcessSnapshotsTask writeProcessSnapshotsTask = new RequestSegmentDataWriterBean.WriteProcessSnapshotsTask(pos);
            writeProcessSnapshotsTasks.add(writeProcessSnapshotsTask);
        }

        try {
            // The first call will assure that all the threads are done before proceeding.
            List<Future<Integer>> completedWriteProcessSnapshotsTasks =
                dataWriterExecutor.invokeAll(writeProcessSnapshotsTasks);
            int flushedCount = 0;
            for (Future<Integer> completedWriteProcessSnapshotsTask : completedWriteProcessSnapshotsTasks) {
                try {
                    int count = completedWriteProcessSnapshotsTask.get();
                    flushedCount += count;
                } catch (ExecutionException ex) {
                    LOGGER.error("WriteProcessSnapshotsTask encountered error during call(): ", ex.getCause());
                }
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("WRITE PROCESS SNAPSHOT DATA COUNT: "
                    + flushedCount + " TIME: " + (System.currentTimeMillis() - startTime));
            }
        } catch (InterruptedException ex) {
            LOGGER.error("Unexpected interruption during process snapshot data write!", ex);
        }
    }

    /**
     * Writes one bucket's machine snapshots and returns the row count its insert reported.
     */
    private class WriteMachineSnapshotsTask implements Callable<Integer> {
        private final int pos;

        WriteMachineSnapshotsTask(int pos) {
            this.pos = pos;
        }

        public Integer call() throws Exception {
            PerfDataPersistor qhelper = new PerfDataPersistor();
            int count = writeMachineSnapshots(qhelper, pos);
            return count;
        }
    }

    /**
     * Same fan-out as the process snapshot flush, for machine snapshots.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushMachineSnapshots(long now) {
        long startTime = LOGGER.isDebugEnabled() ? System.currentTimeMillis() : 0L;

        int threadCount = getWriterThreads();
        List<RequestSegmentDataWriterBean.WriteMachineSnapshotsTask> writeMachineSnapshotsTasks = new ArrayList<>(threadCount);
        for (int pos = 0; pos < threadCount; pos++) {
            RequestSegmentDataWriterBean.WriteMachineSnapshotsTask writeMachineSnapshotsTask = new RequestSegmentDataWriterBean.WriteMachineSnapshotsTask(pos);
            writeMachineSnapshotsTasks.add(writeMachineSnapshotsTask);
        }

        try {
            // The first call will assure that all the threads are done before proceeding.
            List<Future<Integer>> completedWriteMachineSnapshotsTasks =
                dataWriterExecutor.invokeAll(writeMachineSnapshotsTasks);
            int flushedCount = 0;
            for (Future<Integer> completedWriteMachineSnapshotsTask : completedWriteMachineSnapshotsTasks) {
                try {
                    int count = completedWriteMachineSnapshotsTask.get();
                    flushedCount += count;
                } catch (ExecutionException ex) {
                    LOGGER.error("WriteMachineSnapshotsTask encountered error during call(): ", ex.getCause());
                }
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("WRITE MACHINE SNAPSHOT DATA COUNT: "
                    + flushedCount + " TIME: " + (System.currentTimeMillis() - startTime));
            }
        } catch (InterruptedException ex) {
            LOGGER.error("Unexpected interruption during machine snapshot data write!", ex);
        }
    }

    /**
     * Called per snapshot by addAllProcessSnapshots after that method has ensured the buffers
     * exist. The order is: drop the matching queued request, apply the regression-test rejection,
     * validate, check overflow, assign an id and bucket, append four buffers, and finally cache
     * the summary in memory.
     */
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void addProcessSnapshot(ProcessSnapshotData procSnapdata)
            throws ServerException {
        ProcessSnapshotDataSummary procSnapDataSummary = procSnapdata.getProcessSnapshotDataSummary();
        // If the snapshot is a result of process snapshot request, ensure to remove the same from queue.
        long requestID = procSnapDataSummary.getSnapshotRequestID();
        // requestID is negative if the snapshot was not requested.
        if (requestID >= 0) {
            // Runs before validation and the overflow check, so the queued request is removed even
            // when the snapshot is then discarded.
            procSnapMgr.deleteProcSnapRequestsById(
                    new long[]{procSnapDataSummary.getSnapshotRequestID()});
        }

        // Regression-test switch: snapshots whose application id matches the instrumented
        // Controller application are dropped silently.
        if (avoidPostProcess) {
            //See if the Application is the instrumented Controller.  If so, reject the snapshot because its an extremely high volume and
            //avoidPostProcess is set true.
            Application internalApp = appMgr.getApplicationByName("AppDynamics Controller");
            if (internalApp != null && internalApp.getName().equals("AppDynamics Controller")) {

                if (procSnapDataSummary.getApplicationId() == internalApp.getId()) {
                    LOGGER.warn("REJECTING INSTRUMENTED CONTROLLER Snapshots (RSD)...WE ARE IN REGRESSION TESTING MODE...");
                    return;
                }
            }
        }

        // Local reporter shadows the injected field for the rest of this method.
        AgentDiagnosticMetricsReporter aDMReporter = AgentDiagnosticMetricsReporter.getInstance();
        long nodeId = procSnapDataSummary.getApplicationComponentNodeId();

        try {
            procSnapdata.validate();
        } catch (Exception ex) {
            LOGGER.warn("Invalid Request Data Upload for Node: " + nodeId + " RequestID: " + procSnapDataSummary.getRequestGUID() + "  error detail: ", ex);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Discarded Snapshot is " + procSnapdata.toString());
            }
            aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Invalid Snapshots", 1);

            return;
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();

        // Threshold test on the lock-free total; with the 7500 cap from the lazy init example, the
        // 7501st pending snapshot is refused.
        if (totalProcessSnapshotCount() > MAX_PROC_SNAP_REQUESTS_OVERFLOW) {
            aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Snapshots Exceeding Limit", 1);
            LOGGER.debug(Markers.WRITE_SNAPSHOTS, "Request data buffer is full, rejecting new request datas from node: " + nodeId);
            return;
        }

        int bucket;
        // The bucket read lock is taken while the global read lock is still held; writers take the
        // global write lock before the bucket write lock, which orders the two. Id modulo thread
        // count picks the bucket, so id 10 with 4 threads goes to bucket 2.
        processSnapshotBuffersLock.readLock().lock();
        try {
            procSnapDataSummary.setId(idGenerator.getNextId(DEFAULT_BACKEND_ID, SEQ_NAME_PSD, METRIC_PREFIX_PSD));
            bucket = (int) (procSnapDataSummary.getId() % parallelThreads);
            dataBuffers[bucket].processSnapshotBufferLock.readLock().lock();
        } finally {
            processSnapshotBuffersLock.readLock().unlock();
        }

        // Appends within a bucket are serialized here, because several uploads can hold the bucket
        // read lock at the same time.
        dataBuffers[bucket].processSnapshotAddLock.lock();
        try {
            dataBuffers[bucket].procSnapCount++;
            dataBuffers[bucket].procSnapPropsCount += procSnapdata.countProps();
            dataBuffers[bucket].procSnapBtCallsCount += procSnapdata.countBtCalls();
            dataBuffers[bucket].procSnapAllocationCount += 1;
            dataBuffers[bucket].lastProcSnapId = Math.max(dataBuffers[bucket].lastProcSnapId, procSnapDataSummary.getId());

            // Each inserter returns less than 1 when it did not add the data. That path reports
            // "Snapshots Exceeding Limit" and returns without an exception, and the finally still
            // releases both locks.
            int result = qhelper.getProcessSnapshotDataInserter().addProcSnapProps(dataBuffers[bucket].procSnapPropsBuffer, procSnapDataSummary.getId(), procSnapDataSummary.getServerStartTime(), procSnapdata);
            if (result < 1) {
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Snapshots Exceeding Limit", 1);
                return;
            }

            result = qhelper.getProcessSnapshotDataInserter().addProcSnapBtCalls(dataBuffers[bucket].procSnapBtCallsBuffer, procSnapDataSummary.getId(), procSnapDataSummary.getServerStartTime(), procSnapdata);
            if (result < 1) {
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Snapshots Exceeding Limit", 1);
                return;
            }

            result = qhelper.getProcessSnapshotDataInserter().addProcSnapData(dataBuffers[bucket].procSnapBuffer, procSnapdata);
            if (result < 1) {
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Snapshots Exceeding Limit", 1);
                return;
            }

            result = qhelper.getProcessSnapshotDataInserter().addProcSnapAllocationData(dataBuffers[bucket].procSnapAllocationBuffer, procSnapDataSummary.getId(), procSnapDataSummary.getServerStartTime(), procSnapdata);
            if (result < 1) {
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Snapshots Exceeding Limit", 1);
                return;
            }

            // Reached only after all four appends succeeded.
            aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Snapshots uploaded", 1);

        } catch (Exception ex) {
            LOGGER.error("adding to batch failed for process snapshot with guid: " + procSnapDataSummary.getRequestGUID(), ex);
            throw new InternalServerException("adding to batch failed for process snapshot", ex);
        } finally {
            // Locks are released in reverse order of acquisition: first the append lock, then the
            // bucket read lock.
            dataBuffers[bucket].processSnapshotAddLock.unlock();
            dataBuffers[bucket].processSnapshotBufferLock.readLock().unlock();
        }

        // Only snapshots that got through every append are added to the in-memory store.
        final ProcSnapMemoryDataStore store = ProcSnapMemoryDataStore.getMemoryDataStore();
        store.addProcSnapshotToCache(procSnapdata.getProcessSnapshotDataSummary());
    }

    /**
     * Machine snapshot counterpart of addProcessSnapshot, with one buffer kind. The summary is
     * rebuilt with a new id through its builder and set into a builder of the whole snapshot, and
     * that builder is what the inserter receives.
     */
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void addMachineSnapshot(AgentAPI.MachineSnapshotData snapshot)
        throws ServerException {

        AgentAPI.MachineSnapshotDataSummary snapshotSummary = snapshot.getMachineSnapshotDataSummary();
        final long machineId = snapshotSummary.getMachineId();

        try {
            // Invalid snapshots are logged and dropped without an exception.
            validateMachineSnapshotSummary(snapshotSummary);
        } catch (Exception ex) {
            LOGGER.warn("Invalid Machine Snapshot Data Upload for Machine: "
                + machineId + "  error detail: ", ex);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(Markers.WRITE_MACHINE_SNAPSHOTS,
                    "Discarded Machine Snapshot is " + snapshot.toString());
            }
            return;
        }

        // Buffer-full refusals are logged at warn level and dropped without an exception.
        if (totalMachineSnapshotsCount() > MAX_MACHINE_SNAPSHOT_REQUESTS_OVERFLOW) {
            LOGGER.warn(Markers.WRITE_SNAPSHOTS,
                "Machine Snapshot data buffer is full, rejecting new snapshots from machine: " + machineId);
            return;
        }

        final AgentAPI.MachineSnapshotData.Builder snapshotBuilder = AgentAPI.MachineSnapshotData.newBuilder(snapshot);
        PerfDataPersistor qhelper = new PerfDataPersistor();

        int bucket;
        machineSnapshotBuffersLock.readLock().lock();
        try {
            // The summary builder is the only way the id is set here; the rebuilt summary replaces
            // the local so the cache below gets the id.
            snapshotSummary =
                AgentAPI.MachineSnapshotDataSummary.newBuilder(snapshotSummary)
                    .setId(idGenerator.getNextId(DEFAULT_BACKEND_ID, SEQ_NAME_MSD, METRIC_PREFIX_MSD))
                    .build();
            snapshotBuilder.setMachineSnapshotDataSummary(snapshotSummary);
            // Same id-modulo bucket choice as the other kinds, done under the global read lock.
            bucket = (int) (snapshotSummary.getId() % parallelThreads);
            dataBuffers[bucket].machineSnapshotBufferLock.readLock().lock();
        } finally {
            machineSnapshotBuffersLock.readLock().unlock();
        }

        dataBuffers[bucket].machineSnapshotAddLock.lock();
        try {
            dataBuffers[bucket].machineSnapshotCount++;
            dataBuffers[bucket].lastMachineSnapshotId =
                Math.max(dataBuffers[bucket].lastMachineSnapshotId, snapshotSummary.getId());
            int result =
                qhelper.getMachineSnapshotDataInserter()
                    .addMachineSnapshotData(dataBuffers[bucket].machineSnapshotBuffer, snapshotBuilder);
            // A result below 1 means the buffer took nothing; the snapshot is skipped without an
            // exception and is not cached.
            if (result < 1) {
                LOGGER.debug("Machine Snapshot limit exceeded while uploading snapshot for machine id: "
                    + machineId);
                return;
            }
            LOGGER.debug("Machine Snapshot uploaded for machine id: " + machineId);
        } catch (Exception e) {
            LOGGER.error("Adding to batch failed for machine snapshot.", e);
            throw new InternalServerException("Adding to batch failed for machine snapshot", e);
        } finally {
            dataBuffers[bucket].machineSnapshotAddLock.unlock();
            dataBuffers[bucket].machineSnapshotBufferLock.readLock().unlock();
        }

        // The cached summary carries the generated id.
        final MachineSnapshotMemoryDataStore store = MachineSnapshotMemoryDataStore.getMemoryDataStore();
        store.addSnapshotToCache(snapshotSummary);
    }

    /**
     * Only a negative localStartTime is rejected; the caller treats the thrown exception as an
     * invalid upload.
     */
    private void validateMachineSnapshotSummary(final AgentAPI.MachineSnapshotDataSummary snapshotSummary) {
        if (snapshotSummary.getLocalStartTime() < 0) {
            throw new IllegalArgumentException("Negative value for 'localStartTime' for Machine Snapshot Data");
        }
    }

    /**
     * Single-RSD entry point. It requires canAcceptRSD (non-null, BT known) and counts the request
     * as received. Unlike addAll it applies no rate or account limit and sets no component or
     * application id. The return code of addRSDToDataBuffers is dropped.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void add(RequestSegmentData reqdata) throws ServerException {

        if (!canAcceptRSD(reqdata)) {
            return;
        }

        if (metricReportingEnabled) {
            agentMetricReporter.reportSumMetric(RSD_UPLOAD_REQUESTS_RECEIVED, 1);
        }

        addRSDToDataBuffers(reqdata);
    }

    /**
     * Enqueue RSD for flushing.
     */
    private int addRSDToDataBuffers(RequestSegmentData reqdata) throws ServerException {
        if (avoidPostProcess) {
            //See if the Application is the instrumented Controller.  If so, reject the snapshot because its an extremely high volume and
            //avoidPostProcess is set true.
            Application internalApp = appMgr.getApplicationByName("AppDynamics Controller");
            if (internalApp != null && internalApp.getName().equals("AppDynamics Controller")) {

                if (reqdata.getApplicationId() == internalApp.getId()) {
                    LOGGER.warn("REJECTING INSTRUMENTED CONTROLLER Snapshots (RSD)...WE ARE IN REGRESSION TESTING MODE...");
                    return -1;
                }
            }
        }

        // nodeId is used for per-node diagnostic metrics on every rejection and success path
        // below.
        long nodeId = reqdata.getApplicationComponentNodeId();

        try {
            reqdata.validate();
        } catch (Exception ex) {
            LOGGER.warn("Invalid Request Data Upload for Node: {}, BT: {}, RequestID: {}, error detail: ",
                nodeId, reqdata.getBusinessTransactionId(), reqdata.getRequestGUID(), ex);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Discarded Snapshot is {}", reqdata.toString());
            }
            aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Invalid Snapshots", 1);

            return -1;
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();

        // Lock-free threshold; with the 15000 cap from the postConstruct example, the 15001st
        // pending RSD is refused with -1.
        if (totalRequestCount() > MAX_REQUESTS_OVERFLOW) {
            aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Snapshots Exceeding Limit", 1);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(Markers.WRITE_SNAPSHOTS, "Request data buffer is full, rejecting new request datas from node: {}", nodeId);
            }
            return -1;
        }

        int bucket;
        // Id and bucket are taken under the global read lock so a writer cannot be mid-handoff
        // between the global and bucket locks.
        rsdBuffersLock.readLock().lock();
        try {
            reqdata.setId(idGenerator.getNextId(DEFAULT_BACKEND_ID, SEQ_NAME_RSD, METRIC_PREFIX_RSD));
            // Opens a new throughput window on the first RSD after a reset by recording the
            // wall-clock start.
            if (totalElapsedTimeDeltaForThroughput == 0) {
                totalElapsedTimeDeltaForThroughput = System.currentTimeMillis();
            }
            // Bucket is id modulo thread count; for example id 7 with 4 threads goes to bucket 3.
            bucket = (int) (reqdata.getId() % parallelThreads);
            dataBuffers[bucket].requestBufferLock.readLock().lock();
        } finally {
            rsdBuffersLock.readLock().unlock();
        }

        // rsdAddedToBuffer starts true and is cleared on each failure path, so the finally block
        // counts only RSDs that were actually buffered.
        dataBuffers[bucket].requestAddLock.lock();
        boolean rsdAddedToBuffer = true;
        long startTimeForAddingEachRsd = System.currentTimeMillis();
        try {
            // Counters are raised under the append lock, before the appends below.
            dataBuffers[bucket].requestCount++;
            dataBuffers[bucket].snapshotExitCallCount += reqdata.getSnapshotExitCalls().length;
            dataBuffers[bucket].requestPropsCount += reqdata.countProps();
            dataBuffers[bucket].lastRequestId = Math.max(dataBuffers[bucket].lastRequestId, reqdata.getId());

            // Exit calls are numbered from 1 within each RSD, and the number is written with each
            // exit call row.
            int exitcallCounter = 1;
            for (SnapshotExitCall exitCall : reqdata.getSnapshotExitCalls()) {
                int result = qhelper.getRequestDataInserter().addSnapshotExitCall(dataBuffers[bucket].snapshotExitCallBuffer, exitcallCounter, reqdata.getId(), reqdata.getServerStartTime(), exitCall);
                exitcallCounter++;
                if (result < 1) {
                    rsdAddedToBuffer = false;
                    aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Snapshots Exceeding Limit", 1);
                    return result;
                }
            }

            int result = qhelper.getRequestDataInserter().addRequestProps(dataBuffers[bucket].requestPropsBuffer, reqdata.getId(), reqdata.getServerStartTime(), reqdata);
            if (result < 1) {
                rsdAddedToBuffer = false;
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Snapshots Exceeding Limit", 1);
                return result;
            }

            // addRequestData uses 0 to mean no room and -1 to mean the call chain limit was hit;
            // both make this method return -1 but report different metrics.
            result = qhelper.getRequestDataInserter().addRequestData(dataBuffers[bucket].requestBuffer, reqdata);
            if (result == 0) {
                rsdAddedToBuffer = false;
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Snapshots Exceeding Limit", 1);
                return -1;
            } else if (result == -1) {
                rsdAddedToBuffer = false;
                //CallChain limit reached
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Snapshot CallChain Limit", 1);
                return -1;
            }

            // A parent mapping is added only when both parent snapshot keys are present. A failed
            // mapping append is only logged and the RSD still counts as uploaded.
            Optional<Map<String, String>> parentSnapshotPropertiesMapOptional = getParentSnapshotPropertiesMap(reqdata);
            if (parentSnapshotPropertiesMapOptional.isPresent()) {
                dataBuffers[bucket].parentSnapshotToRsdMappingCount++;
                Map<String, String> parentSnapshotPropertiesMap = parentSnapshotPropertiesMapOptional.get();
                result = qhelper.getRequestDataInserter().addRequestParentSnapshotToRsdMapping(
                            dataBuffers[bucket].parentSnapshotToRsdMappingBuffer,
                            parentSnapshotPropertiesMap.get("Parent Snapshot GUID"),
                            parentSnapshotPropertiesMap.get("Parent Snapshot Exit GUID"),
                            reqdata.getRequestGUID(),
                            reqdata.getId(),
                            reqdata.getServerStartTime()
                        );
                if (result < 1) {
                    LOGGER.error("adding of parent snapshot to RSD mapping to batch failed: Mapping: {}",
                        Arrays.toString(parentSnapshotPropertiesMap.entrySet().toArray()));
                }
            }

            aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Snapshots uploaded", 1);
            // The RSD joins the bucket's list so the next flush returns it for event processing.
            dataBuffers[bucket].requestsCollection.add(reqdata);
            if (metricReportingEnabled) {
                agentMetricReporter.reportSumMetric(MYSQL_RSDS_UPLOADED, 1);
            }
        } catch (Exception ex) {
            LOGGER.error("adding to batch failed for request data for BT: {} RequestID: {}",
                reqdata.getBusinessTransactionId(), reqdata.getRequestGUID(), ex);
            throw new InternalServerException("adding to batch failed for request data", ex);
        } finally {
            // Closes the window at 1000 RSDs: it reports elapsed ms since the window start and the
            // summed per-RSD enqueue ms, then zeros all three so the next RSD opens a new window.
            if (rsdAddedToBuffer) {
                rsdAddedCounter++;
                totalRsdEnqueueTimeForThroughput +=
                        (System.currentTimeMillis() - startTimeForAddingEachRsd);
            }
            if (rsdAddedCounter == RSD_COUNT_FOR_THROUGHPUT_KPI) {
                if (metricReportingEnabled) {
                    agentMetricReporter.reportAverageMetric(RSD_THROUGHPUT_METRIC,
                    (System.currentTimeMillis() - totalElapsedTimeDeltaForThroughput));
                    agentMetricReporter.reportAverageMetric(RSD_ENQUEUE_METRIC, totalRsdEnqueueTimeForThroughput);
                }
                totalElapsedTimeDeltaForThroughput = 0L;
                totalRsdEnqueueTimeForThroughput = 0;
                rsdAddedCounter = 0;
            }
            // Released in reverse order of acquisition, so a waiting writer can take the bucket
            // write lock.
            dataBuffers[bucket].requestAddLock.unlock();
            dataBuffers[bucket].requestBufferLock.readLock().unlock();
        }

        // Reached only on success, because every failure path has already returned or thrown.
        final RequestMemoryDataStore store = RequestMemoryDataStore.getMemoryDataStore();
        store.addRequestToEUMCache(reqdata);

        return 0;

    }

    /**
     * Flushes one bucket's RSD buffers. It takes the partition read lock, holds the global write
     * lock only long enough to get the bucket write lock, swaps active and spare buffers, then
     * downgrades to a read lock so uploads can fill the new active buffers while the spare ones
     * are inserted. It returns the RSDs that were buffered, or the new empty list when nothing was
     * pending.
     */
    private Collection<RequestSegmentData> writeRSDs(PerfDataPersistor qhelper, int threadPos) throws
        SQLException, InternalServerException {
        int rowCount = 0, rowCountProps = 0, rowCountExitCalls = 0, rowCountParentSnapshotToRsdMappings = 0;
        int bufferSize = 0, bufferSizeProps = 0, bufferSizeExitCalls = 0, bufferSizeParentSnapshotToRsdMapping = 0;
        long lastRequestId = 0L;
        long totalBytesToWrite = 0L;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Starting to write out request data to DB for all threads");
        }
        Collection<RequestSegmentData> newRequestsCollection = new ArrayList<RequestSegmentData>();

        long startTime = System.currentTimeMillis();
        // Held until the finally block, so the whole insert runs inside one read hold of the
        // partition lock.
        rsdDBPartitionsLock.readLock().lock(); // block if a partition maintenance is going on

        rsdBuffersLock.writeLock().lock();     // block if a thread is accessing the buffer
        Lock bufferLock = dataBuffers[threadPos].requestBufferLock.writeLock();
        bufferLock.lock(); /* bufferLock will change in next few lines of codes
                              currently, bufferLock is write lock */
        rsdBuffersLock.writeLock().unlock();
        try {
            // Nothing pending: the fresh empty list is returned, the finally releases both locks
            // and, with totalBytesToWrite still 0, reports no metrics.
            if (dataBuffers[threadPos].requestCount == 0) {
                return newRequestsCollection;
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("attempting to write out {} request data rows", dataBuffers[threadPos].requestCount);
                LOGGER.debug("attempting to write out {} snapshot exit call rows", dataBuffers[threadPos].snapshotExitCallCount);
                LOGGER.debug("attempting to write out {} request properties rows", dataBuffers[threadPos].requestPropsCount);
            }

            // Counts and byte positions are captured and the counters zeroed while the write lock
            // excludes every adder.
            rowCount = dataBuffers[threadPos].requestCount;
            bufferSize = dataBuffers[threadPos].requestBuffer.position();
            dataBuffers[threadPos].requestCount = 0;

            rowCountExitCalls = dataBuffers[threadPos].snapshotExitCallCount;
            bufferSizeExitCalls = dataBuffers[threadPos].snapshotExitCallBuffer.position();
            dataBuffers[threadPos].snapshotExitCallCount = 0;

            rowCountProps = dataBuffers[threadPos].requestPropsCount;
            bufferSizeProps = dataBuffers[threadPos].requestPropsBuffer.position();
            dataBuffers[threadPos].requestPropsCount = 0;

            rowCountParentSnapshotToRsdMappings = dataBuffers[threadPos].parentSnapshotToRsdMappingCount;
            bufferSizeParentSnapshotToRsdMapping = dataBuffers[threadPos].parentSnapshotToRsdMappingBuffer.position();
            dataBuffers[threadPos].parentSnapshotToRsdMappingCount = 0;

            // Sum of bytes in the four buffers, used by the metrics in the finally block.
            totalBytesToWrite = bufferSize + bufferSizeExitCalls + bufferSizeProps + bufferSizeParentSnapshotToRsdMapping;

            lastRequestId = dataBuffers[threadPos].lastRequestId;

            // Swap: uploads continue into the previous spare, and the filled buffer becomes the
            // spare that is inserted below.
            MonitoredByteBuffer tmpStream = dataBuffers[threadPos].requestBuffer;
            dataBuffers[threadPos].requestBuffer = dataBuffers[threadPos].requestExtraBuffer;
            dataBuffers[threadPos].requestExtraBuffer = tmpStream;

            tmpStream = dataBuffers[threadPos].requestPropsBuffer;
            dataBuffers[threadPos].requestPropsBuffer = dataBuffers[threadPos].requestPropsExtraBuffer;
            dataBuffers[threadPos].requestPropsExtraBuffer = tmpStream;

            tmpStream = dataBuffers[threadPos].snapshotExitCallBuffer;
            dataBuffers[threadPos].snapshotExitCallBuffer = dataBuffers[threadPos].snapshotExitCallExtraBuffer;
            dataBuffers[threadPos].snapshotExitCallExtraBuffer = tmpStream;

            tmpStream = dataBuffers[threadPos].parentSnapshotToRsdMappingBuffer;
            dataBuffers[threadPos].parentSnapshotToRsdMappingBuffer = dataBuffers[threadPos].parentSnapshotToRsdMappingExtraBuffer;
            dataBuffers[threadPos].parentSnapshotToRsdMappingExtraBuffer = tmpStream;

            // The new empty list becomes the bucket's active list, and the returned one holds
            // exactly the RSDs in the swapped buffers.
            Collection<RequestSegmentData> requestsProcessed = dataBuffers[threadPos].requestsCollection;
            dataBuffers[threadPos].requestsCollection = newRequestsCollection;

            // Downgrade: the read lock is taken before the write lock is released, which
            // ReentrantReadWriteLock allows, so no other writer can enter this bucket. Adders,
            // being readers, may proceed.
            Lock bufferWriteLock = bufferLock;
            bufferLock = dataBuffers[threadPos].requestBufferLock.readLock();
            bufferLock.lock();
            bufferWriteLock.unlock();
            /* now, the lock of writeLock is kept by readLock */

            if (rowCountExitCalls > 0) {
                // The insert's return value replaces the buffered count, so the debug log shows
                // rows actually inserted; the spare is cleared for the next swap.
                rowCountExitCalls = qhelper.getRequestDataInserter().doRequestExitCallInsert(threadPos, dataBuffers[threadPos].snapshotExitCallExtraBuffer);
                dataBuffers[threadPos].snapshotExitCallExtraBuffer.clear();
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Done writing snapshot exit call data to DB. time: {}, rows: {}, buffer size: {} bytes",
                    System.currentTimeMillis() - startTime, rowCountExitCalls, bufferSizeExitCalls);
            }

            if (rowCountProps > 0) {
                rowCountProps = qhelper.getRequestDataInserter().doRequestPropertiesInsert(threadPos, dataBuffers[threadPos].requestPropsExtraBuffer);
                dataBuffers[threadPos].requestPropsExtraBuffer.clear();
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Done writing request properties data to DB. time: {}, rows: {}, buffer size: {} bytes",
                    System.currentTimeMillis() - startTime, rowCountProps, bufferSizeProps);
            }
            // Summary rows are inserted after exit calls and properties, and parent mappings come
            // last.
            if (rowCount > 0) {
                rowCount = qhelper.getRequestDataInserter().doRequestInsert(threadPos, dataBuffers[threadPos].requestExtraBuffer);
                dataBuffers[threadPos].requestExtraBuffer.clear();
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Done writing request data to DB. time: {}, rows: {}, buffer size: {} bytes",
                    System.currentTimeMillis() - startTime, rowCount, bufferSize);
            }
            if (rowCountParentSnapshotToRsdMappings > 0) {
                int insertedRowCountParentSnapshotToRsdMappings = qhelper.getRequestDataInserter().doParentSnapshotToRsdMappingInsert(
                    threadPos,
                    dataBuffers[threadPos].parentSnapshotToRsdMappingExtraBuffer
                );
                dataBuffers[threadPos].parentSnapshotToRsdMappingExtraBuffer.clear();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Done writing parent snapshot data to DB.  time: {} rows: {} buffer size: {} bytes",
                        System.currentTimeMillis() - startTime,
                        insertedRowCountParentSnapshotToRsdMappings,
                        bufferSizeParentSnapshotToRsdMapping
                    );
                }
                // A mismatch between buffered and inserted mapping rows is only logged; the flush
                // still succeeds.
                if (rowCountParentSnapshotToRsdMappings != insertedRowCountParentSnapshotToRsdMappings) {
                    LOGGER.error("The number of rows to be inserted ({}) does not match the number of actual inserted rows ({})",
                        rowCountParentSnapshotToRsdMappings,
                        insertedRowCountParentSnapshotToRsdMappings
                    );
                }
            }

            // Recorded only when every insert above returned without throwing.
            dataBuffers[threadPos].lastFlushedRequestId = lastRequestId;
            return requestsProcessed;
        } finally {
            // bufferLock is the write lock if an exception came before the downgrade and the read
            // lock after it, so the right one is always released.
            bufferLock.unlock();
            rsdDBPartitionsLock.readLock().unlock();
            // Metrics are skipped for empty flushes, which also prevents dividing by a zero byte
            // total.
            if (metricReportingEnabled && totalBytesToWrite > 0) {
                long timeToWrite = (System.currentTimeMillis() - startTime);
                agentMetricReporter.reportObservedMetric(EVENTDATA_TIME_TO_WRITE_BATCH_OF_RSDS, timeToWrite);
                agentMetricReporter.reportObservedMetric(EVENTDATA_SIZE_OF_RSD_PAYLOAD_WRITTEN, totalBytesToWrite);
                agentMetricReporter.reportObservedMetric(EVENTDATA_TIME_TO_WRITE_MB_OF_RSDS,
                    (long)(((timeToWrite * 1.0) / totalBytesToWrite) * MB_IN_BYTES));
            }
        }
    }

    /**
     * Process snapshot flush for one bucket with the same lock and swap sequence as writeRSDs. It
     * returns 0 if the buffers were never allocated, and unlike writeRSDs it does not return early
     * on an empty bucket. Properties and BT calls are inserted first, then summaries and
     * allocation data. The returned value is the summary row count.
     */
    private int writeProcessSnapshots(PerfDataPersistor qhelper, int threadPos)
            throws SQLException, InternalServerException {
        if (!isProcSnapBufferInitialized) {
            return 0;
        }

        int procSnapRowCount = 0, procSnapRowCountProps = 0, procSnapRowCountBtCalls = 0, procSnapRowCountAllocationData = 0;
        int procSnapBufferSize = 0, procSnapBufferSizeProps = 0, procSnapBufferSizeBtCalls = 0, procSnapBufferSizeAllocationData = 0;
        long lastProcSnapId = 0L;

        // Partition read lock is held for the whole flush; the global write lock only until the
        // bucket write lock is owned.
        processSnapshotDBPartitionsLock.readLock().lock();
        processSnapshotBuffersLock.writeLock().lock();
        Lock bufferLock = dataBuffers[threadPos].processSnapshotBufferLock.writeLock();

        bufferLock.lock();
        processSnapshotBuffersLock.writeLock().unlock();
        try {

            long startTime = LOGGER.isDebugEnabled() ? System.currentTimeMillis() : 0L;

            // All four counters are captured and zeroed under the write lock, before the swap.
            procSnapRowCount = dataBuffers[threadPos].procSnapCount;
            procSnapBufferSize = dataBuffers[threadPos].procSnapBuffer.position();
            dataBuffers[threadPos].procSnapCount = 0;

            procSnapRowCountProps = dataBuffers[threadPos].procSnapPropsCount;
            procSnapBufferSizeProps = dataBuffers[threadPos].procSnapPropsBuffer.position();
            dataBuffers[threadPos].procSnapPropsCount = 0;

            procSnapRowCountBtCalls = dataBuffers[threadPos].procSnapBtCallsCount;
            procSnapBufferSizeBtCalls = dataBuffers[threadPos].procSnapBtCallsBuffer.position();
            dataBuffers[threadPos].procSnapBtCallsCount = 0;

            procSnapRowCountAllocationData = dataBuffers[threadPos].procSnapAllocationCount;
            procSnapBufferSizeAllocationData = dataBuffers[threadPos].procSnapAllocationBuffer.position();
            dataBuffers[threadPos].procSnapAllocationCount = 0;

            lastProcSnapId = dataBuffers[threadPos].lastProcSnapId;

            MonitoredByteBuffer tmpStream = dataBuffers[threadPos].procSnapBuffer;
            dataBuffers[threadPos].procSnapBuffer = dataBuffers[threadPos].procSnapExtraBuffer;
            dataBuffers[threadPos].procSnapExtraBuffer = tmpStream;

            tmpStream = dataBuffers[threadPos].procSnapPropsBuffer;
            dataBuffers[threadPos].procSnapPropsBuffer = dataBuffers[threadPos].procSnapPropsExtraBuffer;
            dataBuffers[threadPos].procSnapPropsExtraBuffer = tmpStream;

            tmpStream = dataBuffers[threadPos].procSnapBtCallsBuffer;
            dataBuffers[threadPos].procSnapBtCallsBuffer = dataBuffers[threadPos].procSnapBtCallsExtraBuffer;
            dataBuffers[threadPos].procSnapBtCallsExtraBuffer = tmpStream;

            tmpStream = dataBuffers[threadPos].procSnapAllocationBuffer;
            dataBuffers[threadPos].procSnapAllocationBuffer = dataBuffers[threadPos].procSnapAllocationExtraBuffer;
            dataBuffers[threadPos].procSnapAllocationExtraBuffer = tmpStream;

            // Downgrade to the read lock before releasing the write lock, so uploads resume while
            // the spare buffers are inserted.
            Lock bufferWriteLock = bufferLock;
            bufferLock = dataBuffers[threadPos].processSnapshotBufferLock.readLock();
            bufferLock.lock();
            bufferWriteLock.unlock();

            if (procSnapRowCountProps > 0) {
                procSnapRowCountProps = qhelper.getProcessSnapshotDataInserter().doProcSnapPropertiesInsert(threadPos, dataBuffers[threadPos].procSnapPropsExtraBuffer);
                dataBuffers[threadPos].procSnapPropsExtraBuffer.clear();
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Done writing process snapshot properties data to DB.  time: " + (System.currentTimeMillis() - startTime)
                    + " rows: " + procSnapRowCountProps + " buffer size: " + procSnapBufferSizeProps + " bytes");
            }

            if (procSnapRowCountBtCalls > 0) {
                procSnapRowCountBtCalls = qhelper.getProcessSnapshotDataInserter().doProcSnapBtCallsInsert(threadPos, dataBuffers[threadPos].procSnapBtCallsExtraBuffer);
                dataBuffers[threadPos].procSnapBtCallsExtraBuffer.clear();
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Done writing process snapshot bt calls data to DB.  time: " + (System.currentTimeMillis() - startTime)
                    + " rows: " + procSnapRowCountBtCalls + " buffer size: " + procSnapBufferSizeBtCalls + " bytes");
            }

            // Allocation data is inserted only when there are summary rows; each snapshot adds one
            // of each, so both counts are zero together.
            if (procSnapRowCount > 0) {
                procSnapRowCount = qhelper.getProcessSnapshotDataInserter().doProcSnapInsert(threadPos, dataBuffers[threadPos].procSnapExtraBuffer);
                dataBuffers[threadPos].procSnapExtraBuffer.clear();

                procSnapRowCountAllocationData = qhelper.getProcessSnapshotDataInserter().doProcSnapAllocDataInsert(threadPos, dataBuffers[threadPos].procSnapAllocationExtraBuffer);
                dataBuffers[threadPos].procSnapAllocationExtraBuffer.clear();
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Done writing process snapshot data to DB.  time: " + (System.currentTimeMillis() - startTime)
                    + " rows: " + procSnapRowCount + " buffer size: " + procSnapBufferSize + " bytes");
                LOGGER.debug("Done writing process snapshot allocation data to DB.  time: " + (System.currentTimeMillis() - startTime)
                    + " rows: " + procSnapRowCountAllocationData + " buffer size: " + procSnapBufferSizeAllocationData + " bytes");
            }
            // Recorded only after the inserts returned without throwing.
            dataBuffers[threadPos].lastFlushedProcSnapId = lastProcSnapId;
            return procSnapRowCount;
        } finally {
            bufferLock.unlock();
            processSnapshotDBPartitionsLock.readLock().unlock();
        }
    }

    /**
     * Machine snapshot flush for one bucket, with a single buffer pair and the same lock and swap
     * sequence. It returns 0 if the buffers were never allocated, otherwise the inserted row
     * count.
     */
    private int writeMachineSnapshots(PerfDataPersistor qhelper, int threadPos)
        throws SQLException, InternalServerException {
        if (!isMachineSnapshotBufferInitialized) {
            return 0;
        }

        int machineSnapshotRowCount = 0;
        int machineSnapshotBufferSize = 0;
        long lastMachineSnapshotId = 0L;

        machineSnapshotDBPartitionsLock.readLock().lock();
        machineSnapshotBuffersLock.writeLock().lock();

        // Bucket write lock is taken while the global write lock is held, then the global lock is
        // released at once.
        Lock bufferLock = dataBuffers[threadPos].machineSnapshotBufferLock.writeLock();
        bufferLock.lock();

        machineSnapshotBuffersLock.writeLock().unlock();
        try {
            long startTime = LOGGER.isDebugEnabled() ? System.currentTimeMillis() : 0L;

            machineSnapshotRowCount = dataBuffers[threadPos].machineSnapshotCount;
            machineSnapshotBufferSize = dataBuffers[threadPos].machineSnapshotBuffer.position();
            dataBuffers[threadPos].machineSnapshotCount = 0;
            lastMachineSnapshotId = dataBuffers[threadPos].lastMachineSnapshotId;

            MonitoredByteBuffer tmpStream = dataBuffers[threadPos].machineSnapshotBuffer;
            dataBuffers[threadPos].machineSnapshotBuffer = dataBuffers[threadPos].machineSnapshotExtraBuffer;
            dataBuffers[threadPos].machineSnapshotExtraBuffer = tmpStream;
            // Downgrade as in writeRSDs: the read lock is taken before the write lock is released.
            Lock bufferWriteLock = bufferLock;

            bufferLock = dataBuffers[threadPos].machineSnapshotBufferLock.readLock();
            bufferLock.lock();
            bufferWriteLock.unlock();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(Markers.WRITE_MACHINE_SNAPSHOTS, "Flushing machine snapshots to database..");
            }

            if (machineSnapshotRowCount > 0) {
                machineSnapshotRowCount =
                    qhelper.getMachineSnapshotDataInserter()
                        .doMachineSnapshotInsert(threadPos, dataBuffers[threadPos].machineSnapshotExtraBuffer);
                dataBuffers[threadPos].machineSnapshotExtraBuffer.clear();
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Done writing machine snapshot properties data to DB.  time: "
                    + (System.currentTimeMillis() - startTime)
                    + " rows: " + machineSnapshotRowCount
                    + " buffer size: " + machineSnapshotBufferSize + " bytes");
            }
            // Recorded only after the insert returned without throwing.
            dataBuffers[threadPos].lastFlushedMachineSnapshotId = lastMachineSnapshotId;
            return machineSnapshotRowCount;
        } finally {
            bufferLock.unlock();
            machineSnapshotDBPartitionsLock.readLock().unlock();
        }
    }

    /**
     * Post-processor of request data
     * purges old requests data.
     *
     * @param addPartitionsOnly if true pre partition only
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void postProcessData(boolean addPartitionsOnly) {
        // Returns early when all three purges ran within the last 30 minutes; at minute 1000 the
        // oldest acceptable minute is 970, so any last purge at 970 or earlier lets the call
        // through.
        int currentMin = PerfDataUtils.milliToMin(ClockUtils.getCurrentTime());
        final int oldestAcceptableMin = currentMin - MINUTES_BETWEEN_PURGE_PROCESSING;

        if (lastRSDPurge > oldestAcceptableMin && lastProcessSnapshotPurge > oldestAcceptableMin && lastMachineSnapshotPurge > oldestAcceptableMin) {
            // return if all are processed recently
            return;
        }

        // Partitions will be pregenerated along with purges
        PerfDataPersistor qhelper = new PerfDataPersistor();
        // Each step checks its own timestamp and catches Throwable, so a failing purge does not
        // stop the next one.
        postProcessRSDData(qhelper, addPartitionsOnly);
        postProcessProcessSnapshotData(qhelper, addPartitionsOnly);
        postProcessMachineSnapshotData(qhelper, addPartitionsOnly);
    }

    /**
     * Executes RSD data post processing for:
     * - Purge
     *
     * @param qhelper data manager
     * @param addPartitionsOnly to only create partition for flushing buffer
     */
    private void postProcessRSDData(PerfDataPersistor qhelper, boolean addPartitionsOnly) {
        // Runs when at least 30 minutes have passed since the last RSD purge; at minute 1000 with
        // a last purge at 970, 30 >= 30, so it runs.
        int minNow = PerfDataUtils.milliToMin(ClockUtils.getCurrentTime());
        if (minNow - lastRSDPurge >= MINUTES_BETWEEN_PURGE_PROCESSING) {
            final int retentionPeriod = configManager.getSnapshotsRetentionPeriod();
            try {
                // The partition lock is passed in, and writers hold its read side for the whole of
                // each flush.
                qhelper.getRequestDataPurger().purgeRequestData(rsdDBPartitionsLock, retentionPeriod, configManager, addPartitionsOnly);
            } catch (Throwable ex) {
                LOGGER.error(Markers.WRITE_SNAPSHOTS, "Request Data Post Processor Thread encountered error during request data purge:", ex);
            }

            // Updated even after a failure, so the next attempt waits another 30 minutes.
            lastRSDPurge = minNow;
        }
    }

    /**
     * Executes Process Snaphot data post processing for:
     * - Purge
     *
     * @param qhelper data manager
     * @param addPartitionsOnly to only create partition for flushing buffer
     */
    private void postProcessProcessSnapshotData(PerfDataPersistor qhelper, boolean addPartitionsOnly) {
        // Same 30-minute schedule, applied to process snapshots with their own retention period.
        int minNow = PerfDataUtils.milliToMin(ClockUtils.getCurrentTime());
        if (minNow - lastProcessSnapshotPurge >= MINUTES_BETWEEN_PURGE_PROCESSING) {
            final int retentionPeriod = configManager.getProcessSnapshotsRetentionPeriod();
            try {
                qhelper.getProcessSnapshotDataPurger().purgeProcessSnapshotData(processSnapshotDBPartitionsLock, retentionPeriod, configManager, addPartitionsOnly);
            } catch (Throwable ex) {
                LOGGER.error(Markers.WRITE_PROCESS_SNAPSHOTS, "Request Data Post Processor Thread encountered error during process snapshot data purge:", ex);
            }

            // Updated after failures too, as for RSDs.
            lastProcessSnapshotPurge = minNow;
        }
    }

    /**
     * Executes Machine Snapshot data post processing for:
     * - Purge
     *
     * @param qhelper data manager
     * @param addPartitionsOnly to only create partition for flushing buffer
     */
    private void postProcessMachineSnapshotData(PerfDataPersistor qhelper,
                                                boolean addPartitionsOnly) {
        // Same 30-minute schedule, applied to machine snapshots with their own retention period.
        int minNow = PerfDataUtils.milliToMin(ClockUtils.getCurrentTime());
        if (minNow - lastMachineSnapshotPurge >= MINUTES_BETWEEN_PURGE_PROCESSING) {
            final int retentionPeriod = configManager.getMachineSnapshotsRetentionPeriod();
            try {
                qhelper.getMachineSnapshotDataPurger()
                    .purgeMachineSnapshotData(machineSnapshotDBPartitionsLock, retentionPeriod,
                        configManager, addPartitionsOnly);
            } catch (Throwable ex) {
                LOGGER.error(Markers.WRITE_MACHINE_SNAPSHOTS,
                    "Request Data Post Processor Thread encountered error during machine snapshot data purge:", ex);
            }
            // Updated after failures too, as for RSDs.
            lastMachineSnapshotPurge = minNow;
        }
    }

    @VisibleForTesting
    boolean canAcceptRSD(RequestSegmentData rsd) {
        if (rsd == null) {
            return false;
        }

        if (metadataCache.getBTById(rsd.getBusinessTransactionId()) == null) {
            LOGGER.warn(Markers.WRITE_SNAPSHOTS, "ID000311: BT no found, Cannot accept RSD - " + rsd);
            return false;
        }

        return true;
    }

    /**
     * Batch RSD upload for one node. It drops the batch if the node is missing or unregistered.
     * Per RSD it applies the rate limiter, then the account limit, then canAcceptRSD; it stamps
     * component and application ids, extends the call chain, buffers the RSD and collects stall
     * and error events, which are saved once at the end.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void addAll(Collection<RequestSegmentData> segments,
                       long nodeId, long machineId, ILogger iLogger)
            throws ServerException {

        // A null batch returns before anything is counted as received.
        if (segments == null) {
            return;
        }


        if (metricReportingEnabled) {
            agentMetricReporter.reportSumMetric(RSD_UPLOAD_REQUESTS_RECEIVED, segments.size());
        }

        // Looked up through the entity manager; a missing or unregistered node silently drops the
        // whole batch.
        ApplicationComponentNodeEntity compNode = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);

        if (compNode == null) {
            return;
        }

        if (compNode.isUnregistered()) {
            return;
        }

        long componentId = compNode.getComponent().getId();
        ApplicationEntity application = compNode.getComponent().getApplication();
        long appId = application.getId();

        // account id is only needed when an upload limit is configured
        Long accountId = null;
        long maxNumRSDsAllowedPerLicUnit = configManager.getRSDsUploadLimitPerMin();
        if (maxNumRSDsAllowedPerLicUnit > 0) {
            accountId = application.getAccount().getId();
        }

        AgentDiagnosticMetricsReporter aDMReporter = AgentDiagnosticMetricsReporter.getInstance();

        // One list of events and one StringBuilder are shared by the whole batch; addEventsForRSD
        // empties the builder after each use.
        List<BTEventData> btEvents = new LinkedList<>();
        StringBuilder builder = new StringBuilder();

        // One timestamp for the whole batch, so every RSD is counted against the same minute.
        long currentTime = ClockUtils.getCurrentTime();
        for (RequestSegmentData req : segments) {

            // Once the rate limiter refuses, the loop stops and every remaining RSD of the batch
            // is dropped.
            if (!rsdRateLimiter.acceptDataPoint(accountId != null ? accountId : -1L)) {
                LOGGER.debug(Markers.WRITE_SNAPSHOTS, "ID000311: RSD rate limit reached, dropping RSDs from rsdID: "
                        + req.getId() + " machineId:[" + machineId + "], nodeId:[" + nodeId + "]");
                break;
            }

            // Over the account's per-minute limit only this RSD is skipped, and later ones are
            // still tried.
            if (snapshotLimitExceededForAccount(accountId, nodeId,
                    maxNumRSDsAllowedPerLicUnit, currentTime, accountIdVsNumUploadedRSDs,
                    accountIdVsLimitExceededAmt, "RSD")) {
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Snapshot Upload|Snapshots Exceeding Limit", 1);
                continue;
            }

            if (!canAcceptRSD(req)) {
                continue;
            }

            req.setApplicationComponentId(componentId);
            req.setApplicationId(appId);

            // Every diagnostic data id referenced by a stack trace gets the batch time as its
            // last-used time.
            StackTrace[] stackTraces = req.getStackTraces();
            if (stackTraces != null) {
                for (StackTrace stackTrace : stackTraces) {
                    addCache.setLastUsedTime(stackTrace.getApplicationDiagnosticDataId(), currentTime);
                }
            }

            // Appends this component to the call chain unless the second-to-last token is "Th".
            // For example "Component:12|Th:5" stays unchanged, while "Component:12" with component
            // 34 becomes "Component:12|Component:34". A trailing "|" is not doubled.
            if (req.isFirstInChain()) {
                req.setCallChain("Component:" + componentId);
            } else {
                String callChain = req.getCallChain();
                StringTokenizer tokenizer = new StringTokenizer(callChain, ":|");
                String lastElementCategoryName = "";
                String lastToken = "";
                String token;
                while (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                    lastElementCategoryName = lastToken;
                    lastToken = token;
                }
                if (!lastElementCategoryName.equals("Th")) {
                    if (callChain.endsWith("|")) {
                        req.setCallChain(callChain + "Component" + ":" + componentId);
                    } else {
                        req.setCallChain(callChain + "|" + "Component" + ":" + componentId);
                    }
                }
            }

            // Flag set from the final chain, which contains the unresolved marker if any hop was
            // unresolved.
            req.setUnresolvedCallInCallChain(req.getCallChain().contains("{[UNRESOLVED][" ));
            // Return code ignored; an InternalServerException from buffering ends the whole batch
            // before events are saved.
            addRSDToDataBuffers(req);

            // Events are built for every RSD that passed the checks above, whatever
            // addRSDToDataBuffers returned.
            addEventsForRSD(btEvents, builder, req);
        }

        if (!btEvents.isEmpty()) {
            // Event saving is skipped for batches that produced no stall or error events.
            this.eventReceiver.saveEvents(btEvents, 0L, nodeId, machineId, iLogger);
        }
    }

    /**
     * Batch process snapshot upload for one node. An empty or null batch and missing or
     * unregistered nodes are ignored. Buffers are allocated lazily, each snapshot gets the node's
     * component and application ids, and the rate and account limits behave as in addAll.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void addAllProcessSnapshots(Collection<ProcessSnapshotData> procSnapsData,
                                       long nodeId,
                                       long machineId,
                                       ILogger iLogger) throws ServerException {

        if (procSnapsData == null || procSnapsData.size() == 0) {
            return;
        }

        ApplicationComponentNodeEntity compNode = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);

        if (compNode == null) {
            return;
        }

        if (compNode.isUnregistered()) {
            return;
        }

        long componentId = compNode.getComponent().getId();
        ApplicationEntity application = compNode.getComponent().getApplication();
        long appId = application.getId();

        // account id is only needed when an upload limit is configured
        Long accountId = null;
        long maxNumPSDsAllowedPerLicUnit = configManager.getPSDsUploadLimitPerMin();
        if (maxNumPSDsAllowedPerLicUnit > 0) {
            accountId = application.getAccount().getId();
        }

        AgentDiagnosticMetricsReporter aDMReporter = AgentDiagnosticMetricsReporter.getInstance();

        // Must run before addProcessSnapshot, which writes into the process snapshot buffers.
        if (!isProcSnapBufferInitialized) {
            this.processSnapshotBuffersLazyInit();
        }

        long currentTime = ClockUtils.getCurrentTime();
        for (ProcessSnapshotData procSnapData : procSnapsData) {

            // Rate limit refusal drops the rest of the batch.
            if (!processSnapsRateLimiter.acceptDataPoint(accountId != null ? accountId : -1L)) {
                LOGGER.debug(Markers.WRITE_PROCESS_SNAPSHOTS, "ID000311: Process snapshot rate limit reached, dropping snapshots, machineId:["
                        + machineId + "], nodeId:[" + nodeId + "]");
                break;
            }

            // Account limit refusal skips only this snapshot and reports it for the node.
            if (snapshotLimitExceededForAccount(accountId, nodeId,
                    maxNumPSDsAllowedPerLicUnit, currentTime, accountIdVsNumUploadedProcSnaps,
                    accountIdVsProcSnapLimitExceededAmt, "Process Snapshot")) {
                aDMReporter.reportMetricValueForNode(nodeId, "Agent|Process Snapshot Upload|Snapshots Exceeding Limit", 1);
                continue;
            }

            procSnapData.getProcessSnapshotDataSummary().setApplicationComponentId(componentId);
            procSnapData.getProcessSnapshotDataSummary().setApplicationId(appId);

            // Exceptions from addProcessSnapshot end the batch and propagate to the caller.
            addProcessSnapshot(procSnapData);
        }
    }


    /**
     * Batch machine snapshot upload. The account comes from the machine entity, and a missing
     * machine drops the batch. Buffers are allocated lazily. Unlike the other batch methods,
     * exceeding the account limit returns at once, so the rest of the batch is dropped.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void addAllMachineSnapshots(final Collection<AgentAPI.MachineSnapshotData> snapshots,
                                       final long machineId, final ILogger iLogger)
                                        throws ServerException {

        MachineInstanceEntity machine = getEntityManager().find(MachineInstanceEntity.class, machineId);
        if (machine == null) {
            LOGGER.warn(Markers.WRITE_MACHINE_SNAPSHOTS,
                "Couldn't find machine with id: " + machineId + ". Blocking further machine snapshot processing.");
            return;
        }

        // Account id stays null without a configured limit, which disables the per-account check
        // below.
        Long accountId = null;
        long maxNumMSDsAllowedPerLicUnit = configManager.getMSDsUploadLimitPerMin();
        LOGGER.trace("maxNumMSDsAllowedPerLicUnit: " + maxNumMSDsAllowedPerLicUnit);
        if (maxNumMSDsAllowedPerLicUnit > 0) {
            accountId = machine.getAccountId();
        }

        if (!isMachineSnapshotBufferInitialized) {
            this.machineSnapshotBuffersLazyInit();
        }

        long currentTime = ClockUtils.getCurrentTime();
        for (final AgentAPI.MachineSnapshotData snapshot : snapshots) {

            if (!machineSnapsRateLimiter.acceptDataPoint(accountId != null ? accountId : -1L)) {
                LOGGER.debug(Markers.WRITE_MACHINE_SNAPSHOTS,
                    "ID000311: Machine snapshot rate limit reached, dropping snapshots, machineId:["
                        + machineId + "]");
                break;
            }

            // nodeId 0 is passed because no node is involved; it appears only in the trace log of
            // the limit check.
            if (snapshotLimitExceededForAccount(accountId, 0L,
                    maxNumMSDsAllowedPerLicUnit, currentTime, accountIdVsNumUploadedMachineSnapshots,
                    accountIdVsMachineSnapshotLimitExceededAmt, "Machine Snapshot")) {
                LOGGER.warn(Markers.WRITE_MACHINE_SNAPSHOTS, "Machine Snapshot upload limit exceeded, not storing further snapshots..");
                return;
            }

            addMachineSnapshot(snapshot);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Successfully processed all the machine snapshots.");
        }
    }


    /**
     * Adds up to two events per RSD: a STALL event when the user experience is STALL, carrying the
     * stall dump, and an ERROR event when an error occurred, carrying the error details and ids.
     * Both are correlated by the request GUID.
     */
    private void addEventsForRSD(List<BTEventData> btEvents, StringBuilder builder, RequestSegmentData req) {

        if (RequestUserExperience.STALL.name().equals(req.getUserExperience())) {

            builder.append("Request is stalled, time elapsed since beginning of request [")
                    .append(req.getDelayedDeepDiveOffSet())
                    .append("] ms.");


            // The builder is reset after reading so the error branch and the next RSD start from
            // empty.
            String eventSummaryString = builder.toString();
            builder.setLength(0);

            Map<String, String> eventData = new HashMap<>();
            eventData.put(STALL_DUMP_STACK, req.getStallDump());

            BTEventData btEvent = new BTEventData(req.getServerStartTime(),
                    NotificationSeverity.ERROR,
                    EventType.STALL,
                    eventData,
                    eventSummaryString,
                    req.getBusinessTransactionId());

            btEvent.addCorrelationID(req.getRequestGUID(), EventCorrelationType.REQUEST_GUID);
            btEvents.add(btEvent);

        }

        if (req.isErrorOccured()) {

            builder.append("Errors in Request [")
                    .append(req.getSummary())
                    .append("]");


            String eventSummaryString = builder.toString();
            builder.setLength(0);

            BTEventData btEvent = new BTEventData(req.getServerStartTime(),
                    NotificationSeverity.ERROR,
                    EventType.ERROR,
                    NameValuePair.convertNameValuePairsToMap(req.getErrorDetails()),
                    eventSummaryString,
                    req.getBusinessTransactionId());

            btEvent.addCorrelationID(req.getRequestGUID(), EventCorrelationType.REQUEST_GUID);
            // A null error id array adds no error ids but still yields the event.
            long[] errorIds = req.getErrorIDs();
            if (errorIds != null) {
                for (long errorId : errorIds) {
                    btEvent.addErrorID(errorId);
                }
            }

            btEvents.add(btEvent);

        }

    }


    /**
     * Bucket count fixed at setup; flush methods create exactly this many tasks, one per bucket
     * index.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getWriterThreads() {
        return parallelThreads;
    }

    /**
     * Utility method to check whether snapshot limits have been exceeded for a specific account or not.
     * @param accountId The accountId for which we are checking
     * @param nodeId Node id to which we need to report the violation
     * @param maxNumSnapsAllowedPerLicUnit Max number of snapshots allowed to upload per minute per license unit
     * @param currentTime Current controller epoch time in ms
     * @param uploadedCountMap Map which stores the number of uploaded snapshots for the current account
     * @param accountIdVsLimitExceededAmt Map which tracks whether a limit has already been exceeded
     * @param snapshotType The type of snapshot data we are checking, for example, "rsd" or "process snapshot"
     */
    private boolean snapshotLimitExceededForAccount(Long accountId, long nodeId,
                                                    long maxNumSnapsAllowedPerLicUnit,
                                                    long currentTime,
                                                    ConcurrentHashMap<Long, EntityDataUploadedInCurrentMinute> uploadedCountMap,
                                                    ConcurrentHashMap<Long, Long> accountIdVsLimitExceededAmt,
                                                    String snapshotType) {
        if (accountId == null) {
            return false;
        }
        if (maxNumSnapsAllowedPerLicUnit <= 0) {
            return false;
        }

        long numLicenseUnits = licenseModulesView.getSumOfMaxLicensesForApm(accountId);
        if (numLicenseUnits <= 0) {
            return true;
        }

        long maxNumSnapsAllowed = maxNumSnapsAllowedPerLicUnit * numLicenseUnits;

        // Timestamps are rounded to the start of the minute, so every attempt in one minute shares
        // a counter.
        long roundedCurrentTime = ClockUtils.roundDownTimestampToLastMinute(currentTime);
        EntityDataUploadedInCurrentMinute numUploadedSnaps = new EntityDataUploadedInCurrentMinute(roundedCurrentTime);
        // putIfAbsent makes the first caller's counter win when several threads start the same
        // account's minute at once.
        EntityDataUploadedInCurrentMinute prevNumUploadedRSDs =
                uploadedCountMap.putIfAbsent(accountId, numUploadedSnaps);
        if (prevNumUploadedRSDs != null) {
            numUploadedSnaps = prevNumUploadedRSDs;
        }

        // A counter from an earlier minute is replaced with a fresh one for the current minute.
        if (numUploadedSnaps.getCurrentMinuteTimestamp() < roundedCurrentTime) {
            numUploadedSnaps = new EntityDataUploadedInCurrentMinute(roundedCurrentTime);
            uploadedCountMap.put(accountId, numUploadedSnaps);
        }

        // Incremented on every call, including refused ones, so the value counts attempts rather
        // than stored snapshots.
        long num = numUploadedSnaps.incrementAndGetNumUploadAttempts();
        if (num > maxNumSnapsAllowed) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace(snapshotType + "s uploaded by node id:" + nodeId + " to account id:" + accountId
                        + " have been limited; max num " + snapshotType + "s allowed per min:" + maxNumSnapsAllowed
                        + "; num uploads attempted this minute:" + num);
            }

            // record the exceeded limit amount
            accountIdVsLimitExceededAmt.put(accountId, maxNumSnapsAllowed);

            return true;
        }

        return false;
    }

    /**
     * Raises RSD limit events for accounts recorded since the last call and returns their ids.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<Long> createPerAccountRSDUploadLimitedEventsIfNecessary() throws ServerException {
        return createPerAccountSnapshotUploadLimitedEventsIfNecessary(
            "RSD", "rsds.upload.limit.per.min",
            EventMessage.CONTROLLER_RSD_UPLOAD_LIMIT_REACHED,
            EventType.CONTROLLER_RSD_UPLOAD_LIMIT_REACHED,
            accountIdVsLimitExceededAmt
        );
    }

    /**
     * Raises process snapshot limit events for accounts recorded since the last call and returns
     * their ids.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<Long> createPerAccountPSDUploadLimitedEventsIfNecessary() throws ServerException {
        return createPerAccountSnapshotUploadLimitedEventsIfNecessary(
            "PSD", "psds.upload.limit.per.min",
            EventMessage.CONTROLLER_PSD_UPLOAD_LIMIT_REACHED,
            EventType.CONTROLLER_PSD_UPLOAD_LIMIT_REACHED,
            accountIdVsProcSnapLimitExceededAmt
        );
    }

    /**
     * Drains the given map. For each recorded account it removes the entry, logs a warning,
     * creates a WARN event owned by the account with the account as affected entity, and publishes
     * a diagnostic event. The returned set holds those account ids, and a second call right after
     * returns an empty set unless new limits were hit.
     */
    private Set<Long> createPerAccountSnapshotUploadLimitedEventsIfNecessary(String snapshotType,
                                                                             String uploadLimitProperty,
                                                                             EventMessage uploadLimitMsg,
                                                                             EventType eventType,
                                                                             ConcurrentHashMap<Long, Long> accountIdVsLimitMap)
                                                                            throws ServerException {
        LOGGER.debug("Checking for exceeded " + snapshotType + " upload limits...");
        Set<Long> triggeringAccountIds = new HashSet<>();
        long currentTime = ClockUtils.getCurrentTime();
        for (Map.Entry<Long, Long> entry : accountIdVsLimitMap.entrySet()) {
            long accountId = entry.getKey();
            Long limitExceededAmt = entry.getValue();

            // Removed before the event is created, so an account triggers at most one event per
            // drain.
            accountIdVsLimitMap.remove(accountId);

            if (limitExceededAmt == null) {
                continue;
            }

            triggeringAccountIds.add(accountId);

            LOGGER.warn("RSD upload limit of ["
                    + limitExceededAmt + "] exceeded for account id:" + accountId + " for at least one minute since the last limit check. "
                    + "Either reduce volume of " + snapshotType + "s uploaded or increase the [" + uploadLimitProperty
                    + "] global configuration property value.");

            // Start and end time are the same instant, and the details map is empty.
            EventInternal event = new EventInternal();
            event.setEventTime(currentTime);
            event.setEndTime(currentTime);
            event.setEventSummary(EventMessageBundle.getBundle().getMessage(uploadLimitMsg));
            event.setEventType(eventType);
            event.setSeverity(NotificationSeverity.WARN);

            Map<EntityType, Set<Long>> affectedEntities = new HashMap<EntityType, Set<Long>>();
            affectedEntities.put(EntityType.ACCOUNT, Collections.singleton(accountId));
            event.setAffectedEntities(affectedEntities);
            event.setEventDetails(Collections.<String, String>emptyMap());
            eventMgr.createEventInternal(new EventOwner(EntityType.ACCOUNT, accountId), event);

            publishControllerDiagnosticEvent(event.getEventSummary(), accountId);
        }

        return triggeringAccountIds;
    }

    /**
     * Returns the transaction properties as a map only when it holds both the parent snapshot GUID
     * and the parent snapshot exit GUID keys. Entries with a null name are skipped. Guava's
     * ImmutableMap.Builder throws on a duplicate name or a null value, and in addRSDToDataBuffers
     * that becomes an InternalServerException.
     */
    private Optional<Map<String, String>> getParentSnapshotPropertiesMap(RequestSegmentData requestSegmentData) {
        if (requestSegmentData == null) {
            return Optional.empty();
        }

        if ((null == requestSegmentData.getTransactionProperties()) || (requestSegmentData.getTransactionProperties().length <= 0)) {
            return Optional.empty();
        }

        ImmutableMap.Builder<String, String> transactionPropertiesMapBuilder = new ImmutableMap.Builder<>();
        for (NameValuePair transactionProperty : requestSegmentData.getTransactionProperties()) {
            if (null == transactionProperty.getName()) {
                continue;
            }
            transactionPropertiesMapBuilder.put(transactionProperty.getName(), transactionProperty.getValue());
        }

        Map<String, String> transactionPropertiesMap = transactionPropertiesMapBuilder.build();
        // Fewer than two entries cannot hold both required keys, so the key check is skipped.
        if (transactionPropertiesMap.size() < 2) {
            return Optional.empty();
        }

        List<String> referenceItemsList = ImmutableList.of("Parent Snapshot GUID", "Parent Snapshot Exit GUID");
        if (transactionPropertiesMap.keySet().containsAll(referenceItemsList)) {
            return Optional.of(transactionPropertiesMap);
        }

        return Optional.empty();
    }
}
