/*
 * Loads account configuration protos for a set of account ids inside a SUPPORTS transaction block.
 * Each proto is keyed by the id of the configuration's owning account. No callback is registered,
 * and an empty set is passed straight to the dao.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

/**
 * Load the {@link com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto.AccountConfiguration} for a set of accounts by id.
 */
public class AccountConfigurationLoader implements ValueLoader<Long, AccountConfigurationProto.AccountConfiguration> {

    private final AccountDao dao;

    private final IPersistenceManager persistenceManager;

    public AccountConfigurationLoader(AccountDao dao, IPersistenceManager pm) {
        this.dao = dao;
        this.persistenceManager = pm;
    }

    @Override
    public Map<Long, AccountConfigurationProto.AccountConfiguration> load(Set<Long> key) {
        // The parameter is copied into a final local so the anonymous callable below can capture
        // it.
        final Set<Long> accountIds = key;
        IPersistenceCallable<Map<Long, AccountConfigurationProto.AccountConfiguration>, RuntimeException> callable = new IPersistenceCallable<Map<Long, AccountConfigurationProto.AccountConfiguration>, RuntimeException>() {
            @Override
            public Map<Long, AccountConfigurationProto.AccountConfiguration> call() throws RuntimeException {
                // Accounts without a configuration get no key at all. If two configurations name
                // the same account, the later one in the list overwrites the earlier one.
                List<AccountConfigurationEntity> entities = dao.getAccountConfigurationByAccountIds(accountIds);
                Map<Long, AccountConfigurationProto.AccountConfiguration> ret = new HashMap<Long, AccountConfigurationProto.AccountConfiguration>(entities.size());
                for (AccountConfigurationEntity entity : entities) {
                    ret.put(entity.getAccount().getId(), entity.toProto());
                }
                return ret;
            }
        };

        // SUPPORTS runs the callable inside a caller's transaction if one exists and otherwise
        // without one. The callable's map is returned as-is.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);
    }
}
