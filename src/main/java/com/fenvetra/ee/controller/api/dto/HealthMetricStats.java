package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import java.util.Collection;

public class HealthMetricStats extends AHeirarchialStats<HealthMetricStats>
{
    private static final long serialVersionUID = 1L;

    // filled in place by the stats calculators
    private AvailabilityDataSummary appServerAgentAvailability = new AvailabilityDataSummary();
    private AvailabilityDataSummary machineAgentAvailability = new AvailabilityDataSummary();
    private PerformanceStateSummary nodesPerformanceStateSummary;

    /**
     * The worst state reported so far; setState only ever raises it.
     */
    private PerformanceState state = PerformanceState.UNDEFINED;

    @Override
    public void setChildren(Collection<HealthMetricStats> children)
    {
        setChildren(collectionToArray(children, HealthMetricStats.class));
    }

    public PerformanceState getState()
    {
        return state;
    }

    /**
     * Keeps the more severe of the current and the given state; null is ignored.
     */
    public void setState(PerformanceState state)
    {
        if (state != null && (this.state == null || state.ordinal() > this.state.ordinal()))
        {
            this.state = state;
        }
    }

    /**
     * Drops the state gathered so far, so the next setState starts from scratch.
     */
    public void resetState()
    {
        this.state = PerformanceState.UNDEFINED;
    }

    public AvailabilityDataSummary getAppServerAgentAvailability()
    {
        return appServerAgentAvailability;
    }

    public void setAppServerAgentAvailability(AvailabilityDataSummary appServerAgentAvailability)
    {
        this.appServerAgentAvailability = appServerAgentAvailability;
    }

    public AvailabilityDataSummary getMachineAgentAvailability()
    {
        return machineAgentAvailability;
    }

    public void setMachineAgentAvailability(AvailabilityDataSummary machineAgentAvailability)
    {
        this.machineAgentAvailability = machineAgentAvailability;
    }

    public PerformanceStateSummary getNodesPerformanceStateSummary()
    {
        return nodesPerformanceStateSummary;
    }

    public void setNodesPerformanceStateSummary(PerformanceStateSummary nodesPerformanceStateSummary)
    {
        this.nodesPerformanceStateSummary = nodesPerformanceStateSummary;
    }
}
