/*
 * Loads account records for metadata lookups. Single accounts come from the metadata cache as
 * protobuf messages and are converted to Account DTOs. Deleted or purged accounts and the list of
 * active ids come from the account DAO. The current account id is read from the per-request
 * context, and an account's MDS account id is built by the inherited getMdsAccountId from the
 * account's name and key.
 */
package com.appdynamics.platform.mds.account;

import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.AccountDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.Collection;
import java.util.Date;
import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class AccountEntityLoaderImpl extends BaseEntityLoader implements AccountEntityLoader {

    /**
     * The DAO serves deleted or purged lookups and active account ids; ordinary lookups by id skip
     * it and read the cache.
     */
    private AccountDao accountDao ;
    private RequestContextProvider<RequestContext> requestContextProvider;
    private IMetadataCache metadataCache;

    @Inject
    public AccountEntityLoaderImpl(AccountDao dao, IMetadataCache metadataCache, RequestContextProvider<RequestContext> requestContextProvider) {
        this.accountDao = dao;
        this.metadataCache = metadataCache;
        this.requestContextProvider = requestContextProvider;
    }

    /**
     * Returns null when the cache holds no entry for the id; the DAO is not consulted on this
     * path.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Account getById(long controllerId) {
        AccountProto.Account accountProto =  metadataCache.getAccountById(controllerId);
        return (accountProto == null ? null : toDto(accountProto));
    }

    /**
     * When deletedOrPurged is true, only the DAO's deleted-or-purged query is used, so an id that
     * query does not return yields empty. When it is false, the answer is the cache lookup wrapped
     * in an Optional.
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Optional<Account> getById(long controllerId, boolean deletedOrPurged) {
        if (deletedOrPurged) {
            Optional<AccountEntity> account = accountDao.getAccountByIdPurgedAndDeletedOnly(controllerId);
            if (account.isPresent()) {
                return Optional.of(account.get().toDTO());
            }
            return Optional.empty();
        }
        return Optional.ofNullable(getById(controllerId));
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long controllerId) {
        Account account = getById(controllerId);
        // The account name is passed as both of the first two arguments, followed by the account
        // key; an account missing from the cache gives null rather than an id.
        return (account == null? null : getMdsAccountId(account.getName(), account.getName(), account.getKey()));
    }

    /**
     * Ids come from the DAO's active-account query, not from the cache.
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Collection<Long> getAllIds() {
        return accountDao.getAllActiveAccountIds();
    }

    @Override
    public long getCurrentAccountId() {
        // Any failure while getting the request context or its account id is rethrown unchecked,
        // keeping the original message and cause.
        try {
            RequestContext rc = requestContextProvider.get();
            return rc.getAccountId();
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }


    private Account toDto(AccountProto.Account accountProto) {
        Account dto = null;
        if (accountProto != null) {
            dto = new Account();
            dto.setName(accountProto.getName());
            dto.setDisplayName(accountProto.getDisplayName());
            dto.setId(accountProto.getId());;
            dto.setAccessKey(accountProto.getAccessKey());
            dto.setGlobalAccountName(accountProto.getGlobalAccountName());
            dto.setKey(accountProto.getKey());
            dto.setEdition(AccountEdition.valueOf(accountProto.getAccountEdition()));
            dto.setEumAccountName(accountProto.getEumAccountName());
            dto.setEumCloudLicenseKey(accountProto.getEumCloudLicenseKey());
            // The stored expiration value is used directly as epoch milliseconds, so a stored 0
            // becomes the epoch instant itself.
            dto.setExpirationDate(new Date(accountProto.getExpirationDate()));
        }
        return dto;
    }
}
