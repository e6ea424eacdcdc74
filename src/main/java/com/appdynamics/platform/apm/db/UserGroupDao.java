/*
 * Lists group ids: either all non-deleted groups outside the account named system, or every group
 * of one account. Both queries run as JPQL on the injected entity manager.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.GroupEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Singleton
public class UserGroupDao extends JPADao<Long, GroupEntity> {
    /**
     * Groups with no account are excluded too, because the != test on a null account name is not
     * true.
     */
    private static final String FIND_ALL_ACTIVE_USER_GROUP_IDS_EXCEPT_SYSTEM_ACCOUNT =
        "select e.id from GroupEntity e left join e.account where e.deleted = false and e.account.name != 'system'";

    /**
     * There is no deleted filter here, so soft-deleted groups of the account are included.
     */
    public static final String FIND_ALL_FOR_ACCOUNT_ID =
            "select e.id from GroupEntity e where e.account.id = :accountId";

    @Inject
    public UserGroupDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public Collection<Long> getAllActiveUserGroupIdsExceptSystemAccount() {

        Query query = emProvider.get().createQuery(FIND_ALL_ACTIVE_USER_GROUP_IDS_EXCEPT_SYSTEM_ACCOUNT);
        return query.getResultList();

    }

    public List<Long> getAllIdsForAccountById(long accountId) {
        TypedQuery<Long> query = getEntityManager().createQuery(FIND_ALL_FOR_ACCOUNT_ID, Long.class);

        query.setParameter("accountId", accountId);
        // Because of COMMIT flush mode, unflushed groups may be missing, and the cacheable hint
        // lets repeated calls hit the Hibernate query cache. The all-active query above uses
        // neither setting.
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }
}
