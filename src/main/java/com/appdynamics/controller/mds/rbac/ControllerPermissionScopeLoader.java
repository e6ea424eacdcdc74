/*
 * Resolves a scope string for a controller entity type into a set of ids.
 */
package com.appdynamics.controller.mds.rbac;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.util.Set;

public interface ControllerPermissionScopeLoader {

    Set<String> getIdsFromPermissionScope(EntityType entityType, String scope);
}
