/*
 * Base for collectors that sort PermissionEntity rows by affected entity type: subclasses take
 * rows through addPermission, may reject the gathered set in validatePermissionSet and report
 * isEmpty, while the two static helpers fold one row into a map with logical OR.
 */
package com.fenvetra.ee.controller.beans.manage.permissions;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.PermissionEntity;

import java.util.Map;

public abstract class APermissionsCollector {
    public abstract void addPermission(PermissionEntity permission);

    public abstract void validatePermissionSet() throws IllegalObjectStateException;

    abstract public boolean isEmpty();

    static void addPermissionToNonEntitySpecificPermissionMap(Map<PermissionAction, Boolean> actionVsPermission, PermissionEntity permission) {
        if (!permission.getAction().isPresent()) {
            return;
        }

        PermissionAction action = permission.getAction().get();
        // OR merge: false then true, or true then false, both store true; false stays only when
        // every row for that key is a deny.
        actionVsPermission.merge(action, permission.isAllowed(), (a, b) -> (a || b));
    }

    static void addPermissionToEntitySpecificPermissionMap(Map<EntityDefinition, Boolean> affectedEntityVsPermission,
                                                           PermissionEntity permission) {
        EntityDefinition affectedEntity = permission.getAffectedEntity();

        // No action check here; callers pick the inner map by action before calling.
        affectedEntityVsPermission.merge(affectedEntity, permission.isAllowed(), (a, b) -> (a || b));
    }
}
