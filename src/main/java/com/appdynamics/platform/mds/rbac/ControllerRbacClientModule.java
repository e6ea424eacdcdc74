/*
 * Guice module that keeps its parent module's bindings and adds controller implementations for the
 * permission scope loader, the identity access client and the DBMon permission scope handler.
 */
package com.appdynamics.platform.mds.rbac;

import com.appdynamics.controller.mds.rbac.ControllerIdentityAccessClient;
import com.appdynamics.controller.mds.rbac.ControllerPermissionScopeLoader;
import com.appdynamics.controller.mds.rbac.client.MdsRbacClientModule;
import com.appdynamics.controller.mds.rbac.dbmon.DBMonPermissionScopeHandler;
import com.appdynamics.platform.mds.rbac.dbmon.DBMonPermissionScopeHandlerImpl;

public class ControllerRbacClientModule extends MdsRbacClientModule {

    @Override
    protected void addBindings() {
        // Calling super first keeps the parent's bindings; leaving it out would drop them.
        super.addBindings();
        bind(ControllerPermissionScopeLoader.class).to(ControllerPermissionScopeLoaderImpl.class);
        bind(ControllerIdentityAccessClient.class).to(ControllerIdentityAccessClientImpl.class);
        bind(DBMonPermissionScopeHandler.class).to(DBMonPermissionScopeHandlerImpl.class);
    }

    @Override
    protected void exposeBindings() {
        // Of the three bindings added here, only the identity access client is passed to expose.
        super.exposeBindings();
        expose(ControllerIdentityAccessClient.class);
    }
}
