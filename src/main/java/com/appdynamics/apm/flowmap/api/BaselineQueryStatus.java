/*
 * A mutable pair: a flag saying whether a baseline comparison succeeded, and a text detail about
 * it. A new instance reads false and null until its setters run.
 */
package com.appdynamics.apm.flowmap.api;

public class BaselineQueryStatus {
    private boolean successfullyCompared;
    private String baselineDetail;

    public boolean isSuccessfullyCompared() {
        return successfullyCompared;
    }

    public void setSuccessfullyCompared(boolean successfullyCompared) {
        this.successfullyCompared = successfullyCompared;
    }

    public String getBaselineDetail() {
        return baselineDetail;
    }

    public void setBaselineDetail(String baselineDetail) {
        this.baselineDetail = baselineDetail;
    }
}
