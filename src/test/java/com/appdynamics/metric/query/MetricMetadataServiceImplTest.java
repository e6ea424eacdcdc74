/*
 * Asks getMetricsProtos for ids 7 and null against mocked JDBC. The result set is never stubbed,
 * so it yields no rows and the result is empty. The prepared SQL must end with a one-placeholder
 * list, and only 7 may be bound, so the null id is left out of the query.
 */
package com.appdynamics.metric.query;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.sql.DataSource;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * The metric ids looked up by name come as null for names without a metric.
 */
public class MetricMetadataServiceImplTest {

    @Test
    public void idsOfUnknownNamesAreSkipped() throws Exception {
        DataSource dataSource = mock(DataSource.class);
        Connection connection = mock(Connection.class);
        PreparedStatement statement = mock(PreparedStatement.class);
        ResultSet resultSet = mock(ResultSet.class);
        when(dataSource.getConnection()).thenReturn(connection);
        when(connection.prepareStatement(anyString())).thenReturn(statement);
        // next is unstubbed and returns Mockito's default of false, so no row is read.
        when(statement.executeQuery()).thenReturn(resultSet);

        assertTrue(new MetricMetadataServiceImpl(dataSource).getMetricsProtos(Arrays.asList(7L, null)).isEmpty());

        ArgumentCaptor<String> sql = ArgumentCaptor.forClass(String.class);
        verify(connection).prepareStatement(sql.capture());
        // An ending of "(?)" means the IN list has one placeholder, not two.
        assertTrue(sql.getValue().endsWith("(?)"), sql.getValue());
        // This setLong is the only binding checked: id 7 at parameter 1.
        verify(statement).setLong(1, 7L);
    }
}
