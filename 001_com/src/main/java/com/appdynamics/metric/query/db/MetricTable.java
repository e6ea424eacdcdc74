package com.appdynamics.metric.query.db;

public enum MetricTable {
    METRICDATA_HOUR,
    METRICDATA_HOUR_AGG,
    METRICDATA_HOUR_AGG_APP,
    METRICDATA_MIN,
    METRICDATA_MIN_AGG,
    METRICDATA_MIN_AGG_APP,
    METRICDATA_TEN_MIN,
    METRICDATA_TEN_MIN_AGG,
    METRICDATA_TEN_MIN_AGG_APP;
    private String tableName;
    private int frequency;
    private MetricTable sourceTable;
    private String sortedRollupStr;
    private Map<String,String> indices;
    private Object entityColumn;

    public String getTableName() {
        return tableName;
    }

    public int getFrequency() {
        return frequency;
    }

    public MetricTable getSourceTable() {
        return sourceTable;
    }

    public String getSortedRollupStr() {
        return sortedRollupStr;
    }

    public Map<String,String> getIndices() {
        return indices;
    }

    public void setIndices(Map<String,String> indices) {
        this.indices = indices;
    }

    public static void getMetricTable(EntityType scope, MetricDataFrequency freq) {
        TODO
    }

    public Object getEntityColumn() {
        return entityColumn;
    }
}
