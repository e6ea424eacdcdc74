package com.appdynamics.controller.mds.rbac.dbmon;

import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import java.util.Collection;

/**
 * Permission scope handler for database monitoring entities.
 */
public interface DBMonPermissionScopeHandler extends PermissionScopeHandler<Collection<String>> {
}
