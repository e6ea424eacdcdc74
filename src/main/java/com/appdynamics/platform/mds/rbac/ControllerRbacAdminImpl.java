/*
 * Serves the RBAC admin calls for user groups by reading the controller's user and group records
 * and changing them through the controller's internal managers. Incoming MDS GUIDs are first
 * turned into controller ids through the mapping row manager, and unmapped ids are skipped rather
 * than rejected. Groups are loaded with a JPA query from the injected EntityManager provider. Each
 * group is turned into a DTO by toUserGroup, which creates and stores a mapping row the first time
 * it meets a group, so even the listing methods can write to the database.
 */
package com.appdynamics.platform.mds.rbac;

import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.services.auth.dto.Model.NameAndSecurityProviderReference;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.appdynamics.platform.services.rbac.RbacMetadata;
import com.appdynamics.platform.services.rbac.dto.Model;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IGroupManagerInternal;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller specific implementation of RbacAdmin. The user groups are the controller's groups:
 * they are read from the controller tables and changed through the controller's group and user
 * managers. An MDS user is found through its mapping row; a group gets its MDS GUID (and mapping
 * row) the first time it is handed to a metadata service.
 */
@Singleton
public class ControllerRbacAdminImpl extends BaseEntityLoader implements RbacAdmin {

    private static final Logger log = LoggerFactory.getLogger(ControllerRbacAdminImpl.class);

    /**
     * Only groups not flagged deleted are returned, so every caller of getGroupsOfAccount sees
     * live groups only.
     */
    private static final String FIND_GROUPS_OF_ACCOUNT =
            "select g from GroupEntity g where g.account.name = :accountName and g.deleted = false";

    private final MdsMappingRowManager mdsMappingRowManager;
    private final UserDao userDao;
    private final AccountDao accountDao;
    private final Provider<EntityManager> emProvider;

