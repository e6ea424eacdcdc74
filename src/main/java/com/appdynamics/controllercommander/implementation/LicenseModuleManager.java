/*
 * Holds a ControllerClient through ControllerManager and exposes a single license-units query for
 * a module type.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class LicenseModuleManager extends ControllerManager
{
    public LicenseModuleManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public LicenseModuleManager(ControllerClient controllerClient)
    {
        super(controllerClient);
    }

    /**
     * The module type argument is never read and no controller call is made, so no ServerException
     * arises from this body.
     */
    public long getLicenseUnitsForModule(LicenseModuleType licenseModuleType) throws ServerException
    {
        // Not implemented; always reports -1
        return -1L;
    }
}
