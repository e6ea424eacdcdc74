package com.appdynamics.baselines.reader.api;

public class TestMetricBaselineDataReader {
    private boolean testDataModeEnabled;

    public boolean isTestDataModeEnabled() {
        return testDataModeEnabled;
    }
}
