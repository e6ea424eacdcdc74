/*
 * Turns each batch of processed packets into entity status notifications. Packets are grouped
 * first by agent type and then by machine id, so each machine is notified once per batch per agent
 * type with the node ids seen for it. The notifications run asynchronously on a named executor
 * taken from the registry. notifyOrAdd therefore returns without waiting for the machine instance
 * manager calls.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

@Singleton
public class EntityNotificationListener extends AbstractMetricPacketStreamListener {
    private final ExecutorService notificationExecutor;
    private final EntityHistoryStatusNotification entityHistoryStatusNotification;

    private static final int NOTIFICATION_PROCESSING_THREADS = 4;
    private static final int MAX_PENDING_NOTIFICATIONS = 40000;

    @Inject
    public EntityNotificationListener(EntityHistoryStatusNotification entityHistoryStatusNotification,
                                      ExecutorRegistry executorRegistry) {
        this.entityHistoryStatusNotification = entityHistoryStatusNotification;
        // Limits notification work to 4 threads and 40000 waiting tasks; each task covers one
        // agent type and machine pair from a batch.
        this.notificationExecutor = executorRegistry.registerExecutorIfAbsent("entity-status-change-notification",
                ExecutorConfig.builder().threadLimits(NOTIFICATION_PROCESSING_THREADS)
                        .queueCapacity(MAX_PENDING_NOTIFICATIONS).build()).get();
    }

    @Override
    public void notifyOrAdd(List<ProcessedPacket> packetCollection) {
        Map<AgentType, Map<Long, List<Long>>> agentToMachineAndNodesMapping = new HashMap<>();
        for (ProcessedPacket packet : packetCollection) {
            // AgentType.valueOf(name()) converts the packet's agent type to the controller's
            // AgentType by constant name. It throws IllegalArgumentException if no constant of
            // that name exists.
            Map<Long, List<Long>> machinesToNodes =
                    agentToMachineAndNodesMapping.computeIfAbsent(AgentType.valueOf(packet.getAgentType().name()),
                            k -> new HashMap<>());
            long machineID = packet.getMetadata().getMachineId();
            //FIXME - this is incomplete set of nodes. same machine could have multiple nodes report metrics. Ideally we should cache the set of machines and nodes DIS interacts with so that we don't have to hit controller anytime.
            List<Long> nodes = machinesToNodes.computeIfAbsent(machineID, k -> new ArrayList<>());
            // Node ids are appended without de-duplication, so a node reported in three packets
            // for machine 5 gives machine 5 the list [7, 7, 7].
            nodes.add((long) packet.getMetrics().getNode().getId());
        }
        notifyEntities(agentToMachineAndNodesMapping);
    }

    private void notifyEntities(Map<AgentType, Map<Long, List<Long>>> agentToMachineAndNodesMapping) {
        for (Map.Entry<AgentType, Map<Long, List<Long>>> entry : agentToMachineAndNodesMapping.entrySet()) {
            AgentType agentType = entry.getKey();
            Map<Long, List<Long>> machineIDNodeMapping = entry.getValue();
            for (Map.Entry<Long, List<Long>> machineNodes : machineIDNodeMapping.entrySet()) {
                // The grouping maps are local to one notifyOrAdd call and are not changed after
                // submission. The returned Future is not kept, so an exception thrown by notify
                // stays captured in it and is not seen here.
                notificationExecutor.submit(() ->
                        entityHistoryStatusNotification.notify(agentType, machineNodes.getKey(), machineNodes.getValue()));
            }
        }
    }
}
