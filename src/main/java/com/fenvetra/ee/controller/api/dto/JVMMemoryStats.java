/*
 * Holds the memory and garbage collection statistics of one runtime as PerformanceValue fields:
 * heap use, maximum heap, CPU used by the runtime and by collection, and the count and time of
 * major and minor collections. It builds on a generic memory-stats base typed to itself, so child
 * entries are JVMMemoryStats as well. The agent type is fixed, and the collection form of
 * setChildren converts to an array before storing. No statistic is computed here; each is set and
 * read directly.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.util.Collection;

public class JVMMemoryStats extends ARuntimeMemoryStats<JVMMemoryStats>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each statistic below is a PerformanceValue reference that stays null until its setter is
     * called, and none is derived from another within this class.
     */
    private PerformanceValue averageHeapUtilization;
    private PerformanceValue currentHeapUtilization;
    private PerformanceValue garbageCollectionCPUBurnt;
    private PerformanceValue jvmCPUBurnt;
    private PerformanceValue maxHeap;
    private PerformanceValue numberOfMajorCollections;
    private PerformanceValue numberOfMinorCollections;
    private PerformanceValue timeSpentOnMajorCollections;
    private PerformanceValue timeSpentOnMinorCollections;

    /**
     * Memory stats of this kind come from Java agents only.
     */
    @Override
    public AgentType getAgentType()
    {
        // A constant that depends on no field, so every instance reports the same agent type
        // whatever its values.
        return AgentType.APP_AGENT;
    }

    /**
     * Overrides the base class's collection form of setChildren: it converts the collection with
     * collectionToArray, giving JVMMemoryStats.class as the element type, and passes the result to
     * setChildren.
     */
    @Override
    public void setChildren(Collection<JVMMemoryStats> children)
    {
        setChildren(collectionToArray(children, JVMMemoryStats.class));
    }

    public PerformanceValue getAverageHeapUtilization()
    {
        return averageHeapUtilization;
    }

    public void setAverageHeapUtilization(PerformanceValue averageHeapUtilization)
    {
        this.averageHeapUtilization = averageHeapUtilization;
    }

    public PerformanceValue getCurrentHeapUtilization()
    {
        return currentHeapUtilization;
    }

    public void setCurrentHeapUtilization(PerformanceValue currentHeapUtilization)
    {
        this.currentHeapUtilization = currentHeapUtilization;
    }

    public PerformanceValue getGarbageCollectionCPUBurnt()
    {
        return garbageCollectionCPUBurnt;
    }

    public void setGarbageCollectionCPUBurnt(PerformanceValue garbageCollectionCPUBurnt)
    {
        this.garbageCollectionCPUBurnt = garbageCollectionCPUBurnt;
    }

    public PerformanceValue getJvmCPUBurnt()
    {
        return jvmCPUBurnt;
    }

    public void setJvmCPUBurnt(PerformanceValue jvmCPUBurnt)
    {
        this.jvmCPUBurnt = jvmCPUBurnt;
    }

    public PerformanceValue getMaxHeap()
    {
        return maxHeap;
    }

    public void setMaxHeap(PerformanceValue maxHeap)
    {
        this.maxHeap = maxHeap;
    }

    public PerformanceValue getNumberOfMajorCollections()
    {
        return numberOfMajorCollections;
    }

    public void setNumberOfMajorCollections(PerformanceValue numberOfMajorCollections)
    {
        this.numberOfMajorCollections = numberOfMajorCollections;
    }

    public PerformanceValue getNumberOfMinorCollections()
    {
        return numberOfMinorCollections;
    }

    public void setNumberOfMinorCollections(PerformanceValue numberOfMinorCollections)
    {
        this.numberOfMinorCollections = numberOfMinorCollections;
    }

    public PerformanceValue getTimeSpentOnMajorCollections()
    {
        return timeSpentOnMajorCollections;
    }

    public void setTimeSpentOnMajorCollections(PerformanceValue timeSpentOnMajorCollections)
    {
        this.timeSpentOnMajorCollections = timeSpentOnMajorCollections;
    }

    public PerformanceValue getTimeSpentOnMinorCollections()
    {
        return timeSpentOnMinorCollections;
    }

    public void setTimeSpentOnMinorCollections(PerformanceValue timeSpentOnMinorCollections)
    {
        this.timeSpentOnMinorCollections = timeSpentOnMinorCollections;
    }
}
