/*
 * Seeds PerfDataPartitionPurge's static partition cache for shard 0 with a list for one table, and
 * makes every executeUpdate on that shard throw an SQLException. It then runs
 * alterPartitionsAsRequired and checks that the list still holds the same entries. The test keeps
 * a reference to the very list in the cache, so any removal the purge makes shows up in the
 * assertion.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.testng.annotations.Test;

/**
 * A partition whose DROP fails stays in the partition cache, so a later run sees it again.
 */
public class PerfDataPartitionPurgeTest {

    @Test
    public void aFailedDropKeepsThePartitionCached() throws Exception {
        String table = "purge_test_table";
        // Arrays.asList alone is fixed-size and would throw on removal; the ArrayList copy lets a
        // removal happen and be detected.
        List<String> cached = new ArrayList<>(Arrays.asList("1", "5", "MAX"));
        // computeIfAbsent keeps an existing shard-0 map and only adds this table. The entry is not
        // removed after the test.
        PerfDataPartitionPurge.allShardPartitions.computeIfAbsent(0, k -> new HashMap<>()).put(table, cached);
        PerfDataConnection shardConn = mock(PerfDataConnection.class);
        DataSource dataSource = mock(DataSource.class);
        Connection conn = mock(Connection.class);
        Statement stmt = mock(Statement.class);
        when(shardConn.getShardDataSource(0)).thenReturn(dataSource);
        when(dataSource.getConnection()).thenReturn(conn);
        when(conn.getAutoCommit()).thenReturn(true);
        when(conn.createStatement()).thenReturn(stmt);
        // Every update statement fails with a lock timeout, so the DROP cannot succeed.
        when(stmt.executeUpdate(anyString())).thenThrow(new SQLException("Lock wait timeout exceeded"));

        // latest period 6 with retention 2 drops PART1 only
        new PerfDataPartitionPurge().alterPartitionsAsRequired(new ReentrantReadWriteLock(), new String[] {table},
                5, 1, 2, shardConn, false, false, 0);

        // Contents and order must both be unchanged.
        assertEquals(cached, Arrays.asList("1", "5", "MAX"));
    }
}
