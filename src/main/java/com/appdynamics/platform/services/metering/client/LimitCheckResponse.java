package com.appdynamics.platform.services.metering.client;

import com.appdynamics.platform.services.metering.model.id.MeterReference;

import java.util.Collections;
import java.util.Map;

/**
 * Status of every checked meter, and the most severe of them.
 */
public class LimitCheckResponse {

    private final Map<MeterReference, MeterStatus> status;

    public LimitCheckResponse(Map<MeterReference, MeterStatus> status) {
        this.status = status == null ? Collections.<MeterReference, MeterStatus>emptyMap() : status;
    }

    public Map<MeterReference, MeterStatus> getStatus() {
        return status;
    }

    /**
     * HARD_LIMIT_REACHED when any meter reached its hard limit, else SOFT_LIMIT_REACHED when any
     * reached its soft limit, else WITHIN_LIMIT when any meter was checked, else NOT_METERED.
     */
    public MeterStatus getSummaryStatus() {
        MeterStatus summary = MeterStatus.NOT_METERED;
        for (MeterStatus meterStatus : status.values()) {
            if (meterStatus != null && meterStatus.ordinal() > summary.ordinal()) {
                summary = meterStatus;
            }
        }
        return summary;
    }
}
