/*
 * Consumes string-keyed snapshot summaries from Kafka and publishes them to the snapshot data
 * sink. Each summary is processed under the agent security context of its account and user: its
 * backend id is switched and it is converted to a snapshot packet. Any failure drops the message.
 * A dropped-snapshot count metric is reported and a rate-limited error is logged, and the
 * exception does not leave onMessage.
 */
package com.appdynamics.kafka.consumer;

import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.security.SecurityContextHelper;
import com.appdynamics.dis.serde.Protobuf3Deserializer;
import com.appdynamics.dis.snapshots.messages.SnapshotPacket;
import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.dis.snapshots.store.DataSink;
import com.appdynamics.dis.snapshots.utils.SnapshotPacketConverter;
import com.appdynamics.disc.instrument.ReportingFacade;
import com.appdynamics.disc.kafka.spec.KafkaConsumerSpec;
import com.appdynamics.snapshots.dis.SnapshotSummaryConverter;
import com.google.common.util.concurrent.RateLimiter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.Marker;

@Singleton
public class SnapshotsKafkaConsumerSpec implements KafkaConsumerSpec<String, SnapshotSummary> {
    private static final String SPEC_NAME = "snapshots.consumer";
    private final DataSink dataSink;
    private final SecurityContextHelper securityContextHelper;
    private final ReportingFacade reportingFacade;

    private static final String SNAPSHOT_DROPPED_FROM_DIS = "Snapshot Relay|Controller|Dropped";
    private static final Logger logger = RepetitiveMessageLogManager.getLogger("com.appdynamics.SNAPSHOTS.DIS.READ", 1, 5 * 60 * 1000L, new Marker[]{Markers.READ_SNAPSHOTS_DIS});
    /**
     * Guava rate limiters count permits per second, so one sixth per second is ten per minute, or
     * at most one error log every six seconds.
     */
    private static final double TEN_PERMITS_PER_MINUTE = 1.0 / 6.0;
    /**
     * Static, so every instance shares the same throttle.
     */
    private static final RateLimiter logRateLimiter = RateLimiter.create(TEN_PERMITS_PER_MINUTE);

    @Inject
    SnapshotsKafkaConsumerSpec(DataSink dataSink,
                               SecurityContextHelper securityContextHelper,
                               ReportingFacade reportingFacade) {
        this.dataSink = dataSink;
        this.securityContextHelper = securityContextHelper;
        this.reportingFacade = reportingFacade;
    }

    @Override
    public String getName() {
        return SPEC_NAME;
    }

    @Override
    public void onMessage(String key, SnapshotSummary processedPacket) {
        // Read outside the try block. Its account and user names choose the identity that the
        // conversion and publish run under.
        RequestContext requestContext = processedPacket.getHeader().getRequestContext();
        try {
            securityContextHelper.executeAsAgent(requestContext.getAccount().getName(), requestContext.getUser().getName(),
                    () -> {
                        // Conversion runs inside the callback, so its failures are also caught
                        // below and counted as drops.
                        SnapshotSummary updatedSummary = SnapshotSummaryConverter.switchBackendIdInRequestContext(processedPacket);
                        SnapshotPacket packet = SnapshotPacketConverter.convert(updatedSummary);
                        dataSink.publish(packet);
                        logger.debug("DIS0040 Read partial snapshot packet from kafka [ Machine ID:{} Node ID:{} ]",
                                packet.getHeader().getMachineId(),
                                packet.getHeader().getNodeId());
                        // The helper's callback has to yield a value; the result is ignored.
                        return null;
                    });
        } catch (Exception ex) {
            reportingFacade.reportCountMetric(SNAPSHOT_DROPPED_FROM_DIS, 1L);
            // tryAcquire returns at once, so over-limit errors are skipped without blocking, while
            // the drop metric above is still counted for every failure.
            if (logRateLimiter.tryAcquire()) {
                // The exception is passed last, where SLF4J logs it with its stack trace rather
                // than as a placeholder value.
                logger.error("DIS0040 Unknown error [ Machine ID:{} Node ID:{} ]",
                        processedPacket.getHeader().getMachineId(),
                        processedPacket.getHeader().getNodeId(), ex);
            }
        }
    }

    @Override
    public Deserializer<String> getKeyDeSerializer() {
        return new StringDeserializer();
    }

    @Override
    public Deserializer<SnapshotSummary> getValueDeSerializer() {
        return new Protobuf3Deserializer(SnapshotSummary.class);
    }


}
