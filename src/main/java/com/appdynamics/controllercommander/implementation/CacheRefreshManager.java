/*
 * Makes the controller's cache refresh callable as a standalone manager; the no-argument
 * constructor uses the default client, and refreshCaches only delegates to ControllerManager's
 * implementation.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;

public class CacheRefreshManager extends ControllerManager
{

    public CacheRefreshManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public CacheRefreshManager(ControllerClient controllerClient)
    {
        super(controllerClient);
    }

    @Override
    public void refreshCaches()
    {
        super.refreshCaches();
    }

}
