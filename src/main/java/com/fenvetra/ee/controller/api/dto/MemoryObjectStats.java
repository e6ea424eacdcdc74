/*
 * Statistics for one tracked memory object, extending the base diagnostic stats with the current
 * item count and size, a growth factor, two metric trends, two timestamps and a leak flag. The
 * flag, the values and the trends are all stored as given; no code here computes one from another.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.util.Date;

public class MemoryObjectStats extends AApplicationDiagnosticDataStats
{
    private static final long serialVersionUID = 1L;

    /**
     * Date is mutable, and neither the setter nor the getter copies it, so changing the returned
     * object changes this record too; the same holds for lastJVMRestart.
     */
    private Date collectionCreated;
    private PerformanceValue currentNumberOfItems;
    private PerformanceValue currentSizeInMB;
    /**
     * Trend of the deep size as metric data, kept beside numberOfItemsTrend for the item count;
     * both are null until set.
     */
    private MetricData deepSizeTrend;
    private PerformanceValue growthFactor;
    private Date lastJVMRestart;
    private MetricData numberOfItemsTrend;
    /**
     * Not derived from growthFactor or the trends here; whatever code sets it decides its value.
     */
    private boolean potentiallyLeaking;

    public Date getCollectionCreated()
    {
        return collectionCreated;
    }

    public void setCollectionCreated(Date collectionCreated)
    {
        this.collectionCreated = collectionCreated;
    }

    public PerformanceValue getCurrentNumberOfItems()
    {
        return currentNumberOfItems;
    }

    public void setCurrentNumberOfItems(PerformanceValue currentNumberOfItems)
    {
        this.currentNumberOfItems = currentNumberOfItems;
    }

    public PerformanceValue getCurrentSizeInMB()
    {
        return currentSizeInMB;
    }

    public void setCurrentSizeInMB(PerformanceValue currentSizeInMB)
    {
        this.currentSizeInMB = currentSizeInMB;
    }

    public MetricData getDeepSizeTrend()
    {
        return deepSizeTrend;
    }

    public void setDeepSizeTrend(MetricData deepSizeTrend)
    {
        this.deepSizeTrend = deepSizeTrend;
    }

    public PerformanceValue getGrowthFactor()
    {
        return growthFactor;
    }

    public void setGrowthFactor(PerformanceValue growthFactor)
    {
        this.growthFactor = growthFactor;
    }

    public Date getLastJVMRestart()
    {
        return lastJVMRestart;
    }

    public void setLastJVMRestart(Date lastJVMRestart)
    {
        this.lastJVMRestart = lastJVMRestart;
    }

    public MetricData getNumberOfItemsTrend()
    {
        return numberOfItemsTrend;
    }

    public void setNumberOfItemsTrend(MetricData numberOfItemsTrend)
    {
        this.numberOfItemsTrend = numberOfItemsTrend;
    }

    public boolean isPotentiallyLeaking()
    {
        return potentiallyLeaking;
    }

    public void setPotentiallyLeaking(boolean potentiallyLeaking)
    {
        this.potentiallyLeaking = potentiallyLeaking;
    }
}
