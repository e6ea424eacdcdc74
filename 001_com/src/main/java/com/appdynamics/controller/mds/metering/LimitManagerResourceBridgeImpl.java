package com.appdynamics.controller.mds.metering;

import com.appdynamics.platform.services.metering.model.id.MeterReference;
import java.util.Map;

public interface LimitManagerResourceBridgeImpl {

    Map<MeterReference,Long> getTotalMeterCounts(String entityType, String string);

    void addTotalMeterCounts(Map<MeterReference,Long> newCounts);
}
