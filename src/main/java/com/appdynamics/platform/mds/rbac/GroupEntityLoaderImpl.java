/*
 * Loads user groups through the user and group DAOs and converts each entity found with toDTO. A
 * user id leads to that user's groups. A group id leads to the group, or to its account, whose
 * name and key go to the base loader's getMdsAccountId. Missing rows are not errors here: an
 * unknown user gives an empty set, and an unknown group, or one without an account, gives null.
 */
package com.appdynamics.platform.mds.rbac;

import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.controller.mds.rbac.GroupEntityLoader;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.apm.db.UserGroupDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Controller specific implementation of GroupEntityLoader.
 */
public class GroupEntityLoaderImpl extends BaseEntityLoader implements GroupEntityLoader {

    private UserGroupDao dao;
    private UserDao userDao;

    @Inject
    public GroupEntityLoaderImpl(UserGroupDao dao, UserDao userDao) {
        this.dao = dao;
        this.userDao = userDao;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Set<Group> getGroupsByUserId(long legacyUserId) {
        UserEntity user = userDao.findById(legacyUserId);
        Set<Group> result = new HashSet<Group>();

        if (user != null) {
            Set<GroupEntity> groups = user.getGroups();
            for (GroupEntity group : groups) {
                // Collected in a HashSet, so group DTOs that are equal by equals appear once.
                result.add(group.toDTO());
            }
        }

        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Group getById(long controllerId) {
        GroupEntity group = dao.findById(controllerId);
        return group == null ? null : group.toDTO();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public String getMdsAccountIdForEntity(long controllerId) {
        GroupEntity group = dao.findById(controllerId);
        AccountEntity account = null;

        if (group != null) {
            account = group.getAccount();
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
        // The DAO's collection is returned directly, with no filtering or copying here.
        return dao.getAllActiveUserGroupIdsExceptSystemAccount();
    }
}
