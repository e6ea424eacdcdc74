/*
 * Attaches a direction to a call chain interconnect under an application id, along with a stored
 * id, creation and modification times, and an unmapped flag. Equality ignores the id and both
 * timestamps, and the nested interconnect's equality ignores its own id and type. Two segments
 * therefore match on call chain, application id, direction and unmapped flag.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Represents a call chain segment.  This is a call chain interconnect with a direction attached
 */
@Data
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@RequiredArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(exclude = {"id", "createdOn", "modifiedOn"})
public class CallChainSegment implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    // Stays -1 unless it is set through the all-args constructor or the setter.
    @FieldPosition(2)
    private long id = -1;

    @FieldPosition(3)
    @NonNull private CallChainInterconnect interconnect;

    @FieldPosition(4)
    @NonNull private CallChainDirection direction;

    @FieldPosition(5)
    private long applicationId;

    @FieldPosition(6)
    private long createdOn;

    @FieldPosition(7)
    private long modifiedOn;

    @FieldPosition(8)
    private boolean unmapped;

    // Lombok's @NonNull on these parameters adds checks that throw NullPointerException before any
    // field is assigned. The fields createdOn and modifiedOn stay 0 and unmapped stays false.
    public CallChainSegment(@NonNull CallChainInterconnect interconnect, @NonNull CallChainDirection direction,
            long applicationId) {
        this.interconnect = interconnect;
        this.direction = direction;
        this.applicationId = applicationId;
    }

    @Override
    public String toString() {
        // Written by hand instead of Lombok's version, so the flag is labelled isUnmapped. The
        // nested interconnect prints through its own generated toString.
        return "CallChainSegment(id=" + getId() + ", interconnect=" + getInterconnect() + ", direction="
                + getDirection() + ", applicationId=" + getApplicationId() + ", createdOn=" + getCreatedOn()
                + ", modifiedOn=" + getModifiedOn() + ", isUnmapped=" + isUnmapped() + ")";
    }
}
