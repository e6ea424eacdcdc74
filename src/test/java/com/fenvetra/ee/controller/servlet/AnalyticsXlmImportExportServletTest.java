/*
 * Checks that checkPermission admits a user only when a role id held by the user or by one of the
 * user's groups resolves to "Analytics Administrator". The user and role managers are mocks
 * reached through a mocked UiServiceLocator, which is written into the locator's static "instance"
 * field by reflection. tearDown writes null back after each test so the mock does not leak into
 * other tests in the same JVM.
 */
package com.fenvetra.ee.controller.servlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;

import java.lang.reflect.Field;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * Export and import take the "Analytics Administrator" role held by the user, not one the account merely has.
 */
public class AnalyticsXlmImportExportServletTest {

    @AfterMethod
    public void tearDown() throws Exception {
        setLocator(null);
    }

    @Test
    public void onlyAHolderOfTheAnalyticsAdministratorRolePasses() throws Exception {
        User user = new User();
        user.setId(7);
        // The user holds only role 1, which resolves to "User".
        user.setAccountRoleIds(new long[] {1});
        Group group = new Group();
        IUserManager userManager = mock(IUserManager.class);
        when(userManager.getCurrentUser()).thenReturn(user);
        when(userManager.getGroupsForUser(7)).thenReturn(new Group[] {group});
        IAccountRoleManager roleManager = mock(IAccountRoleManager.class);
        // Both names exist in the account, so the refusal below shows that a role the account
        // merely has is not enough.
        when(roleManager.getAllAccountRoleNames()).thenReturn(new String[] {"User", "Analytics Administrator"});
        when(roleManager.getAccountRoleById(1)).thenReturn(role("User"));
        when(roleManager.getAccountRoleById(2)).thenReturn(role("Analytics Administrator"));
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getUserManager()).thenReturn(userManager);
        when(locator.getAccountRoleManager()).thenReturn(roleManager);
        setLocator(locator);
        AnalyticsXlmImportExportServlet servlet = new AnalyticsXlmImportExportServlet();

        // Here neither the user (role 1) nor its group (no roles) holds role 2.
        expectThrows(PermissionException.class, servlet::checkPermission);
        // the role held through a group counts
        group.setAccountRoleIds(2);
        // The group is the same instance that the stubbed getGroupsForUser(7) returns, so the
        // change is seen without re-stubbing; the 7 must match the id set on the user.
        assertTrue(servlet.checkPermission());
    }

    private static AccountRole role(String name) {
        AccountRole role = new AccountRole();
        role.setName(name);
        return role;
    }

    private static void setLocator(UiServiceLocator locator) throws Exception {
        // The field is private and static, so it is reached by reflection, and set takes null as
        // its target.
        Field instance = UiServiceLocator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, locator);
    }
}
