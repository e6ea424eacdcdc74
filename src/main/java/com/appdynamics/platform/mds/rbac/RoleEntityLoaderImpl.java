/*
 * Loads account roles through three DAOs. Roles are reached from a user or a group, or fetched
 * directly by role id, and each entity found is converted with toDTO. For a role id it can also
 * resolve the owning account and pass that account's name and key to the base loader's
 * getMdsAccountId. All active role ids come from the role DAO. Unknown user or group ids give
 * empty sets, while an unknown role id gives null.
 */
package com.appdynamics.platform.mds.rbac;

import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.controller.mds.rbac.RoleEntityLoader;
import com.appdynamics.platform.apm.db.AccountRoleDao;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.apm.db.UserGroupDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Controller specific implementation of RoleEntityLoader.
 */
public class RoleEntityLoaderImpl extends BaseEntityLoader implements RoleEntityLoader {

    private AccountRoleDao dao;
    private UserGroupDao groupDao;
    private UserDao userDao;


    @Inject
    public RoleEntityLoaderImpl(AccountRoleDao dao, UserGroupDao groupDao, UserDao userDao) {
        this.dao = dao;
        this.groupDao = groupDao;
        this.userDao = userDao;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Set<AccountRole> getRolesByUserId(long userId) {
        UserEntity user = userDao.findById(userId);
        // A HashSet, so role DTOs that are equal by equals appear once; for example, two entities
        // that convert to equal DTOs leave one entry.
        Set<AccountRole> result = new HashSet<AccountRole>();

        if (user != null) {
            Set<AccountRoleEntity> roles = user.getAccountRoles();
            for (AccountRoleEntity role : roles) {
                result.add(role.toDTO());
            }
        }

        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Set<AccountRole> getRolesByGroupId(long groupId) {
        GroupEntity group = groupDao.findById(groupId);
        Set<AccountRole> result = new HashSet<AccountRole>();

        if (group != null) {
            Set<AccountRoleEntity> roles = group.getAccountRoles();
            for (AccountRoleEntity role : roles) {
                result.add(role.toDTO());
            }
        }

        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public AccountRole getById(long controllerId) {
        AccountRoleEntity entity = dao.findById(controllerId);
        return entity == null ? null : entity.toDTO();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public String getMdsAccountIdForEntity(long controllerId) {
        AccountRoleEntity role = dao.findById(controllerId);
        AccountEntity account = null;

        if (role != null) {
            account = role.getAccount();
        }

        if (account == null) {
            return null;
        } else {
            return getMdsAccountId(null, account.getName(), account.getKey());
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Collection<Long> getAllIds() {
        // The DAO's collection is returned as it is, with no filtering here.
        return dao.getAllActiveAccountRoleIdsExceptSystemAccount();
    }
}
