/*
 * Deletes machine snapshots by id from the live and archive tables on every shard and from the
 * in-memory cache. It also maintains the hourly partitions of machine_snapshot_summary, and of its
 * shadow table when one is in use, through PerfDataPartitionPurge. The purge method picks the
 * reference time, the number of extra partitions and the table list, then runs either the parallel
 * or the direct partition routine.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.lang.ArrayUtils;

public class MachineSnapshotDataPurger extends RequestDataPurger {

    /**
     * Methods in this class log through this static logger. The Logger passed to the constructor
     * goes only to the parent.
     */
    private static final Logger logger = Logger.getLogger(MachineSnapshotDataPurger.class.getName());
    private static final int EXTRA_STARTUP_PARTITIONS = 9;
    private static final int EXTRA_BACKGROUND_PARTITIONS = 10;

    public MachineSnapshotDataPurger(PerfDataConnection shardConn, Logger logger) {
        super(shardConn, logger);
    }

    public void deleteMachineSnapshotsByIds(long[] snapshotIds) throws ServerException {
        // A null or empty id array returns before any SQL runs.
        if (ArrayUtils.isEmpty(snapshotIds)) {
            return;
        }

        logger.info("Deleting machine snapshots with ids: " + Arrays.toString(snapshotIds));

        String deleteSnapshots = "DELETE FROM machine_snapshot_summary WHERE id in <IN> ";
        // Replacing snapshot_ turns machine_snapshot_summary into
        // machine_snapshot_archive_summary, so the same id list also clears the archive table.
        String deleteArchivedSnapshots = PerfDataUtils.strReplace(deleteSnapshots, "snapshot_", "snapshot_archive_");

        shardConn.executeSqlDMLOnAllShardsWithIds(deleteSnapshots, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(deleteArchivedSnapshots, true, snapshotIds);

        MachineSnapshotMemoryDataStore store = MachineSnapshotMemoryDataStore.getMemoryDataStore();

        // After both deletes, each id is also dropped from the memory store, which clears it from
        // both the archived-id set and the per-machine cache.
        for (int i = 0; i < snapshotIds.length; i++) {
            store.removeSnapshot(snapshotIds[i]);
        }
    }

    /**
     * Always returns 0. Any exception during purging is logged as a warning and not rethrown.
     */
    public int purgeMachineSnapshotData(ReadWriteLock dbPartitionsLock, int retentionPeriod, IConfigurationManagerInternal configMgr,
                         boolean addPartitionsOnly) {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Purging machine snapshots older than given retention period of: " + retentionPeriod);
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();

        try {
            long latestTime;

            // With the flag set, partitions are laid out from the current clock. Otherwise the
            // second element of the stored snapshot statistics is used.
            if (ControllerFlags.getInstance().isCreateExtraPartitionsOnStartup()) {
                latestTime = ClockUtils.getCurrentTime();
            } else {
                long[] result = qhelper.getMachineSnapshotDataRetriever().getMachineSnapshotStats();
                latestTime = result[1];
            }
            long period;
            // One-hour partitions: 3,600,000 ms.
            period = TimeUnit.HOURS.toMillis(1L);

            int extraPartitions;
            // Adding partitions only uses 9 extra partitions; a full purge uses 10.
            if (addPartitionsOnly) {
                extraPartitions = EXTRA_STARTUP_PARTITIONS;
            } else {
                extraPartitions = EXTRA_BACKGROUND_PARTITIONS;
            }

            String[] activeTables = new String[] { "machine_snapshot_summary" };
            String[] shadowTables = new String[] { "machine_snapshot_summary_shadow" };

            PerfDataPartitionPurge purgeHelper = new PerfDataPartitionPurge();
            // The shadow table is included only when a config manager is present, duplicate
            // alteration is enabled and the shadow table exists. The table list then holds both
            // tables, active first.
            boolean duplicationPartitionsAlteration = (configMgr != null && configMgr.isDuplicatePartitionAlteration()
                                                         && purgeHelper.checkTablesExist(shadowTables));
            String[] tables = duplicationPartitionsAlteration ? Stream.of(activeTables, shadowTables).flatMap(Stream::of).toArray(String[]::new) : activeTables;
            
            // The flag selects the parallel or the direct routine. Both receive identical
            // arguments.
            if (ControllerFlags.getInstance().isPurgeSnapshotDataTablesInParallel()) {
                purgeHelper.purgePartitionsInParallel(dbPartitionsLock, tables, latestTime, period, retentionPeriod,
                        addPartitionsOnly, extraPartitions);
            } else {
                purgeHelper.purgePartitionsDirectly(dbPartitionsLock, tables, latestTime, period, retentionPeriod,
                        addPartitionsOnly, extraPartitions);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Failed to purge machine snapshots: ", ex);
        }
        logger.fine("Successfully purged machine snapshots..");

        return 0;
    }
}
