/*
 * Pairs a node id with a request statistics object. The stats object is held by reference and is
 * null until set, while the node id reads 0 when unset.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import java.io.Serializable;

public class ApplicationCompnentNodePerformanceRequestStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long applicationComponentNodeId;
    private PerformanceRequestStats requestStats;

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId)
    {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public PerformanceRequestStats getRequestStats()
    {
        return requestStats;
    }

    public void setRequestStats(PerformanceRequestStats requestStats)
    {
        this.requestStats = requestStats;
    }
}
