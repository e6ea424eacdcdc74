/*
 * Hands out controller services to callers that have no injection of their own. The configuration
 * manager is read from the controller's global bean context, while the two federation fetchers
 * come from the Guice injector held by GuiceEJBInjectorHolder.
 */
package com.appdynamics.ui.apm.impl;

import com.appdynamics.apm.federation.api.FederationSnapshotFetcher;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthFetcher;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;

/**
 * Static access for the APM UI services to the controller services they use; each call looks the
 * service up again.
 */
public final class ApmServiceLocator {

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private ApmServiceLocator() {
    }

    public static IConfigurationManager getConfigurationManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class);
    }

    public static IAsyncFederatedEntityHealthFetcher getFederatedTierHealthFetcher() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(IAsyncFederatedEntityHealthFetcher.class);
    }

    public static FederationSnapshotFetcher getFederationSnapshotFetcher() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(FederationSnapshotFetcher.class);
    }
}
