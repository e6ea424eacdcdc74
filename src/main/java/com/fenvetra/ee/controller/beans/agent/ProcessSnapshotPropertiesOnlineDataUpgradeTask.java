/*
 * Copies each non-null async_activity value from process_snapshot_summary into
 * process_snapshot_properties as a 'Process Property' / 'Async Activity' row, one partition at a
 * time. runMigrationAsync runs migrate on a CompletableFuture worker thread. When migrate returns
 * true, it stores a configuration flag marking the copy as done; when it returns false, it only
 * logs. migrate works in a fixed order: confirm the column exists, list the partitions, cap the
 * work at the current max ts_ms, then insert per partition. Between partitions it checks stopTask,
 * which setStopTask sets.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class ProcessSnapshotPropertiesOnlineDataUpgradeTask
{

  private static final Marker PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION = MarkerFactory.getMarker("PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION");
  private static final RepetitiveMessageLogger logger = (RepetitiveMessageLogger) RepetitiveMessageLogManager.getLogger(
          ProcessSnapshotPropertiesOnlineDataUpgradeTask.class.getSimpleName(), 
          2, TimeUnit.MINUTES.toMillis(1), 
          new Marker[]{PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION});

  /**
   * Volatile so a write from setStopTask on another thread is seen by the loop in migrate. It is
   * only read before each partition, so an insert already running still finishes.
   */
  private volatile boolean stopTask = false;
  private DataSource dataSource;

  public ProcessSnapshotPropertiesOnlineDataUpgradeTask(DataSource dataSource) {
    this.dataSource = dataSource;
  }
  
  public void setStopTask() {
    this.stopTask = true;
  }

  /**
   * Returns true only when the column exists, at least one partition is listed, maxTs is not -1
   * and every partition insert runs. Returns false when stopped or when any Exception is thrown;
   * the exception is logged rather than propagated.
   */
  public boolean migrate() {
    try {

        Set<String> partitions = new LinkedHashSet<String>();
        try (Connection connection = dataSource.getConnection()) {

            boolean isPartitioned = false;
            try (Statement statement = connection.createStatement()) {
                
                // Any returned row means the column exists on the table in the connection's
                // current database. That result alone decides whether partitions are looked up.
                try (ResultSet resultSet = statement.executeQuery("SELECT * FROM information_schema.COLUMNS WHERE\n"
                        + "        TABLE_SCHEMA=DATABASE() AND TABLE_NAME='process_snapshot_summary' AND COLUMN_NAME='async_activity'")) {
                    isPartitioned = resultSet.next();
                }
            }
                
            if (isPartitioned) {
        
                // The LinkedHashSet keeps partitions in the order the query returns them and drops
                // repeated names.
                try (Statement st = connection.createStatement();
                        ResultSet rs = st.executeQuery("SELECT * FROM information_schema.partitions WHERE TABLE_SCHEMA='controller' AND TABLE_NAME = 'process_snapshot_summary' AND PARTITION_NAME IS NOT NULL")) {
                    while (rs.next()) {
                        partitions.add(rs.getString("PARTITION_NAME"));
                    }
                }
            }

            // An empty set covers both a missing column and a table with no named partitions;
            // either way nothing is copied and false is returned.
            if (!partitions.isEmpty()) {
                
                logger.info(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Found [" + partitions.size() + "]");

                long maxTs = -1;

                // MAX over an empty table still returns one row, and getLong maps its SQL NULL to
                // 0. So maxTs becomes 0 rather than staying -1, and the loop still runs.
                try (Statement st = connection.createStatement();
                        ResultSet rs = st.executeQuery("select max(ts_ms) as max_ts_ms from process_snapshot_summary")) {
                    if (rs.next()) {
                        maxTs = rs.getLong("max_ts_ms");
                    }
                }

                // Rows whose ts_ms is later than this cap are not copied, even if they are written
                // while the loop runs.
                logger.info(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Will migrate all records whose timestamp <= ["+maxTs+"]");
                if (maxTs != -1) {
                    for (String partitionName : partitions) {
                        if (stopTask) {
                            logger.error(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: The task was forcibly stopped. Migration incomplete");
                            return false;
                        }
                        try (Statement updateStatement = connection.createStatement()) {
                            // INSERT IGNORE skips rows that collide with an existing key instead
                            // of failing, so a rerun over copied rows inserts 0. The select list
                            // fills the target columns in order: ts_ms, request_id, the two fixed
                            // labels, the value, 1 and NULL. PARTITION(...) limits each scan to
                            // one partition.
                            int rows = updateStatement.executeUpdate(
                                    "INSERT IGNORE INTO process_snapshot_properties (SELECT ts_ms, id AS request_id, 'Process Property', 'Async Activity', async_activity, 1, NULL FROM process_snapshot_summary PARTITION(" + partitionName + ") "
                                    + "WHERE ts_ms <=" + maxTs + " and async_activity is not NULL)");

                            logger.info(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Inserted [" + rows + "] by reading from partition [" + partitionName + "]");
                        }

                    }
                    return true;
                }
            }
        }

        return false;

    } catch (Exception e) {
        logger.error(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Exception => ", e);
        return false;
    }
  } 

  /**
   * Returns at once. supplyAsync with no executor runs migrate on the common ForkJoinPool, and the
   * callback also runs asynchronously. The start time is taken before scheduling, so the logged
   * duration includes any wait in the queue.
   */
  public static void runMigrationAsync(final IConfigurationManagerInternal configMgr, final DataSource dataSource)
  {
    final long startTimeMigrate = ClockUtils.getCurrentTime();

    CompletableFuture<Boolean> taskFuture = CompletableFuture.supplyAsync(() -> {
        ProcessSnapshotPropertiesOnlineDataUpgradeTask task = new ProcessSnapshotPropertiesOnlineDataUpgradeTask(dataSource);
        return task.migrate();
    });

    taskFuture.thenAcceptAsync(success -> {
        if (success) {
          logger.info(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Process Snapshot Properties Table Migration Task Successfully Completed ");

          try {
            // Written only after a true result; a ServerException is logged and the write is not
            // retried.
            configMgr.setConfigurationValueInternal("appdynamics.process.snapshot.properties.table.migration.done", Boolean.toString(true), false);
          } catch (ServerException se) {
            logger.error(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Unable to update appdynamics.process.snapshot.properties.table.migration.done to true");
          }
        } else {
          logger.info(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Process Snapshot Properties Table Migration Task Failed ");
        }
        
        logger.info(PROCESS_SNAPSHOT_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Process Snapshot Properties Table Migration Task DONE in {0} msec", ClockUtils.getCurrentTime() - startTimeMigrate);
    });
  }
}
