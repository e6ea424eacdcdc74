/*
 * Wires the DBMon service module for the controller. Every constructor argument goes straight to
 * the parent module. After the parent's bindings are set up, configure binds the DBMon
 * permission-scope handler interface to DBMonPermissionScopeHandlerImpl in Guice.
 */
package com.appdynamics.platform.mds.rbac.dbmon;

import com.appdynamics.controller.mds.rbac.dbmon.DBMonPermissionScopeHandler;
import com.appdynamics.dbmon.DBMonServiceModule;
import com.appdynamics.dbmon.configuration.DBMonServiceConfiguration;
import com.appdynamics.dbmon.resources.context.DBMonRequestContextProvider;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;

import java.util.concurrent.ScheduledExecutorService;

import org.skife.jdbi.v2.DBI;

public class ControllerDBMonServiceClientModule extends DBMonServiceModule {
    public ControllerDBMonServiceClientModule(DBI dbi, DBMonServiceConfiguration configuration,
                                              ScheduledExecutorService executor,
                                              Class<? extends DBMonRequestContextProvider> providerClass,
                                              RbacClientConfiguration rbacClientConfiguration) {
        // The raw Class cast lets the provider class reach the parent constructor without a
        // generic type match, as an unchecked conversion.
        super(dbi, configuration, executor, (Class) providerClass, rbacClientConfiguration);
    }

    @Override
    protected void configure() {
        super.configure();
        bind(DBMonPermissionScopeHandler.class).to(DBMonPermissionScopeHandlerImpl.class);
    }
}
