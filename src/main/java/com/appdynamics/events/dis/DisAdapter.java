/*
 * Routes processed event packets outward along one of two paths. When the events.producer Kafka
 * stage is enabled, the packet is stamped with this controller's unique ID and published to Kafka.
 * Otherwise, when the controller flag for DIS event processing is on, it goes unchanged to the
 * connector set through registerOutputConnector. If neither is enabled the packet is dropped and
 * no metric is counted. Both paths count one produced event, and publish returns an already
 * completed future without waiting on either downstream publish.
 */
package com.appdynamics.events.dis;

import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.disc.connectors.OutputConnector;
import com.appdynamics.disc.kafka.config.KafkaConfigurationView;
import com.appdynamics.disc.kafka.spec.KafkaConnector;
import com.appdynamics.sdk.ADAppAgent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;

@Singleton
public class DisAdapter implements OutputConnector<ProcessedPacket> {

    private static final Logger log = RepetitiveMessageLogManager.getLogger("com.appdynamics.EVENTS.DIS.WRITE");
    private static final String EVENTS_PRODUCED_TO_DIS = "Event Relay|Controller|Produced";
    private final IConfigurationManagerInternal configMgr;
    private final KafkaConnector kafkaConnector;
    private final KafkaConfigurationView kafkaConfigurationView;
    private final ADAppAgent appAgent;
    private OutputConnector<ProcessedPacket> outputConnector;

    @Inject
    DisAdapter(IConfigurationManagerInternal configMgr, KafkaConnector kafkaConnector, KafkaConfigurationView kafkaConfigurationView, ADAppAgent appAgent) {
        this.configMgr = configMgr;
        this.kafkaConnector = kafkaConnector;
        this.kafkaConfigurationView = kafkaConfigurationView;
        this.appAgent = appAgent;
    }

    /**
     * Replaces any earlier connector; the flag-enabled branch of publish depends on one having
     * been registered before it runs.
     */
    public synchronized void registerOutputConnector(OutputConnector<ProcessedPacket> outputConnector){
        this.outputConnector = outputConnector;
    }

    @Override
    public CompletableFuture<Void> publish(ProcessedPacket packet) {
        CompletableFuture<Void> completableFuture = CompletableFuture.completedFuture(null);
        // The Kafka check comes first, so with both Kafka and the flag enabled the packet goes
        // only to Kafka.
        if(kafkaConfigurationView.isEnabled("events.producer")) {
            //append controller ID as the backend ID of the request context.
            String backendId = configMgr.getControllerUniqueId();
            // The header and request context are rebuilt through their builders. Reassigning
            // packet means both Kafka and the debug log see the stamped copy.
            packet = packet.toBuilder().setHeader(packet.getHeader().toBuilder().setRequestContext(packet.getHeader().getRequestContext().toBuilder().setBackendId(backendId))).build();
            kafkaConnector.publish("events.producer", null, packet);
            appAgent.reportCountMetric(EVENTS_PRODUCED_TO_DIS, 1);
            if (log.isDebugEnabled()) {
                log.debug("DIS0035 Event sent to processed-events kafka stage. [ID:{} Machine ID:{} Node ID:{}", packet.getEvent().getId(), packet.getHeader().getMachineId(), packet.getHeader().getNodeId());
            }
        } else if (ControllerFlags.getInstance().isDisEventProcessingEnabled()) {
            outputConnector.publish(packet);
            appAgent.reportCountMetric(EVENTS_PRODUCED_TO_DIS, 1);
            if (log.isDebugEnabled()) {
                log.debug("DIS0035 Event published to DIS relays. [ID:{} Machine ID:{} Node ID:{}", packet.getEvent().getId(), packet.getHeader().getMachineId(), packet.getHeader().getNodeId());
            }
        }

        return completableFuture;
    }
}
