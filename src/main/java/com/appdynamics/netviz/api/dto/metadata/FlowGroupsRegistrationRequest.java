/*
 * Carries one request for a node: a call chain segment, the set of flow groups that go with it,
 * and a flag that marks the request as an unmapping request. The argument constructors and the
 * segment and group setters reject null, but the no-argument constructor leaves both null until
 * set. The flag starts false unless the four-argument constructor or setUnmappingRequest sets it.
 * equals and hashCode cover all four fields, and the set comparison relies on FlowGroup's own
 * equality.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Set;

@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@TSCodeGen(exclude = true)
public class FlowGroupsRegistrationRequest implements SingularitySerializable
{
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(2)
    protected CallChainSegment callChainSegment;

    /**
     * Held by reference, not copied, so later changes the caller makes to the set show through
     * this request. In a hash-based set, groups that differ only in id or timestamps count as one
     * element.
     */
    @FieldPosition(3)
    protected Set<FlowGroup> flowGroups;

    @FieldPosition(4)
    protected long nodeId;

    /**
     * Defaults to false, including after the three-argument constructor.
     */
    @FieldPosition(5)
    protected boolean unmappingRequest;

    /**
     * Checks the segment before the groups, so if both are null the message names
     * callChainSegment. unmappingRequest stays false.
     */
    public FlowGroupsRegistrationRequest(CallChainSegment callChainSegment,
                                         Set<FlowGroup> flowGroups,
                                         long nodeId)
    {
        if (callChainSegment == null) {
            throw new NullPointerException("callChainSegment");
        }
        if (flowGroups == null) {
            throw new NullPointerException("flowGroups");
        }
        this.callChainSegment = callChainSegment;
        this.flowGroups = flowGroups;
        this.nodeId = nodeId;
    }

    @SuppressFBWarnings(justification = "generated code")
    public CallChainSegment getCallChainSegment() {
        return callChainSegment;
    }

    @SuppressFBWarnings(justification = "generated code")
    public Set<FlowGroup> getFlowGroups() {
        // Returns the stored set itself, and changing it changes this request's equality and hash.
        return flowGroups;
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getNodeId() {
        return nodeId;
    }

    @SuppressFBWarnings(justification = "generated code")
    public boolean isUnmappingRequest() {
        return unmappingRequest;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setCallChainSegment(CallChainSegment callChainSegment) {
        if (callChainSegment == null) {
            throw new NullPointerException("callChainSegment");
        }
        this.callChainSegment = callChainSegment;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setFlowGroups(Set<FlowGroup> flowGroups) {
        if (flowGroups == null) {
            throw new NullPointerException("flowGroups");
        }
        this.flowGroups = flowGroups;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setUnmappingRequest(boolean unmappingRequest) {
        this.unmappingRequest = unmappingRequest;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FlowGroupsRegistrationRequest)) {
            return false;
        }
        FlowGroupsRegistrationRequest other = (FlowGroupsRegistrationRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object this_callChainSegment = getCallChainSegment();
        Object other_callChainSegment = other.getCallChainSegment();
        if (this_callChainSegment == null ? other_callChainSegment != null
                : !this_callChainSegment.equals(other_callChainSegment)) {
            return false;
        }
        Object this_flowGroups = getFlowGroups();
        Object other_flowGroups = other.getFlowGroups();
        // Set.equals compares contents, so two requests with the same flow groups in any order
        // match here.
        if (this_flowGroups == null ? other_flowGroups != null : !this_flowGroups.equals(other_flowGroups)) {
            return false;
        }
        if (getNodeId() != other.getNodeId()) {
            return false;
        }
        if (isUnmappingRequest() != other.isUnmappingRequest()) {
            return false;
        }
        return true;
    }

    @SuppressFBWarnings(justification = "generated code")
    protected boolean canEqual(Object other) {
        return other instanceof FlowGroupsRegistrationRequest;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object _callChainSegment = getCallChainSegment();
        result = result * 59 + (_callChainSegment == null ? 0 : _callChainSegment.hashCode());
        Object _flowGroups = getFlowGroups();
        // Set.hashCode sums its elements' hashes, which makes it order-independent. Changing a
        // FlowGroup inside the set changes this value too.
        result = result * 59 + (_flowGroups == null ? 0 : _flowGroups.hashCode());
        long _nodeId = getNodeId();
        result = result * 59 + (int) (_nodeId >>> 32 ^ _nodeId);
        // The two distinct constants keep true and false from adding the same amount.
        result = result * 59 + (isUnmappingRequest() ? 79 : 97);
        return result;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public String toString() {
        return "FlowGroupsRegistrationRequest(callChainSegment=" + getCallChainSegment() + ", flowGroups="
                + getFlowGroups() + ", nodeId=" + getNodeId() + ", isUnmappingRequest=" + isUnmappingRequest() + ")";
    }

    /**
     * Leaves callChainSegment and flowGroups null. Their getters return null until the setters are
     * called.
     */
    @SuppressFBWarnings(justification = "generated code")
    public FlowGroupsRegistrationRequest()
    {
    }

    /**
     * Checks nulls in the same order as the three-argument constructor, and also sets the
     * unmapping flag.
     */
    @SuppressFBWarnings(justification = "generated code")
    public FlowGroupsRegistrationRequest(CallChainSegment callChainSegment,
                                         Set<FlowGroup> flowGroups,
                                         long nodeId,
                                         boolean unmappingRequest)
    {
        if (callChainSegment == null) {
            throw new NullPointerException("callChainSegment");
        }
        if (flowGroups == null) {
            throw new NullPointerException("flowGroups");
        }
        this.callChainSegment = callChainSegment;
        this.flowGroups = flowGroups;
        this.nodeId = nodeId;
        this.unmappingRequest = unmappingRequest;
    }
}
