/*
 * Persists and reads configuration objects that belong to an application component, converting
 * between the DTO type T and the entity type E. The default constructor works out both concrete
 * classes from the subclass's generic declaration; they are then used for entity lookups,
 * reflective instantiation, JPQL entity names and messages. Creation runs an optional component
 * check, a name-uniqueness check, a validation hook, DTO copying, a customization hook and
 * persist. Update loads the stored row, re-checks the name, forbids moving the object to another
 * component, and merges a new entity built from the DTO. Entities passing through create, load,
 * update and delete get the injected audit session attached.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.AAppComponentConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 *  <p>
 *  Encapsulates common EJB layer persistence tasks for application component configurations.
 *  </p>
 * @param <T> The implementation of AAppComponentConfigObject
 * @param <E> The implementation of AAppComponentConfigEntity
 **/
public abstract class AAppComponentConfigObjectPersistorBean<T extends AAppComponentConfigObject, E extends AAppComponentConfigEntity<T>> extends AControllerSessionBean {
    
    /**
     * Used by both checkAccount variants: an application component counts as reachable only when
     * this manager returns a non-null entity for its id.
     */
    protected @EJB
    IApplicationComponentManagerInternal applicationComponentManager;

    /**
     * Attached to each entity that this class instantiates, loads, persists, merges or removes, so
     * those actions are recorded.
     */
    @Inject
    private AuditLogService auditLogService;

    /**
     * Used for ObjectNotFoundException and ObjectAlreadyExistsException messages and as the
     * element type of the arrays returned by _getAllForApplicationComponentInternal.
     */
    protected final Class<T> dtoClazz;
    /**
     * Drives EntityManager.find, no-arg instantiation in getEmptyEntity, and every JPQL string
     * here, which uses its simple name as the entity name.
     */
    protected final Class<E> entityClazz;

    /**
     * Reads the type arguments the concrete subclass fixes; for example, a subclass extending this
     * class with FooConfig and FooEntity gets dtoClazz FooConfig and entityClazz FooEntity.
     */
    protected AAppComponentConfigObjectPersistorBean() {

        Type classType = TypeToken.of(getClass()).getSupertype(AAppComponentConfigObjectPersistorBean.class).getType();
        Type[] configTypes = ((ParameterizedType) classType).getActualTypeArguments();

        this.dtoClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
        this.entityClazz = ReflectionHelpers.castUnchecked(configTypes[1]);

        // Checks the no-arg constructor once at bean construction, so a bad entity class fails
        // here rather than at the first create or update.
        try {
            entityClazz.getConstructor(new Class[]{});
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Entity class should have constructor with no parameters :" + entityClazz.getSimpleName(), e);
        }
    }

    /**
     * Wires the collaborators directly instead of through container injection; this() runs first
     * so the DTO and entity classes are still resolved.
     */
    protected AAppComponentConfigObjectPersistorBean(SessionContext context, IApplicationComponentManagerInternal applicationComponentManager,
                                                      IIdentityManager identityManager, AuditLogService auditLogService) {
        this();
        this.context = context;
        this.applicationComponentManager = applicationComponentManager;
        this.auditLogService = auditLogService;
        this.identityManager = identityManager;
    }

