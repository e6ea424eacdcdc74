package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Represents an agent that monitors network traffic. A leaf node agent or remote network monitor can be represented by an agent
 * data transfer object.
 *
 */
@Data
@NoArgsConstructor
@RequiredArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "uniqueHostId")
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@UiCodeGen
public class NetVizAgent implements SingularitySerializable
{
    /**
     * serialVersionUID.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * Unique identifier for an agent.
     */
    @FieldPosition(2)
    private long id = -1;

    /**
     * Host ID assigned to an agent.
     */
    @FieldPosition(3)
    @NonNull
    private String uniqueHostId;

    /**
     * Time when the agent was last updated on the controller.
     */
    @FieldPosition(4)
    private long lastUpdateTimestamp;

    /**
     * Hostname of the machine that hosts the remote network monitor or leaf node agent.
     */
    @FieldPosition(5)
    private String hostName;

    /**
     * Version of the agent.
     */
    @FieldPosition(6)
    private String version;
    
    /**
     * Name of the Operating System on which the Agent is running
     */
    @FieldPosition(7)
    private String osName;
    
    /**
     * Version of the Operating System on which the Agent is running
     */
    @FieldPosition(8)
    private String osVersion;

    /**
     * Time when the remote network monitor was last started.
     */
    @FieldPosition(9)
    private long lastStart;

    /**
     * Installation directory for the remote network monitor.
     */
    @FieldPosition(10)
    private String installDir;

    /**
     * Time when the remote network monitor was installed.
     */
    @FieldPosition(11)
    private long installTime;

    /**
     * Process ID of the agent's running executable or service.
     */
    @FieldPosition(12)
    private int processID;

    /**
     * IP addresses of the agent that is used for network traffic capture.
     */
    @FieldPosition(13)
    private List<String> ipAddresses;
    
    /**
     * Denotes the Deep Monitoring Mode for this Agent
     */
    @FieldPosition(14)
    @NonNull
    private NetVizDMMMode netVizDmmMode;
    
    /**
     * State of the Agent at its last update on the Controller
     */
    @FieldPosition(15)
    @NonNull
    private AgentState state;
    
    /**
     * Configuration settings of the agent.
     */
    @FieldPosition(16)
    private String configurationSettings;

	public NetVizAgent(String uniqueHostId, long lastUpdateTimestamp, String version, long lastStart,
			String installDir, int processID, NetVizDMMMode dmmMode, AgentState state) {
		// Equality and hash code depend only on this field, so two instances with the same host ID
		// are equal whatever their other fields hold.
		this.uniqueHostId = uniqueHostId;
		this.lastUpdateTimestamp = lastUpdateTimestamp;
		this.version = version;
		this.lastStart = lastStart;
		this.installDir = installDir;
		this.processID = processID;
		// The dmmMode parameter fills the netVizDmmMode field.
		this.netVizDmmMode = dmmMode;
		this.state = state;
	}
}
