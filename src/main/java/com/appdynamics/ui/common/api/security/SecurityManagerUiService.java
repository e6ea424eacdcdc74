/*
 * Declares the UI's permission checks. Every method returns a boolean for a supplied array of
 * PermissionAction values and may throw ServerException. Seven methods each cover one fixed area,
 * such as RBAC, LDAP, SAML or action plans, while hasGlobalPermission also takes the
 * PermissionAction to check. The interface is marked for UI code generation and excluded from
 * TypeScript generation.
 */
package com.appdynamics.ui.common.api.security;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@UiCodeGen
@TSCodeGen(exclude = true)
public interface SecurityManagerUiService
{
    public boolean hasAdministerRBACPermission(PermissionAction[] permActions) throws ServerException;
    public boolean hasConfigureLDAPPermission(PermissionAction[] permActions) throws ServerException;
    public boolean hasConfigureEmailSMSPermission(PermissionAction[] permActions) throws ServerException;
    public boolean hasConfigureHttpRequestActionPlanPermission(PermissionAction[] permActions) throws ServerException;
    public boolean hasConfigureCustomEmailActionPlanPermission(PermissionAction[] permActions) throws ServerException;
    public boolean hasConfigureSAMLPermission(PermissionAction[] permActions) throws ServerException;
    public boolean hasAdministerPermission(PermissionAction[] permActions) throws ServerException;
    /**
     * This is the only method with a second PermissionAction argument, permType, passed alongside
     * the permActions array that every method receives.
     */
    public boolean hasGlobalPermission(PermissionAction permType, PermissionAction[] permActions) throws ServerException;
}
