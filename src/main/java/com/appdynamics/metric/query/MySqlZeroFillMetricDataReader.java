/*
 * Builds a zero-filling reader on top of a MySQL reader with the given thread and lock settings.
 */
package com.appdynamics.metric.query;

public class MySqlZeroFillMetricDataReader extends ZeroFillMetricDataReader {

    public MySqlZeroFillMetricDataReader(int parallelThreads, boolean backendQuery) {
        super(new MySqlMetricDataReader(parallelThreads, backendQuery));
    }

}
