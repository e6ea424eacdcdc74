/*
 * Manages user groups for the current account: creating, updating, deleting and purging them,
 * looking them up, and adding or removing member users. createGroup, updateGroup, deleteGroup and
 * the two public membership methods first check ADMINISTER_RBAC on the account. The inherited
 * persistence helpers then change the JPA entities, and audit records are written. Each change
 * registers a SuccessfulTransactionListener whose doSuccessfulAfterCompletion hook mirrors it to
 * mdsRBACAdminService and drops members from metadataCache. Membership and update paths also clear
 * members' permission caches, because a group's account roles feed its users' permissions.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.UserGroupDao;
import com.appdynamics.platform.services.auth.dto.Model;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderTypeHelper;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the Group Manager
 *
 */
@Stateless
@Local({IGroupManager.class, IGroupManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class GroupManagerBean extends AConfigObjectPersistorBean<com.fenvetra.ee.controller.api.dto.Group, GroupEntity>
        implements IGroupManagerInternal
{
    //sql patterns
    private static final String FIND_USERS_FOR_GROUP = "select e from UserEntity e join e.groups g where g.id = :groupId and g.account = :account";
    // Used only by getGroupByProviderUniqueName, which treats more than one matching row as an
    // error.
    private static final String FIND_GROUPS_FOR_PROVIDER_UNIQUE_NAME = "select e from GroupEntity e where e.account = :account and e.providerUniqueName = :providerUniqueName" +
            " and e.securityProviderType = :securityProviderType";

    // Looks up users by id and creates users that have no id, in getUserEntities.
    @EJB
    private IUserManagerInternal userManager;

    // Used to clear the cached permissions of users whose group membership or group roles change.
    @Inject
    private IPermissionsManagerInternal permissionsManager;

    // Maps the legacy account id to its MDS account when a group is deleted; without that mapping
    // the MDS delete is skipped.
    @Inject
    private MdsAccountDualWriteResource accountDualWriteResource;

    // Receives every create, update, delete and membership change, but only from after-commit
    // listeners.
    @Inject
    private MdsRBACAdminService mdsRBACAdminService;

    // Resolves an account by name for createGroupOfAccountInternal and getAllGroupsForAccount.
    @EJB
    private IAccountManagerInternal accountMgr;

    // Supplies role names for the role add and remove audit messages in auditGroupChange.
    @EJB
    private IAccountRoleManagerInternal accountRoleMgr;

    // Supplies the ids of every group of an account for purgeEntriesForAccount.
    @Inject
    private UserGroupDao userGroupDao;

    // Attaches the audit session to each user entity before its group set is changed.
    @Inject
    private AuditLogService auditLogService;

    // Removes the group rows in purgeEntriesForAccount after deleteGroupsInternal has detached
    // members and roles.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Names need only be unique per account and security provider type; "e.id <> :id" keeps a
    // group from conflicting with its own row when it is updated.
    private static final String UNIQUE_NAME_WHERE_CLAUSE =
            "where e.account = :account and e.name = :name and e.securityProviderType = :securityProviderType and e.id <> :id";

    // Second uniqueness rule, on providerUniqueName, with the same account, provider type and
    // self-exclusion scoping as the name rule.
    private static final String UNIQUE_PROVIDER_UNIQUE_NAME_WHERE_CLAUSE =
            "where e.account = :account and e.providerUniqueName = :providerUniqueName and e.securityProviderType = :securityProviderType and e.id <> :id";

    // Creates a group after the RBAC permission check, audits the creation, audits its initial
    // roles and schedules the MDS create for after commit.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Group createGroup(Group group) throws ServerException
    {
        // Runs before _create, so nothing is persisted when the caller lacks ADMINISTER_RBAC.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        Group result = super._create(group);

        //audit object create
        String message = "Group [" + group.getName() + "] has been created.";
        new AuditInfo().setEntityType(EntityType.GROUP)
                .setEntityId(group.getId())
                .setEntityName(group.getName())
                .setAuditAction(AuditAction.OBJECT_CREATED)
                .setMessage(message)
                .audit();

        // A null "before" state makes every role id on the new group count as added, so each
        // initial role gets its own audit pair.
        auditGroupChange(null, result);
        // The MDS copy is created only once the transaction succeeds, so a rollback leaves MDS
        // untouched.
        registerCreateGroupTransactionListener(result);
        return result;
    }

    // This method is used internally only in scenarios where permissions checks are bypassed.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Group createGroupOfAccountInternal(Group group, String accountName) throws ServerException
    {
        // The account is taken from the given name instead of the current account, and no
        // permission check is made.
        AccountEntity account = accountMgr.internalGetAccountByName(accountName, true);
        GroupEntity result = createConfigEntity(group, account);

        //audit object create
        String message = "Group [" + group.getName() + "] of account [" + accountName + "].";
        new AuditInfo().setEntityType(EntityType.GROUP)
                .setEntityId(group.getId())
                .setEntityName(group.getName())
                .setAuditAction(AuditAction.OBJECT_CREATED)
                .setMessage(message)
                .audit();

        // createConfigEntity may return null; in that case no role audit is written, null is
        // returned, and the listener registration below ignores the null group.
        Group resultDto = result == null ? null : result.toDTO();
        if (null != resultDto) {
            auditGroupChange(null, resultDto);
        }

        registerCreateGroupTransactionListener(resultDto);
        return resultDto;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void deleteGroup(long... ids) throws ServerException
    {
        // Permission is checked once for the whole batch, before any group is touched.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        // false selects the regular delete path; only purgeEntriesForAccount passes true. An empty
        // id array deletes nothing.
        boolean forPurge = false;
        deleteGroupsInternal(ArrayUtils.primitiveArrayToList(ids), forPurge);
    }


    // Handles regular delete and purge for each id in turn, with no permission check of its own.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteGroupsInternal(Collection<Long> ids, boolean forPurge) throws ServerException {
        // Members are detached first through removeUserMembershipInternal, which also audits each
        // removal and clears their permission caches; members are found only within the current
        // account.
        for (long id : ids) {
            //first remove all user memberships of the group
            removeUserMembershipInternal(id, getUserEntitiesInGroup(id), forPurge);

            // For a purge the group may already be lazily deleted, so the lookup that also returns
            // deleted or purge-marked rows is used.
            GroupEntity groupEntity = forPurge ? getConfigEntityDeletedOrForPurge(id, null) : getConfigEntity(id, null);
            // The DTO is taken before _deleteEntity so the MDS listener keeps the group's state
            // from before deletion.
            com.fenvetra.ee.controller.api.dto.Group group = groupEntity.toDTO();

            //removes all roles associated with group
            Set< AccountRoleEntity > roles = new HashSet<>(groupEntity.getAccountRoles());
            // Iterates over a copy because removeAccountRole changes the entity's own role set,
            // and removing from a set while iterating it would fail.
            for (AccountRoleEntity role : roles) {
                groupEntity.removeAccountRole(role);
            }

            // The forPurge flag is passed on so the base class chooses the delete mode.
            _deleteEntity(groupEntity, forPurge);

            //audit object delete
            String groupName = groupEntity.getName();
            String message = "Group [" + groupName + "] has been deleted by user.";
            new AuditInfo().setEntityType(EntityType.GROUP)
                    .setEntityId(id)
                    .setEntityName(groupName)
                    .setAuditAction(AuditAction.OBJECT_DELETED)
                    .setMessage(message)
                    .audit();

            // The listener purges the MDS group when forPurge is true and deletes it otherwise.
            registerDeleteGroupTransactionListener(_getCurrentAccount(), group, groupEntity.getAccountRoles(), forPurge);
        }
    }

    // Full DTOs of every group visible to the caller, converted from the inherited entity lookup.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Group[] getAllGroups() throws ServerException
    {
        return AEntity.toDTOs(_getAllEntities(null), Group.class);
    }

    // Same entity lookup as getAllGroups, but converted to the lighter summary DTOs.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Group[] getAllGroupSummaries() throws ServerException
    {
        return AEntity.toSummaryDTOs(_getAllEntities(null), Group.class); 
    }

    // Scoped to the named account rather than the current one.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Group[] getAllGroupsForAccount(String accountName) throws ServerException
    {
        AccountEntity account = accountMgr.internalGetAccountByName(accountName, true);
        return AEntity.toDTOs(_getAllEntities(account, null), Group.class);
    }

    // Updates a group, audits it, audits role changes by diffing before and after, and schedules
    // MDS and cache updates for after commit.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Group updateGroup(Group group) throws ServerException
    {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        // The state before the update must be read before _update, or the role diff in
        // auditGroupChange would compare the new state with itself.
        Group groupBeforeUpdate = getGroupById(group.getId());
        Group updatedGroup = super._update(group);

        //audit object update
        String message = "Group [" + updatedGroup.getName() + "]'s information has been updated.";
        new AuditInfo().setEntityType(EntityType.GROUP)
                .setEntityId(updatedGroup.getId())
                .setEntityName(updatedGroup.getName())
                .setAuditAction(AuditAction.OBJECT_UPDATED)
                .setMessage(message)
                .audit();

        // For example, roles {1,2} before and {2,3} after audit role 3 as added and role 1 as
        // removed.
        auditGroupChange(groupBeforeUpdate, updatedGroup);
        // Members are read after the update; after commit each one is dropped from metadataCache
        // and the MDS group is updated.
        registerUpdateGroupTransactionListener(updatedGroup, getGroupMembers(group.getId()));
        return updatedGroup;
    }

    // Clears the permission caches of every current member, even when the roles did not change,
    // because their permissions derive from the group's roles.
    @Override
    protected void setCustomUpdateProperties(GroupEntity entity, Group object, GroupEntity existingEntity)
            throws ServerException
    {
        //there may be security related changes (account roles)
        //so we need to clear permissions caches
        List<UserEntity> userEntities = getUserEntitiesInGroup(object.getId());
        permissionsManager.clearUserPermissionsCaches(AEntity.getIds(userEntities));
    }

    // Rejects a group whose name, or whose providerUniqueName, already exists for another group
    // with the same account and security provider type. For example, with "ops" of type LDAP
    // present, a new INTERNAL "ops" passes but a new LDAP "ops" fails. When lazyDeleteEntity is
    // set, rows flagged deleted are ignored.
    @Override
    protected void verifyScopedObjectUniqueNameConstraint(AScopedConfigObject object, AccountEntity account) throws ServerException
    {
        Group group = (Group)object;
        // The JPQL entity name comes from entityClazz, and the deleted filter is appended only for
        // lazily deleted entities.
        Query query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName() + " e " + UNIQUE_NAME_WHERE_CLAUSE +
                (lazyDeleteEntity ? " and e.deleted = false" : ""));
        query.setParameter("account", account);
        query.setParameter("id", group.getId());
        query.setParameter("name", group.getName());
        query.setParameter("securityProviderType", group.getSecurityProviderType());
        // The name rule is checked first, so a group clashing on both rules reports the name.
        if (query.getResultList().size() > 0) {
            throw new ObjectAlreadyExistsException("Group already present with the same name : " + group.getName() +
                    " and security provider type : " + group.getSecurityProviderType());
        }

        query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName() + " e " + UNIQUE_PROVIDER_UNIQUE_NAME_WHERE_CLAUSE +
                (lazyDeleteEntity ? " and e.deleted = false" : ""));
        query.setParameter("account", account);
        query.setParameter("id", group.getId());
        query.setParameter("providerUniqueName", group.getProviderUniqueName());
        query.setParameter("securityProviderType", group.getSecurityProviderType());
        if (query.getResultList().size() > 0) {
            throw new ObjectAlreadyExistsException("Group already present with the same provider unique name : " +
                    group.getProviderUniqueName() + " and security provider type : " + group.getSecurityProviderType());
        }
    }

    // A name alone cannot identify a group, because names are unique only together with account
    // and provider type, so every base-class lookup by name fails here.
    @Override
    protected GroupEntity _getEntityByName(String name, EntityType permissionChecksEntityType)
            throws ServerException
    {
        throw new UnsupportedOperationException("group is unique by account, name, and security provider type");
    }

    // Adds users to a group. Users with id 0 are created first. Each added pair is audited twice,
    // and MDS is updated after commit.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void addUserMembership(long groupId, User... users) throws ServerException
    {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);

        // Takes the group from the non-deleted lookup; a missing group ends the call with
        // ObjectNotFoundException.
        GroupEntity group = getConfigEntity( groupId, null );
        if (group == null)
            throw new ObjectNotFoundException("group with id " + groupId + " was not found");

        SecurityProviderType groupSecurityProviderType = group.getSecurityProviderType();

        //make sure user and group are from compatible security provider types
        for (User user : users) {
            // Checked on the DTOs before getUserEntities runs, so incompatible input fails before
            // any new user is created.
            if (!SecurityProviderTypeHelper.isUserAndUserGroupCompatible(user.getSecurityProviderType(), groupSecurityProviderType)) {
                throw new IllegalOperationException("User and group must belong to the same security provider type. " +
                        "group security provider type: " + groupSecurityProviderType + "; user id: " + user.getId() +
                        "; user name: " + user.getName() + "; user security provider type: " + user.getSecurityProviderType());
            }
        }

        // true means users with id 0 are created here, inside the same transaction as the
        // membership change.
        List<UserEntity> userEntities = getUserEntities(users, true);

        // One timestamp is shared by all audit records of this call.
        long auditTime = ClockUtils.getCurrentTime();

        for (UserEntity user : userEntities) {
            // Checked again on the stored entities, because for existing users the stored provider
            // type may differ from the type on the passed DTO.
            if ( !SecurityProviderTypeHelper.isUserAndUserGroupCompatible( user.getSecurityProviderType(), groupSecurityProviderType ) ) {
                throw new IllegalOperationException( "User and group must belong to the same security provider type. " +
                        "group id:" + groupId + "; group security provider type: " + groupSecurityProviderType +
                        "; user id: " + user.getId() + "; user name: " + user.getName() +
                        "; user security provider type: " + user.getSecurityProviderType() );
            }

            // Must happen before addGroup so the membership change is recorded under the audit
            // session.
            auditLogService.attachAuditSession(user);

            // The association is changed from the user side by adding the group to the user's
            // groups.
            user.addGroup(group);

            // one audit record per group/user pair; this captures each added association,
            // but can produce many records for a single group add operation.

            String message = "User [" + user.getName() + "] has been added to group [" + group.getName() + "].";

            // One record under the group and one under the user, both with the same message and
            // timestamp.
            new AuditInfo().setEntityType(EntityType.GROUP)
                    .setEntityId(group.getId())
                    .setEntityName(group.getName())
                    .setAuditAction(AuditAction.USER_ADD_TO_GROUP)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();

            new AuditInfo().setEntityType(EntityType.USER)
                    .setEntityId(user.getId())
                    .setEntityName(user.getName())
                    .setAuditAction(AuditAction.USER_ADD_TO_GROUP)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();
        }

        // Cleared for every resolved user so new permissions from the group's roles apply
        // immediately.
        permissionsManager.clearUserPermissionsCaches(AEntity.getIds(userEntities));
        // Group and users are converted to DTOs now; after commit each user is dropped from
        // metadataCache and added to the MDS group.
        registerAddUserMembershipTransactionListener(_getCurrentAccount(), userEntities, group.toDTO());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void removeUserMembership(long groupId, User... users) throws ServerException
    {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        // false means users with id 0 are skipped, not created, so they are silently left out.
        List<UserEntity> userEntities = getUserEntities(users, false);
        removeUserMembershipInternal(groupId, userEntities);
    }

    // Public entry without a permission check; always uses the regular, non-purge group lookup.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void removeUserMembershipInternal(long groupId, List<UserEntity> userEntities) throws ServerException
    {
        removeUserMembershipInternal(groupId, userEntities, false);
    }

    // Validates every user before changing any of them, so a bad user aborts the call before any
    // membership is removed.
    private void removeUserMembershipInternal(long groupId, List<UserEntity> userEntities, boolean forPurge) throws ServerException
    {
        // The purge path must also find lazily deleted or purge-marked groups, because
        // deleteGroupsInternal calls this during a purge.
        GroupEntity group = forPurge ? getConfigEntityDeletedOrForPurge(groupId, null) : getConfigEntity(groupId, null);
        if (group == null)
            throw new ObjectNotFoundException("group with id " + groupId + " was not found");

        SecurityProviderType groupSecurityProviderType = group.getSecurityProviderType();

        //make sure security types are compatible. Also check that the user is part of the group
        for (UserEntity user : userEntities) {
            if (!SecurityProviderTypeHelper.isUserAndUserGroupCompatible(user.getSecurityProviderType(), groupSecurityProviderType)) {
                throw new IllegalOperationException("User and group must belong to the same security provider type. " +
                        "group id:" + groupId + "; group security provider type: " + groupSecurityProviderType +
                        "; user id: " + user.getId() + "; user name: " + user.getName() +
                        "; user security provider type: " + user.getSecurityProviderType());
            }

            // Removing a user who is not a member fails with IllegalObjectStateException and does
            // not count as a no-op.
            if (!user.getGroups().contains(group)) {
                throw new IllegalObjectStateException("User with id:" + user.getId() + " does not belong to group id:" + groupId);
            }
        }

        long auditTime = ClockUtils.getCurrentTime();
        for (UserEntity user : userEntities) {
            // Attached before removeGroup, for the same reason as in addUserMembership.
            auditLogService.attachAuditSession(user);

            user.removeGroup(group);

            String message = "User [" + user.getName() + "] has been removed from group [" + group.getName() + "].";

            new AuditInfo().setEntityType(EntityType.GROUP)
                    .setEntityId(group.getId())
                    .setEntityName(group.getName())
                    .setAuditAction(AuditAction.USER_REMOVE_FROM_GROUP)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();

            new AuditInfo().setEntityType(EntityType.USER)
                    .setEntityId(user.getId())
                    .setEntityName(user.getName())
                    .setAuditAction(AuditAction.USER_REMOVE_FROM_GROUP)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();
        }

        // Skips the cache call for an empty list; for example, a group with no members being
        // deleted.
        if (!userEntities.isEmpty()) {
            permissionsManager.clearUserPermissionsCaches(AEntity.getIds(userEntities));
        }

        // Registered even for an empty list, in which case the listener makes no MDS calls.
        registerRemoveUserMembershipTransactionListener(_getCurrentAccount(), userEntities, group.toDTO(), group.getAccountRoles());
    }

    // Removes every group of the given account: deleteGroupsInternal detaches members and roles in
    // purge mode, then the rows themselves are deleted.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void purgeEntriesForAccount(long accountId) throws ServerException {
        // The ids come from the DAO by account id, not from the current account's visible groups.
        List<Long> ids = userGroupDao.getAllIdsForAccountById(accountId);
        deleteGroupsInternal(ids, true);

        // Runs after deleteGroupsInternal, so members and roles are already detached when the rows
        // go.
        deleteEntitiesHelper.deleteEntities(GroupEntity.class, ids, getEntityManager());
    }

    /**
     * Returns user entities for the given users, looked up by id.  Removes any null from returned list.
     *
     * @param users users to look up
     * @param createIfNotPresent should create user if the given user has no id?
     * @return list of user entities
     * @throws ServerException if a user with a given id is not found
     */
    private List<UserEntity> getUserEntities(User[] users, boolean createIfNotPresent) throws ServerException
    {
        EntityManager entityManager = getEntityManager();

        List<UserEntity> userEntities = new ArrayList<>();
        //populate the users that belong to group
        for (User user : users) {
            UserEntity userEntity = null;
            long userId = user.getId();

            // An id of 0 marks a user that does not exist yet; any other id must resolve to a
            // stored user.
            if (userId != 0) {
                //get user entity by id
                userEntity = userManager.getUserEntityById(userId);
                if (userEntity == null)
                    throw new ObjectNotFoundException("user with id:" + user.getId() + " was not found");
            } else {
                //check if we need to create the user
                if (!createIfNotPresent)
                    continue;

                // createUser returns the DTO with its new id, and the entity is then loaded
                // through the EntityManager by that id.
                user = userManager.createUser(user);
                userEntity = entityManager.find(UserEntity.class, user.getId());
            }

            // For example, ids [5, 0] with createIfNotPresent false give a list holding only user
            // 5.
            if (userEntity != null)
                userEntities.add(userEntity);
        }

        return userEntities;
    }


    // Member DTOs of the group, limited to the current account.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public User[] getGroupMembers(long groupId) throws ServerException
    {
        List<UserEntity> userEntities = getUserEntitiesInGroup(groupId);
        return AEntity.toDTOs(userEntities, User.class);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Collection<Long> getUserIdsInGroup(long groupId) throws ServerException
    {
        // Ids only, from the same account-scoped query as getGroupMembers.
        return AEntity.getIdCollection(getUserEntitiesInGroup(groupId));
    }

    // Matches the group id and the current account, so a group id from another account yields an
    // empty list, not an error.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    private List<UserEntity> getUserEntitiesInGroup(long groupId)  throws ServerException
    {
        Query query = getEntityManager().createQuery(FIND_USERS_FOR_GROUP);
        query.setParameter("groupId", groupId);
        query.setParameter("account", _getCurrentAccount());
        // Unchecked cast; the JPQL selects UserEntity rows only.
        return (List<UserEntity>)query.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Group[] getGroupsByIds(long... groupIds) throws ServerException
    {
        // The result keeps the order of the given ids; repeated ids give repeated entries, and an
        // empty input gives an empty array.
        Group[] groups = new Group[groupIds.length];
        for (int i = 0; i < groupIds.length; i++) {
            groups[i] = getGroupById(groupIds[i]);
            // A single unknown id fails the whole call.
            if (groups[i] == null)
                throw new ObjectNotFoundException("group with id " + groupIds[i] + "  was not found");
        }
        return groups;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Group getGroupById(long groupId) throws ServerException
    {
        // Base-class lookup with no permission entity type.
        return super._getById(groupId, null);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public GroupEntity getGroupEntityById(long id) throws ServerException
    {
        // Returns the entity rather than a DTO, for callers inside the module.
        return super.getConfigEntity(id, null);
    }

    // Returns the group of the current account with the given provider unique name and type, or
    // null if none exists.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Group getGroupByProviderUniqueName(String providerUniqueName, SecurityProviderType securityProviderType) throws ServerException
    {
        Query query = getEntityManager().createQuery(FIND_GROUPS_FOR_PROVIDER_UNIQUE_NAME);
        query.setParameter("providerUniqueName", providerUniqueName);
        query.setParameter("securityProviderType", securityProviderType);
        query.setParameter("account", _getCurrentAccount());
        List<GroupEntity> userEntities = (List<GroupEntity>)query.getResultList();

        // Both no result and a null list mean not found.
        if (userEntities == null || userEntities.size() == 0)
            return null;

        // More than one match is treated as corrupt state and raises IllegalStateException, not a
        // checked exception.
        if (userEntities.size() > 1) {
            throw new IllegalStateException("more than one group with provider unique name [" + providerUniqueName + "] was found");
        }

        return userEntities.get(0).toDTO();
    }

    @Override
    protected boolean canViewSystemEntities() {
        // System groups are not visible through this bean.
        return false;
    }

    @Override
    protected void renameUponLazyDelete(GroupEntity entity) {
        //preserve the uniqueness of name and provider unique name through setting them to something unique for the deleted group.
        //deleted groups will not be returned - it's just that the uniqueness is being enforced for an account, so if the original names are '_deleted_<id>', those
        //can't be used, and an ObjectAlreadyExistsException will be thrown when this group (with '_deleted_<id>' name and provider name) is saved
        entity.setName("_deleted_" + entity.getId());
        // For id 42, name, description and provider unique name all become "_deleted_42".
        entity.setDescription("_deleted_" + entity.getId());
        entity.setProviderUniqueNameNoChecks("_deleted_" + entity.getId());
        // With every deleted group set to INTERNAL, their uniqueness rests only on the id suffix.
        entity.setSecurityProviderType(SecurityProviderType.INTERNAL);
    }

    // Writes a pair of audit records, one under the group and one under the role, for each role id
    // present only after the change (added) and each present only before (removed). A null group
    // or null role id array counts as no roles.
    private void auditGroupChange(Group beforeUpdateGroup, Group afterUpdateGroup) throws ServerException {
        Set< Long > roleIdsBeforeUpdate = new HashSet<>();
        Set< Long > roleIdsAfterUpdate = new HashSet<>();

        if(beforeUpdateGroup != null && beforeUpdateGroup.getAccountRoleIds() != null){
            for(long accountRoleId: beforeUpdateGroup.getAccountRoleIds()) {
                roleIdsBeforeUpdate.add(accountRoleId);
            }
        }

        if(afterUpdateGroup != null && afterUpdateGroup.getAccountRoleIds() != null){
            for(long accountRoleId: afterUpdateGroup.getAccountRoleIds()){
                roleIdsAfterUpdate.add(accountRoleId);
            }
        }

        String message;
        long auditTime = ClockUtils.getCurrentTime();  // All audit records for this single admin op should have the same timestamp.

        long id = afterUpdateGroup.getId();

        // Added roles
        Set< Long > roleIdsAdded = new HashSet<>(roleIdsAfterUpdate);
        roleIdsAdded.removeAll(roleIdsBeforeUpdate);
        for (Long roleId : roleIdsAdded) {
            // Each added or removed role costs one lookup by id to get its name for the message.
            String roleName = accountRoleMgr.getAccountRoleById(roleId).getName();
            message = "Role [" + roleName + "] has been added to Group [" + afterUpdateGroup.getName() + "].";

            new AuditInfo().setEntityType(EntityType.GROUP)
                    .setEntityId(afterUpdateGroup.getId())
                    .setEntityName(afterUpdateGroup.getName())
                    .setAuditAction(AuditAction.GROUP_ADD_ACCOUNT_ROLE)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();

            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE)
                    .setEntityId(roleId)
                    .setEntityName(roleName)
                    .setAuditAction(AuditAction.GROUP_ADD_ACCOUNT_ROLE)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();
        }

        // Removed roles
        Set< Long > roleIdsRemoved = new HashSet<>(roleIdsBeforeUpdate);
        roleIdsRemoved.removeAll(roleIdsAfterUpdate);
        for (Long roleId : roleIdsRemoved) {
            String roleName = accountRoleMgr.getAccountRoleById(roleId).getName();
            message = "Role [" + roleName + "] has been removed from Group [" + afterUpdateGroup.getName() + "].";

            new AuditInfo().setEntityType(EntityType.GROUP)
                    .setEntityId(afterUpdateGroup.getId())
                    .setEntityName(afterUpdateGroup.getName())
                    .setAuditAction(AuditAction.GROUP_REMOVE_ACCOUNT_ROLE)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();

            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE)
                    .setEntityId(roleId)
                    .setEntityName(roleName)
                    .setAuditAction(AuditAction.GROUP_REMOVE_ACCOUNT_ROLE)
                    .setTimestamp(auditTime)
                    .setMessage(message)
                    .audit();
        }
    }

    // Does nothing for a null group, which createGroupOfAccountInternal can pass.
    private void registerCreateGroupTransactionListener(final Group group) {
        if (null != group) {
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    // Runs only after the transaction completes successfully.
                    mdsRBACAdminService.createMdsUserGroup(group);
                }
            });
        }
    }

    private void registerUpdateGroupTransactionListener(final Group group, final User[] usersInGroup) {
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // A null member array skips the cache eviction but still updates the MDS group.
                if (null != usersInGroup) {
                    for (User user : usersInGroup) {
                        metadataCache.removeUser(user.getId());
                    }
                }
                mdsRBACAdminService.updateMdsUserGroup(group);
            }
        });
    }

    private void registerDeleteGroupTransactionListener(AccountEntity currentAccount, final Group group, Set<AccountRoleEntity> accountRoleEntities, boolean forPurge) {
        // The MDS account is resolved now, inside the transaction, not in the listener.
        final Model.Account mdsAccount =
                accountDualWriteResource.getByLegacyId( currentAccount.getId() );
        // Without an MDS account or its object id no listener is registered, so MDS is not told of
        // the delete.
        if ( null == mdsAccount || StringUtils.isEmpty( mdsAccount.getObjectReference().getId() ) ) {
            return;
        }
        final Set< com.fenvetra.ee.controller.api.dto.AccountRole > roleEntities = new HashSet<>();
        if ( null != accountRoleEntities ) {
            for ( AccountRoleEntity accountRole : accountRoleEntities ) {
                roleEntities.add( accountRole.toDTO() );
            }
        }

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // The MDS group is referenced by its legacy group id and the MDS account's object
                // id.
                LegacyEntityReference legacyEntityReference = new LegacyEntityReference(
                        group.getId(), mdsAccount.getObjectReference().getId(), EntityType.GROUP
                );
                // A purge removes the MDS group completely; a regular delete uses the delete call.
                if (forPurge) {
                    mdsRBACAdminService.purgeUserGroup(legacyEntityReference);
                } else {
                    mdsRBACAdminService.deleteUserGroup(legacyEntityReference);
                }
            }
        });
    }

    private void registerAddUserMembershipTransactionListener(AccountEntity currentAccount, Collection<UserEntity> userEntities, final Group group) {
        final Collection< com.fenvetra.ee.controller.api.dto.User > users = new ArrayList<>();
        // Users are converted to DTOs here so the listener works on copies made before commit.
        if ( null != userEntities ) {
            for ( UserEntity userEntity : userEntities ) {
                users.add(userEntity.toDTO());
            }
        }

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Each user is dropped from metadataCache and added to the group in MDS through a
                // separate call.
                for (com.fenvetra.ee.controller.api.dto.User user : users) {
                    metadataCache.removeUser(user.getId());
                    mdsRBACAdminService.addUserToGroup(user, Arrays.asList(group));
                }
            }
        });
    }

    private void registerRemoveUserMembershipTransactionListener(AccountEntity currentAccount, Collection<UserEntity> userEntities,
                                                                 final Group group, Collection<AccountRoleEntity> groupAccountRoles)
    {
        final Collection< com.fenvetra.ee.controller.api.dto.User > users = new ArrayList<>();
        List< AccountRole > accountRoleCopies = new ArrayList<AccountRole>( groupAccountRoles.size() );
        for ( AccountRoleEntity accountRole : groupAccountRoles ) {
            accountRoleCopies.add( accountRole.toDTO() );
        }

        // A null user collection leaves the list empty, and the listener then does nothing.
        if ( null != userEntities ) {
            for ( UserEntity userEntity : userEntities ) {
                users.add(userEntity.toDTO());
            }
        }

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Each user is dropped from metadataCache and removed from the group in MDS
                // through a separate call.
                for (com.fenvetra.ee.controller.api.dto.User user : users) {
                    metadataCache.removeUser(user.getId());
                    mdsRBACAdminService.deleteUserFromGroup(user, Arrays.asList(group));
                }
            }
        });
    }
}