    @Inject
    public ControllerRbacAdminImpl(MdsMappingRowManager mdsMappingRowManager, UserDao userDao, AccountDao accountDao,
                                   Provider<EntityManager> emProvider) {
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.userDao = userDao;
        this.accountDao = accountDao;
        this.emProvider = emProvider;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public List<Model.UserGroup> listUserGroupsByUser(CommonModel.ObjectReference userReference) {
        // Null when no mapping row exists for the GUID, which then yields an empty list instead of
        // a lookup failure.
        Long userId = mdsMappingRowManager.getControllerIdByMdsGuid(userReference.getId());
        UserEntity user = userId == null ? null : userDao.findById(userId);
        if (user == null) {
            return Collections.emptyList();
        }
        List<Model.UserGroup> result = new ArrayList<>();
        // The user's group collection can hold deleted groups, so they are filtered here and not
        // by a query.
        for (GroupEntity group : user.getGroups()) {
            if (!group.isMarkedAsDeleted()) {
                result.add(toUserGroup(group));
            }
        }
        return result;
    }

    /**
     * A group matches a name by its name or, for a directory group, by its provider unique name
     * (the DN of an LDAP group), within the account and security provider type of the reference.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public List<Model.UserGroup> getUserGroupsByName(List<NameAndSecurityProviderReference> userGroupNames) {
        List<Model.UserGroup> result = new ArrayList<>();
        for (NameAndSecurityProviderReference reference : userGroupNames) {
            // A reference whose account id resolves to no controller account is skipped, so it
            // adds no groups and raises no error.
            Optional<String> accountName = getAccountName(reference.getAccountId());
            if (!accountName.isPresent()) {
                continue;
            }
            // The account query runs once per reference; ten references in one account run it ten
            // times.
            for (GroupEntity group : getGroupsOfAccount(accountName.get())) {
                // The two provider type enums are different types, so they are compared by
                // constant name; a group with no provider type never matches.
                boolean sameType = group.getSecurityProviderType() != null
                        && group.getSecurityProviderType().name().equals(reference.getSecurityProviderType().name());
                // Matching uses exact, case-sensitive equality; a reference named "cn=ops,dc=corp"
                // matches a group whose provider unique name is that exact string even when its
                // display name is "ops".
                if (sameType && (reference.getName().equals(group.getName())
                        || reference.getName().equals(group.getProviderUniqueName()))) {
                    result.add(toUserGroup(group));
                }
            }
        }
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public List<Model.UserGroup> getAllUserGroupsForAccount(String accountName) {
        List<Model.UserGroup> result = new ArrayList<>();
        for (GroupEntity group : getGroupsOfAccount(accountName)) {
            result.add(toUserGroup(group));
        }
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void deleteUserFromUserGroup(UuidEntityId userId, UuidEntityId userGroupId, UuidEntityId accountId) {
        // Both GUIDs must be mapped; if either is missing the method logs and returns without
        // changing anything.
        Long controllerUserId = mdsMappingRowManager.getControllerIdByMdsGuid(userId.getIdString());
        Long controllerGroupId = mdsMappingRowManager.getControllerIdByMdsGuid(userGroupId.getIdString());
        if (controllerUserId == null || controllerGroupId == null) {
            log.warn("No controller user {} or group {} of account {} to remove the membership of",
                    userId.getIdString(), userGroupId.getIdString(), accountId.getIdString());
            return;
        }
        // A mapping can outlive its group row, in which case the membership removal is silently
        // skipped.
        GroupEntity group = emProvider.get().find(GroupEntity.class, controllerGroupId);
        if (group == null) {
            return;
        }
        // The user manager takes a list of group DTOs, so the single group is wrapped in a
        // one-element list.
        List<Group> groups = new ArrayList<>();
        groups.add(group.toDTO());
        try {
            ContextImpl.getInstance().getGlobalBeanInstance(IUserManagerInternal.class)
                    .removeGroupMemberShipInternal(controllerUserId, groups);
        } catch (ServerException e) {
            // The checked ServerException is rethrown unchecked so the interface method can keep
            // its signature.
            throw new IllegalStateException("Failed to remove user " + controllerUserId + " from group "
                    + controllerGroupId, e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void deleteUserGroups(List<String> userGroupIds, String accountId) {
        List<Long> controllerGroupIds = new ArrayList<>();
        // Unmapped GUIDs are logged and dropped; the rest are deleted together in a single manager
        // call.
        for (String userGroupId : userGroupIds) {
            Long controllerGroupId = mdsMappingRowManager.getControllerIdByMdsGuid(userGroupId);
            if (controllerGroupId == null) {
                log.warn("No controller group for user group {} of account {}", userGroupId, accountId);
            } else {
                controllerGroupIds.add(controllerGroupId);
            }
        }
        // With no mapped group there is nothing to delete, so the group manager is not called.
        if (controllerGroupIds.isEmpty()) {
            return;
        }
        try {
            ContextImpl.getInstance().getGlobalBeanInstance(IGroupManagerInternal.class)
                    .deleteGroupsInternal(controllerGroupIds, false);
        } catch (ServerException e) {
            throw new IllegalStateException("Failed to delete groups " + controllerGroupIds, e);
        }
        // Mapping rows are removed only after the delete succeeded; if deleteGroupsInternal
        // throws, the rows stay and the GUIDs still resolve.
        for (Long controllerGroupId : controllerGroupIds) {
            mdsMappingRowManager.deleteMdsGuid(EntityType.GROUP, controllerGroupId);
        }
    }

    private List<GroupEntity> getGroupsOfAccount(String accountName) {
        TypedQuery<GroupEntity> query = emProvider.get().createQuery(FIND_GROUPS_OF_ACCOUNT, GroupEntity.class);
        query.setParameter("accountName", accountName);
        return query.getResultList();
    }

    /**
     * The controller account of an MDS account id: the system account for the fixed system id,
     * otherwise the account whose key is the id.
     */
    private Optional<String> getAccountName(String mdsAccountId) {
        // The system MDS account id maps straight to the system account name without a database
        // lookup.
        if (SYSTEM_MDS_ACCOUNT_ID.equals(mdsAccountId)) {
            return Optional.of(SYSTEM_ACCOUNT_NAME);
        }
        // Empty when no account has this key.
        return accountDao.findByAccountKey(mdsAccountId).map(AccountEntity::getName);
    }

    private Model.UserGroup toUserGroup(GroupEntity group) {
        AccountEntity account = group.getAccount();
        // When getMdsAccountId yields null the reference is built without an account id instead of
        // failing.
        String mdsAccountId = getMdsAccountId(group.getName(), account.getName(), account.getKey());
        CommonModel.ObjectReference.Builder reference = CommonModel.ObjectReference.newBuilder()
                .setId(getOrCreateGuid(group, mdsAccountId))
                .setType(RbacMetadata.USER_GROUP_ENTITY_TYPE_ID.getIdString());
        if (mdsAccountId != null) {
            reference.setAccountId(mdsAccountId);
        }
        Model.UserGroup.Builder builder = Model.UserGroup.newBuilder()
                .setObjectReference(reference)
                .setName(group.getName())
                .setActive(!group.isMarkedAsDeleted())
                .setVersion(group.getVersion());
        if (group.getDescription() != null) {
            builder.setDescription(group.getDescription());
        }
        // The controller's provider type is mapped to the auth DTO enum through its constant name,
        // so both enums need a constant of that name.
        if (group.getSecurityProviderType() != null) {
            builder.setSecurityProviderType(com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType
                    .valueOf(group.getSecurityProviderType().name()));
        }
        if (group.getProviderUniqueName() != null) {
            builder.setProviderName(group.getProviderUniqueName());
        }
        return builder.build();
    }

    /**
     * The first call for a group stores a random UUID together with the account id and the current
     * time; later calls return that stored GUID, so a group keeps one GUID across listings.
     */
    private String getOrCreateGuid(GroupEntity group, String mdsAccountId) {
        String guid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.GROUP, group.getId());
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            mdsMappingRowManager.setMdsGuidForEntity(EntityType.GROUP, group.getId(), mdsAccountId, guid, new Date());
        }
        return guid;
    }
}
