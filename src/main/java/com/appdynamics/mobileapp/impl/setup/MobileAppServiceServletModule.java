/*
 * A Guice servlet module whose configureServlets declares only service bindings, eleven of them.
 * Each binds an interface from the newerapi package to one implementation class, all in singleton
 * scope. An injector that installs this module resolves every injection point of these interfaces
 * to one shared instance. No servlet or filter is mapped here.
 */
package com.appdynamics.mobileapp.impl.setup;

import com.appdynamics.mobileapp.api.newerapi.BusinessTransactionMobileUiServiceV4;
import com.appdynamics.mobileapp.api.newerapi.CustomDashboardMobileUiServiceV4;
import com.appdynamics.mobileapp.api.newerapi.DbMonMobileUiServiceV6;
import com.appdynamics.mobileapp.api.newerapi.EntitySearchMobileUiServiceV7;
import com.appdynamics.mobileapp.api.newerapi.EumBrowserMobileUiServiceV6;
import com.appdynamics.mobileapp.api.newerapi.EumMobileUiServiceV5;
import com.appdynamics.mobileapp.api.newerapi.NodeMobileUiServiceV4;
import com.appdynamics.mobileapp.api.newerapi.NodeMobileUiServiceV5;
import com.appdynamics.mobileapp.api.newerapi.SimMobileUiServiceV6;
import com.appdynamics.mobileapp.api.newerapi.TierMobileUiServiceV4;
import com.appdynamics.mobileapp.api.newerapi.UserMobileUiServiceV7;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.BusinessTransactionMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.CustomDashboardMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.DbMonMobileUiServiceV6Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EntitySearchMobileUiServiceV7Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EumBrowserMobileUIServiceV6Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.EumMobileUIServiceV5Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.NodeMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.NodeMobileUiServiceV5Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.SimMobileUIServiceV6Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.TierMobileUiServiceV4Impl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.UserMobileUiServiceV7Impl;
import com.google.inject.Scopes;
import com.google.inject.servlet.ServletModule;

/**
 * Binds the services of the mobile app API to their implementations. The REST resources
 * themselves are registered with the UI servlet application.
 */
public class MobileAppServiceServletModule extends ServletModule {

    @Override
    protected void configureServlets() {
        // Scopes.SINGLETON gives one instance per injector, shared by all callers, so any state
        // these implementations hold is shared across every request they serve. Guice rejects a
        // second binding of the same interface when the injector is created, so each interface
        // appears once.
        bind(BusinessTransactionMobileUiServiceV4.class).to(BusinessTransactionMobileUiServiceV4Impl.class)
                .in(Scopes.SINGLETON);
        bind(CustomDashboardMobileUiServiceV4.class).to(CustomDashboardMobileUiServiceV4Impl.class)
                .in(Scopes.SINGLETON);
        // Versions 4 and 5 of the node service are separate interfaces with separate
        // implementations, and each keeps its own singleton.
        bind(NodeMobileUiServiceV4.class).to(NodeMobileUiServiceV4Impl.class).in(Scopes.SINGLETON);
        bind(NodeMobileUiServiceV5.class).to(NodeMobileUiServiceV5Impl.class).in(Scopes.SINGLETON);
        bind(TierMobileUiServiceV4.class).to(TierMobileUiServiceV4Impl.class).in(Scopes.SINGLETON);
        // The implementation names for the Eum, EumBrowser and Sim services write UI in capitals,
        // unlike their interfaces; the imports must match those names exactly.
        bind(EumMobileUiServiceV5.class).to(EumMobileUIServiceV5Impl.class).in(Scopes.SINGLETON);
        bind(EumBrowserMobileUiServiceV6.class).to(EumBrowserMobileUIServiceV6Impl.class).in(Scopes.SINGLETON);
        bind(DbMonMobileUiServiceV6.class).to(DbMonMobileUiServiceV6Impl.class).in(Scopes.SINGLETON);
        bind(SimMobileUiServiceV6.class).to(SimMobileUIServiceV6Impl.class).in(Scopes.SINGLETON);
        bind(EntitySearchMobileUiServiceV7.class).to(EntitySearchMobileUiServiceV7Impl.class).in(Scopes.SINGLETON);
        bind(UserMobileUiServiceV7.class).to(UserMobileUiServiceV7Impl.class).in(Scopes.SINGLETON);
    }
}
