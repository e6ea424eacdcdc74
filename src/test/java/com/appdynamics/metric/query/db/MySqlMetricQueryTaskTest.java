/*
 * Runs a MySqlMetricQueryTask for metric 5 of application 3 over a 60-minute BEFORE_NOW range,
 * against mocked JDBC whose result set has no rows. It captures the ints bound as parameters 3 and
 * 4, which it treats as start and end minutes. It checks that they are 60 apart and that the end
 * is within one minute of now.
 */
package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

/**
 * A range given as the minutes before now, as the UI sends its time ranges (no start or end of
 * its own), reads the rows of those minutes.
 */
public class MySqlMetricQueryTaskTest {

    @Test
    @SuppressWarnings("unchecked")
    public void rangeBeforeNowReadsTheRowsOfItsMinutes() throws Exception {
        PreparedStatement statement = mock(PreparedStatement.class);
        // The result set is unstubbed, so next returns false: no rows are read and only the bound
        // parameters matter.
        when(statement.executeQuery()).thenReturn(mock(ResultSet.class));
        Connection connection = mock(Connection.class);
        when(connection.prepareStatement(anyString())).thenReturn(statement);
        DataSource dataSource = mock(DataSource.class);
        when(dataSource.getConnection()).thenReturn(connection);
        DataSourceProvider provider = mock(DataSourceProvider.class);
        when(provider.getDataSources()).thenReturn(new DataSource[]{dataSource});

        // No start or end is given, so the task must compute both from the current time and the
        // 60.
        TimeRangeSpecifier lastHour = new TimeRangeSpecifier(TimeRangeSpecifierType.BEFORE_NOW, 60, null, null);
        SortedSet<Long> metricIds = new TreeSet<>();
        metricIds.add(5L);
        // nowMin is taken just before the task reads the clock. The two readings can fall on
        // either side of a minute boundary, for example 12:00:59.9 and 12:01:00.1, hence the
        // tolerance of one minute.
        int nowMin = (int) TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        MySqlMetricQueryTask.createInstance(0, provider, EntityType.APPLICATION, new long[]{3L}, new SortedSet[]{metricIds},
                lastHour, 1, false, null).call();

        ArgumentCaptor<Integer> start = ArgumentCaptor.forClass(Integer.class);
        ArgumentCaptor<Integer> end = ArgumentCaptor.forClass(Integer.class);
        // verify requires exactly one setInt at index 3 and exactly one at index 4.
        verify(statement).setInt(eq(3), start.capture());
        verify(statement).setInt(eq(4), end.capture());
        assertEquals(end.getValue() - start.getValue(), 60);
        assertTrue(Math.abs(end.getValue() - nowMin) <= 1);
    }
}
