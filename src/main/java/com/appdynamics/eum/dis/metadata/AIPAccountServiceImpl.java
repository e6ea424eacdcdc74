/*
 * Finds accounts by integer id through one entity store, built in the constructor from the
 * ACCOUNT_BY_ACCOUNT_ID cache; because the class is a Guice singleton, that one store serves every
 * caller.
 */
package com.appdynamics.eum.dis.metadata;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.caching.CacheName;
import com.appdynamics.dis.metadata.EntityStore;
import com.appdynamics.dis.metadata.EntityStoreFactory;
import com.appdynamics.eum.dis.metadata.api.AIPAccountService;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AIPAccountServiceImpl implements AIPAccountService {

    private final EntityStore<Integer, Account> accountByIdStore;

    @Inject
    public AIPAccountServiceImpl(EntityStoreFactory<Integer, Account> accountEntityStoreFactory) {
        this.accountByIdStore = accountEntityStoreFactory.build(CacheName.ACCOUNT_BY_ACCOUNT_ID);
    }

    @Override
    public Optional<Account> findById(String controllerId, int id) {
        // The controllerId scopes the lookup inside the store, alongside the account id.
        return accountByIdStore.find(controllerId, id);
    }

}
