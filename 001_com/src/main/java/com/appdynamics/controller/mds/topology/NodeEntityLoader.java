package com.appdynamics.controller.mds.topology;

import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

public interface NodeEntityLoader {

    ApplicationComponentNode getById(long controllerId);
}
