package com.appdynamics.dbmon.resources.context;

import com.appdynamics.dbmon.core.model.AccountEntity;

/**
 * Who a database monitoring request runs for: the account, its MDS id, and the calling user. Work
 * done outside a request carries only the account; the user fields are then null and the entity
 * id is 0.
 */
public class DBMonRequestContext {

    private final AccountEntity account;
    private final String accountUUID;
    private final String identityName;
    private final String userUUID;
    private final long identityMappedEntityId;

    public DBMonRequestContext(AccountEntity account, String accountUUID, String identityName, String userUUID,
                               long identityMappedEntityId) {
        this.account = account;
        this.accountUUID = accountUUID;
        this.identityName = identityName;
        this.userUUID = userUUID;
        this.identityMappedEntityId = identityMappedEntityId;
    }

    public AccountEntity getAccount() {
        return account;
    }

    public long getAccountId() {
        return account.getId();
    }

    public String getAccountUUID() {
        return accountUUID;
    }

    public String getIdentityName() {
        return identityName;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public long getIdentityMappedEntityId() {
        return identityMappedEntityId;
    }
}
