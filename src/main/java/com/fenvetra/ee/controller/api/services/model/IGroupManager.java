/*
 * Local EJB for groups and their User members. Groups can be created, updated, deleted and looked
 * up by id, by several ids, or by provider name together with a SecurityProviderType. Callers can
 * also list full groups or summaries and add, remove or list a group's members. Every method
 * declares ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@javax.ejb.Local
public interface IGroupManager {
    public Group createGroup(Group group) throws ServerException;
    /**
     * Varargs despite the singular parameter name, so several groups can be deleted in one call.
     */
    public void deleteGroup(long... groupId) throws ServerException;
    public Group[] getAllGroups() throws ServerException;
    public Group[] getAllGroupSummaries() throws ServerException;
    public Group updateGroup(Group group) throws ServerException;
    /**
     * Adds the given users to one group; removeUserMembership below takes the same arguments.
     */
    public void addUserMembership(long groupId, User... users) throws ServerException;
    public void removeUserMembership(long groupId, User... users) throws ServerException;
    public User[] getGroupMembers(long groupId) throws ServerException;

    /**
     * Varargs, like deleteGroup, so several groups are fetched in one call.
     */
    public Group[] getGroupsByIds(long... groupId) throws ServerException;
    public Group getGroupById(long groupId) throws ServerException;
    /**
     * A name alone is not the lookup key; the SecurityProviderType must be given with it.
     */
    public Group getGroupByProviderUniqueName(String name, SecurityProviderType type) throws ServerException;
}
