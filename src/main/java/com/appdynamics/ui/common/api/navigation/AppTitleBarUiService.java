/*
 * Declares two title-bar lookups: a MainNavConfig built from an array of permission actions, which
 * may throw ServerException, and a boolean answer for an Account.
 */
package com.appdynamics.ui.common.api.navigation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Path;

@Path("appTitleBar")
@TSCodeGen(exclude = true)
public interface AppTitleBarUiService {
    MainNavConfig getMainNavConfig(PermissionAction[] permissionActions) throws ServerException;

    boolean showEvalToolbar(Account tenantIntegration);
}
