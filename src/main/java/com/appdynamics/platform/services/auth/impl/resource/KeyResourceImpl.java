package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The OAuth signing keys of the accounts: the secret key kept with each account.
 */
@Singleton
public class KeyResourceImpl implements KeyResource, MdsIntercepted {

    private final EntityHelper entityHelper;
    private final AccountResource accountResource;

    @Inject
    public KeyResourceImpl(EntityHelper entityHelper, AccountResource accountResource) {
        this.entityHelper = entityHelper;
        this.accountResource = accountResource;
    }

    /**
     * Called from the system context too (a scheduled report's timer signs its user's token with the
     * key): the call then reads as the account named.
     */
    @Override
    @MdsRequestContext(autoImpersonate = true)
    public String getOAuthPrivateKey(String accountId) throws KeyStoreException {
        if (accountId == null || accountId.isEmpty()) {
            throw new KeyStoreException("No account given");
        }
        String key = readKey(accountId);
        return key != null ? key : createKey(accountId);
    }

    /**
     * An account that was set up without a key (such as the accounts the schema is seeded with) gets
     * one on first use; the lock keeps concurrent first uses on one key.
     */
    private synchronized String createKey(String accountId) throws KeyStoreException {
        String key = readKey(accountId);
        return key != null ? key : accountResource.regenerateOauthSecretKey(accountId);
    }

    /**
     * The key of the account, null when it has none.
     */
    private String readKey(String accountId) throws KeyStoreException {
        AccountEntity account = entityHelper.getEntityByReference(new EntityReference<>(new UuidEntityId(accountId),
                AuthMetadata.Account_ENTITY_TYPE_ID, MdsMetadata.ROOT_ACCOUNT_ID), AccountEntity.class);
        if (account == null) {
            throw new KeyStoreException("Account not found: " + accountId);
        }
        if (account.getOauthSecretKey() == null || account.getOauthSecretKey().isEmpty()) {
            return null;
        }
        return account.getOauthSecretKey();
    }

    @Override
    @MdsRequestContext
    public void regenerateOAuthKeys(String accountId) throws KeyStoreException {
        try {
            accountResource.regenerateOauthSecretKey(accountId);
        } catch (IllegalArgumentException e) {
            throw new KeyStoreException(e.getMessage(), e);
        }
    }
}
