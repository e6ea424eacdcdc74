/*
 * Accepts top summary stats items uploaded by agent nodes, buffers them in memory, bulk-loads them
 * into the database, and schedules rollup, purge and cleanup of the stats tables. addAll stamps
 * each item with its node, tier and application, and add validates it, resolves a detail-string
 * id, assigns the next running id, records it in the memory store and appends it to one of several
 * per-bucket byte buffers. flush swaps a bucket's two buffers and loads the filled one with a
 * single bulk statement. The ids, counters, buffers, locks and rollup timestamps are static, so
 * every bean instance shares them. tssDataLock guards the running id, the buffers and the
 * detail-string store, while the read side of tssLock is held during a flush and the same lock is
 * passed to the purger.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.TopSummaryStatsDataInserter;
import com.fenvetra.ee.controller.beans.agent.db.TopSummaryStatsDetailStringStore;
import com.fenvetra.ee.controller.beans.agent.db.TopSummaryStatsRetriever;
import com.fenvetra.ee.controller.beans.agent.db.TopSummaryStatsRollupHandler;
import com.fenvetra.ee.controller.beans.agent.tss.TopSummaryStatsDBTables;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryStore;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Marker;

@Stateless
@Local(ITopSummaryStatsWriter.class)
@Interceptors(GuiceInterceptor.class)
public class TopSummaryStatsWriterBean extends AControllerSessionBean implements ITopSummaryStatsWriter
{
    /**
     * Plain logger for flush, purge and cache errors; upload warnings go through tssUploadLogger,
     * which is built by RepetitiveMessageLogManager under the same name and tagged with the
     * TSS_UPLOAD marker.
     */
    private static final Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");
    private static final org.slf4j.Logger tssUploadLogger = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.TOP.SUMMARY.STATS.WRITE", 2, 10000L, new Marker[]{Markers.TSS_UPLOAD});

    /**
     * Upper bound on the length of the merged snapshot-id string built by convertSnapshotIds.
     */
    private static final int MAX_SNAPSHOT_LEN = 1000;
    private static final String SNAPSHOT_DELIMITER = "|";

    /**
     * Next id to hand to an item; zero means it has not yet been seeded from the database in add.
     */
    private static volatile long nextTssId = 0;
    /**
     * Count of items successfully written to a buffer; flush returns early while it is zero.
     */
    private static volatile int tssCount = 0;
    private static volatile int parallelThreads = 0;
    /**
     * One buffer pair per writer bucket, created lazily by safeGetSummaryStatsBuffer and sized
     * once from the thread count at first use.
     */
    public static volatile SummaryStatsBuffer[] dataBuffer;

    // static locks shared across the bean instances
    private static ReadWriteLock tssLock = new ReentrantReadWriteLock();

    // static lock shared across the bean instances
    private final static ReentrantLock tssDataLock = new ReentrantLock();
    
    /**
     * When true, each rollup method runs regardless of how recently it last ran, and the flag is
     * also passed on to the rollup handler.
     */
    public static volatile boolean FORCE_ROLLUP = false;

    /**
     * Rollup times returned by the rollup handler, used to throttle each rollup level; being
     * static, they are shared by all bean instances in the JVM.
     */
    private static long lastFiveMinRollup = 0;
    private static long lastOneHourRollup = 0;
    private static long lastHalfDayRollup = 0;
    /**
     * Highest detail-string min id already pruned from the cache; being an instance field, a fresh
     * bean instance starts again at zero.
     */
    private long lastTSSDetailStringMinID = 0;

    @EJB
    private IConfigurationManager configMgr;

    /**
     * Double buffer for one bucket: add writes into statsBuffer, and flush swaps the two so the
     * filled buffer becomes statsExtraBuffer and is loaded while new writes go to the emptied one.
     */
    public static class SummaryStatsBuffer implements Serializable{
        private volatile MonitoredByteBuffer statsBuffer;
        private volatile MonitoredByteBuffer statsExtraBuffer;

        private SummaryStatsBuffer() {
        }
    }

    /**
     * Returns the buffer pair for itemId's bucket, creating the array and the pair on first use.
     * Needs getWriterThreads() to be positive, since a zero count makes the modulo throw
     * ArithmeticException.
     */
    private synchronized SummaryStatsBuffer safeGetSummaryStatsBuffer(long itemId) {
        int threads = getWriterThreads();

        if (dataBuffer == null) {
            dataBuffer = new SummaryStatsBuffer[threads];
        }

        int bucket = (int) (itemId % threads);

        if (dataBuffer[bucket] == null) {
            // The configured total is split across both buffers of every bucket, in megabytes with
            // integer division: a total of 200 over 4 threads gives 200/2/4 = 25 MB per buffer, so
            // 8 buffers of 25 MB use 200 MB; a total of 10 over 4 threads gives 1 MB each.
            int statsBufferSize = configMgr.getTopSummaryStatsBufferSize() / 2 / threads;
            dataBuffer[bucket] = new SummaryStatsBuffer();
            dataBuffer[bucket].statsBuffer = new MonitoredByteBuffer("TSS", statsBufferSize * 1024 * 1024);
            dataBuffer[bucket].statsExtraBuffer = new MonitoredByteBuffer("TSS", statsBufferSize * 1024 * 1024);
        }

        return dataBuffer[bucket];
    }
    
    /**
     * Reports whether the bucket for itemId already has a buffer pair, without creating one; flush
     * passes a bucket index here, which maps to itself when it is below the thread count.
     */
    private boolean hasData(long itemId) {
    	int bucket = (int) (itemId % getWriterThreads());
    	return dataBuffer != null && dataBuffer[bucket] != null;
    }
    

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The thread count is loaded once for the whole JVM by the first instance; if the
        // configuration returns zero, later instances read it again.
        if (parallelThreads == 0) {
            parallelThreads = configMgr.getWriteParallelThreadCount();
        }
    }

    /**
     * Validates one item, gives it a detail-string id, a running id and a merged snapshot string,
     * then appends it to its bucket buffer. Invalid items and items arriving before the
     * detail-string store is ready are dropped without an exception.
     */
    private void add(TopSummaryStatsItem tssItem, ILogger iLogger) throws ServerException {

        if (!validate(tssItem)) {
            tssUploadLogger.warn(Markers.TSS_UPLOAD, "Invalid tss: {}", tssItem.toString());
            return;
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();
        TopSummaryStatsDataInserter topSummaryStatsDataInserter = qhelper.getTopSummaryStatsDataInserter();

        long fromComponentId = tssItem.getFromComponentId();

        AgentDiagnosticMetricsReporter aDMReporter = AgentDiagnosticMetricsReporter.getInstance();

        // The id counter, the detail-string store and the buffers are all changed below, so the
        // whole sequence runs under the shared data lock to keep ids unique and buffer writes
        // ordered.
        tssDataLock.lock();
        try {
            String detailString = tssItem.getDetailString();
            if (iLogger.isDebugEnabled()) {
                iLogger.debug("TSS original detail string: " + detailString);
            }
            // A null detail string raises IllegalArgumentException, which is not a
            // ServerException, so it passes through unwrapped after the lock is released.
            if (detailString == null) {
                throw new IllegalArgumentException("detailString is null");
            }

            // Longer strings are cut to their first 766 characters and written back to the item;
            // the item keeps the cut string in its own case, while the id lookup below uses an
            // upper-cased copy, so strings differing only in case are looked up under the same
            // key.
            if (detailString.length() > 766) {
                detailString = detailString.substring(0, 766);
                tssItem.setDetailString(detailString);
            }
            iLogger.debug("TSS final detail string: " + detailString);
            detailString = detailString.toUpperCase();
            iLogger.debug("TSS final UPPER CASE detail string: " + detailString);

            long detailStringId = TopSummaryStatsDetailStringStore.getInstance().getDetailStringId(detailString);

            // A negative id means the detail-string store has no data yet; the item is skipped and
            // no running id is consumed.
            if (detailStringId < 0) {
                iLogger.debug("TopSummaryStatsDetailStringStore is not yet initialized, not adding TSS data");
                return;
            }

            tssItem.setDetailStringId(detailStringId);

            String snapshotIds = convertSnapshotIds(tssItem, iLogger);
            tssItem.setSnapshotsMerged(snapshotIds);

            // Seeds the running id from the database on the first add after startup; flush later
            // writes the current value back through setLatestTopSummaryStatsIds.
            if (nextTssId == 0) {
                nextTssId = topSummaryStatsDataInserter.getNewTopSummaryStatsIds(0, TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_FIVE_MIN);
            }


            iLogger.debug("TSS final detail string: " + detailString + " and detail string ID:" + detailStringId + " => for TSS item ID:" + nextTssId);
            tssItem.setId(nextTssId);
            // The item enters the memory store and consumes its id before the buffer write, so it
            // stays there and the id stays used even when the buffer rejects it below.
            TopSummaryStatsMemoryStore.getInstance().addTssItem(TopSummaryStatsFrequency.FIVE_MIN, EntityType.APPLICATION_COMPONENT_NODE, tssItem);
            nextTssId++;

            // The bucket is the id modulo the thread count, so consecutive ids rotate through the
            // buckets: with 4 threads, id 10 goes to bucket 2 and id 11 to bucket 3.
            int result = topSummaryStatsDataInserter.addTopSummaryStatsData(
                    safeGetSummaryStatsBuffer(tssItem.getId()).statsBuffer, tssItem);

            // A result below one means the record was not written; it is counted under the
            // exceeding-limit metric and tssCount is left unchanged.
            if (result < 1) {
                aDMReporter.reportMetricValueForNode(fromComponentId, "Agent|TopSummaryStats Upload|TopSummaryStats Exceeding Limit", 1);

                return;
            }
            tssCount += 1;
            aDMReporter.reportMetricValueForNode(fromComponentId, "Agent|TopSummaryStats Upload|TopSummaryStats uploaded", 1);

        } catch (ServerException e) {

            // Database errors from the inserter are rethrown as InternalServerException; the
            // finally block still releases the data lock.
            throw new InternalServerException(
                    "adding to batch failed for TopSummaryStatsItem data, msg: " + e.getMessage(), e);

        } finally {
            tssDataLock.unlock();
        }
    }

    /**
     * Accepts an item only when its start time is an exact multiple of the five-minute interval in
     * milliseconds, that is, aligned to a five-minute boundary.
     */
    public static boolean validate(TopSummaryStatsItem tssItem) {
        long timeInMillis = TopSummaryStatsFrequency.getFrequencyInMilliseconds(TopSummaryStatsFrequency.FIVE_MIN);
        return (tssItem.getStartTime() % timeInMillis) == 0;
    }

    /**
     * Joins the item's snapshot ids, each followed by the delimiter, and stops at the first id
     * that would bring the length to MAX_SNAPSHOT_LEN or beyond. Each id costs its length plus
     * one, so ten 99-character ids use 100 each: after nine the count is 900, and the tenth would
     * make 1000, so it and any later ids are dropped. A null or empty array gives an empty string.
     */
    private String convertSnapshotIds(TopSummaryStatsItem tssItem, ILogger iLogger) {


        long maxLen = MAX_SNAPSHOT_LEN;

        String[] snapshots = tssItem.getSnapshotIds();
        StringBuilder builder = new StringBuilder();

        int count = 0;
        int saved = 1;
        if ((snapshots != null) && (snapshots.length > 0)) {
            int totalSnapshots = snapshots.length;

            for (String snap : snapshots) {
                int len = snap.length();
                len++;
                if (count + len >= maxLen) {
                    iLogger.debug("Dropping TSS snapshot IDs, too long to fit into the DB column, total received: " + totalSnapshots + ", total saved:" + saved + ", for TSS record FromComponentId: " + tssItem.getFromComponentId());
                    break;
                }
                builder.append(snap).append(SNAPSHOT_DELIMITER);
                count += len;
                saved++;
            }
        }
        return builder.toString();
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void addAll(Collection<TopSummaryStatsItem> tssList,
                       long nodeId, long machineId, ILogger iLogger) throws ServerException {

        // A null list, an unknown node id or an unregistered node makes the call return silently
        // without storing anything.
        if (tssList == null) return;

        ApplicationComponentNodeEntity compNode = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);

        if (compNode == null) return;

        if (compNode.isUnregistered()) {

            return;

        }

        long componentId = compNode.getComponent().getId();
        long appId = compNode.getComponent().getApplication().getId();

        // Each item receives the tier, application and node ids from the node entity before it is
        // added, overwriting any values it carried.
        for (TopSummaryStatsItem topSummaryStatsItem : tssList) {

            topSummaryStatsItem.setApplicationComponentId(componentId);
            topSummaryStatsItem.setApplicationId(appId);
            topSummaryStatsItem.setApplicationComponentNodeId(compNode.getId());

            add(topSummaryStatsItem, iLogger);
        }

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flushAll() {
        int numThreads = getWriterThreads();
        // Flushes every bucket index from zero to the thread count minus one in turn.
        for (int i = 0; i < numThreads; i++) flush(i);
    }

    /**
     * Moves one bucket's buffered records into the database. The buffer swap and id bookkeeping
     * happen under tssDataLock, and the slow bulk load runs after that lock is released, so add
     * can keep writing into the swapped-in empty buffer during the load.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void flush(int pos) {

        if (! hasData(pos)) {
        	return;
        }
        
        // The read side of tssLock is held for the whole flush, including the load; this is the
        // same lock object handed to the purger in the purge methods.
        tssLock.readLock().lock();
        try {
            PerfDataPersistor qhelper = new PerfDataPersistor();
            TopSummaryStatsDataInserter tssInserter = qhelper.getTopSummaryStatsDataInserter();

            SummaryStatsBuffer summaryStatsBuffer = null;

            tssDataLock.lock();

            try {
                // Nothing has been added since startup, so there is nothing to load; the finally
                // blocks still release both locks on this early return.
                if (tssCount == 0) {
                    return;
                }

                summaryStatsBuffer = safeGetSummaryStatsBuffer(pos);

                TopSummaryStatsDetailStringStore.getInstance().processTssDetailString(pos);

                // Stores the current running id so that seeding after a restart does not reuse ids
                // already in the buffers.
                tssInserter.setLatestTopSummaryStatsIds(nextTssId, TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_FIVE_MIN);

                // Swap: the filled buffer becomes statsExtraBuffer for loading, and the previously
                // cleared one takes new writes.
                MonitoredByteBuffer tmpStream = summaryStatsBuffer.statsBuffer;

                summaryStatsBuffer.statsBuffer = summaryStatsBuffer.statsExtraBuffer;

                summaryStatsBuffer.statsExtraBuffer = tmpStream;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not update TOP_SUMMARY_STATS_NODE_FIVE_MIN table with running ID", e);
            } finally {
                tssDataLock.unlock();
            }

            // Loads the swapped-out buffer as comma-separated fields and semicolon-terminated
            // records; the column list fixes the order in which each record's fields are read.
            int count = tssInserter.doInsert(
                    pos,
                    summaryStatsBuffer.statsExtraBuffer,
                    "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE top_summary_stats FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' " +
                            "  (id, type, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, count, rsd_ids, to_component_id, to_component_type, application_id, component_id, node_id )  "
            );
            logger.log(Level.FINE, "top_summary_stats, total records inserted: {0}", count);
            // Emptying the loaded buffer lets it serve as the write buffer at the next swap.
            summaryStatsBuffer.statsExtraBuffer.clear();
        } finally {
            tssLock.readLock().unlock();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void refreshTssDetailStringCache(int pos) {

        tssDataLock.lock();
        try {
            TopSummaryStatsDetailStringStore.getInstance().initialize(pos);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Not able to refresh TSS detail string map cache", e);
            return;
        } finally {
            tssDataLock.unlock();
        }
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void rollupFiveMinutesData(boolean rollupEverything) throws InternalServerException {
    	PerfDataPersistor qhelper = new PerfDataPersistor();
    	TopSummaryStatsRollupHandler topSummaryStatsRollupHandler = qhelper.getTopSummaryStatsRollupHandler();

    	long currentTime = ClockUtils.getCurrentTime();
    	
        if ((currentTime - lastFiveMinRollup) > 300000 || FORCE_ROLLUP) {
            long lastRollupTime =  topSummaryStatsRollupHandler.handleFiveMinRollup(rollupEverything, FORCE_ROLLUP);
            if (lastRollupTime > 0) {
                lastFiveMinRollup = lastRollupTime;
            }
    	}
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void rollupOneHourData(boolean rollupEverything) throws InternalServerException {
    	PerfDataPersistor qhelper = new PerfDataPersistor();
    	TopSummaryStatsRollupHandler topSummaryStatsRollupHandler = qhelper.getTopSummaryStatsRollupHandler();

    	long currentTime = ClockUtils.getCurrentTime();
    	
    	if ((currentTime - lastOneHourRollup) > 3600000 || FORCE_ROLLUP) {
            long lastRollupTime =  topSummaryStatsRollupHandler.handleOneHourRollup(rollupEverything, FORCE_ROLLUP);
            if (lastRollupTime > 0) {
                lastOneHourRollup = lastRollupTime;
            }
    	}
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void rollupHalfDayData(boolean rollupEverything) throws InternalServerException {
    	PerfDataPersistor qhelper = new PerfDataPersistor();
    	TopSummaryStatsRollupHandler topSummaryStatsRollupHandler = qhelper.getTopSummaryStatsRollupHandler();

    	long currentTime = ClockUtils.getCurrentTime();
    	
    	if ((currentTime - lastHalfDayRollup) > 43200000 || FORCE_ROLLUP) {
            long lastRollupTime =  topSummaryStatsRollupHandler.handleHalfDayRollup(rollupEverything, FORCE_ROLLUP);
            if (lastRollupTime > 0) {
                lastHalfDayRollup = lastRollupTime;
            }
    	}
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void processFiveMinPurge(boolean addPartitionsOnly)
    {
        logger.log(Level.FINE, "purging 5 minutes tables start time "
                + new Date(ClockUtils.getCurrentTime()));
        
        PerfDataPersistor qhelper = new PerfDataPersistor();
        
        // The configured retention is passed on increased by one, so a setting of 5 keeps 6
        // buckets.
        int retentionPeriod = configMgr.getTopSummaryStatsFiveMinuteRetentionPeriod();
		retentionPeriod += 1;
        
		logger.log(Level.FINE, "purging 5 minutes tables / retentionPeriod or buckets=" + retentionPeriod);

		try {
			// purge top summary stats data
			qhelper.getTopSummaryStatsPurger().purgeTopSummaryStats(tssLock, TopSummaryStatsFrequency.FIVE_MIN, retentionPeriod, addPartitionsOnly);
    	}
		catch (Throwable ex)
		{
			logger.log(Level.SEVERE, "TSS purging Thread encountered error during tss data purge:", ex);
		}
    	
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void processOneHourPurge(boolean addPartitionsOnly)
    {
        logger.log(Level.FINE, "purging One Hour tables start time "
                + new Date(ClockUtils.getCurrentTime()));
        
        PerfDataPersistor qhelper = new PerfDataPersistor();
        
        // As for five-minute data, the one-hour retention is raised by one before the purge.
        int retentionPeriod = configMgr.getTopSummaryStatsOneHourRetentionPeriod();
		retentionPeriod += 1;
        
		logger.log(Level.FINE, "purging one hour tables / retentionPeriod or buckets=" + retentionPeriod);

		try {
			// purge top summary stats data
			qhelper.getTopSummaryStatsPurger().purgeTopSummaryStats(tssLock, TopSummaryStatsFrequency.HOUR, retentionPeriod, addPartitionsOnly);
    	}
		catch (Throwable ex)
		{
			logger.log(Level.SEVERE, "TSS purging Thread encountered error during tss data purge:", ex);
		}
    	
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void processHalfDayPurge(boolean addPartitionsOnly)
    {
        logger.log(Level.FINE, "purging Half Day tables start time "
                + new Date(ClockUtils.getCurrentTime()));
        
        PerfDataPersistor qhelper = new PerfDataPersistor();
        
        int retentionPeriod = configMgr.getTopSummaryStatsTwelveHourRetentionPeriod();
        		
		// The half-day retention is divided by 72 with integer division and then raised by one:
		// 720 gives 10 + 1 = 11 buckets, and any value below 72 gives 1.
		int bucketsToKeep = (retentionPeriod / 72);
		bucketsToKeep += 1;
        
		logger.log(Level.FINE, "purging half day tables / retentionPeriod or buckets=" + bucketsToKeep);

		try {
			// purge top summary stats data
			qhelper.getTopSummaryStatsPurger().purgeTopSummaryStats(tssLock, TopSummaryStatsFrequency.HALF_DAY, bucketsToKeep, addPartitionsOnly);
    	}
		catch (Throwable ex)
		{
			logger.log(Level.SEVERE, "TSS purging Thread encountered error during tss data purge:", ex);
		}
    	
    }
    
    /**
     * Truncates the node, tier and application tables at all three frequencies plus the
     * detail-string map, then empties the in-memory detail-string store so it no longer holds ids
     * for the truncated map.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void cleanupTSSData() throws InternalServerException
    {

        TopSummaryStatsDBTables[] tables = {TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_FIVE_MIN,
                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_ONE_HOUR,
                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_HALF_DAY,

                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_FIVE_MIN,
                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_ONE_HOUR,
                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_HALF_DAY,

                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_FIVE_MIN,
                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_ONE_HOUR,
                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_HALF_DAY,

                TopSummaryStatsDBTables.TOP_SUMMARY_STATS_DETAIL_STRING_MAP
        };

        cleanupTSSTables(tables);

        TopSummaryStatsDetailStringStore.getInstance().clearStore();

    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void cleanupTSSTables(TopSummaryStatsDBTables[] tables) throws InternalServerException
    {

        PerfDataPersistor qhelper = new PerfDataPersistor();
        TopSummaryStatsDataInserter tssHelper = qhelper.getTopSummaryStatsDataInserter();

        for (TopSummaryStatsDBTables table : tables) {
            try {
                tssHelper.truncateTssTable(table);
            } catch (Exception e) {
                throw new InternalServerException(e);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public int getTssTableCount(TopSummaryStatsDBTables table, long appId, long componentId, long nodeId) throws InternalServerException
    {

        PerfDataPersistor qhelper = new PerfDataPersistor();
        TopSummaryStatsRetriever tssHelper = qhelper.getTopSummaryStatsRetriever();

        try {
            return tssHelper.getTssTableRecordCount(table, appId, componentId, nodeId);
        } catch (Exception e) {
            throw new InternalServerException(e);
        }
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void processDetailStringPurge(boolean addPartitionsOnly)
    {
        logger.log(Level.FINE, "purging detail string table start time "
                + new Date(ClockUtils.getCurrentTime()));
        
        PerfDataPersistor qhelper = new PerfDataPersistor();
        
        int retentionSize = configMgr.getTopSummaryStatsDetailStringRetentionSize();
  
		retentionSize += 1;
        
		logger.log(Level.FINE, "purging detail string table / retentionSize or buckets=" + retentionSize);

		try {
			// purge top detail string table data
			qhelper.getTopSummaryStatsPurger().purgeTopSummaryStatsDetailString(tssLock, retentionSize, 0, addPartitionsOnly);
    		
    	}
		catch (Throwable ex)
		{
			logger.log(Level.SEVERE, "TSS purging Thread encountered error during tss data purge:", ex);
		}
		

		TopSummaryStatsRetriever tssRetriever = qhelper.getTopSummaryStatsRetriever();
		
		// If the min id cannot be read it stays zero, which is never above
		// lastTSSDetailStringMinID, so the cache is left untouched.
		long minId = 0;
		try {
			minId = tssRetriever.getTSSDetailStringMinID(0);
		} catch (ServerException e) {
			logger.fine("Could not get min TSS detail String ID for cache removal of older IDs");
			
		}
			
	    // The cache is pruned only when the database minimum has moved past the last value pruned
	    // on this instance, under the data lock shared with add.
	    if (lastTSSDetailStringMinID < minId)  {
	    	
	    	tssDataLock.lock();
	    	try {
	    	    int removedIdCount = TopSummaryStatsDetailStringStore.getInstance().removeOldDetailString(minId);
	    	    logger.fine("removedIdCount=" + removedIdCount);
	    	}
	    	finally {
	    		tssDataLock.unlock();
	    	}
	    	
	    	lastTSSDetailStringMinID = minId;
    		logger.fine("lastTSSDetailStringMinID=" + lastTSSDetailStringMinID);

	    }
    }

    @Override
    public int getWriterThreads() {
        return parallelThreads;
    }
}
