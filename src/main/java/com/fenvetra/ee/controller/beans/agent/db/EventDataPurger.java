/*
 * Removes event data from the in-memory store and from the sharded database, and maintains the
 * time partitions of the event tables. deleteEvents takes a map of ids to summaries and drops each
 * entry from EventMemoryDataStore. It then deletes from five live tables, and after them their
 * archive counterparts, on every shard, and finally asks EventFileManager to purge agent crash
 * logs. purgeEventData picks a reference time and a table list and hands them to
 * PerfDataPartitionPurge, run in parallel or directly as ControllerFlags decide; any failure there
 * is logged, not thrown.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.event.EventFileManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IUserCommentManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.lang.ArrayUtils;

public class EventDataPurger {

    /**
     * Supplied by the caller and used only to report a failed partition purge.
     */
    private final Logger logger;

    /**
     * Partition count passed on when purgeEventData runs with addPartitionsOnly true.
     */
    private static final int EXTRA_STARTUP_PARTITIONS = 9;

    /**
     * Partition count passed on for ordinary purges, when addPartitionsOnly is false.
     */
    private static final int EXTRA_BACKGROUND_PARTITIONS = 10;

    /**
     * Connection that runs every delete on all shards; it is package-visible and not final, so
     * code in the package can replace it after construction.
     */
    PerfDataConnection shardConn;

    public EventDataPurger(PerfDataConnection shardConn, Logger logger) {
        this.shardConn = shardConn;
        this.logger = logger;
    }

    /**
     * Runs ten separate statement calls in a fixed order, live tables first and archive tables
     * second; if one throws ServerException, the later calls and the crash-log purge are skipped.
     */
    public void deleteEvents(Map<Long, EventSummary> eventSummaries) throws ServerException {
        EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();
        for (Map.Entry<Long, EventSummary> entry : eventSummaries.entrySet()) {
            store.removeEvent(entry.getKey(), entry.getValue());
        }

        // eventdata_min is matched on id while the other four tables are matched on event_id, so
        // the same id array reaches the event rows and their related rows.
        String query1 = "DELETE FROM eventdata_min WHERE id in <IN> ";
        String query2 = "DELETE FROM eventdata_detail WHERE event_id in <IN> ";
        String query3 = "DELETE FROM eventdata_affected WHERE event_id in <IN> ";
        String query4 = "DELETE FROM eventdata_correlation_key WHERE event_id in <IN> ";
        String query5 = "DELETE FROM eventdata_property WHERE event_id in <IN> ";
        // Converts the boxed key set to long[] for the shard calls; a null key makes toPrimitive
        // throw NullPointerException, after the memory removals have already run.
        long[] eventSummaryIds = ArrayUtils.toPrimitive(eventSummaries.keySet().toArray(new Long[0]));

        shardConn.executeSqlDMLOnAllShardsWithIds(query1, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query2, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query3, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query4, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query5, true, eventSummaryIds);

        // for archive tables
        query1 = PerfDataUtils.strReplace(query1, "eventdata_", "eventdata_archive_");
        // Swapping the prefix turns each live table name into its archive name, e.g.
        // eventdata_detail becomes eventdata_archive_detail; the columns id and event_id contain
        // no eventdata_ prefix, so only the table name changes.
        query2 = PerfDataUtils.strReplace(query2, "eventdata_", "eventdata_archive_");
        query3 = PerfDataUtils.strReplace(query3, "eventdata_", "eventdata_archive_");
        query4 = PerfDataUtils.strReplace(query4, "eventdata_", "eventdata_archive_");
        query5 = PerfDataUtils.strReplace(query5, "eventdata_", "eventdata_archive_");
        shardConn.executeSqlDMLOnAllShardsWithIds(query1, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query2, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query3, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query4, true, eventSummaryIds);
        shardConn.executeSqlDMLOnAllShardsWithIds(query5, true, eventSummaryIds);

        // EventFileManager is fetched from the Guice injector on each call rather than kept as a
        // field.
        EventFileManager eventFileManager = GuiceEJBInjectorHolder.getInjector().getInstance(EventFileManager.class);
        eventFileManager.purgeAgentCrashLogs();
    }

    /**
     * Test entry point: it passes a null configuration manager and addPartitionsOnly false, so
     * shadow tables are never included and the background partition count applies.
     */
    @VisibleForTesting
    public int purgeEventData(ReadWriteLock dbPartitionsLock, int retentionPeriod, IUserCommentManagerInternal commentMgr) {
        return purgeEventData(dbPartitionsLock, retentionPeriod, null, null, false);
    }

    /**
     * Returns 0 whether the purge succeeds or an exception is caught and logged.
     */
    public int purgeEventData(ReadWriteLock dbPartitionsLock, int retentionPeriod, IUserCommentManagerInternal commentMgr,
                              IConfigurationManagerInternal configMgr, boolean addPartitionsOnly) {
        try {
            long latestTime;
            // With the flag set, partitions are laid out from the current clock time; otherwise
            // the second value returned by getEventDataStats is used as the latest time.
            if (ControllerFlags.getInstance().isCreateExtraPartitionsOnStartup()) {
                latestTime = ClockUtils.getCurrentTime();
            } else {
                PerfDataPersistor qhelper = new PerfDataPersistor();
                long[] result = qhelper.getEventDataRetriever().getEventDataStats();
                latestTime = result[1];
            }

            // 3600000 ms is one hour, the period handed to the partition helper.
            long period = 3600000L;
            int extraPartitions;
            if(addPartitionsOnly) {
                extraPartitions = EXTRA_STARTUP_PARTITIONS;
            } else {
                extraPartitions = EXTRA_BACKGROUND_PARTITIONS;
            }
            String[] activeTables = {
                    "eventdata_min",
                    "eventdata_affected",
                    "eventdata_detail",
                    "eventdata_correlation_key",
                    "eventdata_property",
            };
            String[] shadowTables = {
                    "eventdata_min_shadow",
                    "eventdata_affected_shadow",
                    "eventdata_detail_shadow",
                    "eventdata_correlation_key_shadow",
                    "eventdata_property_shadow",
            };

            PerfDataPartitionPurge purgeHelper = new PerfDataPartitionPurge();
            // Shadow tables are added only when a configuration manager is given, it enables
            // duplicate partition alteration, and checkTablesExist confirms the shadow tables; a
            // null configMgr short-circuits before any table check.
            boolean duplicationPartitionsAlteration = (configMgr != null && configMgr.isDuplicatePartitionAlteration()) && purgeHelper.checkTablesExist(shadowTables);
            String[] tables = activeTables;
            if (duplicationPartitionsAlteration) {
                // Concatenates the two arrays with the five live tables first and their five
                // shadows after, ten names in all.
                tables = Stream.of(activeTables, shadowTables).flatMap(Stream::of).toArray(String[]::new);
            }

            // Both helpers receive identical arguments; the flag chooses only the strategy.
            if (ControllerFlags.getInstance().isPurgeEventDataTablesInParallel()) {
                purgeHelper.purgePartitionsInParallel(dbPartitionsLock, tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitions);
            } else {
                purgeHelper.purgePartitionsDirectly(dbPartitionsLock, tables, latestTime, period, retentionPeriod, addPartitionsOnly, extraPartitions);
            }
        } catch (Exception ex) {
            // The exception is swallowed after logging, so the caller cannot tell a failed purge
            // from a successful one.
            this.logger.log(Level.SEVERE, "Purge of events failed: ", ex);
        }

        return 0;
    }
}
