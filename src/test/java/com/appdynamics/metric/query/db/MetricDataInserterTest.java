/*
 * Writes one node metric value through MetricDataInserter into a real metricdata_min table on a
 * local MySQL-protocol server, then reads it back through MySqlMetricQueryTask. It recreates a
 * throwaway schema and copies the table's CREATE statement from the controller schema resource.
 * addMetricData fills a MetricDataWriterBean buffer, and doMetricDataInsertWithSort loads it. The
 * shard lookup is mocked so that shard 0 is the test schema. The read must return the same sum,
 * count, min, max and current that were written, and the schema is dropped at the end.
 */
package com.appdynamics.metric.query.db;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metric.query.IMetricDataWriter;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricDataWriterBean;
import com.appdynamics.metric.query.MetricItemAndProtoCollection;
import com.appdynamics.metric.query.MetricValueV2;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.mysql.cj.jdbc.MysqlDataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.testng.annotations.Test;

/**
 * Behind the licence check of a metric upload: a registered node's metric values are written to
 * the minute table the way the metric writer writes them (buffered rows loaded into the table), on
 * the MariaDB of the DAO tests against the tables of the controller's schema, and read back by the
 * query task the metric data queries use.
 */
public class MetricDataInserterTest {

    /**
     * The schema is dropped and recreated at the start of every run, so a schema left behind by an
     * earlier failed run does not matter.
     */
    private static final String SCHEMA = "metric_write_test";

    @Test
    public void nodeValuesWrittenToTheMinuteTableAreReadBack() throws Exception {
        // The URL names no database, so the statements below create the test schema and select it
        // with USE.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "controller", "controller");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            statement.execute("CREATE DATABASE " + SCHEMA);
            statement.execute("USE " + SCHEMA);
            String schema;
            try (InputStream in = getClass().getResourceAsStream("/db/controller-schema.sql")) {
                schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // DOTALL lets the lazy .*? span lines and stop at the first semicolon, the end of that
            // CREATE statement. If the resource has no such statement, group() throws
            // IllegalStateException.
            Matcher table = Pattern.compile("CREATE TABLE metricdata_min \\(.*?;", Pattern.DOTALL).matcher(schema);
            table.find();
            statement.execute(table.group());

            MysqlDataSource dataSource = new MysqlDataSource();
            // allowLoadLocalInfile enables LOAD DATA LOCAL in Connector/J, which leaves it off by
            // default.
            dataSource.setUrl("jdbc:mysql://localhost:3306/" + SCHEMA + "?allowLoadLocalInfile=true");
            dataSource.setUser("controller");
            dataSource.setPassword("controller");
            PerfDataConnection shards = mock(PerfDataConnection.class);
            // Only shard 0 is stubbed; any other shard index returns null.
            when(shards.getShardDataSource(0)).thenReturn(dataSource);

            // tsMin is the current minute since the epoch minus 5. For example, 28,000,005 minutes
            // now gives 28,000,000.
            int tsMin = (int) TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - 5;
            // Node 31 is the entity read back below, and the timestamp is tsMin converted back to
            // milliseconds.
            MetricCollection metrics = new MetricCollection(31, 21, 11, 2, TimeUnit.MINUTES.toMillis(tsMin), AgentType.APP_AGENT);
            // Its five values match the sum, count, min, max and current asserted at the end: 120,
            // 4, 10, 50 and 40.
            metrics.addItem(new MetricItem(7, new RawMetricValue(120, 4, 10, 50, 40), MetricTimeRollupType.AVERAGE,
                    MetricClusterRollupType.INDIVIDUAL, MetricHoleHandlingType.REGULAR_COUNTER));
            // The proto carries metric id 7 and the same rollup types as the item, stored as enum
            // ordinals.
            MetricProto.Metric proto = MetricProto.Metric.newBuilder().setId(7)
                    .setTimeRollupType(MetricTimeRollupType.AVERAGE.ordinal())
                    .setClusterRollupType(MetricClusterRollupType.INDIVIDUAL.ordinal()).build();
            MetricDataWriterBean.MetricDataBuffer buffer = new MetricDataWriterBean.MetricDataBuffer();
            // metricBuffer is private, so reflection installs a MonitoredByteBuffer named
            // "metrics", with 4096 as its size argument, for the inserter to fill.
            Field metricBuffer = MetricDataWriterBean.MetricDataBuffer.class.getDeclaredField("metricBuffer");
            metricBuffer.setAccessible(true);
            metricBuffer.set(buffer, new MonitoredByteBuffer("metrics", 4096));

            MetricDataInserter inserter = new MetricDataInserter(shards);
            // One buffer, the count 1, the minute tsMin, the item paired with its proto, and a
            // mock writer. The return value is the number of rows added, expected to be 1.
            int rows = inserter.addMetricData(new MetricDataWriterBean.MetricDataBuffer[] {buffer}, 1, tsMin,
                    new MetricItemAndProtoCollection(metrics, Collections.singletonList(proto)), mock(IMetricDataWriter.class), 0);
            // Loads the buffered rows into shard 0, sorted by minute, metric and node, and returns
            // the number of rows written.
            int written = inserter.doMetricDataInsertWithSort(buffer.getMetricBuffer(), 0, "ts_min, metric_id, node_id", null);

            // Java does not allow creating an array of a generic type, hence the raw SortedSet
            // array and the suppression.
            @SuppressWarnings("unchecked")
            SortedSet<Long>[] metricIds = new SortedSet[] {new TreeSet<>(Collections.singleton(7L))};
            // The query covers tsMin minus 10 through tsMin plus 10 minutes, so the row at tsMin
            // lies inside. The supplier hands over the test schema's data source.
            Map<Long, List<MetricDataV2>> read = MySqlMetricQueryTask.createInstance(0, () -> new javax.sql.DataSource[] {dataSource},
                    EntityType.APPLICATION_COMPONENT_NODE, new long[] {31}, metricIds,
                    new TimeRangeSpecifier(TimeUnit.MINUTES.toMillis(tsMin - 10), TimeUnit.MINUTES.toMillis(tsMin + 10)), 1, false,
                    null).call();

            // Both counts are checked together: one row buffered and one row written.
            assertEquals(new int[] {rows, written}, new int[] {1, 1});
            MetricValueV2 value = read.get(31L).get(0).getDataTimeslices().get(0).getMetricValue();
            assertEquals(new long[] {value.getSum(), value.getCount(), value.getMin(), value.getMax(), value.getCurrent()},
                    new long[] {120, 4, 10, 50, 40});
            // This line runs only when every assertion passes. After a failure the schema stays
            // until the next run drops it.
            statement.execute("DROP DATABASE " + SCHEMA);
        }
    }
}
