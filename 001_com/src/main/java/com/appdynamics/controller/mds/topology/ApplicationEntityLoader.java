package com.appdynamics.controller.mds.topology;

public interface ApplicationEntityLoader {

    com.fenvetra.ee.controller.api.dto.Application getById(long controllerId);
}
