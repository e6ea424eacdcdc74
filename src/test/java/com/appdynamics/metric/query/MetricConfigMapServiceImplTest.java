/*
 * Runs getMetrics against mocked JDBC for a key of application 3 that has no root type and null
 * entities. The result set yields one row with id 42 and then ends. The test captures the single
 * prepared SQL string. It checks that the SQL has no tree_root_type condition, that 3 is bound as
 * parameter 1, and that no string parameter is bound.
 */
package com.appdynamics.metric.query;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;

import javax.sql.DataSource;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * The stats calculators of a node ask for the metric tree without a root type and, for memory
 * pools, without config entities: every root type's metrics of the application are read.
 */
public class MetricConfigMapServiceImplTest {

    @Test
    public void keyWithoutRootTypeOrEntitiesReadsTheApplicationsMetrics() throws Exception {
        DataSource dataSource = mock(DataSource.class);
        Connection connection = mock(Connection.class);
        PreparedStatement statement = mock(PreparedStatement.class);
        ResultSet resultSet = mock(ResultSet.class);
        when(dataSource.getConnection()).thenReturn(connection);
        when(connection.prepareStatement(anyString())).thenReturn(statement);
        when(statement.executeQuery()).thenReturn(resultSet);
        // next returns true once and false after that, so exactly one row, id 42, is read.
        when(resultSet.next()).thenReturn(true, false);
        when(resultSet.getLong(1)).thenReturn(42L);

        // The cast picks the create overload that takes a set of entity definitions, which the
        // bare null would leave ambiguous.
        assertTrue(new MetricConfigMapServiceImpl(dataSource).getMetrics(MetricQueryConfigMapKey.create(3L, null, (Set<MemoryEfficientEntityDefinition>) null)).contains(42L));

        ArgumentCaptor<String> sql = ArgumentCaptor.forClass(String.class);
        // verify without a count requires exactly one prepareStatement call.
        verify(connection).prepareStatement(sql.capture());
        assertFalse(sql.getValue().contains("tree_root_type"), sql.getValue());
        verify(statement).setLong(1, 3L);
        // No setString call means no root type name was bound into the query.
        verify(statement, never()).setString(anyInt(), anyString());
    }
}
