/*
 * Deletes request segment data from live and archive tables on all database shards, and trims the
 * time-partitioned request data tables. deleteRequestDataByIds deletes rows by id from four live
 * tables and their archive counterparts, then evicts the same ids from RequestMemoryDataStore.
 * purgeRequestData picks a latest time, a one-hour period and extra partition counts, then hands
 * the v1 and v2 table sets to PerfDataPartitionPurge, either in parallel or directly. The
 * constructor supplies the shard connection and logger that both paths share.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class RequestDataPurger
{
    protected final Logger logger;
    protected PerfDataConnection shardConn;

    // Extra partitions for v1 tables when run at startup
    private static final int V1_EXTRA_STARTUP_PARTITIONS = 9;
    // Extra partitions for v2 tables when run at startup
    private static final int V2_EXTRA_STARTUP_PARTITIONS = 2;
    // Extra partitions for both table sets on background runs
    private static final int EXTRA_BACKGROUND_PARTITIONS = 10;

    /**
     * The <IN> placeholder stays in these statements and is passed with the id array to
     * executeSqlDMLOnAllShardsWithIds. deleteRequests instead fills it itself through
     * PerfDataUtils.getInClause.
     */
    private static final String DELETE_REQUEST_SUMMARY_BY_IDS = "DELETE FROM requestdata_summary WHERE id in <IN> ";

    private static final String DELETE_REQUEST_EXITCALL_BY_IDS = "DELETE FROM requestdata_exitcall WHERE request_id in <IN> ";

    private static final String DELETE_REQUEST_PROPERTIES_BY_IDS = "DELETE FROM requestdata_properties WHERE request_id in <IN> ";

    private static final String DELETE_REQUEST_PARENT_SNAPSHOT_TO_RSD_MAPPING_BY_IDS = "DELETE FROM parent_snapshot_to_rsd_mapping WHERE rsd_id in <IN> ";

    private static final String PARENT_SNAPSHOT_TO_RSD_MAPPING_TABLE = "parent_snapshot_to_rsd_mapping";

    private static final String PARENT_SNAPSHOT_TO_RSD_MAPPING_ARCHIVE_TABLE = "parent_snapshot_to_rsd_mapping_archive";

    private static final String REQUEST_DATA_TABLE_PREFIX = "requestdata_";

    private static final String REQUEST_DATA_ARCHIVE_TABLE_PREFIX = "requestdata_archive_";

    RequestDataPurger(PerfDataConnection shardConn, Logger logger)
    {
        this.shardConn = shardConn;
        this.logger = logger;
    }

    public void deleteRequestDataByIds(long[] requestIds, RequestSegmentData[] requests) throws ServerException
    {
        // Archive queries come from prefix substitution, so requestdata_summary becomes
        // requestdata_archive_summary. The mapping table has no requestdata_ prefix, so its
        // archive query swaps the full table name instead.
        String queryDeleteRequestArchiveSummaryByIds = PerfDataUtils.strReplace(DELETE_REQUEST_SUMMARY_BY_IDS, REQUEST_DATA_TABLE_PREFIX, REQUEST_DATA_ARCHIVE_TABLE_PREFIX);
        String queryDeleteRequestArchiveExitcallByIds = PerfDataUtils.strReplace(DELETE_REQUEST_EXITCALL_BY_IDS, REQUEST_DATA_TABLE_PREFIX, REQUEST_DATA_ARCHIVE_TABLE_PREFIX);
        String queryDeleteRequestArchivePropertiesByIds = PerfDataUtils.strReplace(DELETE_REQUEST_PROPERTIES_BY_IDS, REQUEST_DATA_TABLE_PREFIX, REQUEST_DATA_ARCHIVE_TABLE_PREFIX);
        String queryDeleteRequestArchiveParentSnapshotToRsdMappingByIds = PerfDataUtils.strReplace(DELETE_REQUEST_PARENT_SNAPSHOT_TO_RSD_MAPPING_BY_IDS, PARENT_SNAPSHOT_TO_RSD_MAPPING_TABLE, PARENT_SNAPSHOT_TO_RSD_MAPPING_ARCHIVE_TABLE);
        // Live tables are cleared first and archive tables second, each statement on all shards
        // with the same ids. The cache is evicted only after all eight statements succeed. A
        // ServerException from any statement propagates and skips the statements after it.
        this.shardConn.executeSqlDMLOnAllShardsWithIds(DELETE_REQUEST_SUMMARY_BY_IDS, true, requestIds);
        this.shardConn.executeSqlDMLOnAllShardsWithIds(DELETE_REQUEST_EXITCALL_BY_IDS, true, requestIds);
        this.shardConn.executeSqlDMLOnAllShardsWithIds(DELETE_REQUEST_PROPERTIES_BY_IDS, true, requestIds);
        this.shardConn.executeSqlDMLOnAllShardsWithIds(DELETE_REQUEST_PARENT_SNAPSHOT_TO_RSD_MAPPING_BY_IDS, true, requestIds);
        this.shardConn.executeSqlDMLOnAllShardsWithIds(queryDeleteRequestArchiveSummaryByIds, true, requestIds);
        this.shardConn.executeSqlDMLOnAllShardsWithIds(queryDeleteRequestArchiveExitcallByIds, true, requestIds);
        this.shardConn.executeSqlDMLOnAllShardsWithIds(queryDeleteRequestArchivePropertiesByIds, true, requestIds);
        this.shardConn.executeSqlDMLOnAllShardsWithIds(queryDeleteRequestArchiveParentSnapshotToRsdMappingByIds, true, requestIds);
        RequestMemoryDataStore store = getMemoryDataStore();
        // requests is read in step with requestIds, so it must be non-null and at least as long.
        // The request at index i is passed with id i to removeRequest.
        if (requestIds != null)
        {
            int pos = 0;
            for (long id : requestIds)
            {
                store.removeRequest(id, requests[pos]);
                pos++;
            }
        }
    }

    @VisibleForTesting
    RequestMemoryDataStore getMemoryDataStore()
    {
        return RequestMemoryDataStore.getMemoryDataStore();
    }

    private void deleteRequests(String sql, String[] guids) throws ServerException
    {
        String deleteRequestByGuids = sql;
        // Builds the IN list once, then derives the archive statement from the filled live
        // statement by swapping both the requestdata_ prefix and the mapping table name. The live
        // statement runs before the archive one.
        String inClause = PerfDataUtils.getInClause(guids);
        deleteRequestByGuids = PerfDataUtils.strReplace(deleteRequestByGuids, "<IN>", inClause);
        String deleteRequestArchiveByGuids = PerfDataUtils.strReplace(deleteRequestByGuids, REQUEST_DATA_TABLE_PREFIX, REQUEST_DATA_ARCHIVE_TABLE_PREFIX);
        deleteRequestArchiveByGuids = PerfDataUtils.strReplace(deleteRequestArchiveByGuids, PARENT_SNAPSHOT_TO_RSD_MAPPING_TABLE, PARENT_SNAPSHOT_TO_RSD_MAPPING_ARCHIVE_TABLE);
        this.shardConn.executeSqlDMLOnAllShards(deleteRequestByGuids);
        this.shardConn.executeSqlDMLOnAllShards(deleteRequestArchiveByGuids);
    }

    @VisibleForTesting
    public int purgeRequestData(ReadWriteLock dbPartitionsLock, int retentionPeriod)
    {
        // Passes no configuration manager, so shadow tables are never included. Passes
        // addPartitionsOnly false, so the background extra-partition count applies to both table
        // sets.
        return purgeRequestData(dbPartitionsLock, retentionPeriod, null, false);
    }

    public int purgeRequestData(ReadWriteLock dbPartitionsLock, int retentionPeriod, IConfigurationManagerInternal configMgr, boolean addPartitionsOnly)
    {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        try
        {
            long latestTime;
            // With the flag set, the current time is used as the latest time;
            // otherwise the latest time comes from the stored request data stats.
            if (ControllerFlags.getInstance().isCreateExtraPartitionsOnStartup())
            {
                latestTime = ClockUtils.getCurrentTime();
            }
            else
            {
                // Only the second element of the stats array is used, as the latest time.
                long[] result = qhelper.getRequestDataRetriever().getRequestDataStats();
                latestTime = result[1];
            }
            // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
            long period = 60 * 60 * 1000;
            int extraPartitionsV1, extraPartitionsV2;
            // set extra partition as required for the purpose(Startup/background)
            if (addPartitionsOnly)
            {
                extraPartitionsV1 = V1_EXTRA_STARTUP_PARTITIONS;
                extraPartitionsV2 = V2_EXTRA_STARTUP_PARTITIONS;
            }
            else
            {
                extraPartitionsV1 = EXTRA_BACKGROUND_PARTITIONS;
                extraPartitionsV2 = EXTRA_BACKGROUND_PARTITIONS;
            }
            PerfDataPartitionPurge purgeHelper = new PerfDataPartitionPurge();
            // Shadow tables are added only when a configuration manager is given, duplicate
            // partition alteration is on, and checkTablesExist reports true. v1 and v2 are checked
            // separately, so one set can gain shadows while the other does not.
            boolean duplicationPartitionsAlterationV1 = (configMgr != null && configMgr.isDuplicatePartitionAlteration() && purgeHelper.checkTablesExist(PerfDataConstants.RSD_V1_SHADOW_TABLES));
            boolean duplicationPartitionsAlterationV2 = (configMgr != null && configMgr.isDuplicatePartitionAlteration() && purgeHelper.checkTablesExist(PerfDataConstants.RSD_V2_SHADOW_TABLES));
            // Base tables come first and shadow tables are appended after them, so two base names
            // and two shadow names give a four-element array.
            String[] rsdV1Tables = duplicationPartitionsAlterationV1 ? Stream.of(PerfDataConstants.RSD_V1_TABLES, PerfDataConstants.RSD_V1_SHADOW_TABLES).flatMap(Stream::of).toArray(String[]::new) : PerfDataConstants.RSD_V1_TABLES;
            String[] rsdV2Tables = duplicationPartitionsAlterationV2 ? Stream.of(PerfDataConstants.RSD_V2_TABLES, PerfDataConstants.RSD_V2_SHADOW_TABLES).flatMap(Stream::of).toArray(String[]::new) : PerfDataConstants.RSD_V2_TABLES;
            // In both modes v1 tables are processed before v2. The flag only selects which helper
            // method handles each set.
            if (ControllerFlags.getInstance().isPurgeSnapshotDataTablesInParallel())
            {
                purgeHelper.purgePartitionsInParallel(dbPartitionsLock, rsdV1Tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitionsV1);
                purgeHelper.purgePartitionsInParallel(dbPartitionsLock, rsdV2Tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitionsV2);
            }
            else
            {
                purgeHelper.purgePartitionsDirectly(dbPartitionsLock, rsdV1Tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitionsV1);
                purgeHelper.purgePartitionsDirectly(dbPartitionsLock, rsdV2Tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitionsV2);
            }
        }
        catch (Exception ex)
        {
            // Any failure is logged and swallowed, whether it comes from the flag read, the stats
            // lookup or either table set. If the v1 call throws, the v2 set is not processed.
            this.logger.log(Level.SEVERE, "Purge of events failed: ", ex);
        }
        // 0 is returned on every path, success or failure.
        return 0;
    }
}
