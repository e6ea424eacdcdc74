/*
 * Keeps the MySQL range partitions of time-partitioned tables in step with time: for each table it
 * adds partitions ahead of the latest period and drops those older than the retention window.
 * alterPartitionsAsRequired first builds an AlterPartitionsSpec under the caller's read lock. Only
 * if that finds work does it take the write lock, rebuild the spec and run the ALTER TABLE
 * statements, either inline or as one task per table. Partition names per shard and table are
 * cached in allShardPartitions, which getAllPartitions fills from information_schema and which is
 * updated after each successful add or drop. The spec is therefore built from the cache rather
 * than from repeated queries, and the callers here use shard 0.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public final class PerfDataPartitionPurge {

    private static final Logger logger = Logger.getLogger(PerfDataPartitionPurge.class.getName())
    ;
    public static final String PARTITION_PREFIX = "PART";
    public static final String INITIAL_PARTITION = "PARTMAX";
    /**
     * Maps a shard ID to a map from table name to partition names without the prefix. The inner
     * map is locked on itself. The code below expects the initial partition's suffix as the last
     * entry of each list. A table missing from the inner map means its names still have to be read
     * from the database.
     */
    public static final Map<Integer, Map<String, List<String>>> allShardPartitions = new ConcurrentHashMap<Integer, Map<String, List<String>>>();
    
    /**
     * Takes the new name without its prefix, so after adding PART12 a list 10, 11, MAX becomes 10,
     * 11, 12, MAX. The suffix is removed, the name appended and the suffix appended again so that
     * it stays last. If the shard or table has no cache entry, the resulting exception is caught
     * and logged, and the database change stands.
     */
    private static void addPartitionToCache(int shardID, String partTable, 
            String partName) {
        try {
            Map<String, List<String>> allPartitions = allShardPartitions.get(shardID);
            synchronized (allPartitions) {
                List<String> list = allPartitions.get(partTable);
                list.remove(INITIAL_PARTITION.substring(PARTITION_PREFIX.length()));
                list.add(partName);
                list.add(INITIAL_PARTITION.substring(PARTITION_PREFIX.length()));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "adding partitions to cache failed, "
                    + "trying to partition anyways "
                    + "(partTable="+partTable + ", partName=" + partName +")", ex);
        }
    }

    /**
     * Removes the prefix-free name after a successful DROP PARTITION. As in addPartitionToCache, a
     * missing shard or table entry is only logged.
     */
    private static void removePartitionFromCache(int shardID, String partTable, 
            String partName) {
        try {
            Map<String, List<String>> allPartitions = allShardPartitions.get(shardID);
            synchronized (allPartitions) {
                List<String> list = allPartitions.get(partTable);
                list.remove(partName);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "removing partitions from cache failed, trying to partition anyways "
                    + "(partTable="+partTable + ", partName=" + partName +")", ex);
        }
    }

    /**
     * Answers from the cache when the table's list is there; otherwise it reads the partition
     * names for schema controller on the given shard and caches the sorted result. The whole
     * lookup, query included, runs under the PerfDataUtils class lock, so concurrent first readers
     * of a table cause a single query and the later ones find the cached list. A failed read
     * caches nothing, so the next call tries again.
     */
    public static String[] getAllPartitions(int shardID, String tableName, PerfDataConnection shardConn) throws InternalServerException {
        PartitionNameSorter sorter = new PartitionNameSorter();
        List<String> sortedNames;
        // correctly synchronize access to the shared cache
        synchronized (PerfDataUtils.class) {
            Map<String, List<String>> allPartitions = allShardPartitions.get(shardID);
            if (allPartitions == null) {
                allPartitions = new HashMap<String, List<String>>();
                allShardPartitions.put(shardID, allPartitions);
            }

            synchronized (allPartitions) {
                List<String> list = allPartitions.get(tableName);
                if (list != null) {
                    // Returns a new array, so callers cannot change the cached list through it.
                    return list.toArray(new String[list.size()]);
                }
            }

            // not cached yet: read the partitions from the database
            Statement stmt = null;
            ResultSet rs = null;
            Connection conn = null;

            String sql = "SELECT distinct partition_name "
                    + "FROM information_schema.partitions "
                    + "where table_schema = 'controller' "
                    + " AND table_name = '<FROM_TABLE>'";
            sql = PerfDataUtils.strReplace(sql, "<FROM_TABLE>", tableName);

            try {
                // The connection, statement and result set are closed in finally whatever the
                // outcome.
                conn = shardConn.getShardDataSource(shardID).getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(sql);

                while (rs.next()) {
                    String partName = rs.getString(1);


                    // MySQL reports one row with a NULL partition name for a table that is not
                    // partitioned, so that case counts as an error. Because the throw is inside
                    // the try, the catch below logs it and rethrows it wrapped.
                    if (partName == null) {
                        throw new InternalServerException("Failed getting partition information for tables:  no partitions found (" + sql + ")");
                    }

                    sorter.addPartitionName(partName);
                }

            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Failed getting partition information for tables (" + sql + ")", ex);
                throw new InternalServerException("Failed getting partition information for tables (" + sql + ")", ex);
            } finally {
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            }
            sortedNames = sorter.getSortedPartitionNames();
            synchronized (allPartitions) {
                allPartitions.put(tableName, sortedNames);
            }
        }
        // Reached only on a cache miss. A null result from the sorter becomes an empty array.
        if (sortedNames == null) {
            return new String[0];
        } else {
            return sortedNames.toArray(new String[sortedNames.size()]);
        }
    }

    /**
     * Runs DESC for each table on shard 0 and returns false at the first table whose description
     * fails, for instance because the table does not exist. An empty array yields true. Each
     * iteration opens and closes its own connection.
     */
    public boolean checkTablesExist(String[] tableNames) throws InternalServerException {
        PerfDataConnection shardConn = new PerfDataConnection();

        for (String tableName : tableNames) {
            Statement stmt = null;
            ResultSet rs = null;
            Connection conn = null;

            String sql = "desc <TABLE_NAME>";

            sql = PerfDataUtils.strReplace(sql, "<TABLE_NAME>", tableName);


            try {
                conn = shardConn.getShardDataSource(0).getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(sql);
            } catch (SQLException ex) {

                logger.log(Level.SEVERE, "Failed to get description of table " + tableName + " due to " + ex.toString(), ex);
                return false;
            }
            finally {
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            }

        }
        return true;
    }

    /**
     * Same as purgePartitionsInParallel, except that every statement runs on the calling thread.
     */
    public void purgePartitionsDirectly(ReadWriteLock dbPartitionsLock, String[] tableNames, long latestTime, long period, int retentionPeriod, boolean addPartitionsOnly, int extraPartitions) throws InternalServerException {
        PerfDataConnection shardConn = new PerfDataConnection();

        alterPartitionsAsRequired(dbPartitionsLock, tableNames, latestTime, period, retentionPeriod, shardConn, false, addPartitionsOnly, extraPartitions);
    }

    /**
     * Creates a new PerfDataConnection for each call and delegates with inParallel set, so each
     * table's alterations become a separate task.
     */
    public void purgePartitionsInParallel(ReadWriteLock dbPartitionsLock, String[] tableNames, long latestTime, long period, int retentionPeriod, boolean addPartitionsOnly, int extraPartitions) throws InternalServerException {
        PerfDataConnection shardConn = new PerfDataConnection();

        alterPartitionsAsRequired(dbPartitionsLock, tableNames, latestTime, period, retentionPeriod, shardConn, true, addPartitionsOnly, extraPartitions);
    }

    /**
     * Splits the spec into one spec per table and hands only the tables that have work to
     * PerfDataUtils.executeTasksProceedOnExecutionException. It is called while
     * alterPartitionsAsRequired holds the write lock.
     */
    private void alterPartitionsInParallel(String[] tableNames, PerfDataConnection shardConn, AlterPartitionsSpec spec) throws InternalServerException {
        List<AlterPartitionsTask> tasks = new ArrayList<AlterPartitionsTask>();
        for (String tableName : tableNames) {
            AlterPartitionsSpec specForTable = spec.getAlterPartitionsSpecForTable(tableName);
            if (specForTable.hasAlterations()) {
                tasks.add(new AlterPartitionsTask(tableName, shardConn, specForTable));
            }
        }
        if (!tasks.isEmpty()) {
            PerfDataUtils.executeTasksProceedOnExecutionException(tasks);
        }
    }

    /**
     * Works out from the cached partition lists which partitions each table needs added and which
     * dropped, plus the largest cutoff time among the drops. A partition PARTn gets the bound
     * n*period. The current period's partition is therefore numbered latestTime/period + 1: with
     * latestTime 10500 and period 1000, latestPeriod is 11 and PART11 gets bound 11000.
     */
    private AlterPartitionsSpec specifyPartitionsToAlter(String[] tableNames, long latestTime, long period, int retentionPeriod, PerfDataConnection shardConn,
            boolean addPartitionsOnly, int extraPartitions) throws InternalServerException {
        int shardID=0;

        AlterPartitionsSpec alterPartitionsSpec = new AlterPartitionsSpec();
        // no latest time known: nothing to alter
        if (latestTime <= 0) {
            return alterPartitionsSpec;
        }

        int latestPeriod = (int) (latestTime / period);
        latestPeriod++;

        long maxCutoffTime = 0;
        for (String tableName : tableNames) {
            String[] parts = getAllPartitions(shardID, tableName, shardConn);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("All Partitions for " + tableName + " : " + Arrays.toString(parts));
            }

            if (parts.length == 1) {
                // only maxpart exists (yet): partition it now!
                String partName = PARTITION_PREFIX + latestPeriod;
                long periodTime = latestPeriod * period;

                // With latestPeriod 11 and extraPartitions 2, this branch adds PART11, PART12 and
                // PART13 with bounds 11000, 12000 and 13000.
                alterPartitionsSpec.includeAddPartitionSpec(tableName, partName, periodTime);
                for (int extra = 1; extra <= extraPartitions; extra++) {
                    partName = PARTITION_PREFIX + (latestPeriod + extra);
                    periodTime = (latestPeriod + extra) * period;
                    alterPartitionsSpec.includeAddPartitionSpec(tableName, partName, periodTime);
                }
            } else {
                // check if another partition is needed and partition (if not only pre-partitioning)
                String lastPart = parts[parts.length - 2];

                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Last Partition for " + tableName + " : " + lastPart);
                }

                // The second-to-last entry is the newest numbered partition because the initial
                // partition's suffix sits last. It must parse as an integer, which holds only for
                // names stored without the prefix.
                int lastVal = Integer.parseInt(lastPart);

                // New partitions start after the newest existing one. With latestPeriod 11,
                // extraPartitions 2 and newest 11, the outer test 11 <= 12 passes and both extra 1
                // and extra 2 pass, adding PART12 and PART13. With newest 12, only extra 2 passes,
                // adding PART13 without a duplicate. With newest 13, or with extraPartitions 0,
                // nothing is added.
                if (lastVal <= latestPeriod + extraPartitions - 1) {
                    for (int extra = 1; extra <= extraPartitions; extra++) {
                        if (lastVal <= latestPeriod + extra - 1) {
                            String partName = PARTITION_PREFIX + (latestPeriod + extra);
                            long periodTime = (latestPeriod + extra) * period;
                            alterPartitionsSpec.includeAddPartitionSpec(tableName, partName, periodTime);
                        }
                    }
                }

                if (!addPartitionsOnly) {
                    // if retention period is zero, partitions will be removed immediately

                    for (String partName : parts) {
                        if (!partName.equals(INITIAL_PARTITION.substring(PARTITION_PREFIX.length()))) {
                            // A partition is dropped when latestPeriod minus its number exceeds
                            // retentionPeriod. With latestPeriod 11 and retention 3, PART7
                            // (difference 4) is dropped and PART8 (difference 3) is kept, and
                            // 7*period feeds maxCutoffTime.
                            int curPeriod = Integer.parseInt(partName);
                            // drop the partition if required
                            if (retentionPeriod == 0 || latestPeriod - curPeriod > retentionPeriod) {
                                long cutoffTime = curPeriod * period;
                                if (maxCutoffTime < cutoffTime) {
                                    maxCutoffTime = cutoffTime;
                                }
                                alterPartitionsSpec.includeDropPartitionSpec(tableName, PARTITION_PREFIX + partName);
                            }
                        }
                    }
                }
            }
        }
        // Stays 0 when nothing is dropped.
        alterPartitionsSpec.setCutoffTime(maxCutoffTime);
        return alterPartitionsSpec;
    }

    // returns true if given tables require partition alterations
    private boolean tablesRequireAlterations(ReadWriteLock dbPartitionsLock, String[] tableNames, long latestTime, long period, int retentionPeriod, PerfDataConnection shardConn,
            boolean addPartitionsOnly, int extraPartitions) throws InternalServerException {
        // Builds the spec under the shared lock, which other holders of the read lock can hold at
        // the same time. The lock is released in finally even if the database read throws.
        // Timestamps are taken only when INFO is on; otherwise they stay 0 and are unused.
        boolean isInfoLogging = logger.isLoggable(Level.INFO);
        long sharedLockRequestedTime = isInfoLogging ? ClockUtils.getCurrentTime() : 0;
        dbPartitionsLock.readLock().lock();

        long sharedLockAcquiredTime = isInfoLogging ? ClockUtils.getCurrentTime() : 0;

        AlterPartitionsSpec alterPartitionsSpec;
        try {
            alterPartitionsSpec = specifyPartitionsToAlter(tableNames, latestTime, period, retentionPeriod, shardConn, 
                addPartitionsOnly, extraPartitions);
        } finally {
            dbPartitionsLock.readLock().unlock();
        }

        if (isInfoLogging) {
            logger.info("Assembled AlterPartitionsSpec and found " + alterPartitionsSpec.getAddPartitionCount() +
                " partitions to add and " + alterPartitionsSpec.getDropPartitionCount() + " partitions to drop in "
                + (ClockUtils.getCurrentTime() - sharedLockAcquiredTime) + " ms, shared lock acquisition time was "
                + (sharedLockAcquiredTime - sharedLockRequestedTime) + " ms, for tables: " + Arrays.asList(tableNames));
        }

        return alterPartitionsSpec.hasAlterations();
    }

    /**
     * The spec is built twice: first under the read lock and, if it finds work, again under the
     * write lock before executing. Another caller may have added or dropped partitions between the
     * two locks, and those alterations update the cache that the second spec is built from.
     * alterationsHappened stays false when either spec is empty, which leads to the 'No partitions
     * altered' log.
     */
    public void alterPartitionsAsRequired(ReadWriteLock dbPartitionsLock, String[] tableNames, long latestTime, long period, int retentionPeriod, PerfDataConnection shardConn,
            boolean inParallel, boolean addPartitionsOnly, int extraPartitions) throws InternalServerException {
        boolean isInfoLogging = logger.isLoggable(Level.INFO);
        AlterPartitionsSpec alterPartitionsSpec = null;

        boolean alterationsHappened = false;
        if (tablesRequireAlterations(dbPartitionsLock, tableNames, latestTime, period, retentionPeriod, shardConn, addPartitionsOnly, extraPartitions)) {

            long exclusiveLockRequestedTime = isInfoLogging ? ClockUtils.getCurrentTime() : 0;
            dbPartitionsLock.writeLock().lock();

            long exclusiveLockAcquiredTime = isInfoLogging ? ClockUtils.getCurrentTime() : 0;
            try {
                alterPartitionsSpec = specifyPartitionsToAlter(tableNames, latestTime, period, retentionPeriod, shardConn, addPartitionsOnly, extraPartitions);

                if (alterPartitionsSpec.hasAlterations()) {
                    if (inParallel) {
                        alterPartitionsInParallel(tableNames, shardConn, alterPartitionsSpec);
                    } else {
                        alterPartitions(shardConn, alterPartitionsSpec);
                    }
                    alterationsHappened = true;
                }
            } finally {
                // Released in finally, so a failing alteration never leaves the write lock held.
                dbPartitionsLock.writeLock().unlock();
            }

            // alterPartitionsSpec is set here, because an exception from specifyPartitionsToAlter
            // leaves the method before reaching this log.
            if (isInfoLogging) {
                logger.info("Added " + alterPartitionsSpec.getAddPartitionCount() + " and dropped " + alterPartitionsSpec.getDropPartitionCount() + " partitions "
                    + (inParallel ? "in parallel" : "directly") + " in "
                    + (ClockUtils.getCurrentTime() - exclusiveLockAcquiredTime) + " ms, exclusive lock acquisition time was "
                    + (exclusiveLockAcquiredTime - exclusiveLockRequestedTime) + " ms, for tables: " + Arrays.asList(tableNames));
            }
        }

        if (isInfoLogging && !alterationsHappened) {
            logger.info("No partitions altered " + (inParallel ? "in parallel" : "directly") + " for tables: " + Arrays.asList(tableNames));
        }
    }

    /**
     * Runs every drop before any add, one alterPartition call per partition on shard 0. Each call
     * opens its own connection and logs its own failures, so one failed partition does not stop
     * the rest.
     */
    private static void alterPartitions(PerfDataConnection shardConn, AlterPartitionsSpec spec) throws InternalServerException {
        int shardID=0;

        for (Map.Entry<String, List<String>> dropPartitionSpecEntry : spec.getDropPartitionSpecs().entrySet()) {
            String tableName = dropPartitionSpecEntry.getKey();
            for (String partName : dropPartitionSpecEntry.getValue()) {
                alterPartition(shardID, null, 0, null, partName, tableName, shardConn);
            }
        }

        for (Map.Entry<String, List<AlterPartitionsSpec.AddPartitionSpec>> addPartitionSpecEntry : spec.getAddPartitionSpecs().entrySet()) {
            String tableName = addPartitionSpecEntry.getKey();
            for (AlterPartitionsSpec.AddPartitionSpec addPartitionSpec : addPartitionSpecEntry.getValue()) {
                String partName = addPartitionSpec.getPartitionName();
                long periodTime = addPartitionSpec.getPeriodTime();
                alterPartition(shardID, partName, periodTime, tableName, null, null, shardConn);
            }
        }
    }

    /**
     * Handles a drop when dropPartName and dropPartTable are set, and an add when addPartName,
     * addPartTime and addPartTable are set; with both, the drop runs first. alterPartitions passes
     * null for the other half.
     */
    private static void alterPartition(int shardID, String addPartName, long addPartTime, 
            String addPartTable, String dropPartName, String dropPartTable,
            PerfDataConnection shardConn) throws InternalServerException {
        Statement stmt = null;
        Connection conn = null;

        ResultSet rs = null;

        try {
            // do the partition here
            DataSource shardDS = shardConn.getShardDataSource(shardID);
            conn = shardDS.getConnection();
            stmt = conn.createStatement();
            if (dropPartName != null) {
                // When the controller flag is on, the partition's rows are truncated first. A
                // failed TRUNCATE is only logged, and the DROP still runs.
                if (ControllerFlags.getInstance().isPartitionTruncateBeforeDropEnabled()) {
                    String query = "ALTER TABLE <FROM_TABLE> "
                            + "TRUNCATE PARTITION <PARTITION> ";
                    // replace things
                    query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", dropPartTable);
                    query = PerfDataUtils.strReplace(query, "<PARTITION>", dropPartName);
                    // log for now
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("TRUNCATE stmt: " + query);
                    }
                    try {
                        // execute statement
                        stmt.executeUpdate(query);
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "TRUNCATE FAILED TO FINISH: " + query, ex);
                    }
                }
                String query = "ALTER TABLE <FROM_TABLE> "
                        + "DROP PARTITION <PARTITION> ";
                // replace things
                query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", dropPartTable);
                query = PerfDataUtils.strReplace(query, "<PARTITION>", dropPartName);


                // log for now
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("PURGE stmt: " + query);
                }
                try {
                    // execute statement
                    stmt.executeUpdate(query);
                    // The name leaves the cache only after the DROP succeeds. A failure is logged
                    // and leaves the cache unchanged.
                    removePartitionFromCache(shardID, dropPartTable, dropPartName.substring(PARTITION_PREFIX.length()));
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "PURGING FAILED TO FINISH: " + query, ex);
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Just PURGED a partition: " + query);
                }
            }

            if (addPartTable != null) {
                // Under the same flag, the rows already in PARTMAX are counted before splitting
                // it. A nonzero sum is logged at SEVERE but does not stop the add.
                if (ControllerFlags.getInstance().isPartitionTruncateBeforeDropEnabled()) {
                    //check initial partition size, non 0 means we didn't drop correctly last time
                    String query = "SELECT sum(table_rows) FROM information_schema.partitions where partition_name = 'PARTMAX' and table_name = '<FROM_TABLE>'";
                    // replace things
                    query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", addPartTable);
                    // log for now
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("PARTMAX size stmt: " + query);
                    }
                    try {
                        // execute statement
                        rs = stmt.executeQuery(query);
                        rs.next();
                        long partMaxSize = rs.getLong(1);
                        if (partMaxSize > 0) {
                            logger.log(Level.SEVERE, "CORE-27253: PARTMAX size > 0 (" + partMaxSize + " rows) before creating new partitions for table " + addPartTable);
                        }
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "PARTMAX size FAILED TO FINISH: " + query, ex);
                    } finally {
                        PerfDataUtils.close(null, rs);
                    }
                }
                // REORGANIZE splits PARTMAX into the new partition, bounded by addPartTime, and a
                // fresh PARTMAX for everything above. The new bound must exceed those of the
                // existing numbered partitions; specifyPartitionsToAlter produces the adds in
                // ascending order.
                String query = "ALTER TABLE <FROM_TABLE> "
                        + "REORGANIZE PARTITION PARTMAX INTO ( "
                        + "  PARTITION <PARTITION> VALUES LESS THAN (<VALUE>), "
                        + "  PARTITION PARTMAX VALUES LESS THAN MAXVALUE) "
                        + " ";
                // replace things
                query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", addPartTable);
                query = PerfDataUtils.strReplace(query, "<PARTITION>", addPartName);
                query = PerfDataUtils.strReplace(query, "<VALUE>", Long.toString(addPartTime));
                // log for now
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("PURGE stmt: " + query);
                }
                long startTime = System.currentTimeMillis();

                try {
                    // execute statement
                    stmt.executeUpdate(query);
                    // Cached as the bare number, so PART12 becomes 12, and only after the
                    // statement succeeds.
                    addPartitionToCache(shardID, addPartTable, addPartName.substring(PARTITION_PREFIX.length()));
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "PURGING FAILED TO FINISH: " + query, ex);
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("time to add partition to table: " + addPartTable + " took: " + (System.currentTimeMillis() - startTime));
                    logger.fine("Just RECREATED a partition: " + query);
                }
            }
        } catch (Exception ex) {
            // Any other exception, such as a failure to get a connection, is logged and swallowed,
            // so callers never see a failure from here.
            logger.log(Level.WARNING, "creating/dropping partitions failed: ", ex);
            return;
        } finally {
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
        }
    }
         
     /**
      * Wraps alterPartitions for one table's spec so that PerfDataUtils can run the tables as
      * separate tasks. The message passed to ADTask names the table, and the level passed is
      * SEVERE.
      */
     private static class AlterPartitionsTask extends ADTask<Void> {

         final PerfDataConnection shardConn;
         final AlterPartitionsSpec alterPartitionsSpec;
         
         public AlterPartitionsTask(String tableName, PerfDataConnection shardConn, AlterPartitionsSpec alterPartitionsSpec) {
            super("AlterPartitionsTask failed for tableName " + tableName, Level.SEVERE);
            this.shardConn = shardConn;
            this.alterPartitionsSpec = alterPartitionsSpec;
         }

         /**
          * Returns null because a Void task has no result. alterPartition logs its own failures
          * instead of throwing them.
          */
         public Void call() throws Exception {
            alterPartitions(shardConn, alterPartitionsSpec);
            return null;
         }

    }
}
