/*
 * Read-only lookups for application entities of any subtype, each built from a JPQL template whose
 * %s is filled with the concrete entity's simple class name. A public finder formats its template
 * through a private helper, creates a typed query on an EntityManager from the provider, binds
 * named parameters and runs it. Every query except the include-deleted one keeps only rows with
 * active true and template false. Single-row lookups return a Guava Optional that is absent when
 * nothing matches, never null.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.base.Optional;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.BaseApplicationEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

public abstract class BaseApplicationDao<T extends BaseApplicationEntity> extends JPADao<Long, T> {

    /**
     * The %s slot receives the entity's simple class name, so the query only parses if that name
     * is also its JPQL entity name; for an entity class FooEntity the text becomes select e from
     * FooEntity e where ....
     */
    private static final String APP_BY_NAME_TEMPLATE =
            "select e from %s e where e.active = true and e.template = false and e.name = :name";

    private static final String APP_BY_ACCOUNT_AND_NAME_TEMPLATE =
            "select e from %s e where e.active = true and e.template = false and e.name = :name and e.account.id = :accountId";

    private static final String APP_BY_ACCOUNT_AND_ID_TEMPLATE =
            "select e from %s e where e.active = true and e.template = false and e.id = :id and e.account.id = :accountId";

    private static final String APP_BY_ACCOUNT_TEMPLATE = "select e from %s e where e.active = true and e.template = false and e.account.id = :accountId";

    /**
     * Unlike every other template here it has no active or template filter, so inactive and
     * template rows for the account are returned too.
     */
    private static final String ALL_APPS_BY_ACCOUNT ="select e from %s e where e.account.id = :accountId";

    private static final String APP_BY_ID_TEMPLATE =
            "select e from %s e where e.active = true and e.template = false and e.id = :id";

    private static final String APP_BY_ACCOUNT_TEMPLATE_ORDER_BY_NAME =
            "select e from %s e where e.active = true and e.template = false and e.account.id = :accountId order by e.name";

    public BaseApplicationDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<T> findByAccount(long accountId) {
        TypedQuery<T> query = emProvider.get().createQuery(getAppByAccountQueryString(), entityClass);
        query.setParameter("accountId", accountId);
        return query.getResultList();
    }

    /**
     * COMMIT flush mode means pending changes in the persistence context are not flushed before
     * this query runs, so unflushed edits in the same transaction may not show; the Hibernate
     * cacheable hint lets the result go to the query cache when one is configured.
     */
    public List<T> findAllAppsByAccountIdIncludeDeletedAndPurged(long accountId){
        TypedQuery<T> query = emProvider.get().createQuery(getAppsByAccountId(),entityClass);
        query.setParameter("accountId", accountId);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }

    public List<T> findByAccountOrderedByName(long accountId) {
        TypedQuery<T> query = emProvider.get().createQuery(getAppByAccountOrderByNameQueryString(), entityClass);
        query.setParameter("accountId", accountId);
        return query.getResultList();
    }

    /**
     * Not scoped to an account, so one name can match rows in several accounts; with no order by,
     * which of them comes back as element 0 is left to the database.
     */
    public Optional<T> getByName(String name) {
        TypedQuery<T> query = emProvider.get().createQuery(getAppByNameQueryString(), entityClass);
        query.setParameter("name", name);
        List<T> result = query.getResultList();
        if (result.size() < 1) {
            return Optional.absent();
        }
        return Optional.of(result.get(0));
    }

    public Optional<T> getByAccountAndName(long accountId, String appName) {
        TypedQuery<T> query = emProvider.get().createQuery(getAppByAccountAndNameQueryString(), entityClass);
        query.setParameter("name", appName);
        query.setParameter("accountId", accountId);
        // getSingleResult throws NoResultException when no row matches; catching it leaves result
        // null, which fromNullable turns into an absent Optional.
        T result = null;
        try {
            result = query.getSingleResult();
        } catch (NoResultException ex) {
            //ignore
        }
        return Optional.fromNullable(result);
    }

    /**
     * Both id and account must match, so an id that belongs to another account yields absent
     * rather than that application.
     */
    public Optional<T> getByAccountAndId(long accountId, long id) {
        TypedQuery<T> query = emProvider.get().createQuery(getAppByAccountAndIdQueryString(), entityClass);
        query.setParameter("id", id);
        query.setParameter("accountId", accountId);
        T result = null;
        try {
            result = query.getSingleResult();
        } catch (NoResultException ex) {
            //ignore
        }
        return Optional.fromNullable(result);
    }

    public Optional<T> getById(long id) {
        TypedQuery<T> query = emProvider.get().createQuery(getAppByIdQueryString(), entityClass);
        query.setParameter("id", id);
        T result = null;
        try {
            result = query.getSingleResult();
        } catch (NoResultException ex) {
            //ignore
        }
        return Optional.fromNullable(result);
    }

    private String getAppByNameQueryString() {
        return String.format(APP_BY_NAME_TEMPLATE, getEntityClass().getSimpleName());
    }

    private String getAppByAccountAndNameQueryString() {
        return String.format(APP_BY_ACCOUNT_AND_NAME_TEMPLATE, getEntityClass().getSimpleName());
    }

    private String getAppByAccountAndIdQueryString() {
        return String.format(APP_BY_ACCOUNT_AND_ID_TEMPLATE, getEntityClass().getSimpleName());
    }

    private String getAppByIdQueryString() {
        return String.format(APP_BY_ID_TEMPLATE, getEntityClass().getSimpleName());
    }

    private String getAppByAccountQueryString() {
        return String.format(APP_BY_ACCOUNT_TEMPLATE, getEntityClass().getSimpleName());
    }

    private String getAppsByAccountId(){
        return String.format(ALL_APPS_BY_ACCOUNT,getEntityClass().getSimpleName());
    }
    private String getAppByAccountOrderByNameQueryString() {
        return String.format(APP_BY_ACCOUNT_TEMPLATE_ORDER_BY_NAME, getEntityClass().getSimpleName());
    }
}
