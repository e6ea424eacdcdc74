package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Represents the status of the traffic monitor's action at the specified time stamp.
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(exclude = "recentTimeStamp")
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@UiCodeGen
public class NetVizAgentConfigActionStatus implements SingularitySerializable
{
    /**
     * serialVersionUID.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * Action state of the traffic monitor's configuration changes.
     */
    @FieldPosition(2)
    NetVizAgentConfigActionState netVizAgentConfigActionState = NetVizAgentConfigActionState.PENDING;

    /**
     * Error messages reported while performing the configuration actions.
     */
    @FieldPosition(3)
    String errorMessage;

    /**
     * Current time stamp during the change in state of the configuration action.
     */
    @FieldPosition(4)
    long recentTimeStamp;
}
