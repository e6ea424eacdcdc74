/*
 * Drives partition upkeep for top summary stats tables through PerfDataPartitionPurge. For a
 * frequency, it picks a table set and a partition width; for the detail string map, it uses a
 * fixed id bucket. It finds the newest time or id and runs the purge in parallel or directly
 * depending on a controller flag. addPartitionsOnly selects 9 instead of 10 extra partitions.
 * Errors are logged, and both methods always return 0.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TopSummaryStatsPurger {
    private final Logger logger;
    private static final int EXTRA_STARTUP_PARTITIONS = 9;
    private static final int EXTRA_BACKGROUND_PARTITIONS = 10;
    public TopSummaryStatsPurger(Logger logger) {
        this.logger = logger;
    }
    public int purgeTopSummaryStats(ReadWriteLock dbPartitionsLock, TopSummaryStatsFrequency freq, int retentionPeriod, boolean addPartitionsOnly) {

        PerfDataPersistor qhelper = new PerfDataPersistor();
        String[] tables = null;
        // Width in milliseconds: FIVE_MIN sets 1 hour (3600000), HOUR 6 hours (21600000), HALF_DAY
        // 3 days (259200000).
        long period = 3600 * 1000l;
        switch (freq) {
            case FIVE_MIN:
                tables = new String[]{"top_summary_stats", "top_summary_stats_tier_five_min", "top_summary_stats_app_five_min"};
                period = 60 * 60 * 1000l;
                break;
            case HOUR:
                tables = new String[]{"top_summary_stats_one_hour", "top_summary_stats_tier_one_hour", "top_summary_stats_app_one_hour"};
                period = 6 * 60 * 60 * 1000l;
                break;
            case HALF_DAY:
                period = 3 * 24 * 60 * 60 * 1000l;
                tables = new String[]{"top_summary_stats_half_day", "top_summary_stats_tier_half_day", "top_summary_stats_app_half_day"};
                break;
        }
        int extraPartitions;
        if (addPartitionsOnly)
            extraPartitions = EXTRA_STARTUP_PARTITIONS;
        else
            extraPartitions = EXTRA_BACKGROUND_PARTITIONS;
        logger.log(Level.FINE, "purging retentionPeriod = " + retentionPeriod);
        logger.log(Level.FINE, "purging  period = " + period);
        try {
            long latestTime;
            // The newest time comes from the clock when the startup flag is set; otherwise it is
            // the second element of the stored data statistics.
            if (ControllerFlags.getInstance().isCreateExtraPartitionsOnStartup()) {
                latestTime = ClockUtils.getCurrentTime();
            } else {
                long[] result = qhelper.getTopSummaryStatsRetriever().getTopSummaryStatsDataStats();
                latestTime = result[1];
            }
            logger.log(Level.FINE, "purging latestTime = " + new Date(latestTime));
            PerfDataPartitionPurge purgeHelper = new PerfDataPartitionPurge();
            if (ControllerFlags.getInstance().isPurgeTopSummaryStatsTablesInParallel())
                purgeHelper.purgePartitionsInParallel(dbPartitionsLock, tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitions);
            else
                purgeHelper.purgePartitionsDirectly(dbPartitionsLock, tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitions);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Purge of events failed: ", ex);
        }
        return 0;
    }

    public int purgeTopSummaryStatsDetailString(ReadWriteLock dbPartitionsLock, int retentionSize, int shardID, boolean addPartitionsOnly) {

        PerfDataPersistor qhelper = new PerfDataPersistor();
        String[] tables = new String[]{"top_summary_stats_detail_string_map"};
        // Partitions here cover ranges of 50000 ids, and ids take the place of timestamps in the
        // purge call.
        long bucketSize = 50000;

        int extraPartitions;
        if (addPartitionsOnly)
            extraPartitions = EXTRA_STARTUP_PARTITIONS;
        else
            extraPartitions = EXTRA_BACKGROUND_PARTITIONS;

        try {
            long latestID = qhelper.getTopSummaryStatsRetriever().getTSSDetailStringMaxID(shardID);
            logger.log(Level.FINE, "purging latestID = " + latestID);
            PerfDataPartitionPurge purgeHelper = new PerfDataPartitionPurge();
            // An empty table reports 0, which is passed on as 1.
            long latestTime = (latestID == 0) ? 1 : latestID;
            if (ControllerFlags.getInstance().isPurgeTopSummaryStatsTablesInParallel())
                purgeHelper.purgePartitionsInParallel(dbPartitionsLock, tables,
                        latestTime, bucketSize, retentionSize, addPartitionsOnly, extraPartitions);
            else
                purgeHelper.purgePartitionsDirectly(dbPartitionsLock, tables,
                        latestTime, bucketSize, retentionSize, addPartitionsOnly, extraPartitions);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Purge of events failed: ", ex);
        }
        return 0;
    }

}
