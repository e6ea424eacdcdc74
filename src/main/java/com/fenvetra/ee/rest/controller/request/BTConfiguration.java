/*
 * Holds the per-transaction settings as plain mutable fields with no checks between them. The
 * three id arrays start as length 0 arrays, so a fresh instance returns empty arrays rather than
 * null. The object fields start null, the EUM flag starts false and the injection rule ids start
 * at 0. Getters return the stored arrays themselves, so callers share them.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SLA;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;

import java.io.Serializable;

/**
 * The settings of one business transaction sent to agents: SLA, snapshot collection policy,
 * request thresholds, the data gatherer and async transaction configs applied to it, EUM
 * injection settings and the nodes it runs in dev mode on.
 */
public class BTConfiguration implements Serializable
{
    /**
     * Version id for Java serialization, which this class uses directly through Serializable;
     * changing it breaks reading instances written under the old id.
     */
    private static final long serialVersionUID = 1L;

    private SLA sla;
    private SnapshotCollectionPolicy policy;
    /**
     * Length 0 arrays rather than null let callers loop over the ids without a null check.
     */
    private long[] dataGathererIds = new long[0];
    private long[] asyncTransactionConfigIds = new long[0];
    private BTRequestThresholds requestThresholds;
    private boolean enabledForEUM;
    /**
     * Both rule ids read 0 until a setter runs.
     */
    private long headerInjectionRuleId;
    private long footerInjectionRuleId;
    private long[] originatingNodesIdsInDevMode = new long[0];

    public SLA getSla()
    {
        return sla;
    }

    public void setSla(SLA sla)
    {
        this.sla = sla;
    }

    public SnapshotCollectionPolicy getPolicy()
    {
        return policy;
    }

    public void setPolicy(SnapshotCollectionPolicy policy)
    {
        this.policy = policy;
    }

    /**
     * Returns the stored array, so writing into it changes this object.
     */
    public long[] getDataGathererIds()
    {
        return dataGathererIds;
    }

    /**
     * Keeps the given array; null here makes the getter return null despite the empty default.
     */
    public void setDataGathererIds(long[] dataGathererIds)
    {
        this.dataGathererIds = dataGathererIds;
    }

    public long[] getAsyncTransactionConfigIds()
    {
        return asyncTransactionConfigIds;
    }

    public void setAsyncTransactionConfigIds(long[] asyncTransactionConfigIds)
    {
        this.asyncTransactionConfigIds = asyncTransactionConfigIds;
    }

    public BTRequestThresholds getRequestThresholds()
    {
        return requestThresholds;
    }

    public void setRequestThresholds(BTRequestThresholds requestThresholds)
    {
        this.requestThresholds = requestThresholds;
    }

    public boolean isEnabledForEUM()
    {
        return enabledForEUM;
    }

    public void setEnabledForEUM(boolean enabledForEUM)
    {
        this.enabledForEUM = enabledForEUM;
    }

    public long getHeaderInjectionRuleId()
    {
        return headerInjectionRuleId;
    }

    public void setHeaderInjectionRuleId(long headerInjectionRuleId)
    {
        this.headerInjectionRuleId = headerInjectionRuleId;
    }

    public long getFooterInjectionRuleId()
    {
        return footerInjectionRuleId;
    }

    public void setFooterInjectionRuleId(long footerInjectionRuleId)
    {
        this.footerInjectionRuleId = footerInjectionRuleId;
    }

    public long[] getOriginatingNodesIdsInDevMode()
    {
        return originatingNodesIdsInDevMode;
    }

    public void setOriginatingNodesIdsInDevMode(long[] originatingNodesIdsInDevMode)
    {
        this.originatingNodesIdsInDevMode = originatingNodesIdsInDevMode;
    }
}
