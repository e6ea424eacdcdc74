/*
 * Converts server SLM job history into the UI job-history object, and only in that direction,
 * since uiToServerDto always throws. The constructor is private, so callers go through the static
 * instance, which holds no state. A null server record yields a placeholder with MISSING status.
 * Otherwise the message is copied and the status goes through a switch that accepts ERROR, WAITING
 * and SUCCESS and rejects any other constant.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.analytics.shared.rest.dto.slm.job.SlmJobHistory;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;

public class AnalyticsSlmJobHistoryMapper implements DtoMapper<SlmJobHistory, AnalyticsSlmJobHistory> {
    /**
     * Shared stateless instance; every conversion call gets what it needs from its argument.
     */
    public static final AnalyticsSlmJobHistoryMapper ANALYTICS_SLM_JOB_HISTORY_MAPPER = new AnalyticsSlmJobHistoryMapper();

    private AnalyticsSlmJobHistoryMapper() {
    }

    @Override
    public SlmJobHistory uiToServerDto(AnalyticsSlmJobHistory uiDto) {
        throw new UnsupportedOperationException("Trying to create SlmJobHistory from AnalyticsSlmJobHistory; we do not currently support DTO conversion in this direction.");
    }

    @Override
    public AnalyticsSlmJobHistory serverToUiDto(SlmJobHistory serverDto) {
        // if there is no storage record for the SLM job result, we create a dummy record in the UI layer
        if (serverDto == null) {
            // Empty message plus MISSING lets the UI show a result row even when no history was
            // stored.
            return new AnalyticsSlmJobHistory("", AnalyticsSlmJobHistoryStatus.MISSING);
        }
        return new AnalyticsSlmJobHistory(serverDto.getMessage(),
                getUiSlmJobHistoryStatus(serverDto.getStatus()));
    }

    private AnalyticsSlmJobHistoryStatus getUiSlmJobHistoryStatus(SlmJobHistory.SlmJobStatus slmJobStatus) {
        // A null status makes this switch throw NullPointerException. A server constant not listed
        // here reaches default and fails with IllegalArgumentException.
        switch (slmJobStatus) {
            case ERROR: return AnalyticsSlmJobHistoryStatus.ERROR;
            case WAITING: return AnalyticsSlmJobHistoryStatus.WAITING;
            case SUCCESS: return AnalyticsSlmJobHistoryStatus.SUCCESS;
            default: throw new IllegalArgumentException("Do not currently support [" + slmJobStatus.name() + "] SLM job history status.");
        }
    }
}
