/*
 * Looks up the id of the account configuration row tied to a given account, using a JPQL query run
 * through the EntityManager from the inherited provider.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

@Singleton
public class AccountConfigurationDao extends JPADao<Long, AccountConfigurationEntity> {

    private final static String FIND_ALL_ACCOUNT_CONFIGURATION_ID_FOR_ACCOUNT_ID =
        "select e.id from AccountConfigurationEntity e where e.account.id = :accountId";

    @Inject
    public AccountConfigurationDao(Provider<EntityManager> emProvider){
        super(emProvider);
    }

    public Optional<Long> getAccountConfigurationIdForAccountById(long accountId) {
        TypedQuery<Long> query =
        emProvider.get().createQuery(FIND_ALL_ACCOUNT_CONFIGURATION_ID_FOR_ACCOUNT_ID, Long.class)
            .setParameter("accountId", accountId);
        List<Long> results = query.getResultList();
        // When several rows match, only the first id is returned. No match gives an empty Optional
        // instead of the NoResultException that getSingleResult would raise.
        return (results.size() == 0) ? Optional.empty() : Optional.ofNullable(results.get(0));
    }
}
