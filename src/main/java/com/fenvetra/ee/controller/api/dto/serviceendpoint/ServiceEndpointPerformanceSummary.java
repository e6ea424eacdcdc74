package com.fenvetra.ee.controller.api.dto.serviceendpoint;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

/**
 * Aggregated performance summary of a service endpoint.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointPerformanceSummary
{

    /**
     * A primitive long, so a summary whose ID was never set reports 0 rather than null.
     */
    protected long serviceEndpointId;
    protected PerformanceStats performanceStats;

    /**
     * The ID of the applicable service endpoint.
     *
     * @return the ID of the service endpoint
     */
    public long getServiceEndpointId() {
        return serviceEndpointId;
    }

    public void setServiceEndpointId(long serviceEndpointId) {
        this.serviceEndpointId = serviceEndpointId;
    }

    /**
     * The aggregated performance statistics of the service endpoint.
     * @return the aggregated performance statistics
     */
    public PerformanceStats getPerformanceStats() {
        return performanceStats;
    }

    /**
     * Stores the reference as given, so later changes to the passed stats object show through this
     * summary.
     */
    public void setPerformanceStats(PerformanceStats performanceStats) {
        this.performanceStats = performanceStats;
    }
}
