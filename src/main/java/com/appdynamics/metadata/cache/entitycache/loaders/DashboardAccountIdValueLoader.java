/*
 * Resolves dashboard ids to the id of their owning account with one batch query. It then fills in
 * null for any id the query did not return, so every requested key gets an entry in the result.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.apm.db.DashboardDao;
import com.appdynamics.platform.dashboard.entity.DashboardEntity;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

/**
 * This value loader serves the sole purpose of telling to which account the given dashboard belongs.
 */
public class DashboardAccountIdValueLoader implements ValueLoader<Long, Long> {
    private final DashboardDao dashboardDao;
    private final IPersistenceManager persistenceManager;

    public DashboardAccountIdValueLoader(DashboardDao dashboardDao, IPersistenceManager persistenceManager) {
        this.dashboardDao = dashboardDao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<Long, Long> load(final Set<Long> keys) {
        // Sized for one entry per requested key.
        Map<Long, Long> result = new HashMap<>(keys.size());
        IPersistenceCallable<List<DashboardEntity>, RuntimeException> callable
                = new IPersistenceCallable<List<DashboardEntity>, RuntimeException>() {
                    @Override
                    public List<DashboardEntity> call() throws RuntimeException {
                        return dashboardDao.batchFindById(new ArrayList<>(keys), true);
                    }
                };
        // SUPPORTS joins the caller's transaction if one is active and otherwise runs the query
        // without a transaction.
        List<DashboardEntity> dashboardEntities = persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);

        for (DashboardEntity dashboardEntity : dashboardEntities) {
            // Every dashboard returned must carry an account, because the account's id is read
            // from it directly.
            result.put(dashboardEntity.getId(), dashboardEntity.getAccount().getId());
        }
        // return nulls for missing entries too
        for (Long key : keys) {
            // Example: keys {5, 7} with only dashboard 5 found, owned by account 2, give {5: 2, 7:
            // null}.
            if (!result.containsKey(key)) {
                result.put(key, null);
            }
        }

        return result;
    }
}
