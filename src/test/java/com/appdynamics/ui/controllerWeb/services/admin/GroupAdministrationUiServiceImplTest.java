/*
 * Exercises membership updates through spies on the user and group administration services, each
 * made to return a shared mock locator that hands out mocked user and group managers. The test
 * first creates a user and checks that it joins only the requested group. It then sets a group's
 * members and checks that only the missing user is removed and only the new one is added. setUp
 * builds fresh managers for every method.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.ui.api.platform.admin.UpdateUserOperation;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Users and groups made through the administration services: membership is set to exactly the ids
 * given, from either side.
 */
public class GroupAdministrationUiServiceImplTest {

    private IUserManager userManager;
    private IGroupManager groupManager;
    private UiServiceLocator locator;

    @BeforeMethod
    public void setUp() {
        userManager = mock(IUserManager.class);
        groupManager = mock(IGroupManager.class);
        locator = mock(UiServiceLocator.class);
        when(locator.getUserManager()).thenReturn(userManager);
        when(locator.getGroupManager()).thenReturn(groupManager);
    }

    @Test
    public void createdUserJoinsTheGroupsGivenAndGroupMembershipIsSetToTheUsersGiven() throws Exception {
        // spy keeps the real createUser logic and replaces only getUIServiceLocator. doReturn is
        // used rather than when(...) so the real getter is not called while stubbing.
        UserAdministrationUiServiceImpl users = spy(new UserAdministrationUiServiceImpl());
        doReturn(locator).when(users).getUIServiceLocator();
        User created = user(7, "user2");
        Group admins = group(3);
        when(userManager.createUser(any(User.class))).thenReturn(created);
        // The new user starts in no groups, so the wanted groups minus the current ones leave just
        // group 3, and nothing is to be removed.
        when(userManager.getGroupsForUser(7)).thenReturn(new Group[0]);
        when(groupManager.getGroupsByIds(3)).thenReturn(new Group[]{admins});
        UpdateUserOperation operation = new UpdateUserOperation();
        // The request user has id 0 while the manager returns id 7, and membership is verified
        // against 7, so the service must use the created user's id.
        operation.user = user(0, "user2");
        operation.updateGroups = true;
        operation.groups = new long[]{3};

        assertEquals(users.createUser(operation), created);
        verify(userManager).addGroupMembership(7, admins);
        verify(userManager, never()).removeGroupMembership(anyLong(), any());

        GroupAdministrationUiServiceImpl groups = spy(new GroupAdministrationUiServiceImpl());
        doReturn(locator).when(groups).getUIServiceLocator();
        User stays = user(7, "user2");
        User leaves = user(8, "user3");
        User joins = user(9, "user4");
        // Current members are 7 and 8 and the wanted ids are 7 and 9, so 8 leaves, 9 joins and 7
        // stays untouched.
        when(groupManager.getGroupMembers(3)).thenReturn(new User[]{stays, leaves});
        // Only id 9 is stubbed, so the joining user has to come from the user manager.
        when(userManager.getUserById(9)).thenReturn(joins);

        groups.setGroupMembership(3, new long[]{7, 9});

        ArgumentCaptor<User> removed = ArgumentCaptor.forClass(User.class);
        // verify with its default of one call already fails if removeUserMembership runs any other
        // number of times; the captor then confirms that the removed user is 8, not 7.
        verify(groupManager).removeUserMembership(anyLong(), removed.capture());
        assertEquals(removed.getAllValues().size(), 1);
        assertEquals(removed.getValue().getId(), 8);
        verify(groupManager).addUserMembership(3, joins);
    }

    /**
     * Builds a bare User holding only an id and a name; every other field keeps its default.
     */
    private static User user(long id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        return user;
    }

    private static Group group(long id) {
        Group group = new Group();
        group.setId(id);
        return group;
    }
}
