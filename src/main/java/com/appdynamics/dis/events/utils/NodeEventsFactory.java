package com.appdynamics.dis.events.utils;

import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.events.metadata.Severity;
import com.appdynamics.dis.events.metadata.eventtype.Eventtype;
import com.appdynamics.dis.events.packets.NodeEvents;
import com.appdynamics.dis.events.packets.ProcessedEvent;
import com.appdynamics.dis.events.request.UploadMetadata;
import com.appdynamics.dis.metrics.AgentType;
import com.fenvetra.ee.events.AgentEventData;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Builds the node events published to DIS from one agent event upload. An upload names the
 * machine it came from; uploads of a machine agent carry no node.
 */
public final class NodeEventsFactory {

    private NodeEventsFactory() {
    }

    /**
     * The machine id given as a decimal string, or 0 when none is given.
     */
    public static int inferMachineId(String machine) {
        if (Strings.isNullOrEmpty(machine)) {
            return 0;
        }
        return Integer.parseInt(machine.trim());
    }

    /**
     * The node id of the upload, or 0 when it has none.
     */
    public static int inferNodeId(String machine, int nodeId) {
        return nodeId > 0 ? nodeId : 0;
    }

    /**
     * An upload from a machine without a node comes from a machine agent, any other from an app
     * agent.
     */
    public static AgentType inferAgentType(String machine, int nodeId) {
        return !Strings.isNullOrEmpty(machine) && nodeId <= 0 ? AgentType.MACHINE_AGENT : AgentType.APP_AGENT;
    }

    public static NodeEvents buildFor(int machineId, int nodeId, AgentType agentType, String accountKey,
                                      List<AgentEventData> events, RequestContext requestContext) {
        UploadMetadata.Builder header = UploadMetadata.newBuilder()
                .setMachineId(machineId)
                .setNodeId(nodeId)
                .setReceiveTimeStamp(System.currentTimeMillis())
                .setRequestContext(requestContext);
        if (accountKey != null) {
            header.setAccountKey(accountKey);
        }
        NodeEvents.Builder nodeEvents = NodeEvents.newBuilder().setHeader(header).setAgentType(agentType);
        for (AgentEventData event : events) {
            nodeEvents.addEvents(toProcessedEvent(event));
        }
        return nodeEvents.build();
    }

    private static ProcessedEvent toProcessedEvent(AgentEventData event) {
        ProcessedEvent.Builder builder = ProcessedEvent.newBuilder()
                .setEventTime(event.getTimestamp())
                .setEventType(Eventtype.EventType.valueOf(event.getType().name()))
                .setSummary(Strings.nullToEmpty(event.getSummary()))
                .setSubType(Strings.nullToEmpty(event.getSubType()))
                .setGuid(Strings.nullToEmpty(event.getGuid()))
                .setArchived(event.isArchived())
                .setEventDetails(EventDetailsConverter.map(event.getEventDetails()))
                .setEventProperties(EventPropertiesConverter.map(event.getEventProperties()));
        if (event.getSeverity() != null) {
            builder.setSeverity(Severity.valueOf(event.getSeverity().name()));
        }
        if (event.getTriggeredEntity() != null) {
            builder.setTriggeredEntity(EntityDefinitionConverter.map(event.getTriggeredEntity()));
        }
        return builder.build();
    }
}
