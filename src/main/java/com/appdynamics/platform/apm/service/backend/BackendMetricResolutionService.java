package com.appdynamics.platform.apm.service.backend;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

/**
 * Resolves the metrics associated with resolved backend calls.
 */
public interface BackendMetricResolutionService {

    /**
     * Resolves metrics based on resolved backends.
     */
    void fixMetricsForResolvedBackendCalls();

    /**
     * Resolves metrics based on resolved backends that are specified by the passed in call IDs
     *
     * @param callIds The call IDs to be processed
     */
    void fixMetricsForResolvedBackendCalls(Set<Long> callIds) throws ServerException;

}
