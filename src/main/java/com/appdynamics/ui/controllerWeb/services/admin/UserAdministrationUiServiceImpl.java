/*
 * Puts a UI face on the user and group managers taken from the service locator. Create and update
 * both pick the user to store through userOf and let the user manager persist it. Group
 * memberships are changed only when the operation's updateGroups flag is set: setGroups then
 * reconciles them, using the id of the user the manager returned. setGroups reads the current
 * memberships and issues at most one removal call and one addition call. The remaining methods
 * pass straight through to the user manager.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.UpdateUserOperation;
import com.appdynamics.ui.api.platform.admin.UserAdministrationUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Role;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The users of the current account, their groups and roles, through the user and group managers.
 */
public class UserAdministrationUiServiceImpl extends AUiService implements UserAdministrationUiService {

    @Override
    public User[] getAllUsers() throws ServerException {
        return getUIServiceLocator().getUserManager().getAllUsers();
    }

    @Override
    public User getUser(long id) throws ServerException {
        return getUIServiceLocator().getUserManager().getUserById(id);
    }

    @Override
    public void deleteUser(long id) throws ServerException {
        getUIServiceLocator().getUserManager().deleteUser(id);
    }

    @Override
    public void deleteUsers(long[] ids) throws ServerException {
        // The array form deletes all the given users in a single manager call.
        getUIServiceLocator().getUserManager().deleteUser(ids);
    }

    @Override
    public User updateUser(UpdateUserOperation updatedUser) throws ServerException {
        // The saved user returned by the manager supplies the id used for group changes.
        User user = getUIServiceLocator().getUserManager().updateUser(userOf(updatedUser));
        // With updateGroups false, memberships are left alone even if groups is set; with it true
        // and groups null, setGroups removes every membership.
        if (updatedUser.updateGroups) {
            setGroups(user.getId(), updatedUser.groups);
        }
        return user;
    }

    @Override
    public User createUser(UpdateUserOperation newUser) throws ServerException {
        // For a new user the id comes from the created record, since the request has none to give.
        User user = getUIServiceLocator().getUserManager().createUser(userOf(newUser));
        if (newUser.updateGroups) {
            setGroups(user.getId(), newUser.groups);
        }
        return user;
    }

    @Override
    public Group[] getGroupsForUser(long id) throws ServerException {
        return getUIServiceLocator().getUserManager().getGroupsForUser(id);
    }

    @Override
    public String[] getRolesForUser(long id) throws ServerException {
        // The user's roles, its own and those of its account roles and groups.
        return AConfigObject.getNames(getUIServiceLocator().getUserManager().getUserById(id).getRoles());
    }

    @Override
    public Role[] getAllRoles() throws ServerException {
        return getUIServiceLocator().getUserManager().getAllRoles();
    }

    /**
     * A user found in the directory is stored as that LDAP user.
     */
    private static User userOf(UpdateUserOperation operation) {
        // A non-null ldapUser takes precedence, and the plain user is then ignored.
        return operation.ldapUser != null ? operation.ldapUser : operation.user;
    }

    /**
     * Makes the user a member of exactly the given groups: joins those it is not in yet and
     * leaves the others.
     */
    private void setGroups(long userId, long[] groupIds) throws ServerException {
        IUserManager userManager = getUIServiceLocator().getUserManager();
        // Requested ids go into a set, so [4, 4, 9] counts 4 only once.
        Set<Long> wanted = new HashSet<>();
        if (groupIds != null) {
            for (long groupId : groupIds) {
                wanted.add(groupId);
            }
        }
        List<Group> toLeave = new ArrayList<>();
        for (Group group : userManager.getGroupsForUser(userId)) {
            // remove both tests and consumes: a group already joined is dropped from wanted so it
            // isn't added again, and an unrequested group is queued to leave. Current {2, 4} with
            // wanted {4, 9} leaves 2, keeps 4 and joins 9.
            if (!wanted.remove(group.getId())) {
                toLeave.add(group);
            }
        }
        // Removals run before additions, and each manager call is skipped when it has nothing to
        // do.
        if (!toLeave.isEmpty()) {
            userManager.removeGroupMembership(userId, toLeave.toArray(new Group[0]));
        }
        if (!wanted.isEmpty()) {
            // The group manager is fetched only when there are groups to join; it resolves the ids
            // to Group objects because addGroupMembership takes groups.
            IGroupManager groupManager = getUIServiceLocator().getGroupManager();
            // The order of the ids follows the HashSet's iteration and carries no meaning.
            long[] ids = new long[wanted.size()];
            int i = 0;
            for (Long groupId : wanted) {
                ids[i++] = groupId;
            }
            userManager.addGroupMembership(userId, groupManager.getGroupsByIds(ids));
        }
    }
}
