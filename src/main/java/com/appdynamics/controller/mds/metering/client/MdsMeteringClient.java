/*
 * Contract of the controller's metering client: limit checks and counts per meter reference,
 * limits taken from a synchronised configuration, and the set of entity types eligible for
 * metering. The adding and limit methods report meters without configuration through
 * NotMeteredException.
 */
package com.appdynamics.controller.mds.metering.client;

import com.appdynamics.platform.services.metering.NotMeteredException;
import com.appdynamics.platform.services.metering.client.LimitCheckResponse;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import java.util.Optional;
import java.util.Set;

public interface MdsMeteringClient {

    LimitCheckResponse checkLimits(Set<MeterReference> meterReferences);

    long getCount(MeterReference meterReference);

    void addCounts(Set<MeterReference> meterReferences, long count) throws NotMeteredException;

    void syncMeterConfig();

    Optional<Long> getSoftLimit(MeterReference meterReference) throws NotMeteredException;

    long getHardLimit(MeterReference meterReference) throws NotMeteredException;

    void addCount(MeterReference meterReference, long arg) throws NotMeteredException;

    void setSupportedEntityTypes(Set<String> supportedEntityTypes);
}
