/*
 * Holds hardware figures for one node of a stats hierarchy: CPU, memory, disk and network readings
 * as PerformanceValue objects, plus a machine agent availability summary. The class passes itself
 * as the type parameter of AHeirarchialStats, so its children are HardwareStats too. Every
 * PerformanceValue field starts null, while the availability summary is created together with the
 * object.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.util.Collection;

public class HardwareStats extends AHeirarchialStats<HardwareStats>
{
    private static final long serialVersionUID = 1L;

    /**
     * The averaged CPU percentage and the current CPU percentage in the next field are separate
     * values, and neither is computed from the other here.
     */
    private PerformanceValue cpuUtilizationPercentAveraged;
    private PerformanceValue cpuUtilizationPercentCurrent;
    /**
     * Disk reads and disk writes are kept as separate fields, and each is null until set.
     */
    private PerformanceValue diskIOReadsKBSec;
    private PerformanceValue diskIOWriteKBSec;
    // filled in place by the stats calculator
    private AvailabilityDataSummary machineAgentAvailability = new AvailabilityDataSummary();
    /**
     * Memory is kept in four forms, averaged and current, each in megabytes and as a percentage.
     * All four are set independently, so nothing here keeps them in step.
     */
    private PerformanceValue memoryUtilizationAverageMB;
    private PerformanceValue memoryUtilizationAveragePercent;
    private PerformanceValue memoryUtilizationCurrentMB;
    private PerformanceValue memoryUtilizationCurrentPercent;
    /**
     * Network reads and writes mirror the disk pair: two independent fields, each null until set.
     */
    private PerformanceValue networkIOReadsKBSec;
    private PerformanceValue networkIOWritesKBSec;

    /**
     * Accepts a Collection, turns it into an array with the base class helper collectionToArray,
     * and hands that array to the array overload of setChildren.
     */
    @Override
    public void setChildren(Collection<HardwareStats> children)
    {
        // The element class is passed along with the collection, so the helper has the concrete
        // HardwareStats type it needs to build the array.
        setChildren(collectionToArray(children, HardwareStats.class));
    }

    public PerformanceValue getCpuUtilizationPercentAveraged()
    {
        return cpuUtilizationPercentAveraged;
    }

    public void setCpuUtilizationPercentAveraged(PerformanceValue cpuUtilizationPercentAveraged)
    {
        this.cpuUtilizationPercentAveraged = cpuUtilizationPercentAveraged;
    }

    public PerformanceValue getCpuUtilizationPercentCurrent()
    {
        return cpuUtilizationPercentCurrent;
    }

    public void setCpuUtilizationPercentCurrent(PerformanceValue cpuUtilizationPercentCurrent)
    {
        this.cpuUtilizationPercentCurrent = cpuUtilizationPercentCurrent;
    }

    public PerformanceValue getDiskIOReadsKBSec()
    {
        return diskIOReadsKBSec;
    }

    public void setDiskIOReadsKBSec(PerformanceValue diskIOReadsKBSec)
    {
        this.diskIOReadsKBSec = diskIOReadsKBSec;
    }

    public PerformanceValue getDiskIOWriteKBSec()
    {
        return diskIOWriteKBSec;
    }

    public void setDiskIOWriteKBSec(PerformanceValue diskIOWriteKBSec)
    {
        this.diskIOWriteKBSec = diskIOWriteKBSec;
    }

    /**
     * Returns the instance created at construction unless a setter has replaced it, so a caller
     * that fills the returned summary in place changes this object's state.
     */
    public AvailabilityDataSummary getMachineAgentAvailability()
    {
        return machineAgentAvailability;
    }

    /**
     * The value is stored as given, null included; after a null is set, the getter returns null
     * and there is nothing to fill in place.
     */
    public void setMachineAgentAvailability(AvailabilityDataSummary machineAgentAvailability)
    {
        this.machineAgentAvailability = machineAgentAvailability;
    }

    public PerformanceValue getMemoryUtilizationAverageMB()
    {
        return memoryUtilizationAverageMB;
    }

    public void setMemoryUtilizationAverageMB(PerformanceValue memoryUtilizationAverageMB)
    {
        this.memoryUtilizationAverageMB = memoryUtilizationAverageMB;
    }

    public PerformanceValue getMemoryUtilizationAveragePercent()
    {
        return memoryUtilizationAveragePercent;
    }

    public void setMemoryUtilizationAveragePercent(PerformanceValue memoryUtilizationAveragePercent)
    {
        this.memoryUtilizationAveragePercent = memoryUtilizationAveragePercent;
    }

    public PerformanceValue getMemoryUtilizationCurrentMB()
    {
        return memoryUtilizationCurrentMB;
    }

    public void setMemoryUtilizationCurrentMB(PerformanceValue memoryUtilizationCurrentMB)
    {
        this.memoryUtilizationCurrentMB = memoryUtilizationCurrentMB;
    }

    public PerformanceValue getMemoryUtilizationCurrentPercent()
    {
        return memoryUtilizationCurrentPercent;
    }

    public void setMemoryUtilizationCurrentPercent(PerformanceValue memoryUtilizationCurrentPercent)
    {
        this.memoryUtilizationCurrentPercent = memoryUtilizationCurrentPercent;
    }

    public PerformanceValue getNetworkIOReadsKBSec()
    {
        return networkIOReadsKBSec;
    }

    public void setNetworkIOReadsKBSec(PerformanceValue networkIOReadsKBSec)
    {
        this.networkIOReadsKBSec = networkIOReadsKBSec;
    }

    public PerformanceValue getNetworkIOWritesKBSec()
    {
        return networkIOWritesKBSec;
    }

    public void setNetworkIOWritesKBSec(PerformanceValue networkIOWritesKBSec)
    {
        this.networkIOWritesKBSec = networkIOWritesKBSec;
    }
}
