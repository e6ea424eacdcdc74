/*
 * Turns snapshot summaries into request segment data and hands it to the event reactor. The data
 * sink first calls isInterestedIn, which admits only summaries with a positive RSD count. It then
 * calls onMessage, which converts the summary and submits any non-empty batch asynchronously,
 * stamped with the current clock time. getName supplies the suffix of the sink's per-listener
 * consumed metric.
 */
package com.appdynamics.snapshots.dis;

import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.List;

import org.slf4j.Logger;

// Consumed by:
// - Event reaction
@Singleton
public class RequestSegmentDataListener implements SnapshotSummaryListener {
    private static final Logger logger =
            RepetitiveMessageLogManager.getLogger("com.appdynamics.SNAPSHOTS.DIS.READ");

    private final EventReactorProcessorInternal eventReactorProcessor;

    @Inject
    RequestSegmentDataListener(EventReactorProcessorInternal eventReactorProcessor) {
        this.eventReactorProcessor = eventReactorProcessor;
    }

    @Override
    public void onMessage(SnapshotSummary snapshots) {
        List<RequestSegmentData> rsds = SnapshotSummaryConverter.convertToRSDList(snapshots);
        // Guards against an empty converted list, so no empty batch is ever submitted.
        if (!rsds.isEmpty()) {
            // The batch is stamped with the clock time at submission, not with a time taken from
            // the summary.
            eventReactorProcessor.asyncProcessBatchOfRSDs(rsds, ClockUtils.getCurrentTime());

            // Checked first so the per-RSD loop below runs only when debug logging is on.
            if (logger.isDebugEnabled()) {
                logger.debug("DIS0040 Sent RSDs to eventReactorProcessor [ Machine ID:{} Node ID:{} RSD List size:{} ]",
                        snapshots.getHeader().getMachineId(), snapshots.getHeader().getNodeId(),
                        rsds.size());
                rsds.forEach(rsd -> logger.debug("DIS0040 rsd [ ID:{} RequestGUID:{} BusinessTransactionId:{} DiagnosticSessionGUID:{} ]",
                        rsd.getId(), rsd.getRequestGUID(), rsd.getBusinessTransactionId(),
                        rsd.getDiagnosticSessionGUID()));
            }
        }
    }

    @Override
    public boolean isInterestedIn(SnapshotSummary packet) {
        // only summaries that carry RSDs are of interest
        return packet.getRsdsCount() > 0;
    }

    @Override
    public String getName() {
        // The sink appends this to its consumed metric, giving Snapshot
        // Relay|Controller|Consumed|RequestSegmentData.
        return "RequestSegmentData";
    }
}
