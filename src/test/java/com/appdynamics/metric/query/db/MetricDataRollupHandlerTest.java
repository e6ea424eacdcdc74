/*
 * Creates every metricdata_ table of the controller schema in a throwaway database. It inserts one
 * minute row for metric 7 for each of nodes 1 and 2, every minute from 600 to 659. It then runs
 * the SQL that MetricDataRollupHandler builds for the ten-minute, hour, tier and application
 * rollups. assertSums checks that each target table holds one row for minute 600, with the
 * expected sums.
 */
package com.appdynamics.metric.query.db;

import static org.testng.Assert.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.testng.annotations.Test;

/**
 * The rollup statements of every metric table, run on the MariaDB of the DAO tests against the
 * tables of the controller's schema: one metric of two nodes of one tier, written each minute of
 * an hour, reaches the ten-minute and hour node tables and the tier and application tables of
 * each frequency.
 */
public class MetricDataRollupHandlerTest {

    private static final String SCHEMA = "metric_rollup_test";

    @Test
    public void nodeDataRollsUpToEveryTable() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "controller", "controller");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            statement.execute("CREATE DATABASE " + SCHEMA);
            statement.execute("USE " + SCHEMA);
            String schema;
            try (InputStream in = getClass().getResourceAsStream("/db/controller-schema.sql")) {
                schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // \w+ matches each metricdata_ table name, and the loop runs every matching CREATE
            // statement in schema order.
            Matcher table = Pattern.compile("CREATE TABLE metricdata_\\w+ \\(.*?;", Pattern.DOTALL).matcher(schema);
            while (table.find()) {
                statement.execute(table.group());
            }
            for (int tsMin = 600; tsMin < 660; tsMin++) {
                // Per minute, node 1 contributes sum 10 and count 1, and node 2 contributes sum 5
                // and count 1, as the asserted totals bear out.
                statement.execute("INSERT INTO metricdata_min VALUES (" + tsMin + ", 7, 1, 1, 1, 3, 2, 1, 10, 10, 10, 10), ("
                        + tsMin + ", 7, 1, 1, 2, 3, 2, 1, 5, 5, 5, 5)");
            }

            // Only the string-building methods are used, so all three collaborators are null.
            MetricDataRollupHandler handler = new MetricDataRollupHandler(null, null, null);
            // Each string lists the key columns of one level: node, tier and application.
            String node = "ts_min, metric_id, node_id";
            String tier = "ts_min, metric_id, application_component_instance_id";
            String app = "ts_min, metric_id, application_id";
            // Six ten-minute rollups start at minutes 600, 610, up to 650; together they cover the
            // whole hour.
            for (int tsMin = 600; tsMin < 660; tsMin += 10) {
                statement.execute(handler.getTenMinTimeRollupString(tsMin, node, 1, 0));
            }
            // One hour rollup starting at minute 600. For node 2 this gives 60 × 5 = 300 sum and a
            // count of 60.
            statement.execute(handler.getTimeRollupString(MetricTable.METRICDATA_HOUR, 600, node));
            // For each frequency, the tier table is rolled up first, then the application table,
            // both for minute 600 only.
            for (MetricTable[] tierAndApp : new MetricTable[][] {
                    {MetricTable.METRICDATA_MIN_AGG, MetricTable.METRICDATA_MIN_AGG_APP},
                    {MetricTable.METRICDATA_TEN_MIN_AGG, MetricTable.METRICDATA_TEN_MIN_AGG_APP},
                    {MetricTable.METRICDATA_HOUR_AGG, MetricTable.METRICDATA_HOUR_AGG_APP}}) {
                statement.execute(handler.getNodeTierAppRollupString(tierAndApp[0], 600, tier));
                statement.execute(handler.getNodeTierAppRollupString(tierAndApp[1], 600, app));
            }

            // Node 1's ten minutes from 600 give 10 × 10 = 100 sum and 10 × 1 = 10 count.
            assertSums(statement, "metricdata_ten_min WHERE ts_min = 600 AND node_id = 1", 100, 10);
            assertSums(statement, "metricdata_hour WHERE ts_min = 600 AND node_id = 2", 300, 60);
            // Minute 600 of both nodes gives 10 + 5 = 15 sum and a count of 2.
            assertSums(statement, "metricdata_min_agg WHERE ts_min = 600", 15, 2);
            assertSums(statement, "metricdata_min_agg_app WHERE ts_min = 600", 15, 2);
            // The tier's ten-minute row combines both nodes: 100 + 50 = 150 sum and a count of 20.
            assertSums(statement, "metricdata_ten_min_agg WHERE ts_min = 600", 150, 20);
            assertSums(statement, "metricdata_ten_min_agg_app WHERE ts_min = 600", 150, 20);
            // The tier's hour row combines 600 + 300 = 900 sum and a count of 120.
            assertSums(statement, "metricdata_hour_agg WHERE ts_min = 600", 900, 120);
            assertSums(statement, "metricdata_hour_agg_app WHERE ts_min = 600", 900, 120);
            statement.execute("DROP DATABASE " + SCHEMA);
        }
    }

    private static void assertSums(Statement statement, String rows, long sum, long count) throws Exception {
        // COUNT(*) must be 1, so each filter matches exactly one row, and the two SUMs are that
        // row's values.
        try (ResultSet result = statement.executeQuery("SELECT COUNT(*), SUM(sum_val), SUM(count_val) FROM " + rows)) {
            result.next();
            assertEquals(result.getLong(1), 1L, rows);
            assertEquals(result.getLong(2), sum, rows);
            assertEquals(result.getLong(3), count, rows);
        }
    }
}
