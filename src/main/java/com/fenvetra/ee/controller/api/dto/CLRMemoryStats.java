/*
 * Memory statistics for a .NET CLR runtime: heap utilization, committed heap, CPU burnt, induced
 * collections and time spent on collections, each held as a PerformanceValue. The class extends
 * ARuntimeMemoryStats with itself as the type parameter, so children and related members inherited
 * from the base are typed as CLRMemoryStats. Its only behaviour lies in overriding the agent type
 * and turning a collection of children into the form the base class stores.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.util.Collection;

/**
 * The self-referencing type argument lets the generic base accept and return CLRMemoryStats
 * without casts.
 */
public class CLRMemoryStats extends ARuntimeMemoryStats<CLRMemoryStats>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each metric is held as a PerformanceValue object, not a raw number, and is null until set.
     */
    private PerformanceValue averageHeapUtilization;
    private PerformanceValue clrCPUBurnt;
    private PerformanceValue committedHeap;
    private PerformanceValue currentHeapUtilization;
    private PerformanceValue numberOfInducedCollections;
    private PerformanceValue percentTimeSpentOnCollections;

    /**
     * Memory stats of this kind come from .NET agents only.
     */
    @Override
    public AgentType getAgentType()
    {
        return AgentType.DOT_NET_APP_AGENT;
    }

    /**
     * Does not keep the collection itself. It converts the collection with collectionToArray,
     * which is passed CLRMemoryStats.class so the element type survives erasure, and hands the
     * result to the base class's other setChildren.
     */
    @Override
    public void setChildren(Collection<CLRMemoryStats> children)
    {
        setChildren(collectionToArray(children, CLRMemoryStats.class));
    }

    public PerformanceValue getAverageHeapUtilization()
    {
        return averageHeapUtilization;
    }

    public void setAverageHeapUtilization(PerformanceValue averageHeapUtilization)
    {
        this.averageHeapUtilization = averageHeapUtilization;
    }

    public PerformanceValue getClrCPUBurnt()
    {
        return clrCPUBurnt;
    }

    public void setClrCPUBurnt(PerformanceValue clrCPUBurnt)
    {
        this.clrCPUBurnt = clrCPUBurnt;
    }

    public PerformanceValue getCommittedHeap()
    {
        return committedHeap;
    }

    public void setCommittedHeap(PerformanceValue committedHeap)
    {
        this.committedHeap = committedHeap;
    }

    public PerformanceValue getCurrentHeapUtilization()
    {
        return currentHeapUtilization;
    }

    public void setCurrentHeapUtilization(PerformanceValue currentHeapUtilization)
    {
        this.currentHeapUtilization = currentHeapUtilization;
    }

    public PerformanceValue getNumberOfInducedCollections()
    {
        return numberOfInducedCollections;
    }

    public void setNumberOfInducedCollections(PerformanceValue numberOfInducedCollections)
    {
        this.numberOfInducedCollections = numberOfInducedCollections;
    }

    public PerformanceValue getPercentTimeSpentOnCollections()
    {
        return percentTimeSpentOnCollections;
    }

    public void setPercentTimeSpentOnCollections(PerformanceValue percentTimeSpentOnCollections)
    {
        this.percentTimeSpentOnCollections = percentTimeSpentOnCollections;
    }
}
