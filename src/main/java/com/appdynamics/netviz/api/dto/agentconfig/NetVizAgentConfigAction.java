package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Represents the configuration action that's associated with the specified network traffic agent.
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(exclude = "configActionId")
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@UiCodeGen
public class NetVizAgentConfigAction implements SingularitySerializable
{
    /**
     * serialVersionUID.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * Unique ID for the Agent configuration action
     */
    @FieldPosition(2)
    long configActionId = -1;

    /**
     * Agent configuration action type
     */
    @FieldPosition(3)
    NetVizAgentConfigActionType configurationActionType;

    /**
     * Running state that you want the traffic monitor to reach after the action
     */
    @FieldPosition(4)
    AgentState agentState;
    
    /**
     * Network Visibility Deep Monitoring Mode to be set on the Agent
     */
    @FieldPosition(5)
    NetVizDMMMode netVizDmmMode;

    /**
     * Pcap (packet capture) settings for the task 
     */
    @FieldPosition(6)
    PacketCaptureSettings pcapSettings;

    /**
     * Task status
     */
    @FieldPosition(7)
    NetVizAgentConfigActionStatus actionStatus;

    /**
     * Network monitor agent identifier to which the action is associated
     */
    @JsonIgnore
    @FieldPosition(8)
    long agentId;
}
