/*
 * Per-backend Blitz settings: on-off switches, a source key, write queue and thread pool sizes,
 * and an optional write API version and cluster name. Only the source key has a setter.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.blitz.shared.constants.ApiVersion;
import com.google.common.base.Optional;

public interface BlitzConfigView {

    boolean isMysqlWriteEnabled(String backendId);

    boolean isBlitzReadEnabled(String backendId);

    boolean isBlitzReadDualModeEnabled(String backendId);

    String getSourceKey(String backendId);

    int getBlitzMetricsWriteQueueSize(String backendId);

    int getBlitzMetricsWriteThreadPoolSize(String backendId);

    void setSourceKey(String backendId, String sourceKey);

    boolean isBlitzEnabled(String backendId);

    Optional<ApiVersion> getWriteApiVersion(String backendId);

    Optional<String> getClusterName(String backendId);
}
