/*
 * Reads users from the metadata cache and converts the cached protobuf user into a User DTO with
 * its id, name and security provider type. To resolve the account id, it tries the cache first and
 * uses the user DAO only when the user is not cached. Either path supplies the account name,
 * account key and user name to the base loader's getMdsAccountId. The list of all ids comes from
 * the DAO alone.
 */
package com.appdynamics.platform.mds.rbac;

import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.controller.mds.rbac.UserEntityLoader;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.apm.db.UserDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.Collection;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Controller specific implementation of UserEntityLoader.
 */
public class UserEntityLoaderImpl extends BaseEntityLoader implements UserEntityLoader {

    private UserDao dao;
    private IMetadataCache metadataCache;

    @Inject
    public UserEntityLoaderImpl(UserDao dao, IMetadataCache metadataCache) {

        this.dao = dao;
        this.metadataCache = metadataCache;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public User getById(long controllerId) {
        // Unlike getMdsAccountIdForEntity, there is no database fallback here, so a user missing
        // from the cache gives null.
        UserProto.User user = metadataCache.getUserById(controllerId);
        return toDto(user);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public String getMdsAccountIdForEntity(long controllerId) {
        UserProto.User user = metadataCache.getUserById(controllerId);

        String accountName = null;
        String accountKey = null;
        String userName = null;

        if (user != null) {
            // The cached user's account id is used to find the account in the same cache.
            AccountProto.Account account = metadataCache.getAccountById(user.getAccountId());
            accountKey = account.getKey();
            accountName = account.getName();
            userName = user.getName();
        } else {
            // not in the metadata cache: fall back to the database
            UserEntity userEntity = dao.findById(controllerId);
            if(userEntity != null) {
                AccountEntity account = userEntity.getAccount();
                accountName = account.getName();
                accountKey = account.getKey();
                userName = userEntity.getName();
            }
        }

        // Only the account name is tested, so a found account with a null name also gives null.
        // Unlike the group and role loaders, the user name is passed along as well.
        if (accountName == null) {
            return null;
        } else {
            return getMdsAccountId(userName, accountName, accountKey);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Collection<Long> getAllIds() {
        return dao.getAllActiveUserIdsForNonSystemAccounts();
    }

    /**
     * Gives null for null input, so getById returns a cache miss as null.
     */
    private User toDto(UserProto.User user) {
        User dto = null;
        if (user != null) {
            dto = new User();
            dto.setId(user.getId());
            dto.setName(user.getName());
            dto.setSecurityProviderType(SecurityProviderType.valueOf(user.getSecurityProviderType()));
        }

        return dto;
    }
}
