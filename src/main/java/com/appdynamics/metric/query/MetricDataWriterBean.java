/*
 * Buffers agent metric minutes in shared static double buffers, flushes them periodically into the
 * one-minute metric table, drives one-minute node rollups and partition purges, and raises events
 * when disk space runs low or the metric buffer overflows. On the way in, addMetricMinute holds
 * the read lock of metricDataBuffersLock, raises metricCount and appends rows into the current
 * buffer of each slot, then hands the collection to an executor that fills the in-memory caches.
 * On the way out, writeMetricData checks disk space, takes the write lock, swaps each slot's
 * current and extra buffers, zeroes the count, downgrades to the read lock and inserts the extra
 * buffers inline or as parallel tasks. init must run first, because it creates the buffers and
 * sets bulkWriteThreads, which every buffer loop iterates up to.
 */
package com.appdynamics.metric.query;

import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.db.MetricDataProgressTracker;
import com.appdynamics.metric.query.db.MetricDataRollupHandler;
import com.appdynamics.metric.query.db.MetricDataTableLocks;
import com.appdynamics.metric.query.db.MetricMetadataTracker;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.ADTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.agent.db.RollupStats;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.blitz.IBlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.events.EventMessageBundle;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 *
 * Stateless bean which manages metric data writing,
 * metric purging and metric data rollups.
 *
 */

@SuppressWarnings("WeakerAccess")
@Stateless
@Local(IMetricDataWriter.class)
@Interceptors(GuiceInterceptor.class)
public class MetricDataWriterBean extends AControllerSessionBean implements IMetricDataWriter {
    /**
     * Logger for the write, disk-check and rollup paths. It comes from RepetitiveMessageLogManager
     * with a 300,000 ms window and the WRITE_METRICS marker, so repeats of the same message are
     * rate limited.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.METRICS.WRITE",
            1, 300_000L, new Marker[]{Markers.WRITE_METRICS});

    @EJB
    private IAccountManagerInternal acctMgr;

    @EJB
    private IConfigurationManagerInternal configMgr;

    @EJB
    private IApplicationComponentManagerInternal compMgr;

    @EJB
    private IMetricQueryManagerInternal metricMgr;

    @EJB
    private IEventManagerInternal eventMgr;

    @EJB
    private IApplicationManager appMgr;

    @EJB
    private IMetricDataWriter myself;

    /**
     * Used only by checkDiskSpace, to ask the database for its global data directory.
     */
    @Inject
    @ControllerDataSource
    private DataSource dataSource;

    /**
     * Receives every collection through addMetricMinuteToCache, including when database writes are
     * disabled by the Blitz settings.
     */
    @Inject
    private MetricQueryDataCache metricQueryDataCache;

    /**
     * While true, doOneMinNodeMetricDataRollup skips rollups and addMetricMinute drops collections
     * from the controller's own internal application. turnOffPostProcess and turnOnPostProcess
     * toggle it.
     */
    private static boolean avoidPostProcess = false;

    /**
     * Number of metric rows buffered since the last flush. addMetricMinute adds each collection's
     * item count, and writeNumericMetrics reads and zeroes it while holding the write lock. Both
     * overflow checks compare against it.
     */
    private static final AtomicInteger metricCount = new AtomicInteger(0);
    private static String MAX_METRICS_PER_MINUTE = "max.metrics.per.minute";
    private static final String METRIC_BYTE_BUFFER_NAME = "Metrics";
    /**
     * Read from the system property max.metrics.per.minute, with a default of 100,000,000. Once
     * the buffered count exceeds it, uploads are rejected until the next flush zeroes the count.
     */
    private static int maxMetricsPerMin = Integer.getInteger(MAX_METRICS_PER_MINUTE, 100000000);
    /**
     * Set in initDataBuffers to half the configured buffer size times 30,000, so a configured 100
     * gives 50 * 30,000 = 1,500,000 rows. It stays 0 until init runs, so before then any positive
     * count reads as overflow.
     */
    private static volatile int MAX_METRICS_OVERFLOW;

