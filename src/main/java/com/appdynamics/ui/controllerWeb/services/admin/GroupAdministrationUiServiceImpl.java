/*
 * Serves the group pages from the group manager fetched from the service locator: listing groups
 * and summaries, reading one group and its members, and creating, updating and deleting groups.
 * setGroupMembership turns a full list of user ids into the manager's remove and add calls,
 * resolving each new member's id to a User through the user manager.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.GroupAdministrationUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The groups of the current account and their members, through the group manager.
 */
public class GroupAdministrationUiServiceImpl extends AUiService implements GroupAdministrationUiService {

    @Override
    public Group[] getAllGroups() throws ServerException {
        return getUIServiceLocator().getGroupManager().getAllGroups();
    }

    @Override
    public Group[] getAllGroupSummaries() throws ServerException {
        return getUIServiceLocator().getGroupManager().getAllGroupSummaries();
    }

    @Override
    public User[] getUsersForGroup(long groupId) throws ServerException {
        return getUIServiceLocator().getGroupManager().getGroupMembers(groupId);
    }

    @Override
    public long[] getUserIdsForGroup(long groupId) throws ServerException {
        // The ids keep the order of the members the manager returns, and a group with no members
        // gives an empty array.
        User[] members = getUIServiceLocator().getGroupManager().getGroupMembers(groupId);
        long[] ids = new long[members.length];
        for (int i = 0; i < members.length; i++) {
            ids[i] = members[i].getId();
        }
        return ids;
    }

    @Override
    public Group getGroupById(long groupId) throws ServerException {
        return getUIServiceLocator().getGroupManager().getGroupById(groupId);
    }

    /**
     * The users given become the group's members: those not in it yet join, the other members
     * leave.
     */
    @Override
    public void setGroupMembership(long groupId, long[] userIds) throws ServerException {
        IGroupManager groupManager = getUIServiceLocator().getGroupManager();
        // The set drops duplicate ids, and a null array means the group should end empty, so every
        // current member is removed.
        Set<Long> wanted = new HashSet<>();
        if (userIds != null) {
            for (long userId : userIds) {
                wanted.add(userId);
            }
        }
        List<User> toRemove = new ArrayList<>();
        // Each current member is struck from wanted, and one not found there is marked for
        // removal. For example, members {1,2} and userIds [2,3] remove user 1 and add user 3,
        // while user 2 is left untouched.
        for (User member : groupManager.getGroupMembers(groupId)) {
            if (!wanted.remove(member.getId())) {
                toRemove.add(member);
            }
        }
        // Each manager call is made only when it has work, with removals before additions; they
        // are separate calls, so a failure in the second leaves the group partly changed.
        if (!toRemove.isEmpty()) {
            groupManager.removeUserMembership(groupId, toRemove.toArray(new User[0]));
        }
        if (!wanted.isEmpty()) {
            List<User> toAdd = new ArrayList<>();
            for (Long userId : wanted) {
                // Each new member costs one user lookup, and since HashSet iteration order is not
                // defined, the order of additions is arbitrary.
                toAdd.add(getUIServiceLocator().getUserManager().getUserById(userId));
            }
            groupManager.addUserMembership(groupId, toAdd.toArray(new User[0]));
        }
    }

    @Override
    public Group createGroup(Group group) throws ServerException {
        return getUIServiceLocator().getGroupManager().createGroup(group);
    }

    @Override
    public Group updateGroup(Group group) throws ServerException {
        return getUIServiceLocator().getGroupManager().updateGroup(group);
    }

    @Override
    public void deleteGroup(long[] groupId) throws ServerException {
        // All ids in the array are handed to the manager in one call.
        getUIServiceLocator().getGroupManager().deleteGroup(groupId);
    }
}
