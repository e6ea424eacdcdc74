/*
 * Lists account role ids with JPQL queries through the inherited EntityManager provider. It
 * returns either the roles of every non-deleted account except the one named system, or all roles
 * of a single account whatever that account's state.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

@Singleton
public class AccountRoleDao extends JPADao<Long, AccountRoleEntity> {

    /**
     * Although written as a left join, the WHERE conditions on e.account exclude roles without an
     * account, because a comparison with null is never true.
     */
    private final static String FIND_ALL_ACTIVE_ACCOUNT_ROLE_IDS_EXCEPT_SYSTEM_ACCOUNT =
        "select e.id from AccountRoleEntity e left join e.account where e.account.name != 'system' and e.account.deleted = false";

    private final static String FIND_ALL_ACCOUNT_ROLE_ID_FOR_ACCOUNT_ID =
        "select e.id from AccountRoleEntity e where e.account.id = :accountId";

    @Inject
    public AccountRoleDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<Long> getAllActiveAccountRoleIdsExceptSystemAccount(){
        Query query = emProvider
            .get()
            .createQuery(FIND_ALL_ACTIVE_ACCOUNT_ROLE_IDS_EXCEPT_SYSTEM_ACCOUNT);
        List<Long> ret = query.getResultList();
        return ret;
    }

    /**
     * No deleted or purge filter is applied, so roles of deleted accounts are included; an unknown
     * account id gives an empty list.
     */
    public List<Long> getAllAccountRoleIdsForAccountByIdIncludeDeletedAndPurged(long accountId){

        Query query = emProvider
                .get()
                .createQuery(FIND_ALL_ACCOUNT_ROLE_ID_FOR_ACCOUNT_ID)
                .setParameter("accountId",accountId);

        List<Long> ret = query.getResultList();

        return ret;

    }
}
