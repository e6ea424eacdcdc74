/*
 * Turns DTOs of type T into JPA entities of type E and back, so that concrete beans get create,
 * read, update and delete operations. The constructor works out the DTO and entity classes from
 * the subclass's type arguments, and every query and new entity uses those classes. Create and
 * update fill a fresh entity from the DTO, then persist or merge it through the entity manager.
 * Empty hook methods let subclasses add validation and set extra properties. The hooks run at
 * fixed points: before hydration, after hydration, and after the write.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.AEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.ejb.SessionContext;
import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Basic Persistor bean whose responsibility is to map the different method calls into CRUD operations
 * on the entity
 */
public abstract class APersistentObjectPersistorBean<T extends APersistentObject, E extends AEntity<T>>
        extends AControllerSessionBean {
    private final Class<T> dtoClazz;
    protected final Class<E> entityClazz;

    @Inject
    private AuditLogService auditLogService;

    /**
     * Resolves T and E as seen from the concrete subclass, so the subclass must bind both type
     * arguments to real classes. Index 0 is the DTO class and index 1 is the entity class, in
     * declaration order.
     */
    protected APersistentObjectPersistorBean() {
        Type self = TypeToken.of(getClass())
                .getSupertype(APersistentObjectPersistorBean.class)
                .getType();
        Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();
        this.dtoClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
        this.entityClazz = ReflectionHelpers.castUnchecked(configTypes[1]);
    }

    /**
     * Sets up the session context and the audit service directly, without injection, after the
     * reflective type lookup in the no-argument constructor.
     */
    protected APersistentObjectPersistorBean(SessionContext context, AuditLogService auditLogService) {
        this();
        this.context = context;
        this.auditLogService = auditLogService;
    }

    /**
     * getConstructor finds only a public constructor with no parameters. Any reflective failure is
     * wrapped in an unchecked exception that names the entity.
     */
    private E getEmptyEntity() {
        try {
            return entityClazz.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Entity class should have constructor with no parameters :"
                    + entityClazz.getSimpleName(), e);
        }
    }

    public T _create(T object) throws ServerException {
        E entity = createConfigEntity(object);
        return entity.toDTO();
    }


    private void hydrateEntityFromDTO(E entity, T dto) throws IllegalObjectStateException {
        entity.fromDTO(dto, getEntityManager());
    }

    /**
     * Order is validateOnCreate, then fromDTO, then setCustomCreateProperties, then persist, then
     * setPostCustomCreateProperties, so the post hook sees the entity after persist.
     */
    protected E createConfigEntity(T object) throws ServerException {
        validateOnCreate(object);

        E entity = getEmptyEntity();

        hydrateEntityFromDTO(entity, object);
        setCustomCreateProperties(entity, object);

        EntityManager entityManager = getEntityManager();

        String alreadyExistsMsg = "Object [" + object + "] type=" + object.getClass().getName()
                + "] already exists";

        // A null id means the store will assign one, so the entity is persisted. With an id set,
        // it is persisted only if find returns nothing. If persist still reports a duplicate, that
        // is reported as ObjectAlreadyExistsException.
        if (entity.getId() == null || entityManager.find(entity.getClass(), entity.getId()) == null) {
            try {
                entityManager.persist(entity);
            } catch (EntityExistsException e) {
                throw new ObjectAlreadyExistsException(alreadyExistsMsg);
            }
        } else {
            throw new ObjectAlreadyExistsException(alreadyExistsMsg);
        }

        setPostCustomCreateProperties(entity);
        return entity;
    }

    /**
     * A missing id raises ObjectNotFoundException rather than doing nothing. validateOnDelete runs
     * after the permission check and can veto the removal by throwing.
     */
    protected void _delete(long id) throws ServerException {

        E entity = getConfigEntity(id);
        if (entity == null) {
            throw new ObjectNotFoundException("Object is not present :" + id);
        }
        if (!canCurrentUserModifyEntity(entity)) {
            throw new IllegalOperationException("The current user cannot delete object :" + id);
        }
        validateOnDelete(entity);
        getEntityManager().remove(entity);
    }


    protected T[] _getAll(boolean onlySummaryDTOs) throws ServerException {
        List<E> entities = _getAllEntities();
        if (onlySummaryDTOs) {
            // dtoClazz is passed because a T[] cannot be built from the erased type T alone.
            return AEntity.toSummaryDTOs(entities, dtoClazz);
        } else {
            return AEntity.toDTOs(entities, dtoClazz);
        }
    }

    protected List<E> _getAllEntities() throws ServerException {

        // Uses the entity's simple class name as the JPQL entity name, so the query covers every
        // row of that entity.
        Query query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName() + " e");

        List<E> results =  (List<E>) query.getResultList();
        return results;
    }

    /**
     * Returns null for an unknown id, unlike _delete and _update, which throw.
     */
    protected T _getById(long id) throws ServerException {

        E entity = getConfigEntity(id);
        if (entity == null) {
            return null;
        }
        return entity.toDTO();
    }


    /**
     * Looks the entity up by id through JPQL. When no row matches, the NoResultException is turned
     * into null. A found entity has the audit session attached before it is returned.
     */
    protected E getConfigEntity(long id) throws ServerException {

        Query query = getEntityManager().
                createQuery("select e from " + entityClazz.getSimpleName() + " e where e.id = :id ");
        query.setParameter("id", id);

        try {
            E entity = (E) query.getSingleResult();
            auditLogService.attachAuditSession(entity);
            return entity;
        } catch (NoResultException ex) {
            return null;
        }


    }

    public T _update(T object) throws ServerException {
        E entity = updateConfigEntity(object);
        return entity.toDTO();
    }

    /**
     * Loads the stored entity first, to confirm it exists and to hand it to the hooks. The new
     * state is built in a separate, detached instance filled only from the DTO. merge copies that
     * state onto the managed entity with the same id and returns the managed instance, which is
     * what validatePostUpdate and the caller receive.
     */
    protected E updateConfigEntity(T object) throws ServerException {

        E existingEntity = getConfigEntity(object.getId());
        if (existingEntity == null) {
            throw new ObjectNotFoundException("Object [id=" + object.getId() + "] does not exist.");
        }
        if (!canCurrentUserModifyEntity(existingEntity)) {
            throw new IllegalOperationException("The current user cannot update object :" + object.getId());
        }

        E entity = getEmptyEntity();

        this.validateOnUpdate(object, existingEntity);
        hydrateEntityFromDTO(entity, object);
        setCustomUpdateProperties(entity, object, existingEntity);

        entity = getEntityManager().merge(entity);
        validatePostUpdate(entity);

        return entity;
    }

    protected void validateOnCreate(T object) throws ServerException {
    }

    protected void validatePostUpdate(E entity) throws ServerException {

    }

    protected void validateOnUpdate(T object, E existingEntity) throws ServerException {
    }

    protected void validateOnDelete(E entity) throws ServerException {

    }

    protected void setCustomCreateProperties(E entity, T object) throws ServerException {
    }

    protected void setPostCustomCreateProperties(E entity) throws ServerException {

    }

    protected void setCustomUpdateProperties(E entity, T object, E existingEntity) throws ServerException {

    }

    private boolean canCurrentUserModifyEntity(E entity) throws ServerException {
        return true;
    }

}
