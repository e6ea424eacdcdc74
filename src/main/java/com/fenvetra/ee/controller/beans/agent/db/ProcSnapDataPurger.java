/*
 * Removes process snapshot data from the database, either for a list of snapshot ids or by purging
 * whole time partitions older than the retention period. An id delete runs eight statements on all
 * shards, covering the four live tables and their archive counterparts, and then drops each id
 * from the in-memory store. The partition purge picks a reference time and builds the table list.
 * The shadow table is added when duplicate partition alteration is on and the table exists.
 * PerfDataPartitionPurge then does the work, either in parallel or directly.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class ProcSnapDataPurger extends RequestDataPurger {

    /**
     * Extra partition count given to the purge helper. It is 9 on the add-partitions-only path and
     * one more, 10, for a regular purge.
     */
    private static final int EXTRA_STARTUP_PARTITIONS = 9;
    private static final int EXTRA_BACKGROUND_PARTITIONS = EXTRA_STARTUP_PARTITIONS + 1;

    public ProcSnapDataPurger(PerfDataConnection shardConn, Logger logger){
        super(shardConn, logger);
    }

    public void deleteProcessSnapshotsByIds(long[] snapshotIds) throws ServerException {
        String query1 = "DELETE FROM process_snapshot_summary WHERE id in <IN> ";
        String query2 = "DELETE FROM process_snapshot_properties WHERE request_id in <IN> ";
        String query3 = "DELETE FROM process_snapshot_bt_calls WHERE request_id in <IN> ";
        String query4 = "DELETE FROM process_snapshot_allocation_data WHERE request_id in <IN> ";
        // Aims the same deletes at the archive tables by turning snapshot_ into snapshot_archive_.
        // For example, process_snapshot_summary becomes process_snapshot_archive_summary, which is
        // the table archiveProcSnaps writes to.
        String query5 = PerfDataUtils.strReplace(query1,"snapshot_","snapshot_archive_");
        String query6 = PerfDataUtils.strReplace(query2,"snapshot_","snapshot_archive_");
        String query7 = PerfDataUtils.strReplace(query3,"snapshot_","snapshot_archive_");
        String query8 = PerfDataUtils.strReplace(query4,"snapshot_","snapshot_archive_");
        shardConn.executeSqlDMLOnAllShardsWithIds(query1, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query2, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query3, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query4, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query5, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query6, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query7, true, snapshotIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query8, true, snapshotIds);
        ProcSnapMemoryDataStore store = ProcSnapMemoryDataStore.getMemoryDataStore();

        // update cache too
        if (snapshotIds != null) {
            for (int pos=0;pos<snapshotIds.length;pos++) {
                store.removeSnapshot(snapshotIds[pos]);
            }
        }
    }


    // purge whole partitions

    public int purgeProcessSnapshotData(ReadWriteLock dbPartitionsLock, int retentionPeriod, IConfigurationManagerInternal configMgr, boolean addPartitionsOnly) {
            // Always returns 0. A failure anywhere below is logged as SEVERE and not rethrown, so
            // callers cannot tell from the result whether the purge ran.
            PerfDataPersistor qhelper = new PerfDataPersistor();
        try
        {
            long latestTime;
            // With the startup flag, the current clock is the reference time. Otherwise the second
            // value from the stored snapshot stats is used.
            if (ControllerFlags.getInstance().isCreateExtraPartitionsOnStartup()) {
                latestTime = ClockUtils.getCurrentTime();
            } else {
                final long[] result = qhelper.getProcessSnapshotDataRetriever().getProcessSnapshotStats();
                latestTime = result[1];
            }

            // The period passed to the purge helper: one hour in milliseconds.
            final long period = 3600000;
            final int extraPartitions = addPartitionsOnly ? EXTRA_STARTUP_PARTITIONS : EXTRA_BACKGROUND_PARTITIONS;
            final String[] activeTables = new String[]{
                    "process_snapshot_summary",
                    "process_snapshot_properties",
                    "process_snapshot_bt_calls",
                    "process_snapshot_allocation_data"
            };

            final String[] shadowTables = new String[]{"process_snapshot_summary_shadow"};
            PerfDataPartitionPurge purgeHelper = new PerfDataPartitionPurge();
            // The shadow table is included only when a config manager is given, it enables
            // duplicate partition alteration, and the shadow table exists. In that case tables
            // holds five names; otherwise it holds the four active ones.
            boolean duplicationPartitionsAlteration = configMgr != null && configMgr.isDuplicatePartitionAlteration() && purgeHelper.checkTablesExist(shadowTables);
            String[] tables = duplicationPartitionsAlteration ? Stream.of(activeTables, shadowTables).flatMap(Stream::of).toArray(String[]::new) : activeTables;

            // A controller flag chooses between the parallel and the direct purge. Both receive
            // the same tables, times and partition counts.
            if (ControllerFlags.getInstance().isPurgeSnapshotDataTablesInParallel()) {
                purgeHelper.purgePartitionsInParallel(dbPartitionsLock,
                        tables,
                        latestTime, period, retentionPeriod,addPartitionsOnly,
                        extraPartitions);
            } else {
                purgeHelper.purgePartitionsDirectly(dbPartitionsLock,tables,latestTime, period, retentionPeriod,addPartitionsOnly,
                        extraPartitions);
            }
        }catch (Exception ex){
            logger.log(Level.SEVERE,"Purge of process snapshots failed: ", ex);
        }

        return 0;
    }
}
