package com.appdynamics.ui.eum.impl;

import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;

/**
 * Static access for the end user monitoring UI services to the controller services they use; each
 * call looks the service up again.
 */
public final class EumServiceLocator {

    private EumServiceLocator() {
    }

    public static IEUMCloudManagerInternal getEUMCloudManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IEUMCloudManagerInternal.class);
    }
}
