/*
 * Declares lookups of OS types by id, by name or from a machine info string, plus calls returning
 * all types or all type names, and one getter each for the Linux, Mac OS X, Unix, Windows and
 * other types.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.OSType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IOSTypeManager
{
    OSType getOSTypeFromMachineInfo(String machineInfo) throws ServerException;

    OSType[] getAllOSTypes() throws ServerException;

    String[] getAllOSTypeNames() throws ServerException;

    OSType getOSTypeById(long id) throws ServerException;

    OSType getOSTypeByName(String name) throws ServerException;

    OSType getLinuxType() throws ServerException;

    OSType getMacOSXType() throws ServerException;

    OSType getOtherType() throws ServerException;

    OSType getUnixType() throws ServerException;

    OSType getWindowsType() throws ServerException;
}
