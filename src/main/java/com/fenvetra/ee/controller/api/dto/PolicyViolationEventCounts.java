/*
 * Collects health rule violation summaries, one PerformanceStateSummary per kind of entity
 * (backends, business transactions, custom, database servers, errors, information points, mobile
 * applications and nodes), plus the overall application and a total. It is a plain holder in which
 * every field is null until its setter runs and each getter returns the stored object. No method
 * here adds the per-kind summaries together, so totalPolicyViolations and
 * overallApplicationPolicyViolations hold only what a caller sets.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import java.io.Serializable;

public class PolicyViolationEventCounts implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Java serialization writes these fields, so any non-null summary must be Serializable, or
     * writing this object throws NotSerializableException.
     */
    private PerformanceStateSummary backendPolicyViolations;
    private PerformanceStateSummary businessTransactionPolicyViolations;
    private PerformanceStateSummary customPolicyViolations;
    private PerformanceStateSummary dbServerPolicyViolations;
    private PerformanceStateSummary errorPolicyViolations;
    private PerformanceStateSummary informationPointPolicyViolations;
    private PerformanceStateSummary mobileApplicationPolicyViolations;
    private PerformanceStateSummary nodePolicyViolations;
    /**
     * The summaries are separate objects and setting one never touches another, so a caller who
     * updates one kind of entity must also update the total if the two should match.
     */
    private PerformanceStateSummary overallApplicationPolicyViolations;
    private PerformanceStateSummary totalPolicyViolations;

    /**
     * Returns the stored summary, or null when it was never set; no getter supplies an empty
     * default.
     */
    public PerformanceStateSummary getBackendPolicyViolations()
    {
        return backendPolicyViolations;
    }

    public void setBackendPolicyViolations(PerformanceStateSummary backendPolicyViolations)
    {
        this.backendPolicyViolations = backendPolicyViolations;
    }

    public PerformanceStateSummary getBusinessTransactionPolicyViolations()
    {
        return businessTransactionPolicyViolations;
    }

    public void setBusinessTransactionPolicyViolations(PerformanceStateSummary businessTransactionPolicyViolations)
    {
        this.businessTransactionPolicyViolations = businessTransactionPolicyViolations;
    }

    public PerformanceStateSummary getCustomPolicyViolations()
    {
        return customPolicyViolations;
    }

    public void setCustomPolicyViolations(PerformanceStateSummary customPolicyViolations)
    {
        this.customPolicyViolations = customPolicyViolations;
    }

    public PerformanceStateSummary getDbServerPolicyViolations()
    {
        return dbServerPolicyViolations;
    }

    public void setDbServerPolicyViolations(PerformanceStateSummary dbServerPolicyViolations)
    {
        this.dbServerPolicyViolations = dbServerPolicyViolations;
    }

    public PerformanceStateSummary getErrorPolicyViolations()
    {
        return errorPolicyViolations;
    }

    public void setErrorPolicyViolations(PerformanceStateSummary errorPolicyViolations)
    {
        this.errorPolicyViolations = errorPolicyViolations;
    }

    public PerformanceStateSummary getInformationPointPolicyViolations()
    {
        return informationPointPolicyViolations;
    }

    public void setInformationPointPolicyViolations(PerformanceStateSummary informationPointPolicyViolations)
    {
        this.informationPointPolicyViolations = informationPointPolicyViolations;
    }

    public PerformanceStateSummary getMobileApplicationPolicyViolations()
    {
        return mobileApplicationPolicyViolations;
    }

    /**
     * Like every setter here, this stores the reference passed in, so later changes to that
     * summary object show through the getter.
     */
    public void setMobileApplicationPolicyViolations(PerformanceStateSummary mobileApplicationPolicyViolations)
    {
        this.mobileApplicationPolicyViolations = mobileApplicationPolicyViolations;
    }

    public PerformanceStateSummary getNodePolicyViolations()
    {
        return nodePolicyViolations;
    }

    public void setNodePolicyViolations(PerformanceStateSummary nodePolicyViolations)
    {
        this.nodePolicyViolations = nodePolicyViolations;
    }

    public PerformanceStateSummary getOverallApplicationPolicyViolations()
    {
        return overallApplicationPolicyViolations;
    }

    public void setOverallApplicationPolicyViolations(PerformanceStateSummary overallApplicationPolicyViolations)
    {
        this.overallApplicationPolicyViolations = overallApplicationPolicyViolations;
    }

    public PerformanceStateSummary getTotalPolicyViolations()
    {
        return totalPolicyViolations;
    }

    /**
     * Accepts null, which clears the total and leaves the other nine fields as they were.
     */
    public void setTotalPolicyViolations(PerformanceStateSummary totalPolicyViolations)
    {
        this.totalPolicyViolations = totalPolicyViolations;
    }
}
