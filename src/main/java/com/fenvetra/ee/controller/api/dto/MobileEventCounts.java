/*
 * Carries the mobile policy-violation summaries for applications and for network requests,
 * together with a count of new crashes. It is a plain bean with a no-argument constructor and
 * setters, and equals, hashCode and toString each read all three fields.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;

/**
 * These would transfer the policy, or rule, violations, and crash events that
 * occur.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileEventCounts
{
    private PerformanceStateSummary mobileApplicationPolicyViolations;
    private PerformanceStateSummary mobileNetworkRequestPolicyViolations;
    private int mobileNewCrashCount;

    public MobileEventCounts()
    {
    }

    public PerformanceStateSummary getMobileApplicationPolicyViolations()
    {
        return mobileApplicationPolicyViolations;
    }

    public void setMobileApplicationPolicyViolations(PerformanceStateSummary mobileApplicationPolicyViolations)
    {
        this.mobileApplicationPolicyViolations = mobileApplicationPolicyViolations;
    }

    public PerformanceStateSummary getMobileNetworkRequestPolicyViolations()
    {
        return mobileNetworkRequestPolicyViolations;
    }

    public void setMobileNetworkRequestPolicyViolations(PerformanceStateSummary mobileNetworkRequestPolicyViolations)
    {
        this.mobileNetworkRequestPolicyViolations = mobileNetworkRequestPolicyViolations;
    }

    public int getMobileNewCrashCount()
    {
        return mobileNewCrashCount;
    }

    public void setMobileNewCrashCount(int mobileNewCrashCount)
    {
        this.mobileNewCrashCount = mobileNewCrashCount;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        // Both summaries are dereferenced, so they must be set before hashing; the running result
        // is multiplied by 37 and each field added in turn, starting from 17.
        result = 37 * result + mobileApplicationPolicyViolations.hashCode();
        result = 37 * result + mobileNetworkRequestPolicyViolations.hashCode();
        result = 37 * result + mobileNewCrashCount;
        return result;
    }

    @Override
    public boolean equals(Object object)
    {
        // Compares exact runtime classes, so a subclass instance never equals a MobileEventCounts.
        if (object == null || (this.getClass() != object.getClass()))
        {
            return false;
        }

        MobileEventCounts other = (MobileEventCounts)object;

        // Like hashCode, this needs this object's summaries to be non-null; the other object's may
        // be null and then compare unequal.
        return this.mobileApplicationPolicyViolations.equals(other.getMobileApplicationPolicyViolations()) &&
               this.mobileNetworkRequestPolicyViolations.equals(other.getMobileNetworkRequestPolicyViolations()) &&
               this.mobileNewCrashCount == other.getMobileNewCrashCount();
    }

    /**
     * @return Displayable string that contains all the info in this object
     */
    @Override
    public String toString()
    {
        // Uses the platform line separator, so the text differs between operating systems.
        final String newline = System.getProperty("line.separator");
        final StringBuilder ret = new StringBuilder();

        // %3s pads each value to at least three characters and never cuts longer ones.
        ret.append(String.format("mobileApplicationPolicyViolations = %3s" + newline, mobileApplicationPolicyViolations.toString()));
        ret.append(String.format("mobileNetworkRequestPolicyViolations = %3s" + newline, mobileNetworkRequestPolicyViolations.toString()));
        ret.append(String.format("mobileNewCrashCount = %3s" + newline, Integer.toString(mobileNewCrashCount)));

        return ret.toString();
    }
}
