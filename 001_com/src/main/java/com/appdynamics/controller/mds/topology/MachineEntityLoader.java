package com.appdynamics.controller.mds.topology;

import com.fenvetra.ee.controller.api.dto.MachineInstance;

public interface MachineEntityLoader {

    MachineInstance getById(long controllerId);
}
