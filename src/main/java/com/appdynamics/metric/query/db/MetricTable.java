package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.beans.agent.sql.Metrics;

import java.util.Map;

/**
 * The metric data tables: per frequency, one table at node level, one aggregated per tier
 * ({@code _agg}) and one aggregated per application ({@code _agg_app}). Each table is filled by
 * rolling up its source table (the node tables from the finer node table, the tier tables from the
 * node table and the application tables from the tier table of the same frequency), except the
 * one-minute node table, which is written directly.
 */
public enum MetricTable {
    METRICDATA_MIN("metricdata_min", Level.NODE, MetricDataFrequency.ONE_MIN, null, null),
    METRICDATA_TEN_MIN("metricdata_ten_min", Level.NODE, MetricDataFrequency.TEN_MIN, METRICDATA_MIN, Metrics.sortedTenMinRollup),
    METRICDATA_HOUR("metricdata_hour", Level.NODE, MetricDataFrequency.SIXTY_MIN, METRICDATA_TEN_MIN, Metrics.sortedHourRollup),
    METRICDATA_MIN_AGG("metricdata_min_agg", Level.TIER, MetricDataFrequency.ONE_MIN, METRICDATA_MIN, Metrics.sortedMinCompRollup),
    METRICDATA_TEN_MIN_AGG("metricdata_ten_min_agg", Level.TIER, MetricDataFrequency.TEN_MIN, METRICDATA_TEN_MIN, Metrics.sortedTenMinCompRollup),
    METRICDATA_HOUR_AGG("metricdata_hour_agg", Level.TIER, MetricDataFrequency.SIXTY_MIN, METRICDATA_HOUR, Metrics.sortedHourCompRollup),
    METRICDATA_MIN_AGG_APP("metricdata_min_agg_app", Level.APPLICATION, MetricDataFrequency.ONE_MIN, METRICDATA_MIN_AGG, Metrics.sortedMinAppRollup),
    METRICDATA_TEN_MIN_AGG_APP("metricdata_ten_min_agg_app", Level.APPLICATION, MetricDataFrequency.TEN_MIN, METRICDATA_TEN_MIN_AGG, Metrics.sortedTenMinAppRollup),
    METRICDATA_HOUR_AGG_APP("metricdata_hour_agg_app", Level.APPLICATION, MetricDataFrequency.SIXTY_MIN, METRICDATA_HOUR_AGG, Metrics.sortedHourAppRollup);

    private enum Level {
        NODE("node_id", "node_id, application_component_instance_id, application_id"),
        TIER("application_component_instance_id", "application_component_instance_id, application_id"),
        APPLICATION("application_id", "application_id");

        private final String entityColumn;
        private final String entityColumns;

        Level(String entityColumn, String entityColumns) {
            this.entityColumn = entityColumn;
            this.entityColumns = entityColumns;
        }
    }

    private final String tableName;
    private final Level level;
    private final MetricDataFrequency frequency;
    private final MetricTable sourceTable;
    private final String sortedRollupStr;
    private volatile Map<String, String> indices;

    MetricTable(String tableName, Level level, MetricDataFrequency frequency, MetricTable sourceTable,
                String sortedRollupStr) {
        this.tableName = tableName;
        this.level = level;
        this.frequency = frequency;
        this.sourceTable = sourceTable;
        this.sortedRollupStr = sortedRollupStr;
    }

    public String getTableName() {
        return tableName;
    }

    /** The column holding the id of the entity a row belongs to. */
    public String getEntityColumn() {
        return level.entityColumn;
    }

    public MetricDataFrequency getFrequency() {
        return frequency;
    }

    /** The table this one is rolled up from; the one-minute node table is its own source. */
    public MetricTable getSourceTable() {
        return sourceTable == null ? this : sourceTable;
    }

    /** The cached index definitions of the table by index name, or null when not loaded. */
    public Map<String, String> getIndices() {
        return indices;
    }

    public void setIndices(Map<String, String> indices) {
        this.indices = indices;
    }

    /**
     * The statement of {@link Metrics} rolling the source rows up into this table. The node
     * rollups take {@code <START_TS_MIN>} and {@code <END_TS_MIN>} (the ten-minute one also
     * {@code <MOD_ID>} and {@code <MOD_POS>} to split the work by metric id), the tier and
     * application rollups {@code <TS_MIN>}; all take {@code <SORT_COLUMNS>} and {@code <ORDER_BY>}.
     * Null for the one-minute node table, which is not rolled up.
     */
    public String getSortedRollupStr() {
        return sortedRollupStr;
    }

    /**
     * The table holding data of the given entity level and frequency.
     *
     * @throws IllegalArgumentException for other entity types or frequencies
     */
    public static MetricTable getMetricTable(EntityType entityType, MetricDataFrequency frequency) {
        Level level;
        switch (entityType) {
            case APPLICATION_COMPONENT_NODE:
                level = Level.NODE;
                break;
            case APPLICATION_COMPONENT:
                level = Level.TIER;
                break;
            case APPLICATION:
                level = Level.APPLICATION;
                break;
            default:
                throw new IllegalArgumentException("No metric data table for entity type " + entityType);
        }
        for (MetricTable table : values()) {
            if (table.level == level && table.frequency == frequency) {
                return table;
            }
        }
        throw new IllegalArgumentException("No metric data table for frequency " + frequency);
    }
}
