/*
 * Loads account protos by id for the cache. AbstractValueLoader drives the load, and this subclass
 * supplies the account-specific steps by delegating to AccountCallbackHandler. It builds handlers
 * that carry the registered callback, and it also converts entities straight into a collector map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.HashMap;
import java.util.List;

public class AccountValueLoader extends AbstractValueLoader<AccountProto.Account, AccountEntity> implements ValueLoaderCallbackSupport<Long, AccountProto.Account> {

    public AccountValueLoader(AccountDao accountDao, IPersistenceManager pm, Preloader cache) {
        super(accountDao, pm, cache);
    }

    @Override
    protected AbstractCallbackHandler createCallbackHandler(List<Long> ids, List<AccountEntity> entities) {
        // The callback and cache fields are inherited from the base class, so the handler reports
        // to whatever callback was registered on this loader when the handler is built.
        AccountCallbackHandler accountCallbackHandler = new AccountCallbackHandler(ids, entities, callback, cache);
        return accountCallbackHandler;
    }

    @Override
    protected void collectProtosFromEntities(HashMap<Long, AccountProto.Account> collector, List<Long> ids, List<AccountEntity> entities) {
        // Delegates to the static helper so the entity-to-proto rules for accounts live only in
        // AccountCallbackHandler.
        AccountCallbackHandler.collectProtosFromEntities(collector, cache, ids, entities);
    }
}
