package com.fenvetra.ee.controller.beans.agent.db;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.testng.annotations.Test;

/**
 * A top summary stats rollup resets its ranking variables and inserts its rows: the reset is a
 * statement without a result set, which the MySQL driver refuses to run as a query.
 */
public class TopSummaryStatsRollupHandlerTest {

    @Test
    public void aRollupInsertsItsRows() throws Exception {
        SQLException notAQuery = new SQLException("Statement.executeQuery() cannot issue statements that do not produce result sets.");
        PreparedStatement statement = mock(PreparedStatement.class);
        when(statement.executeQuery()).thenThrow(notAQuery);
        when(statement.executeQuery(anyString())).thenThrow(notAQuery);
        when(statement.executeUpdate()).thenReturn(3);
        Connection connection = mock(Connection.class);
        when(connection.getAutoCommit()).thenReturn(true);
        when(connection.prepareStatement(anyString())).thenReturn(statement);
        DataSource dataSource = mock(DataSource.class);
        when(dataSource.getConnection()).thenReturn(connection);
        PerfDataConnection shards = mock(PerfDataConnection.class);
        when(shards.getShardDataSource(0)).thenReturn(dataSource);

        assertEquals(new TopSummaryStatsRollupHandler(shards, Logger.getLogger("test")).handleFiveMinRollupByApp(0L, 300000L), 3);
    }
}
