/*
 * Turns a DBMon permission into the set of entity references its scope covers. Create actions and
 * the two account-level DBMon entity types return the scope string unchanged, and a scope of "ALL"
 * returns a shared one-element set. Any other scope is read as comma-separated ids and checked
 * against the DBMon monitor config store of the controller account, which is mapped from the
 * permission's account GUID. The service comes from a global bean context at construction, but the
 * row manager is field-injected, so handleInternal works only on an injected instance.
 */
package com.appdynamics.platform.mds.rbac.dbmon;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.dbmon.DBMonPermissionScopeHandler;
import com.appdynamics.platform.identityaccess.scope.EntityReferencesScopeHandler;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ContextImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBMonPermissionScopeHandlerImpl extends EntityReferencesScopeHandler implements DBMonPermissionScopeHandler {
    /**
     * Immutable set shared by every call whose scope is "ALL"; callers cannot add to it.
     */
    private static final Set<String> ALL_ENTITY_REFERENCE_SET = Collections.singleton("ALL");

    private IDBMonService dbMonService;

    @Inject
    private MdsMappingRowManager mdsMappingRowManager;

    public DBMonPermissionScopeHandlerImpl() {
        this.dbMonService = ContextImpl.getInstance().getGlobalBeanInstance(IDBMonService.class);
    }

    @MdsRequestContext
    public Set<String> handleInternal(AccessManagement.Permission permission) {

        Set<String> result = new HashSet<>();
        String entityType = permission.getEntityType();

        // The account mapping runs before the pass-through branch, so even create permissions
        // depend on it.
        long accountId = mdsMappingRowManager.getControllerIdByMdsGuid(permission.getObjectReference().getAccountId());

        // The action test comes first, so create permissions return before the entity type is
        // compared.
        if(permission.getAction() == AccessManagement.Permission.Action.CREATE ||
                entityType.compareTo(AccessibleEntityType.DBMON_ACCOUNT_CONFIGURATION.name()) == 0 ||
                entityType.compareTo(AccessibleEntityType.DBMON_ACCOUNT_DATA.name()) == 0)
        {
            result.add(permission.getScope());
            return result;
        }

        try {
            // as we store a list of db mon ids with a , we need to pull those out and make a list
            if (permission.getScope().equals("ALL"))
                return ALL_ENTITY_REFERENCE_SET;

            // For example, scope "12,15" gives ids [12, 15]; the result then holds, as strings,
            // the ids the store returns for them.
            List<Long> ids = getIdsFromScope(permission.getScope());

            List<Long> dbMonitorConfigIds = this.dbMonService.dbMonitorConfigStore(accountId).findByIds(ids);

            for (Long dbMonitorConfigId : dbMonitorConfigIds) {
                result.add(String.valueOf(dbMonitorConfigId));
            }
        } catch (Exception ex) {
            // Any failure here, such as a non-numeric id in the scope, surfaces as a
            // RuntimeException that keeps the cause.
            throw new RuntimeException("Failed to get dbmon config IDs", ex);
        }

        return result;
    }

    private List<Long> getIdsFromScope(String scope) {
        List<Long> ids = new ArrayList<>();
        // Parts are not trimmed, so "12, 15" makes Long.valueOf fail on " 15", and an empty scope
        // fails on its single empty part.
        String[] strIds = scope.split(",");

        for (String strId : strIds) {
            ids.add(Long.valueOf(strId));
        }

        return ids;
    }

    public boolean skipForAllowAll() {
        return false;
    }

    public AccessManagement.Permission.ScopeType getScopeType() {
        return AccessManagement.Permission.ScopeType.DBMON;
    }
}