    /**
     * Highest minute timestamp seen from any collection. It only moves upward through
     * updateLatestSeenMinute, and only reset and resetState zero it.
     */
    private static final AtomicInteger latestSeenMinute = new AtomicInteger(0);
    /**
     * Lowest minute seen since the last flush, where 0 means nothing has been seen yet.
     * writeNumericMetrics takes it and zeroes it at each flush.
     */
    private static final AtomicInteger earliestSeenMinute = new AtomicInteger(0);
    /**
     * Earliest minute of the batch most recently flushed. It is published only after that batch's
     * inserts finish, and it is 0 when the batch saw no data.
     */
    private static volatile int earliestWrittenMinute = 0;
    private static final String MAX_AGENT_DELAY_CONFIG_PARAM = "max.agent.delay";
    /**
     * Allowed lag in minutes, from the system property max.agent.delay with a default of 5.
     * Collections older than the latest seen minute minus this still get buffered, but they also
     * raise a diagnostic event.
     */
    private static final int MAX_AGENT_DELAY = Integer.getInteger(MAX_AGENT_DELAY_CONFIG_PARAM, 5);

    /**
     * Used to indicate we are preparing data for writing. All writers should
     * acquire a read lock. Clear and creation of new buffers should acquire a
     * write lock.
     */
    private static final ReadWriteLock metricDataBuffersLock = new ReentrantReadWriteLock(true);

    /**
     * One slot per sub-partition of the minute table, created once by initDataBuffers. Only the
     * array reference is volatile; the buffer references inside each slot are swapped under the
     * write lock.
     */
    private static volatile MetricDataBuffer[] dataBuffers;

    /**
     * Equals the sub-partition count found at init. It sizes the buffer array and sets how many
     * insert tasks a flush creates.
     */
    private static volatile int bulkWriteThreads;

    /**
     * Time of the last disk-space event batch, used to repeat those events at most once per hour.
     */
    private static long lastDiskSpaceError = 0L;

    /**
     * Shared persistor for rollups and for appending rows into the buffers. Each flush and purge
     * builds its own new PerfDataPersistor instead.
     */
    private static final PerfDataPersistor qhelperStatic = new PerfDataPersistor();

    /** Rate-limited logger for skipped in-memory cache inserts. */
    private static final int MAXIMUM_LOG_MESSAGES_PER_MINUTE = 10;
    private static final Logger repetitiveMessageLogger =
            RepetitiveMessageLogManager.getLogger("com.appdynamics.AGENT.METRICS_UPLOAD",
                    MAXIMUM_LOG_MESSAGES_PER_MINUTE, 60_000L, new Marker[]{Markers.PUBLISH_METRICS});

    /**
     * Cache the first data directory to check for disk space. This does not differentiate if the data is on separate
     * disks.
     */
    private static volatile File cachedDiskSpaceDataDir = null;

    /**
     * Runs the in-memory cache inserts off the caller's thread. Thread count and maximum queue
     * delay come from ControllerFlags through suppliers. Tasks that wait too long fail with
     * SkippedException, which addMetricMinuteToCacheAsync logs as a warning.
     */
    private static final SkippingExecutor ADD_METRIC_MINUTE_TO_CACHE_EXECUTOR = createAddMetricMinuteToCacheExecutor();

    private static final boolean WAIT_FOR_ADD_METRIC_MINUTE_TO_CACHE_TASK = false;

    @VisibleForTesting
    public static void resetState() {
        latestSeenMinute.set(0);
    }

    /**
     * Subclass with no added behaviour, giving each slot's add lock its own type.
     */
    private static class MetricDataBufferAddLock extends ReentrantLock {
    }

    /**
     * One slot of the double buffer. metricBuffer takes new rows while metricExtraBuffer holds the
     * rows being flushed, and writeNumericMetrics swaps the two references under the write lock.
     * The fields are package-private so code in this package can reach them directly.
     */
    public static class MetricDataBuffer implements Serializable {
        volatile MonitoredByteBuffer metricBuffer;
        volatile MonitoredByteBuffer metricExtraBuffer;

        public MonitoredByteBuffer getMetricBuffer() {
            return metricBuffer;
        }

        public ReentrantLock getAddLock() {
            return addLock;
        }

        /**
         * Used to lock during addition of metrics for this data buffer.
         * */
        final ReentrantLock addLock = new MetricDataBufferAddLock();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void init() throws ServerException {
        synchronized(MetricDataWriterBean.class) {
            initDataBuffers();
        }
    }

