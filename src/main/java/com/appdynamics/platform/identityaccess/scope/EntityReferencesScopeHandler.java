package com.appdynamics.platform.identityaccess.scope;

import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Handles permission scopes that list the ids of the accessible entities, separated by commas.
 * The scope "ALL" grants every entity.
 */
public class EntityReferencesScopeHandler implements PermissionScopeHandler<Collection<String>> {

    private static final String SEPARATOR = ",";

    @Override
    public Set<String> handle(AccessManagement.Permission permission) throws Exception {
        if (skipForAllowAll() && ALLOW_ALL_ENTITIES.equals(permission.getScope())) {
            return Collections.singleton(ALLOW_ALL_ENTITIES);
        }
        return handleInternal(permission);
    }

    /**
     * The ids of the entities the permission grants.
     */
    public Set<String> handleInternal(AccessManagement.Permission permission) {
        Set<String> ids = new LinkedHashSet<>();
        String scope = permission.getScope();
        if (scope == null || scope.isEmpty()) {
            return ids;
        }
        for (String id : scope.split(SEPARATOR)) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) {
                ids.add(trimmed);
            }
        }
        return ids;
    }

    /**
     * Whether the "ALL" scope is answered without calling handleInternal.
     */
    public boolean skipForAllowAll() {
        return true;
    }

    @Override
    public AccessManagement.Permission.ScopeType getScopeType() {
        return AccessManagement.Permission.ScopeType.ENTITY;
    }

    /**
     * The scope granting the given entity ids.
     */
    @Override
    public String generateScope(Collection<String> entityIds) {
        StringJoiner scope = new StringJoiner(SEPARATOR);
        for (String id : entityIds) {
            scope.add(id);
        }
        return scope.toString();
    }
}
