/*
 * Answers yes/no permission questions by scanning the PermissionAction array the caller holds for
 * the user. Each specific check pins one action and delegates to hasGlobalPermission.
 * hasAdministerPermission instead looks for any action from the account-administrator-only list.
 * Scans stop at the first match, so duplicates and order in the array do not change an answer.
 */
package com.appdynamics.ui.common.impl.security;

import com.appdynamics.ui.common.api.security.SecurityManagerUiService;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 * Answers the permission questions of the UI screens from the permission actions the user holds.
 * A null array holds no permission.
 */
public class SecurityManagerUiServiceImpl implements SecurityManagerUiService {

    /**
     * For example, an array holding CONFIG_LDAP and ADMINISTER_RBAC answers true here and true for
     * LDAP, but false for SAML.
     */
    @Override
    public boolean hasAdministerRBACPermission(PermissionAction[] permActions) throws ServerException {
        return hasGlobalPermission(PermissionAction.ADMINISTER_RBAC, permActions);
    }

    @Override
    public boolean hasConfigureLDAPPermission(PermissionAction[] permActions) throws ServerException {
        return hasGlobalPermission(PermissionAction.CONFIG_LDAP, permActions);
    }

    @Override
    public boolean hasConfigureEmailSMSPermission(PermissionAction[] permActions) throws ServerException {
        return hasGlobalPermission(PermissionAction.CONFIG_NOTIFICATIONS, permActions);
    }

    @Override
    public boolean hasConfigureHttpRequestActionPlanPermission(PermissionAction[] permActions) throws ServerException {
        return hasGlobalPermission(PermissionAction.CONFIG_HTTP_REQUEST_ACTION_PLANS, permActions);
    }

    @Override
    public boolean hasConfigureCustomEmailActionPlanPermission(PermissionAction[] permActions) throws ServerException {
        return hasGlobalPermission(PermissionAction.CONFIG_CUSTOM_EMAIL_ACTION_PLANS, permActions);
    }

    @Override
    public boolean hasConfigureSAMLPermission(PermissionAction[] permActions) throws ServerException {
        return hasGlobalPermission(PermissionAction.CONFIG_SAML, permActions);
    }

    /**
     * True when the user holds any of the permissions reserved to account administrators.
     */
    @Override
    public boolean hasAdministerPermission(PermissionAction[] permActions) throws ServerException {
        // The list is fetched on each call. An array with no entry from it, or an empty array,
        // answers false.
        List<PermissionAction> administratorActions = PermissionAction.getAccountAdministratorONLYPermissionActions();
        if (permActions != null) {
            for (PermissionAction permAction : permActions) {
                if (administratorActions.contains(permAction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasGlobalPermission(PermissionAction permType, PermissionAction[] permActions) throws ServerException {
        // A null array answers false instead of throwing. The enum entries are compared by
        // identity, which is exact for enum constants.
        if (permActions != null) {
            for (PermissionAction permAction : permActions) {
                if (permAction == permType) {
                    return true;
                }
            }
        }
        return false;
    }
}