    /**
     * Goes through _createEntity, so the owning component is checked before anything is written.
     */
    public T _create(T object) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        E entity = _createEntity(object);
        return entity.toDTO();
    }

    /**
     * Same as _create but skips the component check; the name check and validateOnCreate still
     * run.
     */
    public T _createInternal(T object) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        E entity = _createEntityInternal(object);
        return entity.toDTO();
    }

    public E _createEntity(T object) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        // Throws ObjectNotFoundException when the component lookup returns null; the name is only
        // used in the message.
        checkAccount(object.getApplicationComponentId(), object.getName());
        return _createEntityInternal(object);
    }

    private E _createEntityInternal(T object) throws ObjectAlreadyExistsException,
                                                     IllegalObjectStateException, ServerException {
        // verify unique name
        verifyUniqueName(object, object.getApplicationComponentId());
        // Runs after the name check, so a duplicate name is reported before any subclass
        // validation.
        validateOnCreate(object);
        
        E entity = getEmptyEntity();
        entity.fromDTO(object, getEntityManager());
        // The hook sees an entity already filled from the DTO, so it can override or add fields
        // before persist.
        setCustomCreateProperties(entity, object);
        getEntityManager().persist(entity);

        // log create action on audit log
        auditLogService.attachAuditSession(entity);

        return entity;
    }

    /**
     * No-op by default; any ServerException it throws aborts the create before persist.
     */
    protected void setCustomCreateProperties(E entity, T object) throws ServerException {
    }

    public void _delete(long id) throws ObjectNotFoundException, ServerException {
        // Throws for an unknown id or a component that is no longer found; validateOnDelete may
        // then block removal by throwing before remove runs.
        E entity = getConfigEntity(id, true);
        validateOnDelete(entity);
        // log delete action on audit log
        auditLogService.attachAuditSession(entity);
        getEntityManager().remove(entity);
    }

    protected T _update(T object) throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
        E merged = _updateEntity(object);
        return merged.toDTO();
    }

    protected E _updateEntity(T object) throws ObjectNotFoundException, IllegalObjectStateException,
            ServerException {
        // Loads in throwing mode, so an unknown id or missing component ends the update before any
        // checks.
        E existingEntity = getConfigEntity(object.getId(), true);
        // verify unique name
        verifyUniqueName(object, existingEntity.getApplicationComponent().getId());
        // check if application component has changed
        verifyApplicationComponentAssignmentSame(object, existingEntity);

        // Runs only after the name and component checks have passed.
        validateOnUpdate(object, existingEntity);

        E entity = getEmptyEntity();
        // The entity is built fresh from the DTO rather than edited in place, and this flag marks
        // it as carrying an update.
        entity.setUpdateFromNewEntity(true);
        entity.fromDTO(object, getEntityManager());
        setCustomUpdateProperties(entity, object, existingEntity);
        // save audit log entries on updated entity to propertyChangeEvents variable before merge
        Collection<PropertyChangeEvent> propertyChangeEvents = entity.getPropertyChanges();

        // merge copies the new entity's state onto the managed instance with the same id, loaded
        // above, and returns that instance, not entity; everything after this works on merged.
        E merged = getEntityManager().merge(entity);
        // set audit log entries on merged audit log - it repairs it after merge, when they are removed
        merged.setPropertyChanges(propertyChangeEvents);

        // log update action on audit log
        auditLogService.attachAuditSession(merged);

        return merged;
    }

    protected void setCustomUpdateProperties(E entity, T object, E existingEntity) throws ServerException {
    }

    /**
     * Uses non-throwing mode, so both an unknown id and an unreachable component give null.
     */
    protected T _getById(long id) throws ServerException {
        E entity = getConfigEntity(id, false);
        if (entity == null) {
            return null;
        }
        return entity.toDTO();
    }

    protected T _getByNameForApplicationComponent(long applicationComponentId, String name) throws ServerException {
        // A missing component throws, while a missing name below only gives null.
        if (!checkAccount(applicationComponentId)) {
            throw new ObjectNotFoundException("ApplicationComponent with id:" + applicationComponentId +
                                                      " does not exist");
        }
        E entity = _getEntityByNameForApplicationComponent(applicationComponentId, name);
        if (entity == null) {
            return null;
        }else {
            return entity.toDTO();
        }
    }

    protected E _getEntityByNameForApplicationComponent(long applicationComponentId, String name) throws ServerException {
        // getSingleResult throws NonUniqueResultException if two rows match; verifyUniqueName
        // keeps names unique per component. Only NoResultException is turned into null.
        Query query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName() + " e where e.applicationComponent.id = :applicationComponentId and e.name = :name");
        query.setParameter("name", name);
        query.setParameter("applicationComponentId", applicationComponentId);
        // Asks Hibernate to serve repeated identical queries from its query cache.
        query.setHint("org.hibernate.cacheable", true);
        try {
            return (E)query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    protected T[] _getAllForApplicationComponent(long applicationComponentId) throws ServerException {
        if (!checkAccount(applicationComponentId)) {
            throw new ObjectNotFoundException("ApplicationComponent with id:" + applicationComponentId +
                                                      " does not exist");
        }
        // The Internal variant skips the component check, so callers that use it directly get no
        // ObjectNotFoundException.
        return _getAllForApplicationComponentInternal(applicationComponentId);
    }

    protected T[] _getAllForApplicationComponentInternal(long applicationComponentId) {
        // dtoClazz is passed so the result is a typed T[] rather than Object[].
        return AEntity.toDTOs(_getAllEntitiesForApplicationComponent(applicationComponentId), dtoClazz);
    }

    protected List<E> _getAllEntitiesForApplicationComponent(long applicationComponentId) {
        Query query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName()
                                                             + " e where e.applicationComponent.id = :applicationComponentId");
        query.setParameter("applicationComponentId", applicationComponentId);
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }

    /**
     * Returns ids only, performs no component check, and, unlike the other reads, sets no cache
     * hint.
     */
    protected List<Long> getAllEntitiesForApplicationComponents(Set<Long> applicationComponentIds) {
        Query query = getEntityManager().createQuery("select e.id from " + entityClazz.getSimpleName()
                         + " e where e.applicationComponent.id IN (:applicationComponentIds)");
        query.setParameter("applicationComponentIds", applicationComponentIds);
        return query.getResultList();
    }

    protected String[] _getAllNamesForApplicationComponent(long applicationComponentId) throws ServerException {
        // Same check-then-delegate pattern as _getAllForApplicationComponent.
        if (!checkAccount(applicationComponentId)) {
            throw new ObjectNotFoundException("ApplicationComponent with id:" + applicationComponentId +
                                                      " does not exist");
        }
        return _getAllNamesForApplicationComponentInternal(applicationComponentId);
    }

    protected String[] _getAllNamesForApplicationComponentInternal(long applicationComponentId) throws ServerException {
        return _getAllEntityNamesForApplicationComponent(applicationComponentId);
    }

    private String[] _getAllEntityNamesForApplicationComponent(long applicationComponentId)
            throws ServerException {
        Query query = getEntityManager().createQuery("select e.name from " + entityClazz.getSimpleName()
                                                             + " e where e.applicationComponent.id = :applicationComponentId");
        query.setParameter("applicationComponentId", applicationComponentId);
        // toArray with an empty array allocates a String[] sized to the result list.
        return (String[]) query.getResultList().toArray(new String[0]);
    }

    /**
     * In throwing mode, a missing row throws and a missing component throws via checkAccount(id,
     * name). In lenient mode both cases return null, for example find returning an entity whose
     * component lookup is null.
     */
    public E getConfigEntity(long id, boolean throwExceptionOnError)
            throws ObjectNotFoundException, ServerException {
        E entity = getEntityManager().find(entityClazz, id);
        auditLogService.attachAuditSession(entity);
        if (throwExceptionOnError) {
            if (entity == null) {
                throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + id + " does not exist. ");
            }
            checkAccount(entity.getApplicationComponent().getId(), entity.getName());

        } else {
            if (entity == null) {
                return null;
            } else if (!checkAccount(entity.getApplicationComponent().getId())) {
                return null;
            }
        }
        return entity;
    }

    /**
     * Gives a new detached instance on each call; reflection failures are wrapped in
     * RuntimeException, matching the constructor check.
     */
    private E getEmptyEntity() {
        try {
            E newInstance = entityClazz.getConstructor().newInstance();
            auditLogService.attachAuditSession(newInstance);
            return newInstance;
        } catch (Exception e) {
            throw new RuntimeException("Entity class should have constructor with no parameters :" + entityClazz.getSimpleName(), e);
        }
    }

    /**
     * Lookup failures are turned into false, so callers cannot tell a lookup error from an absent
     * component.
     */
    public boolean checkAccount(long id) {
        try {
            ApplicationComponentEntity app = applicationComponentManager.getApplicationComponentEntity(id, false);
            if (app != null) {
                return true;
            }
            return false;
        } catch (ServerException ex) {
            return false;
        }
    }

    protected void checkAccount(long id, String objName) throws ServerException {
        // Unlike the boolean variant, a ServerException from the lookup propagates to the caller.
        ApplicationComponentEntity app = applicationComponentManager.getApplicationComponentEntity(id, false);
        if (app == null) {
            throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + objName +
                                                      " belongs to applicationComponent: " + id +
                                                      " which is not present in the system");
        }
    }

    /**
     * Excludes the object's own id so it does not clash with itself. For example, updating id 7
     * named x in component 3 passes when only row 7 has x, but throws if row 9 in component 3 is
     * also named x.
     */
    protected void verifyUniqueName(T object, long appComponentId) throws ObjectAlreadyExistsException {

        Query query = getEntityManager().createQuery("select e.name from " + entityClazz.getSimpleName() +
                " e  where e.applicationComponent.id = :applicationComponentId and e.id != :objectId and e.name = :name");
        query.setParameter("applicationComponentId", appComponentId);
        query.setParameter("objectId", object.getId());
        query.setParameter("name", object.getName());
        if (!query.getResultList().isEmpty()) {
            throw new ObjectAlreadyExistsException("ApplicationComponent object " + dtoClazz.getSimpleName() + ":" +
                    object.getName() + " is already present in applicationComponent " + appComponentId);
        }
    }

    private void verifyApplicationComponentAssignmentSame(T object, E existingEntity) throws IllegalObjectStateException {
        // Compares the stored component with the DTO's; any difference ends the update with
        // IllegalObjectStateException.
        if (existingEntity.getApplicationComponent().getId() != object.getApplicationComponentId()) {
            throw new IllegalObjectStateException("ApplicationComponent of the object id:" + object.getId() +
                                                  " cannot be changed");
        }
    }

    /**
     * Here, the implementer can validate the fact that the object being created/saved can be done under this context.
     */
    protected void validateOnCreate(T object) throws ServerException {
    }

    /**
     * The subclass needs to override this method and validate that the object
     * that is being updated can be updated.
     */
    protected void validateOnUpdate(T object, E existingEntity) throws ServerException {
    }

    //Also a good place for checking if the object is being used elsewhere and hence if it can be deleted or not
    protected void validateOnDelete(E entity) throws ServerException {
    }
}
