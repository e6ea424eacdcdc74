package com.appdynamics.snapshots.dis;

import com.appdynamics.dis.snapshots.messages.SnapshotPacket;
import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.dis.snapshots.store.DataSink;
import com.appdynamics.dis.snapshots.utils.SnapshotPacketConverter;
import com.appdynamics.disc.instrument.ReportingFacade;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Acts as a kind of message bus where various listeners can register themselves and get packets from Snapshot data
 * relay without having to talk to the backends directly.
 * Each published {@link SnapshotPacket} is converted once into a {@link SnapshotSummary}, which is then
 * shared with every listener that is interested in it.
 */
@Singleton
public class ControllerSnapshotsDataSink implements DataSink {
    private static final String SNAPSHOT_CONSUMED_FROM_DIS = "Snapshot Relay|Controller|Consumed";
    private static final Logger logger =
            RepetitiveMessageLogManager.getLogger("com.appdynamics.SNAPSHOTS.DIS.READ",
                    1, TimeUnit.MINUTES.toMillis(5), Markers.READ_SNAPSHOTS_DIS);

    private final List<SnapshotSummaryListener> snapshotListeners;
    private final ReportingFacade reportingFacade;


    @Inject
    ControllerSnapshotsDataSink(Set<SnapshotSummaryListener> snapshotListeners,
                                ReportingFacade reportingFacade) {
        // Copied once into a list, so every publish walks the same listeners in the same order.
        this.snapshotListeners = new ArrayList<>(snapshotListeners);
        this.reportingFacade = reportingFacade;
    }

    @Override
    public CompletableFuture<Void> publish(SnapshotPacket packet) {

        // Converted once, and the same summary instance goes to every listener, so one listener
        // must not alter it for the others.
        SnapshotSummary processedPacket = SnapshotPacketConverter.convert(packet);

        // Listeners run one after another on the caller's thread. An exception from one skips the
        // remaining listeners and the total count below.
        for (SnapshotSummaryListener listener : snapshotListeners) {
            if (listener.isInterestedIn(processedPacket)) {
                listener.onMessage(processedPacket);
                // Per-listener count, e.g. "Snapshot
                // Relay|Controller|Consumed|RequestSegmentData".
                reportingFacade.reportCountMetric(SNAPSHOT_CONSUMED_FROM_DIS + "|" + listener.getName(), 1L);
            }
        }

        // Counted once per packet, even when no listener was interested.
        reportingFacade.reportCountMetric(SNAPSHOT_CONSUMED_FROM_DIS, 1L);
        logger.debug("DIS0040 consume snapshotsummary packet [ Machine ID:{} Node ID:{} ]",
                packet.getHeader().getMachineId(), packet.getHeader().getNodeId());
        // All work above is synchronous, so the returned future is already complete.
        return CompletableFuture.completedFuture(null);
    }
}
