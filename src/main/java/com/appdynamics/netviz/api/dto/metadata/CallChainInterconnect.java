/*
 * Links a call chain to an application id, with an optional interconnect type and a stored id, and
 * is serialized through the proto field positions declared on each field. Equality and hash code
 * use only the call chain and the application id. Two instances that differ only in id or type
 * therefore compare equal, and copy() builds such an equal instance with the id reset.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.netviz.api.dto.metadata.types.CallChainInterconnectType;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Represents a mapping of entities.
 * NOTE - if adding fields, please make sure to add them to the copy method!
 */
@Data
@NoArgsConstructor
@RequiredArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(exclude = {"id", "type"})
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
public class CallChainInterconnect implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    // Stays -1 unless it is set through the all-args constructor or the setter.
    @FieldPosition(2)
    private long id = -1;

    @FieldPosition(3)
    @NonNull private CallChain callChain;

    @FieldPosition(4)
    private long applicationId;

    @FieldPosition(5)
    private CallChainInterconnectType type;

    public CallChainInterconnect(CallChain callChain, long applicationId) {
        this.callChain = callChain;
        this.applicationId = applicationId;
    }

    public CallChainInterconnect copy() {
        // Passes the same CallChain reference rather than a duplicate, and leaves id at its -1
        // default. The result still equals this instance because id and type are excluded from
        // equality.
        CallChainInterconnect callChainInterconnect = new CallChainInterconnect(getCallChain(), getApplicationId());
        callChainInterconnect.setType(getType());
        return callChainInterconnect;
    }
}
