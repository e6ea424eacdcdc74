package com.appdynamics.controller.mds.metering;

import com.appdynamics.platform.services.metering.dto.MeterConfigDto;
import com.appdynamics.platform.services.metering.model.id.MeterReference;

public interface MeterConfigResourceBridge {

    MeterConfigDto getByMeterReference(MeterReference meterReference);

    void createOrUpdate(MeterConfigDto btDto);
}
