package com.appdynamics.controller.mds.config;

import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.api.services.manage.ITransactionDiscoveryManager;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

/**
 * Gives access to the transient event, transaction discovery, application component and permission managers
 * that are available on the Controller side.
 */
public interface BTDiscoveryBeanLoader {
    /**
     * Returns the transient event manager available on the Controller side. Each getter here hands
     * out one of the Controller managers named in the interface comment.
     */
    ITransientEventManager getTransientEventManager();

    ITransactionDiscoveryManager getTransactionDiscoveryManager();

    IApplicationComponentManager getApplicationComponentManager();

    IPermissionsManager getPermissionManager();

    /**
     * MDS use is decided for each account and application pair, not once for the whole Controller.
     */
    boolean isMdsEnabled(long appId, long accountId);
}
