package com.appdynamics.platform.apm;

import com.appdynamics.platform.services.metering.model.id.MeterReference;

import java.util.Set;

public interface BtMeterReferenceService {

    /**
     * Returns a set, so each meter reference appears at most once for the given applicationId.
     */
    Set<MeterReference> getBtMeterReferences(long applicationId);
}
