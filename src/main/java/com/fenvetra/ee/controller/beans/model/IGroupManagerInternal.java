/*
 * Extends the public group manager with internal operations: creating and listing groups by
 * account name, deleting groups by id with a force flag, and fetching a group entity or its user
 * ids. It also purges an account's entries and removes users from a group, and it carries no
 * @Local annotation.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.Collection;
import java.util.List;

public interface IGroupManagerInternal extends IGroupManager {
    Group createGroupOfAccountInternal(Group group, String accountName) throws ServerException;

    void deleteGroupsInternal(Collection<Long> groupIds, boolean force) throws ServerException;

    Group[] getAllGroupsForAccount(String accountName) throws ServerException;

    GroupEntity getGroupEntityById(long groupId) throws ServerException;

    Collection<Long> getUserIdsInGroup(long groupId) throws ServerException;

    void purgeEntriesForAccount(long accountId) throws ServerException;

    void removeUserMembershipInternal(long groupId, List<UserEntity> users) throws ServerException;
}
