package com.appdynamics.apm.backend;

public class UnresolvedBackendFilterInfo {
    private Long detectedBackendMetricsTimestamp;
    private Object createdOnTimestamp;
    private long id;

    public UnresolvedBackendFilterInfo() {
    }

    public UnresolvedBackendFilterInfo(long id, Long detectedBackendMetricsTimestamp, Object createdOnTimestamp) {
        this.id = id;
        this.detectedBackendMetricsTimestamp = detectedBackendMetricsTimestamp;
        this.createdOnTimestamp = createdOnTimestamp;
    }

    public Long getDetectedBackendMetricsTimestamp() {
        return detectedBackendMetricsTimestamp;
    }

    public Object getCreatedOnTimestamp() {
        return createdOnTimestamp;
    }

    public long getId() {
        return id;
    }
}
