/*
 * Gives JPA data access for configuration entities scoped to an application, on top of JPADao,
 * which supplies entityClass, keyClass and the EntityManager. The constructor resolves the DTO
 * class from the subclass's generic declaration. Every query is JPQL built from the entity's
 * simple name and filtered by application id. The createQuery helper adds commit-only flushing and
 * an optional Hibernate cache hint for the list lookups that use it. No account checks or audit
 * attachment are done here.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.db.JPADao;
import com.google.common.reflect.TypeToken;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.ArrayUtils;

/**
 * K is the entity key type, T the DTO and E the entity that converts to and from T.
 */
public abstract class AAppConfigObjectDao<K, T extends AAppConfigObject, E extends AAppConfigEntity<T>> extends JPADao<K, E> implements AppConfigObjectDao<K, T, E> {

    /**
     * Taken from the second type argument because the first one is the key type K.
     */
    protected final Class<T> dtoClazz;

    public AAppConfigObjectDao(Provider<EntityManager> emProvider) {
        super(emProvider);
        Type classType = TypeToken.of(getClass()).getSupertype(AAppConfigObjectDao.class).getType();
        Type[] configTypes = ((ParameterizedType) classType).getActualTypeArguments();
        this.dtoClazz = ReflectionHelpers.castUnchecked(configTypes[1]);
    }

    /**
     * Loads whole entities rather than names so the message can include the application name of
     * the first clash. The object's own id is excluded, so an update keeping its name passes.
     */
    @Override
    public void verifyUniqueName(T object, long appId) throws ObjectAlreadyExistsException {
        TypedQuery<E> query = getEntityManager()
            .createQuery("select e from " + entityClass.getSimpleName() + " e  where e.application.id = :applicationId and e.id != :objectId and e.name = :name", entityClass);
        query.setParameter("applicationId", appId);
        query.setParameter("objectId", object.getId());
        query.setParameter("name", object.getName());
        List<E> resultList = query.getResultList();
        if (!resultList.isEmpty()) {
            E entity = resultList.get(0);
            throw new ObjectAlreadyExistsException("Application object " + dtoClazz.getSimpleName() + ":" +
                object.getName() + " is already present in application " + entity.getApplication().getName());
        }
    }

    @Override
    public E createEntity(T object, E entity) throws IllegalObjectStateException {
        EntityManager entityManager = getEntityManager();
        entity.fromDTO(object, entityManager);
        entityManager.persist(entity);
        return entity;
    }

    @Override
    public void fromDto(T object, E entity) throws IllegalObjectStateException {
        entity.fromDTO(object, getEntityManager());
    }

    @Override
    public boolean contains(E entity) {
        return getEntityManager().contains(entity);
    }

    @Override
    public Optional<E> getEntityByNameForApplication(long applicationId, String name) {
        TypedQuery<E> query = getEntityManager().createQuery("select e from " + entityClass.getSimpleName() + " e where e.application.id = :applicationId and e.name = :name", entityClass);
        query.setParameter("name", name);
        query.setParameter("applicationId", applicationId);
        query.setHint("org.hibernate.cacheable", true);
        try {
            return Optional.of(query.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    @Override
    public List<E> getAllEntitiesForApplication(long applicationId) {
        // Goes through createQuery, so COMMIT flush mode applies and changes not yet flushed in
        // this context may not show in the results.
        TypedQuery<E> query = createQuery("select e from " + entityClass.getSimpleName() + " e where e.application.id = :applicationId", true, entityClass);
        query.setParameter("applicationId", applicationId);
        return query.getResultList();
    }

    @Override
    public List<E> getAllEntitiesByIds(long applicationId, long... entityIds) {
        TypedQuery<E> query = createQuery("select e from " + entityClass.getSimpleName() + " e where e.application.id = :applicationId and e.id in (:ids)", true, entityClass);
        query.setParameter("applicationId", applicationId);
        // ArrayUtils.toObject boxes the ids; Arrays.asList on a raw long[] would give a
        // one-element list holding the array. For example, {4, 9} becomes [4L, 9L].
        query.setParameter("ids", Arrays.asList(ArrayUtils.toObject(entityIds)));
        return query.getResultList();
    }

    @Override
    public List<E> getAllEntitiesByNames(long applicationId, List<String> names) {
        TypedQuery<E> query = createQuery("select e from " + entityClass.getSimpleName() + " e where e.application.id = :applicationId and e.name in (:names)", true, entityClass);
        query.setParameter("applicationId", applicationId);
        query.setParameter("names", names);
        return query.getResultList();
    }

    @Override
    public List<E> getExistingEntitiesForApplication(long applicationId, long... ids) {
        // Same query and parameters as getAllEntitiesByIds.
        TypedQuery<E> query = createQuery("select e from " + entityClass.getSimpleName() + " e where e.application.id = :applicationId and e.id in (:ids)", true, entityClass);
        query.setParameter("applicationId", applicationId);
        query.setParameter("ids", Arrays.asList(ArrayUtils.toObject(ids)));
        return query.getResultList();
    }

    @Override
    public Set<K> getAllEntityIdsForApplications(Set<Long> applicationIds) {
        // Uses keyClass so the result is typed as K. It does not go through createQuery, so the
        // default flush mode and no cache hint apply.
        TypedQuery<K> query = getEntityManager().createQuery("select e.id from " + entityClass.getSimpleName() + " e where e.application.id IN (:applicationIds)", keyClass);
        query.setParameter("applicationIds", applicationIds);
        // Copying into a HashSet removes duplicate ids and drops the query order.
        return new HashSet<>(query.getResultList());
    }

    @Override
    public Set<E> getEntitiesForApplications(Set<Long> applicationIds) {
        TypedQuery<E> query = getEntityManager().createQuery("select e from " + entityClass.getSimpleName() + " e where e.application.id IN (:applicationIds)", entityClass);
        query.setParameter("applicationIds", applicationIds);
        return new HashSet<>(query.getResultList());
    }

    @Override
    public String[] getAllEntityNamesForApplication(long applicationId) {
        TypedQuery<String> query = getEntityManager().createQuery("select e.name from " + entityClass.getSimpleName() + " e where e.application.id = :applicationId", String.class);
        query.setParameter("applicationId", applicationId);
        // An empty result gives a zero-length array.
        return query.getResultList().toArray(new String[0]);
    }

    /**
     * COMMIT flush mode lets the provider skip flushing pending changes before running the query.
     */
    protected <U> TypedQuery<U> createQuery(String sql, boolean cacheable, Class<U> resultClass) {
        TypedQuery<U> query = getEntityManager().createQuery(sql, resultClass);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", cacheable);
        return query;
    }
}
