/*
 * Serializable pairing of a TransactionFlowItemIdentifier with the PerformanceRequestStats
 * measured for that item. Both values are stored and returned by reference.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import java.io.Serializable;

public class BackendPerformanceRequestStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier identifier;
    /**
     * Null until set, so a reader has to handle a stats-less entry.
     */
    private PerformanceRequestStats stats;

    public TransactionFlowItemIdentifier getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier)
    {
        this.identifier = identifier;
    }

    public PerformanceRequestStats getStats()
    {
        return stats;
    }

    public void setStats(PerformanceRequestStats stats)
    {
        this.stats = stats;
    }
}
