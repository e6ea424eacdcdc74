package com.appdynamics.rbac.module;

import com.google.inject.AbstractModule;

/**
 * Binds the RBAC permission REST resources.
 */
public class RbacPermissionRestModule extends AbstractModule {

    @Override
    protected void configure() {
        // the RBAC permission resources: no implementation in this tree yet, so not bound here.
    }
}
