/*
 * Reads and writes custom dashboard entities through JPA, always scoped to one account. Every
 * query filters on the account id, so a dashboard id that belongs to another account gives null or
 * an empty result instead of that row. Most reads ask Hibernate to cache the query, and several
 * use COMMIT flush mode. With that mode, changes still pending in the persistence context may not
 * appear in their results. Create and update fill in the audit fields first, then hand the entity
 * to the inherited create or update.
 */
package com.appdynamics.platform.dashboard.v4.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.v4.model.CustomDashboardEntityV4;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Singleton
public class CustomDashboardDao extends JPADao<Long, CustomDashboardEntityV4> {
    private static final String CUSTOM_DASHBOARD_V4_ENTITY = CustomDashboardEntityV4.class.getSimpleName();
    private static final String ACCOUNT_ID = "accountId";
    private static final String DASHBOARD_ID = "id";
    private static final String DASHBOARD_NAME = "name";
    /**
     * Looks up one dashboard by id inside one account.
     */
    private static final String FIND_BY_ID_AND_ACCOUNT_ID =
            "select e from " + CUSTOM_DASHBOARD_V4_ENTITY + " e where e.id = :" + DASHBOARD_ID
                    + " and e.account.id = :" + ACCOUNT_ID + " ";
    /**
     * Sorts by name so that paged reads from getAllByAccountId come back in a stable order.
     */
    private static final String FIND_ALL_BY_ACCOUNT_ID =
            "select e from " + CUSTOM_DASHBOARD_V4_ENTITY + " e where e.account.id = :" + ACCOUNT_ID
                    + " order by e.name ASC ";

    private static final String FIND_ALL_IDS_BY_ACCOUNT_ID =
            "select e.id from " + CUSTOM_DASHBOARD_V4_ENTITY + " e where e.account.id = :" + ACCOUNT_ID + " ";
    /**
     * Finds dashboards in the account with the same name but a different id, so a dashboard never
     * clashes with itself.
     */
    private static final String FIND_CUSTOM_DASHBOARD_FOR_UNIQUE_KEY =
            "select e from " + CUSTOM_DASHBOARD_V4_ENTITY + " e where e.account.id = :" + ACCOUNT_ID + " and e.id <> :"
                    +
                    DASHBOARD_ID + " and e.name = :" + DASHBOARD_NAME + " ";

    /**
     * Native SQL on the table itself; the ':ids' placeholder is filled in by text replacement, not
     * bound as a parameter.
     */
    private static final String FIND_ALL_BY_IDS_AND_ACCOUNT_ID =
            "select * from custom_dashboard_v4 where account_id = :accountId and id in (:ids)";

    @Inject
    public CustomDashboardDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public CustomDashboardEntityV4 getById(long accountId, long dashboardId) {
        try {
            TypedQuery<CustomDashboardEntityV4> query = getEntityManager()
                    .createQuery(FIND_BY_ID_AND_ACCOUNT_ID, CustomDashboardEntityV4.class)
                    .setParameter(DASHBOARD_ID, dashboardId)
                    .setParameter(ACCOUNT_ID, accountId)
                    .setHint("org.hibernate.cacheable", true);
            // A missing row or a wrong account both raise NoResultException, which the catch below
            // turns into null.
            return query.getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }
    }

    public Set<Long> getIdsByAccountId(long accountId) {
        TypedQuery<Long> query = getEntityManager()
                .createQuery(FIND_ALL_IDS_BY_ACCOUNT_ID, Long.class)
                .setParameter(ACCOUNT_ID, accountId)
                .setFlushMode(FlushModeType.COMMIT)
                .setHint("org.hibernate.cacheable", true);

        // Copied into a HashSet, so duplicates collapse and the order of the query result is lost.
        return new HashSet<>(query.getResultList());
    }

    public List<CustomDashboardEntityV4> getAllByAccountId(long accountId, int offset, int batchSize) {
        TypedQuery<CustomDashboardEntityV4> query = getEntityManager()
                .createQuery(FIND_ALL_BY_ACCOUNT_ID, CustomDashboardEntityV4.class)
                .setParameter(ACCOUNT_ID, accountId)
                .setFlushMode(FlushModeType.COMMIT)
                .setHint("org.hibernate.cacheable", true);

        // A batchSize of zero or less means no limit, and an offset of zero or less starts at the
        // first row. For example, offset 20 with batchSize 10 returns the 21st through 30th
        // dashboards by name.
        if (batchSize > 0) {
            query.setMaxResults(batchSize);
        }
        if (offset > 0) {
            query.setFirstResult(offset);
        }
        return query.getResultList();
    }

    public List<CustomDashboardEntityV4> getByAccountIdAndIds(long accountId, Set<Long> ids) {

        // The Long ids become comma-separated text, so {3, 7} turns into 'id in (3, 7)' once the
        // placeholder is replaced.
        String result = ids.stream().map(String::valueOf).collect(Collectors.joining(", "));
        String sqlQuery = FIND_ALL_BY_IDS_AND_ACCOUNT_ID
                .replace(":ids", result);

        Query query = getEntityManager()
                .createNativeQuery(sqlQuery, CustomDashboardEntityV4.class);
        // Only accountId is a real bound parameter here; the ids are already part of the SQL text.
        query.setParameter(ACCOUNT_ID, accountId);
        query.setFlushMode(FlushModeType.COMMIT);
        return query.getResultList();
    }

    public CustomDashboardEntityV4 createDashboard(CustomDashboardEntityV4 entity, IdentityEntity identity) {
        // A null id and version 0 make the entity count as new, whatever values the caller passed
        // in.
        entity.setId(null);
        entity.setVersion(0);
        entity.setCreatedBy(identity);
        // The same timestamp is used for both created and modified, so a new dashboard starts with
        // matching values.
        long currentTimeMillis = System.currentTimeMillis();
        entity.setCreatedOn(currentTimeMillis);
        entity.setModifiedBy(identity);
        entity.setModifiedOn(currentTimeMillis);
        this.create(entity);

        return entity;
    }

    /**
     * Only the modified fields are stamped; the created-by and created-on values on the entity
     * stay as they are.
     */
    public CustomDashboardEntityV4 updateDashboard(CustomDashboardEntityV4 entity, IdentityEntity identity) {
        long currentTimeMillis = System.currentTimeMillis();
        entity.setModifiedBy(identity);
        entity.setModifiedOn(currentTimeMillis);
        this.update(entity);
        return entity;
    }

    /**
     * Returns true when no other dashboard in the account has this name. For example, if dashboard
     * 5 is named 'Ops', checking (5, 'Ops') gives true and checking (6, 'Ops') gives false.
     */
    public boolean checkDashboardUniqueKeyConstraint(long dashboardId, String dashboardName, long accountId) {
        TypedQuery<CustomDashboardEntityV4> query = getEntityManager()
                .createQuery(FIND_CUSTOM_DASHBOARD_FOR_UNIQUE_KEY, CustomDashboardEntityV4.class)
                .setParameter(ACCOUNT_ID, accountId)
                .setParameter(DASHBOARD_ID, dashboardId)
                .setParameter(DASHBOARD_NAME, dashboardName);

        List<CustomDashboardEntityV4> duplicateEntities = query.getResultList();
        return duplicateEntities.size() == 0;
    }

}
