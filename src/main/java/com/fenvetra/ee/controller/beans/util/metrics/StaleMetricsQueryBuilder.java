package com.fenvetra.ee.controller.beans.util.metrics;

import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds the query that selects, in ascending id order, the metrics of one application that have
 * no data in a metric data table for the given number of hours. The candidates are narrowed by
 * metric name patterns (SQL LIKE patterns) or by a list of metric ids. The statement is run as a
 * plain statement, so only numbers and escaped string literals go into it.
 */
public class StaleMetricsQueryBuilder {

    private int hoursStale = -1;
    private long applicationId = -1;
    private long startingMetricId = 0;
    private final List<String> metricNamePatterns = new ArrayList<String>();
    private final List<Long> metricIds = new ArrayList<Long>();

    public StaleMetricsQueryBuilder withHoursStale(int hoursStale) {
        this.hoursStale = hoursStale;
        return this;
    }

    public StaleMetricsQueryBuilder withApplicationId(long applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public StaleMetricsQueryBuilder withStartingMetricId(long startingMetricId) {
        this.startingMetricId = startingMetricId;
        return this;
    }

    public StaleMetricsQueryBuilder withMetricNamePatterns(String... patterns) {
        if (patterns != null) {
            metricNamePatterns.addAll(Arrays.asList(patterns));
        }
        return this;
    }

    public StaleMetricsQueryBuilder withMetricIds(Collection<Long> ids) {
        if (ids != null) {
            metricIds.addAll(ids);
        }
        return this;
    }

    /**
     * @param useBlitz  true when liveness is checked in Blitz later; the data table is then not
     *                  consulted and only the candidates are selected
     * @param batchSize the most ids returned
     * @param tableName the metric data table whose recent rows keep a metric alive
     */
    public String build(boolean useBlitz, int batchSize, String tableName) throws IllegalOperationException {
        if (applicationId < 0) {
            throw new IllegalOperationException("Application id is required to select stale metrics");
        }
        if (hoursStale <= 0) {
            throw new IllegalOperationException("Hours stale must be positive, was " + hoursStale);
        }
        if (batchSize <= 0) {
            throw new IllegalOperationException("Batch size must be positive, was " + batchSize);
        }
        if (!useBlitz && (tableName == null || !tableName.matches("[A-Za-z0-9_]+"))) {
            throw new IllegalOperationException("Invalid metric data table name: " + tableName);
        }
        long now = System.currentTimeMillis();
        long staleSinceMillis = now - TimeUnit.HOURS.toMillis(hoursStale);
        long staleSinceMinute = TimeUnit.MILLISECONDS.toMinutes(staleSinceMillis);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id FROM metric m WHERE m.application_id = ").append(applicationId)
                .append(" AND m.id > ").append(startingMetricId)
                .append(" AND m.created_on < ").append(staleSinceMillis);
        if (!metricIds.isEmpty()) {
            sql.append(" AND m.id IN (");
            for (int i = 0; i < metricIds.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(metricIds.get(i).longValue());
            }
            sql.append(")");
        }
        if (!metricNamePatterns.isEmpty()) {
            sql.append(" AND (");
            for (int i = 0; i < metricNamePatterns.size(); i++) {
                if (i > 0) {
                    sql.append(" OR ");
                }
                sql.append("m.name LIKE ").append(quote(metricNamePatterns.get(i)));
            }
            sql.append(")");
        }
        if (!useBlitz) {
            sql.append(" AND NOT EXISTS (SELECT 1 FROM ").append(tableName)
                    .append(" d WHERE d.metric_id = m.id AND d.ts_min >= ").append(staleSinceMinute).append(")");
        }
        sql.append(" ORDER BY m.id ASC LIMIT ").append(batchSize);
        return sql.toString();
    }

    /**
     * Quotes a string literal for MySQL, escaping quotes and backslashes.
     */
    private static String quote(String value) {
        StringBuilder quoted = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\'':
                    quoted.append("''");
                    break;
                case '\\':
                    quoted.append("\\\\");
                    break;
                case '\0':
                    quoted.append("\\0");
                    break;
                default:
                    quoted.append(c);
            }
        }
        return quoted.append("'").toString();
    }
}
