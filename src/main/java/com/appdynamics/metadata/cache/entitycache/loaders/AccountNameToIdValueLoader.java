/*
 * Maps account names to account ids, running a separate SUPPORTS transaction block for each name.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class AccountNameToIdValueLoader implements ValueLoader<String, Long> {

    private AccountDao dao;
    protected final IPersistenceManager persistenceManager;

    public AccountNameToIdValueLoader(AccountDao dao, IPersistenceManager pm) {
        this.dao = dao;
        this.persistenceManager = pm;
    }

    @Override
    public Map<String, Long> load(Set<String> names) {
        Map<String, Long> ret = new HashMap<String, Long>(names.size());
        for (String name : names) {
            // The result key is lowercased while the query uses the name as given, so "Acme" and
            // "ACME" both land on key "acme" and the name iterated last wins.
            ret.put(name.toLowerCase(), getAccountByNameFromDB(name));
        }
        return ret;
    }

    /**
     * Each call opens its own SUPPORTS block, which joins a caller's transaction if one exists. It
     * can be used on its own outside load.
     */
    public Long getAccountByNameFromDB(final String accountName) {

        IPersistenceCallable<Long, RuntimeException> callable = new IPersistenceCallable<Long, RuntimeException>() {
            @Override
            public Long call() throws RuntimeException {
                return dao.findIdByNameNonDeleted(accountName);
            }
        };
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);
    }
}
