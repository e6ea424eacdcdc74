package com.appdynamics.controller.mds.rbac;

import com.appdynamics.controller.mds.rbac.impl.MdsIdentityAccessClientImpl;
import com.appdynamics.controller.mds.rbac.impl.MdsRBACAdminServiceImpl;
import com.appdynamics.controller.mds.rbac.impl.MdsRoleResourceImpl;
import com.appdynamics.controller.mds.rbac.impl.MdsUserGroupResourceImpl;
import com.appdynamics.controller.mds.rbac.impl.MdsUserResourceImpl;
import com.appdynamics.controller.mds.rbac.upgrade.MdsRbacUpgrade;
import com.appdynamics.controller.mds.rbac.upgrade.MdsRbacUpgradeImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the dual write of users, groups and roles to the metadata services, and the client that
 * answers the controller's permission checks on MDS entities.
 */
public class RbacDualWriteModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MdsRBACAdminService.class).to(MdsRBACAdminServiceImpl.class);
        bind(MdsRBACAdminServiceInternal.class).to(MdsRBACAdminServiceImpl.class);
        bind(MdsUserResource.class).to(MdsUserResourceImpl.class);
        bind(MdsUserGroupResource.class).to(MdsUserGroupResourceImpl.class);
        bind(MdsRoleResource.class).to(MdsRoleResourceImpl.class);
        bind(MdsRbacUpgrade.class).to(MdsRbacUpgradeImpl.class);
        bind(MdsIdentityAccessClient.class).to(MdsIdentityAccessClientImpl.class);
    }
}
