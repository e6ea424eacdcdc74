/*
 * Builds the list of mobile UI service classes to register. It holds Class objects, not instances.
 * The list contains the version locator followed by the versioned service implementations,
 * eighteen classes in all, in a fixed insertion order.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp;

import com.appdynamics.mobileapp.impl.ApplicationMobileUiServiceV4Impl;
import com.appdynamics.mobileapp.impl.ApplicationMobileUiServiceV7Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.BusinessTransactionMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.CustomDashboardMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.DbMonMobileUiServiceV6Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EntitySearchMobileUiServiceV7Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EumBrowserMobileUIServiceV6Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EumMobileUIServiceV5Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EventMobileUiServiceV4;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EventMobileUiServiceV6Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.NodeMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.NodeMobileUiServiceV5Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.SimMobileUIServiceV6Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.TierMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.UserMobileUiServiceV7Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.v5.EventMobileUiServiceV5;
import com.appdynamics.ui.controllerWeb.services.mobileApp.v5.UserMobileUiServiceV5Impl;

import java.util.ArrayList;
import java.util.List;

public class MobileUiServicesProvider {
    /**
     * A new mutable ArrayList is built on every call. A caller can add or remove entries without
     * affecting the list returned by any other call. Nothing is cached between calls.
     */
    public List<Class<?>> getServices () {
        List<Class<?>> providers = new ArrayList<Class<?>>();
        // The version locator is added ahead of the versioned implementations. It serves the
        // version list and the agent configuration that the implementations below do not.
        providers.add(VersionLocatorMobileUiService.class);

        //version 4 implementations
        providers.add(BusinessTransactionMobileUiServiceV4Impl.class);
        // The version 5 node implementation is listed here next to its version 4 counterpart, not
        // in the v5 block further down.
        providers.add(NodeMobileUiServiceV4Impl.class);
        providers.add(NodeMobileUiServiceV5Impl.class);
        providers.add(TierMobileUiServiceV4Impl.class);
        providers.add(CustomDashboardMobileUiServiceV4Impl.class);
        providers.add(EventMobileUiServiceV4.class);

        //version 6 impls
        providers.add(EumBrowserMobileUIServiceV6Impl.class);
        providers.add(DbMonMobileUiServiceV6Impl.class);
        providers.add(SimMobileUIServiceV6Impl.class);
        providers.add(EventMobileUiServiceV6Impl.class);

        // v5 services
        providers.add(EumMobileUIServiceV5Impl.class);
        providers.add(UserMobileUiServiceV5Impl.class);
        providers.add(EventMobileUiServiceV5.class);

        //V7 Service
        providers.add(EntitySearchMobileUiServiceV7Impl.class);
        providers.add(UserMobileUiServiceV7Impl.class);

        // application services
        providers.add(ApplicationMobileUiServiceV7Impl.class);
        providers.add(ApplicationMobileUiServiceV4Impl.class);

        // The list holds one entry per add call above. No duplicate classes are added.
        return providers;
    }
}
