/*
 * Id of an unresolved backend together with two timestamps, detectedBackendMetricsTimestamp and
 * createdOnTimestamp, all set only through the three-argument constructor.
 */
package com.appdynamics.apm.backend;

public class UnresolvedBackendFilterInfo {
    /**
     * Boxed Long, so either timestamp may be null, while the primitive id defaults to 0.
     */
    private Long detectedBackendMetricsTimestamp;
    private Long createdOnTimestamp;
    private long id;

    public UnresolvedBackendFilterInfo() {
    }

    public UnresolvedBackendFilterInfo(long id, Long detectedBackendMetricsTimestamp, Long createdOnTimestamp) {
        this.id = id;
        this.detectedBackendMetricsTimestamp = detectedBackendMetricsTimestamp;
        this.createdOnTimestamp = createdOnTimestamp;
    }

    public Long getDetectedBackendMetricsTimestamp() {
        return detectedBackendMetricsTimestamp;
    }

    public Long getCreatedOnTimestamp() {
        return createdOnTimestamp;
    }

    public long getId() {
        return id;
    }
}
