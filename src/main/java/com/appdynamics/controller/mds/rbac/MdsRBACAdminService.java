/*
 * Dual writes the controller's users, groups and roles, with their members and permissions, to
 * MDS, and reads role data back from it. In the bound implementation only users reach MDS: group,
 * member and role writes are logged, roles just get a mapping GUID, and the role and permission
 * reads return empty results.
 */
package com.appdynamics.controller.mds.rbac;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.dto.User;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface MdsRBACAdminService {

    void createOrUpdateMdsUser(User user);

    void updateMdsUser(User user);

    void createMdsUserGroup(Group group);

    void updateMdsUserGroup(Group group);

    void createOrUpdateRole(AccountRole role);

    /**
     * Writes the owner, agent and support users of a new account, then each role of roleDTOs,
     * which may be null.
     */
    void createDefaultRbacEntitiesForAccount(UuidEntityId uuidEntityId, List<AccountRole> roleDTOs, User accountOwnerCopy, User agentUserCopy, User supportUserCopy);

    Collection<Permission> removeMdsPermissionsFromRole(AccountRole accountRole);

    List<Permission> getRolePermissionsFromMds(long id, AccountRole accountRole);

    /**
     * Keyed by each role's controller id as a string, for example role 42 under "42".
     */
    Map<String, List<Permission>> getRolePermissionsFromMds(long id, AccountRole[] accountRoles);

    List<AccessManagement.Role> getAccountRoles(UuidEntityId mdsAccountId);

    AccessManagement.Role getRoleByName(UuidEntityId mdsAccountId, String name);

    void deleteRole(UuidEntityId mdsAccountId, UuidEntityId uuidEntityId);

    void addUserGroupToRole(UuidEntityId accountId, Collection<Group> groupDtos, AccountRole accountRoleDto);

    void deleteUserGroupFromRole(UuidEntityId accountId, Collection<Group> groupDtos, AccountRole accountRoleDto);

    void addUsersToRole(UuidEntityId mdsAccountId, Collection<User> userDtos, AccountRole accountRoleDto);

    void deleteUsersFromRole(UuidEntityId mdsAccountId, Collection<User> userDtos, AccountRole accountRoleDto);

    void addUserToGroup(User userDto, Collection<Group> groups);

    void deleteUserFromGroup(User userDto, Collection<Group> groups);

    void deleteUser(LegacyEntityReference legacyEntityReference);

    void deleteUserGroup(LegacyEntityReference legacyEntityReference);

    void deleteMdsRole(LegacyEntityReference legacyEntityReference);

    void purgeUserGroup(LegacyEntityReference legacyEntityReference);

    /**
     * Unlike deleteUser, calls the MDS purge instead of delete; both do nothing for a user with no
     * MDS GUID.
     */
    void purgeUser(LegacyEntityReference legacyEntityReference);
}
