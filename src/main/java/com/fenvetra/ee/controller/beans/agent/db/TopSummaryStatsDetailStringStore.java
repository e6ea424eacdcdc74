/*
 * Process-wide singleton that maps detail strings to numeric ids and queues every newly mapped
 * string as a row in a byte buffer for later bulk loading. New ids come from a counter seeded from
 * the sequence table. getDetailStringId returns -1 in test mode or until initialize has run, which
 * loads existing mappings from the database. processTssDetailString saves the counter, swaps the
 * active buffer with its spare, loads the spare into top_summary_stats_detail_string_map and
 * clears it, so adding strings can continue during the load. reInitialize flushes, resets the
 * counters and cache, and reloads.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.appdynamics.platform.services.cache.MonitoredMemoryEfficientStringKeyStore;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.tss.TopSummaryStatsDBTables;
import com.fenvetra.ee.controller.beans.agent.tss.TssDetailString;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.validation.constraints.NotNull;

public class TopSummaryStatsDetailStringStore implements Serializable {
    private static final Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");
    /**
     * When true, getDetailStringId always returns -1 and testAddDetailString is allowed to write
     * into the cache.
     */
    public static boolean TEST_MODE = false;
    /**
     * Holds string-to-id mappings; strings that were dropped because the buffer was full are not
     * stored, so they get a new id on the next request.
     */
    private final MonitoredMemoryEfficientStringKeyStore<Long> stringToIdStore = MonitoredMemoryEfficientStringKeyStore.create("TSS Strings");

    /**
     * One active/spare buffer pair per bucket, created lazily; parallelThreads is fixed at 1, so
     * the array has one slot.
     */
    private final TSSDetailStringBuffer[] detailStringBuffer;
    /**
     * Next id to hand out; 0 means unseeded, so the next add reads the sequence table first.
     */
    private long lastId = 0;
    /**
     * Counts add attempts since the last reset, including dropped ones; while it is 0,
     * processTssDetailString does nothing.
     */
    private long addedStringCount = 0;
    private final int parallelThreads;

    private boolean initialized = false;
    private static final String TSS_STRINGS_METRIC_NAME = "TSS Strings";

    public static class TSSDetailStringBuffer implements Serializable {
        private MonitoredByteBuffer detailStringBuffer;
        private MonitoredByteBuffer detailStringExtraBuffer;
    }

    private static final TopSummaryStatsDetailStringStore INSTANCE = new TopSummaryStatsDetailStringStore();

    private TopSummaryStatsDetailStringStore() {
        parallelThreads = 1;
        detailStringBuffer = new TSSDetailStringBuffer[parallelThreads];
    }

    private synchronized TSSDetailStringBuffer safeGetStringBuffer(long id) {
        // With parallelThreads 1, every id maps to bucket 0.
        int bucket = (int) (id % parallelThreads);
        int statsBufferSize = 8;
        // statsBufferSize becomes 4, so each of the two buffers holds 4 * 1024 * 1024 = 4194304
        // bytes.
        statsBufferSize /= 2;
        if (detailStringBuffer[bucket] == null) {
            detailStringBuffer[bucket] = new TSSDetailStringBuffer();

            detailStringBuffer[bucket].detailStringBuffer = new MonitoredByteBuffer(TSS_STRINGS_METRIC_NAME, statsBufferSize * 1024 * 1024);
            detailStringBuffer[bucket].detailStringExtraBuffer = new MonitoredByteBuffer(TSS_STRINGS_METRIC_NAME, statsBufferSize * 1024 * 1024);
        }
        return detailStringBuffer[bucket];
    }

    public static TopSummaryStatsDetailStringStore getInstance() {
        return INSTANCE;
    }

    /**
     * Ensures that when the singleton instance is deserialized using java deserialization, no new object copies
     * are created.
     */
    private TopSummaryStatsDetailStringStore readResolve() {
        return INSTANCE;
    }

    /**
     * The cache is read without locking; on a miss, the synchronized addDetailString checks again,
     * so two threads asking for the same new string get one id.
     */
    public long getDetailStringId(@NotNull String detailString) throws InternalServerException {
        if (TEST_MODE) {
            return -1;
        }
        if (!initialized) {
            return -1;
        }
        Long id = stringToIdStore.get(detailString);
        if (id == null)
            id = addDetailString(detailString);
        return id;
    }

    private synchronized long addDetailString(String detailString) throws InternalServerException {
        Long id = stringToIdStore.get(detailString);
        if (id != null)
            return id;
        PerfDataPersistor qhelper = new PerfDataPersistor();
        TopSummaryStatsDataInserter tssDataInserter = qhelper.getTopSummaryStatsDataInserter();
        // Seeding reserves 0 ids, so the current sequence value is used directly: with seq_value
        // 500, new strings get 500, 501, 502, and a later flush stores 503.
        if (lastId == 0) {
            lastId = tssDataInserter.getNewTopSummaryStatsIds(0, TopSummaryStatsDBTables.TOP_SUMMARY_STATS_DETAIL_STRING_MAP);
        }
        id = lastId;
        long timeStamp = System.currentTimeMillis();
        TssDetailString tssDetailString = new TssDetailString(id, detailString, timeStamp, timeStamp);
        int result = 0;
        try {
            result = tssDataInserter.addTssDetailString(safeGetStringBuffer(id).detailStringBuffer, tssDetailString);
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
        // A dropped string returns -1, and lastId still advances below, so that id is skipped.
        if (result == 0)
            id = -1l;
        else
            stringToIdStore.put(detailString, id);
        addedStringCount++;
        lastId++;
        return id;
    }

    public void reportMetrics() {
        stringToIdStore.report();
    }


    public int getSize() {
        return stringToIdStore.size();
    }

    public synchronized void reInitialize() {
        int threadPos = 0;
        // flush to calculate last insert id
        processTssDetailString(threadPos);
        initialized = false;
        addedStringCount = 0;
        lastId = 0;
        clearStore();
        // threadPos is 0 here, so initialize reloads mappings from shard 0 rather than setting
        // lastId to 1.
        initialize(threadPos);
    }

    public void processTssDetailString(int threadPos) {
        if (addedStringCount == 0) {
            return;
        }
        // The argument is ignored; bucket 0 and shard index 0 are always used.
        threadPos = 0;
        PerfDataPersistor qhelper = new PerfDataPersistor();
        TopSummaryStatsDataInserter tssInserter = qhelper.getTopSummaryStatsDataInserter();
        // swap with threads
        TSSDetailStringBuffer stringBuffer = safeGetStringBuffer(threadPos);
        try {
            int initialPosition = stringBuffer.detailStringBuffer.position();
            logger.log(Level.FINE, "TSS processTssDetailString initialPosition: " + initialPosition + " --- TSS details String Buffer Size: " + stringBuffer.detailStringBuffer.capacity() + " bytes");
            // The sequence is set to the next unused id before the rows are loaded; this step
            // fails on its own without stopping the load.
            tssInserter.setLatestTopSummaryStatsIds(lastId, TopSummaryStatsDBTables.TOP_SUMMARY_STATS_DETAIL_STRING_MAP);

            // Adders also lock this, so after the swap new rows go into the other buffer while the
            // filled one is loaded outside the lock.
            synchronized (this) {
                MonitoredByteBuffer tmpStream = stringBuffer.detailStringBuffer;
                stringBuffer.detailStringBuffer = stringBuffer.detailStringExtraBuffer;
                stringBuffer.detailStringExtraBuffer = tmpStream;
            }

            int initialPositionExtra = stringBuffer.detailStringExtraBuffer.position();

            logger.log(Level.FINE, "TSS processTssDetailString detailStringExtraBuffer.initialPositionExtra: " + initialPositionExtra
                    + " --- TSS detailStringExtraBuffer.Size: " + stringBuffer.detailStringExtraBuffer.capacity() + " bytes");

            // The column list matches the field order written by addTssDetailString, and the
            // separators match its ',' and ';'.
            int count = tssInserter.doInsert(threadPos, stringBuffer.detailStringExtraBuffer,
                    "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE top_summary_stats_detail_string_map FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (id, detail_string, create_ts_ms, last_modified_ts_ms )  ");
            logger.log(Level.FINE, "top_summary_stats_detail_string_map, total records inserted: " + count);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not update TOP_SUMMARY_STATS_DETAIL_STRING_MAP table with running ID", e);
        } finally {
            // The loaded buffer is cleared whether or not the load succeeded, so the next swap
            // starts from an empty spare.
            stringBuffer.detailStringExtraBuffer.clear();
        }
    }

    @VisibleForTesting
    public void initialize(int shardID) {
        // Runs once until reInitialize resets the flag; a negative shardID skips the database load
        // and starts ids at 1.
        if (!initialized) {
            if (shardID > -1) {
                reloadDetailStringMapFromDB(shardID);
            } else {
                lastId = 1;
            }
            initialized = true;
        }
    }

    /**
     * On failure the error is logged and the cache keeps what was put before the error, while
     * initialize still marks the store ready.
     */
    private void reloadDetailStringMapFromDB(int shardID) {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        TopSummaryStatsRetriever tssRetriever = qhelper.getTopSummaryStatsRetriever();
        try {
            List<TssDetailString> list = tssRetriever.getTSSDetailStringList(shardID, true);

            for (TssDetailString item : list) {
                stringToIdStore.put(item.getDetailString(), item.getId());
            }
        } catch (ServerException e) {
            logger.log(Level.SEVERE, "Failed to initialize TSS Detail String MAP cache", e);
        }
    }

    @VisibleForTesting
    public long[] getMinMaxTotal() {
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        long[] results = new long[3];

        for (Long id : stringToIdStore.values()) {
            if (id > max)
                max = id;
            if (id < min)
                min = id;
        }
        results[0] = min;
        results[1] = max;
        results[2] = stringToIdStore.size();
        return results;
    }

    public void testAddDetailString(long id, String detailString) {
        if (TEST_MODE) {
            stringToIdStore.put(detailString, id);
        }
    }

    /**
     * Removes every cached entry whose id is below minId and returns the count the store reports.
     */
    public int removeOldDetailString(final long minId) {
        return stringToIdStore.removeMatchingValues(new MonitoredMemoryEfficientStringKeyStore.ValueMatcher<Long>() {
            @Override
            public boolean matches(Long value) {
                return value < minId;
            }
        });
    }

    @VisibleForTesting
    public void clearStore() {
        stringToIdStore.clear();
    }
}
