/*
 * Checks that the three account-scoped calls, getStatus, updateWriteFlagForSingleAccount and
 * updateReadFlag, refuse account 3 with a 403 when the current account is 2, even though every
 * permission check is granted. For its own account, getStatus gets past that check and answers
 * 409. The account manager is the only collaborator that is stubbed beyond the permission manager,
 * and the configuration manager is a bare mock.
 */
package com.fenvetra.ee.controller.servlet.api;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.RuntimeDelegate;

import org.glassfish.jersey.internal.RuntimeDelegateImpl;
import org.testng.annotations.Test;

/**
 * A user of an account, not of the system, with the account permissions reaches its own account only.
 */
public class APMEventServiceResourceTest {

    @Test
    public void anAccountUserIsRefusedAnotherAccount() throws Exception {
        // the server's JAX-RS runtime builds the response of the refusal
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());
        IPermissionsManagerInternal permissionsManager = mock(IPermissionsManagerInternal.class);
        // Every permission check is granted, so the refusals below are not a permission denial.
        when(permissionsManager.checkPermission(any(EntityDefinition.class), any(PermissionAction.class), anyBoolean())).thenReturn(true);
        AccountSummary summary = new AccountSummary();
        // The current account is 2, and the calls below ask for account 3.
        summary.setId(2);
        IAccountManagerInternal accountManager = mock(IAccountManagerInternal.class);
        when(accountManager.getCurrentAccountSummary()).thenReturn(summary);
        // Left unstubbed, this mock answers false, null or zero to every query.
        IConfigurationManager configurationManager = mock(IConfigurationManager.class);
        APMEventServiceResource resource = new APMEventServiceResource(permissionsManager);

        // expectThrows returns the thrown exception, whose response carries the status.
        assertEquals(expectThrows(WebApplicationException.class,
                () -> resource.getStatus(3, accountManager, configurationManager)).getResponse().getStatus(), 403);
        assertEquals(expectThrows(WebApplicationException.class,
                () -> resource.updateWriteFlagForSingleAccount(3, true, accountManager, configurationManager)).getResponse().getStatus(), 403);
        assertEquals(expectThrows(WebApplicationException.class,
                () -> resource.updateReadFlag(3, true, accountManager, configurationManager)).getResponse().getStatus(), 403);
        // its own account passes the check and meets the global flag, which is off
        assertEquals(resource.getStatus(2, accountManager, configurationManager).getStatus(), 409);
    }
}
