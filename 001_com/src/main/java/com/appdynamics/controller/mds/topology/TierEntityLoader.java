package com.appdynamics.controller.mds.topology;

import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

public interface TierEntityLoader {

    ApplicationComponent getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);
}
