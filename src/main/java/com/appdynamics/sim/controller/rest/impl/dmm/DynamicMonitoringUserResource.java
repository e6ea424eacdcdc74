package com.appdynamics.sim.controller.rest.impl.dmm;

import com.appdynamics.sim.controller.rest.dmm.DynamicMonitoringDto;
import com.appdynamics.sim.controller.rest.dmm.DynamicMonitoringUserService;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dynamic monitoring mode of machines. The controller keeps no mode per machine (machines are
 * answered with an unknown mode), so a change of mode is not kept.
 */
@Singleton
public class DynamicMonitoringUserResource implements DynamicMonitoringUserService {

    private static final Logger log = LoggerFactory.getLogger(DynamicMonitoringUserResource.class);

    @Override
    public void updateMachinesMode(DynamicMonitoringDto dynamicMonitoringDto) {
        log.warn("Dynamic monitoring modes {} not kept, the controller has no store for them",
                dynamicMonitoringDto == null ? null : dynamicMonitoringDto.getModeToSimMachineIds());
    }
}
