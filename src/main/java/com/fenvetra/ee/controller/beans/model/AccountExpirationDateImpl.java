/*
 * Reports an account's expiration date by looking the account up by id in the metadata cache.
 * Guice creates a single shared instance with the cache injected.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.licensing.integration.AccountExpirationDate;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AccountExpirationDateImpl implements AccountExpirationDate {

    private final IMetadataCache metadataCache;

    @Inject
    AccountExpirationDateImpl(IMetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    @Override
    public long get(long accountId) {
        // Reads from the cache on every call and keeps nothing itself.
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        return account.getExpirationDate();
    }
}
