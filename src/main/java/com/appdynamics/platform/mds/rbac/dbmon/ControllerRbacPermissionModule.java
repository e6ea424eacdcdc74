/*
 * Extends the RBAC permission module with one extra Guice binding, DBMonPermissionScopeHandler to
 * DBMonPermissionScopeHandlerImpl, added in configure after the parent's own bindings.
 */
package com.appdynamics.platform.mds.rbac.dbmon;

import com.appdynamics.controller.mds.rbac.dbmon.DBMonPermissionScopeHandler;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.rbac.module.RbacPermissionModule;

public class ControllerRbacPermissionModule extends RbacPermissionModule
{
    public ControllerRbacPermissionModule(RbacClientConfiguration rbacClientConfiguration) {
        super(rbacClientConfiguration);
    }

    @Override
    protected void configure() {
        super.configure();
        bind(DBMonPermissionScopeHandler.class).to(DBMonPermissionScopeHandlerImpl.class);
    }
}
