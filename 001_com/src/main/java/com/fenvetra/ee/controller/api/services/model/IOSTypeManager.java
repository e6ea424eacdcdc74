package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.OSType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IOSTypeManager
{
    OSType getOSTypeFromMachineInfo(String machineInfo) throws ServerException;
}
