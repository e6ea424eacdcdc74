package com.appdynamics.db;

import com.google.common.collect.Iterables;
import com.google.common.reflect.TypeToken;
import com.google.inject.Provider;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base DAO over the JPA entity manager. The entity class is taken from the type arguments of the
 * subclass. Queries over large id collections run in batches whose IN lists are padded to a few
 * bucket sizes, so the database sees only a few statement shapes.
 */
public class JPADao<K, E> implements IJPADao<K, E> {

    public static final int BATCH_SIZE = 1000;

    private static final int[] PADDING_BUCKETS = {1, 10, 50, 100, 250, 500, BATCH_SIZE};

    private static final String CACHEABLE_HINT = "org.hibernate.cacheable";

    protected final Provider<EntityManager> emProvider;

    protected final Class<E> entityClass;

    protected final Class<K> keyClass;

    @SuppressWarnings("unchecked")
    protected JPADao(Provider<EntityManager> emProvider) {
        this.emProvider = emProvider;
        this.keyClass = (Class<K>) resolveTypeArgument(0);
        this.entityClass = (Class<E>) resolveTypeArgument(1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Class<?> resolveTypeArgument(int index) {
        Type type = TypeToken.of(getClass()).getSupertype((Class) JPADao.class).getType();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[index];
            return TypeToken.of(argument).getRawType();
        }
        throw new IllegalStateException(getClass().getName() + " must give the entity type of JPADao");
    }

    public EntityManager getEntityManager() {
        return emProvider.get();
    }

    protected Class<E> getEntityClass() {
        return entityClass;
    }

    @Override
    public E findById(K id) {
        return getEntityManager().find(entityClass, id);
    }

    @Override
    public List<E> findByIds(Collection<K> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return findByIdInBatches(getEntityManager(),
                "select e from " + entityClass.getSimpleName() + " e where e.id in (:ids)", ids, "ids");
    }

    @Override
    public List<E> batchFindById(List<K> ids, boolean flushOnCommit) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        String queryString = "select e from " + entityClass.getSimpleName() + " e where e.id in (:ids)";
        List<E> result = new ArrayList<>(ids.size());
        for (List<K> bucket : Iterables.partition(ids, BATCH_SIZE)) {
            Query query = flushOnCommit ? createQuery(queryString, FlushModeType.COMMIT, false)
                    : getEntityManager().createQuery(queryString);
            query.setParameter("ids", padListWithFirstElementIfSizeNotExceeds(bucket, getPaddingBucketSize(bucket.size())));
            result.addAll(query.getResultList());
        }
        return result;
    }

    @Override
    public List<E> findAll() {
        return getEntityManager().createQuery("select e from " + entityClass.getSimpleName() + " e").getResultList();
    }

    @Override
    public void create(E entity) {
        getEntityManager().persist(entity);
    }

    @Override
    public E update(E entity) {
        return getEntityManager().merge(entity);
    }

    @Override
    public void delete(E entity) {
        EntityManager em = getEntityManager();
        em.remove(em.contains(entity) ? entity : em.merge(entity));
    }

    @Override
    public void flush() {
        getEntityManager().flush();
    }

    /**
     * Creates a query with the given flush mode; a cacheable query may be served from the
     * query cache.
     */
    protected Query createQuery(String queryString, FlushModeType flushMode, boolean cacheable) {
        Query query = getEntityManager().createQuery(queryString);
        query.setFlushMode(flushMode);
        if (cacheable) {
            query.setHint(CACHEABLE_HINT, Boolean.TRUE);
        }
        return query;
    }

    /**
     * Creates a typed query; with flushOnCommit it does not flush pending changes first, so it may
     * not see them.
     */
    protected <U> TypedQuery<U> createQuery(String queryString, boolean flushOnCommit, Class<U> resultClass) {
        TypedQuery<U> query = getEntityManager().createQuery(queryString, resultClass);
        if (flushOnCommit) {
            query.setFlushMode(FlushModeType.COMMIT);
        }
        return query;
    }

    /**
     * Groups rows of (key, value) longs into a map from each key to the set of its values.
     */
    protected static Map<Long, Set<Long>> getLongSetMap(List<Object[]> rows) {
        Map<Long, Set<Long>> result = new HashMap<>();
        for (Object[] row : rows) {
            Long key = ((Number) row[0]).longValue();
            Long value = ((Number) row[1]).longValue();
            result.computeIfAbsent(key, k -> new HashSet<>()).add(value);
        }
        return result;
    }

    /**
     * Smallest bucket size that holds the given number of ids; sizes above the largest bucket are
     * kept as they are.
     */
    public static int getPaddingBucketSize(int size) {
        for (int bucket : PADDING_BUCKETS) {
            if (size <= bucket) {
                return bucket;
            }
        }
        return size;
    }

    /**
     * Returns the list padded with copies of its first element up to the given size. A list that
     * is empty or already has that size or more is returned as it is.
     */
    public static <T> List<T> padListWithFirstElementIfSizeNotExceeds(List<T> list, int size) {
        if (list == null || list.isEmpty() || list.size() >= size) {
            return list;
        }
        List<T> padded = new ArrayList<>(size);
        padded.addAll(list);
        padded.addAll(Collections.nCopies(size - list.size(), list.get(0)));
        return padded;
    }

    /**
     * Like the list form, for any collection: its elements in iteration order, padded with copies
     * of the first one up to the given size.
     */
    public static <T> List<T> padListWithFirstElementIfSizeNotExceeds(Collection<T> collection, int size) {
        return collection == null ? null : padListWithFirstElementIfSizeNotExceeds(new ArrayList<>(collection), size);
    }

    public static <T> List<T> findByIdInBatches(EntityManager em, String queryString, Collection<?> ids, String idParam) {
        return findByIdInBatches(em.createQuery(queryString), ids, idParam);
    }

    /**
     * Like the other forms, and binds one more parameter, the same for every batch.
     */
    public static <T> List<T> findByIdInBatches(EntityManager em, String queryString, Collection<?> ids, String idParam,
                                                Object otherValue, String otherParam) {
        Query query = em.createQuery(queryString);
        query.setParameter(otherParam, otherValue);
        return findByIdInBatches(query, ids, idParam);
    }

    /**
     * Runs the query once per batch of ids, bound to idParam, and joins the results.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> findByIdInBatches(Query query, Collection<?> ids, String idParam) {
        List<T> result = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        for (List<?> bucket : Iterables.partition(new ArrayList<Object>(ids), BATCH_SIZE)) {
            query.setParameter(idParam, padListWithFirstElementIfSizeNotExceeds(bucket, getPaddingBucketSize(bucket.size())));
            result.addAll(query.getResultList());
        }
        return result;
    }
}