   private void initDataBuffers() throws InternalServerException {
      if(dataBuffers == null) {

         // The configured size is treated as megabytes, since it is later multiplied by 1024 *
         // 1024. For example, 300 halves to 150, so the overflow limit is 4,500,000, stringSize is
         // 5 and numericSize is 145.
         int metricBufferSize = configMgr.getMetricsBufferSize();
         // Split the allocated memory evenly among the string and numeric buffers
         metricBufferSize /= 2;

         // Overflow point is based on number of MetricObjects in buffer, not space
         MAX_METRICS_OVERFLOW = metricBufferSize * 30000;

         // A thirtieth of the half is set aside and taken off the numeric share. The floor of 1
         // keeps both shares positive when the configured size is tiny.
         int stringSize = metricBufferSize / 30;
         if (stringSize <= 0) {
            stringSize = 1;
         }
         int numericSize = metricBufferSize - stringSize;
         if (numericSize <= 0) {
            numericSize = 1;
         }

         PerfDataConnection shardConn = new PerfDataConnection();

         // Only one data shard is accepted; any other count is logged and init fails with
         // UnsupportedOperationException.
         if(shardConn.getShardSize() != 1) {
            String errMsg = "Configuration of more that 1 [" + shardConn.getShardSize() + "] data shards is not supported!";
            UnsupportedOperationException ex = new UnsupportedOperationException(errMsg);
            LOGGER.error(errMsg);
            throw ex;
         }
         // Shard 0's sub-partition count becomes the number of buffers and writer threads, so each
         // slot lines up with one sub-partition.
         bulkWriteThreads = findNumberOfMetricDataMinTableSubPartitions(shardConn, 0);
         LOGGER.info("USING BULK LOAD THREAD COUNT: " + bulkWriteThreads);
         dataBuffers = new MetricDataBuffer[bulkWriteThreads];

         // Each slot gets an equal part of the numeric share, in bytes, using integer division.
         // With 145 MB and 4 threads, each buffer is 145 * 262,144 = 38,010,880 bytes, and each
         // slot holds two such buffers.
         int sizeInBytes = numericSize * (1024 * 1024 / bulkWriteThreads);
         for (int i = 0; i < dataBuffers.length; i++) {
            dataBuffers[i] = new MetricDataBuffer();
            dataBuffers[i].metricBuffer = new MonitoredByteBuffer(METRIC_BYTE_BUFFER_NAME, sizeInBytes);
            dataBuffers[i].metricExtraBuffer = new MonitoredByteBuffer(METRIC_BYTE_BUFFER_NAME, sizeInBytes);
         }
         // Rollup parallelism comes from the configuration here, once, during buffer setup.
         MetricDataRollupHandler.parallelThreads = configMgr.getWriteParallelThreadCount();
      }
   }

    private static SkippingExecutor createAddMetricMinuteToCacheExecutor() {
        return SkippingExecutor.create(
                "AddMetricMinuteToCache",
                () -> ControllerFlags.getInstance().getAddMetricMinuteToCacheThreads(),
                () -> ControllerFlags.getInstance().getAddMetricMinuteToCacheMaxQueueDelayInMillis(),
                MetricDataWriterBean::reportSkippingExecutorWaitTime
        );
    }

    private static void reportSkippingExecutorWaitTime(long waitTimeMillis) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("MetricDataWriter's SkippingExecutor wait time was " + waitTimeMillis + " ms.");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void shutdown() throws ServerException {

    }

    public static MetricDataBuffer[] getDataBuffers() {
        return dataBuffers;
    }

    /*
   * Queries the given shard for the sub-partition count of the metricdata_min table.
   */
    private int findNumberOfMetricDataMinTableSubPartitions(PerfDataConnection shardConn, int shardId) {
        int count = 1;
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        MetricDataTableLocks.acquireSharedBackendQueryLock(MetricTable.METRICDATA_MIN);
        try {
            DataSource shardDS = shardConn.getShardDataSource(shardId);
            conn = shardDS.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT ifnull(max(subpartition_ordinal_position), 1) "
                    + "FROM information_schema.partitions " + "WHERE table_name='metricdata_min'");
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException ex) {
            LOGGER.error("Find metricdata_min table sub-partition count query failed: ", ex);
        } finally {
            try {
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            } finally {
                MetricDataTableLocks.releaseSharedBackendQueryLock(MetricTable.METRICDATA_MIN);
            }
        }
        return count;
    }

    /**
     * Returns the earliest minute of the last flushed batch, 0 if that batch saw no data.
     */
    public static int getEarliestMinute() {
        return earliestWrittenMinute;
    }

    @VisibleForTesting
    public static void setEarliestWrittenMinute(int earliestWrittenMinute) {
        MetricDataWriterBean.earliestWrittenMinute = earliestWrittenMinute;
    }

    public static void turnOffPostProcess() {
        avoidPostProcess = true;
    }

    public static void turnOnPostProcess() {
        avoidPostProcess = false;
    }

