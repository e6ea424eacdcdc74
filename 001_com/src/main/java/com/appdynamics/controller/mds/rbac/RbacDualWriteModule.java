package com.appdynamics.controller.mds.rbac;

import com.google.inject.AbstractModule;

/**
 * Binds the dual write of users, groups and roles to the metadata services.
 */
public class RbacDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        // MdsUserResource, MdsUserGroupResource, MdsRoleResource, MdsRBACAdminService, MdsRbacUpgrade: no implementation in this tree yet, so not bound here.
    }
}
