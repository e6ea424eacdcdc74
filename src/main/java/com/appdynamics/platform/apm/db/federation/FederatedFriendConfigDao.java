/*
 * Reads federated friend config entities keyed by the account key, the friend's account key, both
 * together, or a config key. It also reads the newest update timestamp across an account's
 * configs. Every query runs with COMMIT flush mode and is cached in Hibernate's query cache under
 * the shared region custom.FederatedConfigsDataRegion. Single-entity lookups return the first row
 * or null, and list lookups return possibly empty lists.
 */
package com.appdynamics.platform.apm.db.federation;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.ControllerDataSource;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.federation.FederatedFriendConfigEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.sql.DataSource;

public class FederatedFriendConfigDao extends JPADao<Long, FederatedFriendConfigEntity> implements IFederatedFriendConfigDao {

    private static final Logger logger = Logger.getLogger(FederatedFriendConfigDao.class.getName());

    private static final String FIND_BY_ACCOUNT_KEYS
            = "select e from " + FederatedFriendConfigEntity.class.getSimpleName() + " e " +
            "where  e.friendAccountKey = :friend_account_key and  e.accountKey = :account_key ";

    /**
     * Public so callers can compare a returned timestamp against it instead of testing for null.
     */
    public static final long FEDERATION_CONFIG_NOT_DEFINED_FOR_ACCOUNT_TIMESTAMP = -1;

    /**
     * MAX without group by yields exactly one row, which holds null when the account has no
     * configs, so getSingleResult always has a row to return.
     */
    private static final String FIND_LATEST_TIMESTAMP_BY_ACCOUNT_KEY
            = "select MAX(e.lastUpdateTimestamp) from " + FederatedFriendConfigEntity.class.getSimpleName() + " e " +
            "where  e.accountKey = :account_key ";

    private static final String FIND_BY_ACCOUNT_KEY
            = "select e from " + FederatedFriendConfigEntity.class.getSimpleName() + " e " +
            "where  e.accountKey = :account_key ";

    private static final String FIND_BY_FRIEND_ACCOUNT_KEY
            = "select e from " + FederatedFriendConfigEntity.class.getSimpleName() + " e " +
            "where  e.friendAccountKey = :friend_account_key ";

    private static final String FIND_BY_CONFIG_KEY
            = "select e from " + FederatedFriendConfigEntity.class.getSimpleName() + " e " +
            "where  e.configKey = :config_key ";

    private DataSource dataSource;


    @Inject
    public FederatedFriendConfigDao(Provider<EntityManager> emProvider, @ControllerDataSource DataSource dataSource) {
        super(emProvider);
        this.dataSource = dataSource;
    }


    /**
     * Find associated {@link FederatedFriendConfigEntity  friend config}
     *
     * @param accountKey                  - the current account key
     * @param federatedFriendAccountKey - the account key of the account with which we're federated
     * @return {@link FederatedFriendConfigEntity  friend config}
     */
    @Override
    public FederatedFriendConfigEntity findFederatedConfigByAccountKeys(String accountKey, String federatedFriendAccountKey) {
        Query query = getEntityManager().createQuery(FIND_BY_ACCOUNT_KEYS);
        query.setParameter("friend_account_key", federatedFriendAccountKey);
        query.setParameter("account_key", accountKey);
        // With COMMIT flush mode the provider need not flush pending changes in this persistence
        // context before the query runs. Rows added or edited earlier in the same transaction may
        // not show in the result.
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        // The named region keeps these cached results apart from the default query cache region;
        // all five queries here use it.
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedConfigsDataRegion");
        List<FederatedFriendConfigEntity> results = query.getResultList();
        // No ordering is applied, so if several configs share the same account key pair, the one
        // returned is whichever row the database lists first.
        if (results.isEmpty()) {
            return null;
        } else {
            return results.get(0);
        }
    }

    /**
     * Latest update timestamp of the account's friend configs, or
     * {@link #FEDERATION_CONFIG_NOT_DEFINED_FOR_ACCOUNT_TIMESTAMP} if there are none.
     */
    @Override
    public Long getLastModifiedTimeStampForAccount(String accountKey) {
        Query query = getEntityManager().createQuery(FIND_LATEST_TIMESTAMP_BY_ACCOUNT_KEY);
        query.setParameter("account_key", accountKey);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedConfigsDataRegion");

        // For example, configs stamped 100 and 250 yield 250, while an account with none yields
        // null, which is replaced by -1 below.
        Long timeStamp = (Long) query.getSingleResult();
        if (timeStamp == null) {
            timeStamp = FEDERATION_CONFIG_NOT_DEFINED_FOR_ACCOUNT_TIMESTAMP;
        }
        return timeStamp;
    }

    /**
     * Find if {@link FederatedFriendConfigEntity  friend config}
     * exists for a given Account
     */
    @Override
    public List<FederatedFriendConfigEntity> findFederatedFriendConfigsByAccountKey(String accountKey) {
        Query query = getEntityManager().createQuery(FIND_BY_ACCOUNT_KEY);
        query.setParameter("account_key", accountKey);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedConfigsDataRegion");
        return query.getResultList();
    }

    /**
     * Find if {@link FederatedFriendConfigEntity  friend config}
     * exists for a given Federated Friend Account
     */
    @Override
    public List<FederatedFriendConfigEntity> findFederatedFriendConfigsByFriendAccountKey(String friendAccountKey) {
        Query query = getEntityManager().createQuery(FIND_BY_FRIEND_ACCOUNT_KEY);
        query.setParameter("friend_account_key", friendAccountKey);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedConfigsDataRegion");
        return query.getResultList();
    }

    /**
     * Find a {@link FederatedFriendConfigEntity  friend config}
     * for a given config key
     */
    @Override
    public FederatedFriendConfigEntity findFederatedFriendConfigsByConfigKey(String configKey) {
        Query query = getEntityManager().createQuery(FIND_BY_CONFIG_KEY);
        query.setParameter("config_key", configKey);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FederatedConfigsDataRegion");

        // Follows the same first-or-null rule as the account key pair lookup; duplicate config
        // keys are not reported to the caller.
        List<FederatedFriendConfigEntity> results = query.getResultList();
        if (results.isEmpty()) {
            return null;
        } else {
            return results.get(0);
        }
    }

}
