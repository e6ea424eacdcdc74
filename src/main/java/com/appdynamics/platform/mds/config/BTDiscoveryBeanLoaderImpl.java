/*
 * Supplies business-transaction discovery code with its collaborators. Each manager getter fetches
 * the shared global instance from the ContextImpl singleton on every call instead of holding a
 * reference, and the MDS switch is read from the injected MdsFlags.
 */
package com.appdynamics.platform.mds.config;

import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.config.BTDiscoveryBeanLoader;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.api.services.manage.ITransactionDiscoveryManager;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.ContextImpl;

public class BTDiscoveryBeanLoaderImpl implements BTDiscoveryBeanLoader {

    /**
     * Per-application MDS flags, the only state this loader keeps.
     */
    private MdsFlags mdsFlags;

    @Inject
    public BTDiscoveryBeanLoaderImpl(MdsFlags mdsFlags) {
        this.mdsFlags = mdsFlags;
    }

    @Override
    public ITransientEventManager getTransientEventManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(ITransientEventManager.class);
    }

    @Override
    public ITransactionDiscoveryManager getTransactionDiscoveryManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(ITransactionDiscoveryManager.class);
    }

    @Override
    public IPermissionsManager getPermissionManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IPermissionsManager.class);
    }

    @Override
    public IApplicationComponentManager getApplicationComponentManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManager.class);
    }

    @Override
    public boolean isMdsEnabled(long appId, long accountId) {
        // Only the application id is checked; accountId is accepted but not used. Any exception
        // from the flag lookup is rethrown as an unchecked RuntimeException that keeps its message
        // and cause.
        try {
            return mdsFlags.isMdsTransactionConfigEnabledForApp(appId);
        } catch (Exception ex) {
            throw  new RuntimeException(ex.getMessage(), ex);
        }
    }

}
