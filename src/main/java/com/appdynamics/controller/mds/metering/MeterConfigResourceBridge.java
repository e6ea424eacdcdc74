package com.appdynamics.controller.mds.metering;

import com.appdynamics.platform.services.metering.dto.MeterConfigDto;
import com.appdynamics.platform.services.metering.model.id.MeterReference;

import java.util.List;
import java.util.Map;

public interface MeterConfigResourceBridge {

    MeterConfigDto getByMeterReference(MeterReference meterReference);

    void createOrUpdate(MeterConfigDto btDto);

    List<MeterConfigDto> getAll();

    MeterConfigDto getById(String id);

    /**
     * The configurations of a scope entity; an empty scope entity id gives the defaults of the
     * scope type.
     */
    List<MeterConfigDto> getByScope(String scopeEntityType, String scopeEntityId);

    void delete(String id);

    /**
     * The counts of the meters of a scope entity by entity type, or summed over every scope entity
     * of the type when the scope entity id is null.
     */
    Map<String, Long> getTotalCounts(String scopeEntityType, String scopeEntityId);
}