    public static boolean isAvoidPostProcessing() {
        return avoidPostProcess;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public boolean doOneMinNodeMetricDataRollup() {
        int pendingTsMins = 0;
        if (!avoidPostProcess) {
            try {
                RollupStats rollupStats = qhelperStatic.getMetricDataRollupHandler().doOneMinNodeRollup();
                pendingTsMins += rollupStats.getPending();

                //Once the rollups have been performed we will fire the event that the ROLLUP_ONE_MIN_NODE progress
                //tracker has updated its value and its listeners will be notified.
                if (rollupStats.getBoundaries().isNewData()) {
                    int latestCompleteTsMin = rollupStats.getBoundaries().getEnd() - 1;

                    MetricDataProgressTracker.ROLLUP_ONE_MIN_NODE.updateLatestCompleteTsMinAndNotifyListeners(latestCompleteTsMin);
                }
            } catch (Throwable ex) {
                throw new RuntimeException(ex);
            }
        }

        return pendingTsMins > 0;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean checkMetricDataOverflow() {
        // Uses the same limit addMetricMinute applies before it rejects a collection.
        return metricCount.get() > MAX_METRICS_OVERFLOW;
    }

    // checks how much free disk space is available
    // if free disk space is below the threshold an event is generated so operator is aware of the problem
    private void checkDiskSpace() throws ServerException {
        boolean diskLow = false;

        if (ControllerFlags.getInstance().isIgnoreDiskSpace()) {
            return;
        }

        final File file;

        // get the datadir property from mysql and check the space on that disk
        if (ControllerFlags.getInstance().isUseGlobalDatadirQueryForDiskSpaceCheck()) {
            LOGGER.debug("Using mysql query for data dir");

            // Once this is cached in the volatile field, later calls skip the database query.
            File cachedFile = cachedDiskSpaceDataDir;
            if (cachedFile == null) {
                try (Connection connection = dataSource.getConnection();
                     PreparedStatement statement = connection.prepareStatement("select @@global.datadir");
                     ResultSet resultSet = statement.executeQuery()) {
                    if (!resultSet.next()) {
                        throw new InternalServerException("Unable to retrieve data dir, no result");
                    }
                    String dataDir = resultSet.getString(1);
                    cachedFile = new File(dataDir);
                } catch (SQLException e) {
                    throw new InternalServerException("Unable to open SQL connection", e);
                }
                cachedDiskSpaceDataDir = cachedFile;
            }
            file = cachedFile;
        } else {
            LOGGER.debug("Using Controller Home Dir for data dir");
            file = KAppServerConstants.getControllerHomeDir();
        }

        long totalSpace = file.getTotalSpace();
        long usableSpace = file.getUsableSpace();

        //MB conversion
        totalSpace = totalSpace/1024/1024;
        usableSpace = usableSpace/1024/1024;

        LOGGER.debug("Checking disk free space on directory: " + file);
        LOGGER.debug("Total size : " + totalSpace + " MB");

        if (configMgr.isBigController()) {
            if (usableSpace < 10240) {
                diskLow = true;
            }

        } else if (usableSpace < 2048) {
            diskLow = true;
        }

        if (diskLow) {
            String errorStr =
                    "Controller is low on disk space!  Disk space left: " + usableSpace
                            + " MB";
            LOGGER.warn(errorStr);
            long currentTime = ClockUtils.getCurrentTime();
            long lastErrorTime = lastDiskSpaceError;
            // 3,600,000 ms is one hour. Because lastDiskSpaceError starts at 0, the first low
            // reading always sends events, one per active account.
            if ((currentTime - lastErrorTime) > 3600000) {
                for (Long accountId : acctMgr.getAllActiveAccountIds()){
                    EventInternal event = new EventInternal();
                    event.setEventTime(currentTime);
                    event.setEndTime(currentTime);
                    event.setEventSummary(errorStr);
                    event.setEventType(EventType.DISK_SPACE);
                    event.setGuid(UUID.randomUUID().toString());
                    event.setSeverity(NotificationSeverity.ERROR);
                    event.setTriggeredEntity(new EntityDefinition(EntityType.ACCOUNT, accountId));

                    Map<EntityType, Set<Long>> affectedEntities =
                            Collections.singletonMap(EntityType.ACCOUNT, Collections.singleton(accountId));
                    event.setAffectedEntities(affectedEntities);
                    event.setEventDetails(new HashMap<String,String>());

                    eventMgr.createEventInternal(new EventOwner(EntityType.ACCOUNT, accountId), event);
                    lastDiskSpaceError = currentTime;
                }
            }

            // This check runs after the events, so accounts are notified before the process exits.
            if (usableSpace < 1024) {
                LOGGER.error("Controller shutting down due to very low disk space!  Space left is "+usableSpace+"MB");
                System.exit(2);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void writeMetricData() {

        // check to see if disk space is running low
        try {
            checkDiskSpace();
        } catch (Exception e){
            e.printStackTrace();
        }

        long startTime = System.currentTimeMillis();

        process();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("WRITE METRIC DATA TIME: " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Any failure in writeNumericMetrics is wrapped and then logged, so nothing propagates to the
     * caller of writeMetricData.
     */
    private void process() {
        InternalServerException curEx = null;

        // errors are logged and not rethrown
        PerfDataPersistor qhelper = new PerfDataPersistor();

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Starting to write out metricdata to DB");
            }

            try {
                // Buffered metric rows are written to the database
                writeNumericMetrics(qhelper);
            } catch (Throwable ex) {
                ex.printStackTrace();
                curEx = new InternalServerException(ex);
            }

            if (curEx != null) {
                throw curEx;
            }
        } catch (Throwable ex) {
            LOGGER.error("Metric Writer Thread encountered error during process()", ex);
        }
    }

    @VisibleForTesting
    int writeNumericMetrics(PerfDataPersistor qhelper) {
        int bufferSize = 0; // for logging only
        long startTime = System.currentTimeMillis();
        LOGGER.debug("Starting to write out metricdata to DB");
        Lock buffersLock = metricDataBuffersLock.writeLock();
        buffersLock.lock();

        int rowCount;
        try {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("attempting to write out metric data into Database for  " + metricCount.get() + " rows ");
            }

            // copy and reset the metric count while holding the write lock
            rowCount = metricCount.get();
            metricCount.set(0);

            for (int i = 0; i < bulkWriteThreads; i++) {
                MetricDataBuffer dataBuffer = dataBuffers[i];
                bufferSize += dataBuffer.metricBuffer.position();

                // swap current buffer with extra buffer as part of a double
                // buffer strategy
                MonitoredByteBuffer tmpStream = dataBuffer.metricBuffer;
                dataBuffer.metricBuffer = dataBuffer.metricExtraBuffer;
                dataBuffer.metricExtraBuffer = tmpStream;
            }

            // The earliest minute is taken for this batch and reset for the next one. It is
            // published to earliestWrittenMinute only after the inserts.
            int tmpEarliestMinute = earliestSeenMinute.get();
            earliestSeenMinute.set(0);

            // Downgrade writeLock to readLock and release the writeLock.
            // This allows us to make the buffers available to the metric
            // writing threads
            // as soon as possible. The writers need to hold off on clearing the
            // buffers that they are going to write to until flushing is
            // complete.
            Lock buffersReadLock = metricDataBuffersLock.readLock();
            buffersReadLock.lock();
            try {
                buffersLock.unlock();
                buffersLock = buffersReadLock;
            } catch (Throwable e) {
                buffersLock = buffersReadLock;
                throw e;
            }

            // With no counted rows, the insert lock and database work are skipped entirely.
            if (rowCount > 0) {
                MetricMetadataTracker meta = qhelper.getMetricMetadataTracker();
                // The minute table's primary key columns are passed to the inserter as its sort
                // order.
                String sortColumns = meta.getPrimaryKeyForMetricTable(MetricTable.METRICDATA_MIN);

                MetricDataTableLocks.acquireSharedInsertLock();
                try {
                    int insertedCount;
                    // A single slot is inserted and cleared on this thread; with more slots, each
                    // extra buffer gets its own task.
                    if (bulkWriteThreads == 1) {
                        insertedCount = qhelper.getMetricDataInserter()
                                .doMetricDataInsertWithSort(dataBuffers[0].metricExtraBuffer, 0, sortColumns, null);
                        dataBuffers[0].metricExtraBuffer.clear();
                    } else {
                        insertedCount = insertNumericMetricsInParallelThreads(qhelper, sortColumns);
                    }

                    // A mismatch between counted and inserted rows is only logged at debug level.
                    if (insertedCount != rowCount) {
                        LOGGER.debug("Expected to insert " + rowCount + " metrics. Actual inserted = " + insertedCount);
                    }
                } finally {
                    MetricDataTableLocks.releaseSharedInsertLock();
                }
            }

            earliestWrittenMinute = tmpEarliestMinute;
        } finally {
            buffersLock.unlock();
        }

        long duration = System.currentTimeMillis() - startTime;

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Done writing metric data to DB.  time: " + duration + " rows: " + rowCount + " buffer size: "
                    + bufferSize + " bytes");
        }

        // A flush longer than 50,000 ms is logged as an error; nothing else changes.
        if (duration > 50000L) {
            LOGGER.error("Metric data write task was too slow. It look " + duration
                    + " ms. Maximum 50 seconds is allowed.");
        }

        return rowCount;
    }

    /**
     * Builds one task per slot's extra buffer and sums what they return. Tasks whose result is
     * null add nothing, since the executor helper carries on past failed tasks.
     */
    private int insertNumericMetricsInParallelThreads(PerfDataPersistor qhelper, String sortColumns) {
        List<NumericMetricWriteTask> tasks = new ArrayList<>();

        for (int i = 0; i < bulkWriteThreads; i++) {
            tasks.add(new NumericMetricWriteTask(dataBuffers[i].metricExtraBuffer, qhelper, i, sortColumns));
        }

        // If more than 1 task and pending commits are synchronized, then initialize the CountDownLatch for the
        // tasks so that they will commit in close timing.
        if (1 < tasks.size() && ControllerFlags.getInstance().isMetricDataCommitSyncEnabled()) {
            CountDownLatch commitLatch = new CountDownLatch(tasks.size());
            for (NumericMetricWriteTask task : tasks) {
                task.setCommitLatch(commitLatch);
            }
        }

        Map<NumericMetricWriteTask, Integer> results = PerfDataUtils.executeTasksProceedOnExecutionException(tasks);
        int insertedCount = 0;
        for (Integer result : results.values()) {
            if (result != null) {
                insertedCount += result;
            }
        }

        return insertedCount;
    }

    /**
     * Inserts one extra buffer and clears it. It holds the buffer, its slot index and an optional
     * shared commit latch.
     */
    private class NumericMetricWriteTask extends ADTask<Integer> {
        private final MonitoredByteBuffer buffer;
        private final PerfDataPersistor qhelper;
        private final int threadPos;
        private final String sortColumns;
        private CountDownLatch commitLatch = null;

        NumericMetricWriteTask(MonitoredByteBuffer buffer, PerfDataPersistor qhelper, int threadPos, String sortColumns) {
            super("Metric write failed.", Level.SEVERE);
            this.buffer = buffer;
            this.qhelper = qhelper;
            this.threadPos = threadPos;
            this.sortColumns = sortColumns;
        }

        public void setCommitLatch(CountDownLatch commitLatch) {
            this.commitLatch = commitLatch;
        }

        @Override
        public Integer call() throws Exception {
            try {
                // The slot index modulo the shard count picks the shard; with the single shard
                // init allows, this is always 0.
                int shardID = threadPos % qhelper.getShardCount();
                int rowCount = qhelper.getMetricDataInserter()
                        .doMetricDataInsertWithSort(buffer, shardID, sortColumns, commitLatch);
                // The buffer is cleared only after a successful insert; if the insert throws, the
                // rows stay in it.
                buffer.clear();
                return rowCount;
            } finally {
                if (commitLatch != null) {
                    commitLatch.countDown();
                }
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void processMetricPurges(MetricDataFrequency frequency, boolean addPartitionsOnly) {
        PerfDataPersistor qhelper = new PerfDataPersistor();

        switch (frequency) {
            case ONE_MIN:
                qhelper.getMetricDataPurger().purgeMetricData(MetricDataFrequency.ONE_MIN,
                        configMgr.getOneMinMetricDataPartitionCount(),
                        configMgr.getOneMinMetricDataPartitionDuration(),
                        addPartitionsOnly);
                break;
            case TEN_MIN:
                qhelper.getMetricDataPurger().purgeMetricData(
                        MetricDataFrequency.TEN_MIN,
                        configMgr.getTenMinMetricDataPartitionCount(),
                        configMgr.getTenMinMetricDataPartitionDuration(),
                        addPartitionsOnly);
                break;
            case SIXTY_MIN:
                qhelper.getMetricDataPurger().purgeMetricData(
                        MetricDataFrequency.SIXTY_MIN,
                        configMgr.getSixtyMinMetricDataPartitionCount(),
                        configMgr.getSixtyMinMetricDataPartitionDuration(),
                        addPartitionsOnly);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported MetricDataFrequency: " + frequency);
        }
    }

    @Override
    public int initOrUpdateEarliestSeenMinute(int timeStamp) {
        int prevTs = earliestSeenMinute.get();
        while (prevTs == 0 || prevTs > timeStamp) {
            if (earliestSeenMinute.compareAndSet(prevTs, timeStamp)) {
                return prevTs;
            }
            prevTs = earliestSeenMinute.get();
        }
        return timeStamp;
    }

    @Override
    public int updateLatestSeenMinute(int timeStamp) {
        int prevTs = latestSeenMinute.get();
        while (prevTs < timeStamp) {
            if (latestSeenMinute.compareAndSet(prevTs, timeStamp)) {
                return prevTs;
            }
            prevTs = latestSeenMinute.get();
        }
        return timeStamp;
    }

    /**
     * Widens each item's id to long, in item order, then pairs the collection with the protobuf
     * metadata looked up for those ids.
     */
    private MetricItemAndProtoCollection fetchMetricItemAndProtoCollection(MetricCollection coll) {

        // Find matching metric protobuffers
        List<Long> metricIds = new ArrayList<>(coll.getMetrics().size());
        for (MetricItem item : coll.getMetrics()) {
            metricIds.add((long) item.getMetricId());
        }

        List<MetricProto.Metric> metricProtos = metadataCache.getMetricsByIds(metricIds);
        MetricItemAndProtoCollection mipc = new MetricItemAndProtoCollection(coll, metricProtos);
        return mipc;

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void addMetricMinute(MetricCollection coll) throws ServerException {
        MetricItemAndProtoCollection mipc = fetchMetricItemAndProtoCollection(coll);
        IBlitzConfigurationManager blitzConfigurationManager = BlitzConfigurationManager.getInstance();
        boolean isWriteEnabled = !configMgr.isBlitzReadEnabled() ||
                // are we allowed to write to MySQL tables? YES!
                (configMgr.isBlitzReadEnabled() && blitzConfigurationManager.isMysqlWriteEnabled());

        if(isWriteEnabled) {
            // Regression mode matches the controller's internal application by name and drops that
            // application's collections.
            if (avoidPostProcess) {
                Application internalApp = appMgr.getApplicationByName("AppDynamics Controller");
                if (internalApp != null && internalApp.getName().equals("AppDynamics Controller")) {
                    if (coll.getApplicationId() == internalApp.getId()) {
                        LOGGER.warn(
                                "REJECTING INSTRUMENTED CONTROLLER METRICS...WE ARE IN REGRESSION TESTING MODE.....");
                        return;
                    }
                }
            }

            // Adders share the read lock with each other but exclude a flush while it swaps
            // buffers and zeroes the count.
            metricDataBuffersLock.readLock().lock();
            try {
                int ts = PerfDataUtils.milliToMin(coll.getTimestamp());
                initOrUpdateEarliestSeenMinute(ts);
                updateLatestSeenMinute(ts);

                // A collection counts as late if it is older than the latest seen minute minus the
                // allowed delay, or older than the last completed rollup minute. With a latest of
                // 1000 and a delay of 5, minute 994 is late. A late collection raises a node event
                // and is still buffered.
                if ((ts < (latestSeenMinute.get() - MAX_AGENT_DELAY))
                        || (ts < MetricDataProgressTracker.ROLLUP_ONE_MIN_NODE.getLatestCompleteTsMin())) {
                    createEvent(coll.getApplicationId(), "Node's agent is too far behind other agents (time: "
                            + new Date(coll.getTimestamp()) + ") to be included in any rollups", EntityType.APPLICATION_COMPONENT_NODE, coll.getNodeId());

                }

                // check metric count
                if (metricCount.get() > MAX_METRICS_OVERFLOW) {
                    LOGGER.error(Markers.WRITE_METRICS,
                            "Metric data storage is full,  rejecting new metrics from node: " + coll.getNodeId());
                    return; // eat metrics until they reduce the number of metric data rows
                }

                if (metricCount.get() > maxMetricsPerMin) {
                    LOGGER.error(Markers.WRITE_METRICS,
                            "Number of metrics per minute exceeded maximum value of " + maxMetricsPerMin
                                    + ".  Rejecting upload for node " + coll.getNodeId());
                    return;
                }

                // The count is raised by the item total before rows are appended, so a flush that
                // follows counts them with this batch.
                metricCount.addAndGet(coll.getMetrics().size());

                // The inserter is called once per slot index with the whole buffer array and the
                // collection.
                for (int i = 0; i < bulkWriteThreads; i++) {
                    qhelperStatic.getMetricDataInserter().addMetricData(dataBuffers, bulkWriteThreads, ts, mipc, this,
                            i);
                }
            } catch (RuntimeException ex) {
                LOGGER.error("adding to batch failed for metrics: " + coll, ex);
                throw new InternalServerException("adding to batch failed for metrics", ex);
            } finally {
                metricDataBuffersLock.readLock().unlock();
            }
        }
        // Always add to the in-memory metric query cache even if the MySQL insert has been disabled.
        addMetricMinuteToCacheAsync(coll);
    }

    /**
     * The future's exceptionally handler separates a skip, which appears as the cause of the
     * throwable, from other failures. Skips get a rate-limited warning and everything else an
     * error. Returning null completes the handler, so nothing reaches the caller.
     */
    private void addMetricMinuteToCacheAsync(MetricCollection coll) {
        ADD_METRIC_MINUTE_TO_CACHE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                addMetricMinuteToCache(coll);
            }
        }).exceptionally(throwable -> {
            if (throwable.getCause() instanceof SkippingExecutor.SkippedException) {
                repetitiveMessageLogger.warn("ID000182 Skipping in-memory insert & rollup tasks for node[{}]'s data. {}",
                        coll.getNodeId(), throwable.getCause().getLocalizedMessage());
            } else {
                LOGGER.error("ID000488 Error from in-memory insert & rollup tasks for node[{}]'s data.",
                        coll.getNodeId(), throwable);
            }
            return null;
        });
    }

    /**
     * Inserts the collection at its minute into both the metric query cache and the health-rule
     * cache.
     */
    private void addMetricMinuteToCache(MetricCollection coll) {
        int tsMin = PerfDataUtils.milliToMin(coll.getTimestamp());
        metricQueryDataCache.addAgentMetricMinute(tsMin, coll);
        HealthRuleMetricDataCache metricMemoryDataStore = HealthRuleMetricDataCache.Factory.getMetricDataCache();
        metricMemoryDataStore.addAgentMetricMinute(tsMin, coll);
    }

    /**
     * Raises an internal-diagnostics event owned by the application, with the given entity marked
     * as affected. Failures are logged rather than thrown, so buffering continues.
     */
    private void createEvent(long appId, String msg, EntityType eType, long id) {
        EventInternal event = new EventInternal();
        event.setEventTime(ClockUtils.getCurrentTime());
        event.setEventType(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS);
        event.setEventSummary(msg);
        event.addAffectedEntity(eType, id);
        try {
            eventMgr.createEventInternal(new EventOwner(EntityType.APPLICATION, appId), event);
        } catch (ServerException e) {
            LOGGER.error("Failed to create metric error event", e);
        }
    }

    @VisibleForTesting
    public static void reset() {
        Lock buffersLock = metricDataBuffersLock.writeLock();
        buffersLock.lock();
        try {
            latestSeenMinute.set(0);
            earliestSeenMinute.set(0);
            earliestWrittenMinute = 0;
            metricCount.set(0);
            if (dataBuffers != null) {
                for (MetricDataBuffer dataBuffer : dataBuffers) {
                    dataBuffer.metricBuffer.clear();
                    dataBuffer.metricExtraBuffer.clear();
                }
            }
        } finally {
            buffersLock.unlock();
        }
    }

    public static int getMetricCount() {
        return metricCount.get();
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void reportMetricDataBufferOverflow(long affectedAccount) throws ServerException {
        long currentTime = ClockUtils.getCurrentTime();
        EventInternal event = new EventInternal();
        event.setEventTime(currentTime);
        event.setEndTime(currentTime);
        event.setEventSummary(EventMessageBundle.getBundle().getMessage(EventMessage.CONTROLLER_METRIC_DATA_BUFFER_OVERFLOW));
        event.setEventType(EventType.CONTROLLER_METRIC_DATA_BUFFER_OVERFLOW);
        event.setGuid(UUID.randomUUID().toString());
        event.setSeverity(NotificationSeverity.ERROR);
        event.setTriggeredEntity(new EntityDefinition(EntityType.ACCOUNT, affectedAccount));

        Map<EntityType, Set<Long>> affectedEntities = Collections.singletonMap(EntityType.ACCOUNT, Collections.singleton(affectedAccount));
        event.setAffectedEntities(affectedEntities);
        event.setEventDetails(Collections.<String, String>emptyMap());
        eventMgr.createEventInternal(new EventOwner(EntityType.ACCOUNT, affectedAccount), event);
    }
}
