/*
 * Loads the ids of the scheduled reports that belong to one account, using JPQL on the injected
 * EntityManager.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ScheduledReportEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

@Singleton
public class ScheduledReportDao extends JPADao<Long, ScheduledReportEntity> {
    public static final String FIND_ALL_SCHEDULED_REPORT_ID_FOR_ACCOUNT_ID = "SELECT e.id FROM ScheduledReportEntity e WHERE e.account.id = :accountId";

    @Inject
    public ScheduledReportDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * COMMIT flush mode skips flushing pending changes before the query runs, so reports created
     * in the current transaction but not yet flushed may be missing. The cacheable hint lets
     * Hibernate answer repeated calls from its query cache.
     */
    public List<Long> getAllIdsForAccountId(final long accountId) {
        return  emProvider.get()
                .createQuery(FIND_ALL_SCHEDULED_REPORT_ID_FOR_ACCOUNT_ID, Long.class)
                .setParameter("accountId", accountId)
                .setFlushMode(FlushModeType.COMMIT)
                .setHint("org.hibernate.cacheable", true)
                .getResultList();
    }

}
