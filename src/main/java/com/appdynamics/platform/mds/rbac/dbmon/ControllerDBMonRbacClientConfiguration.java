/*
 * Tells the RBAC client setup which DBMon classes to load: one accessible-entity config resource
 * class, plus the parent's permission-scope handler classes with the DBMon handler added to them.
 */
package com.appdynamics.platform.mds.rbac.dbmon;

import com.appdynamics.controller.mds.rbac.dbmon.DBMonAccessibleEntityConfigResourceImpl;
import com.appdynamics.controller.mds.rbac.dbmon.DBMonPermissionScopeHandler;
import com.appdynamics.platform.identityaccess.BaseRbacClientConfiguration;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ControllerDBMonRbacClientConfiguration extends BaseRbacClientConfiguration
{
    @Override
    public Collection<Class<? extends AccessibleEntityConfigResource>> getAccessibleEntityConfigResourceClasses() {
        // A new list is built on each call and holds only the DBMon resource class, so no resource
        // classes are taken from the parent.
        List<Class<? extends AccessibleEntityConfigResource>> configResourceClasses = new ArrayList<>();
        configResourceClasses.add(DBMonAccessibleEntityConfigResourceImpl.class);

        return configResourceClasses;
    }

    @Override
    public Collection<Class<? extends PermissionScopeHandler<?>>> getPermissionScopeHandlerClasses()
    {
        // Unlike the resource list, the parent's handler collection is kept and extended, so the
        // collection the parent returns must support add.
        Collection<Class<? extends PermissionScopeHandler<?>>> handlerClasses = super.getPermissionScopeHandlerClasses();
        handlerClasses.add(DBMonPermissionScopeHandler.class);

        return handlerClasses;
    }
}
