/*
 * Pairs a call chain segment with a flow group and records when the pairing was created and last
 * modified. All four fields are final and the constructor sets them once, so the pairing cannot
 * change after construction. equals and hashCode cover all four fields, timestamps included, so
 * two mappings of the same segment and group differ when their timestamps differ. The flow group
 * is compared through FlowGroup.equals, which ignores the group's own id and timestamps.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.beans.ConstructorProperties;

@TSCodeGen(exclude = true)
public class FlowGroupCallChainSegmentMapping
{
    private final CallChainSegment callChainSegment;
    private final FlowGroup flowGroup;
    private final long modifiedOn;
    private final long createdOn;

    /**
     * Gives bean tools the parameter names so they can map properties onto this constructor, since
     * there are no setters. Both timestamps are longs passed modifiedOn first, so swapping them
     * still compiles.
     */
    @ConstructorProperties({"callChainSegment", "flowGroup", "modifiedOn", "createdOn"})
    @SuppressFBWarnings(justification = "generated code")
    public FlowGroupCallChainSegmentMapping(CallChainSegment callChainSegment,
                                            FlowGroup flowGroup,
                                            long modifiedOn,
                                            long createdOn)
    {
        // No argument is checked for null. equals, hashCode and toString all accept null segment
        // or group.
        this.callChainSegment = callChainSegment;
        this.flowGroup = flowGroup;
        this.modifiedOn = modifiedOn;
        this.createdOn = createdOn;
    }

    @SuppressFBWarnings(justification = "generated code")
    public CallChainSegment getCallChainSegment() {
        return callChainSegment;
    }

    @SuppressFBWarnings(justification = "generated code")
    public FlowGroup getFlowGroup() {
        return flowGroup;
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getModifiedOn() {
        return modifiedOn;
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getCreatedOn() {
        return createdOn;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FlowGroupCallChainSegmentMapping)) {
            return false;
        }
        FlowGroupCallChainSegmentMapping other = (FlowGroupCallChainSegmentMapping) o;
        // The reverse canEqual call keeps equals symmetric if a subclass narrows which instances
        // it will equal.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$callChainSegment = getCallChainSegment();
        Object other$callChainSegment = other.getCallChainSegment();
        if (this$callChainSegment == null ? other$callChainSegment != null
                : !this$callChainSegment.equals(other$callChainSegment)) {
            return false;
        }
        Object this$flowGroup = getFlowGroup();
        Object other$flowGroup = other.getFlowGroup();
        // Two mappings whose flow groups differ only in id or timestamps still pass this step.
        if (this$flowGroup == null ? other$flowGroup != null : !this$flowGroup.equals(other$flowGroup)) {
            return false;
        }
        if (getModifiedOn() != other.getModifiedOn()) {
            return false;
        }
        if (getCreatedOn() != other.getCreatedOn()) {
            return false;
        }
        return true;
    }

    @SuppressFBWarnings(justification = "generated code")
    protected boolean canEqual(Object other) {
        return other instanceof FlowGroupCallChainSegmentMapping;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $callChainSegment = getCallChainSegment();
        // A null reference adds 43 rather than 0, which is unlike FlowGroup's hashCode. The value
        // matters only inside this class.
        result = result * 59 + ($callChainSegment == null ? 43 : $callChainSegment.hashCode());
        Object $flowGroup = getFlowGroup();
        result = result * 59 + ($flowGroup == null ? 43 : $flowGroup.hashCode());
        long $modifiedOn = getModifiedOn();
        // Each timestamp folds its high 32 bits into the low bits before the int cast, as
        // Long.hashCode does.
        result = result * 59 + (int) ($modifiedOn >>> 32 ^ $modifiedOn);
        long $createdOn = getCreatedOn();
        result = result * 59 + (int) ($createdOn >>> 32 ^ $createdOn);
        return result;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public String toString() {
        // The flow group is printed through its own toString, which leaves out that group's
        // timestamps.
        return "FlowGroupCallChainSegmentMapping(callChainSegment=" + getCallChainSegment() + ", flowGroup="
                + getFlowGroup() + ", modifiedOn=" + getModifiedOn() + ", createdOn=" + getCreatedOn() + ")";
    }
}
