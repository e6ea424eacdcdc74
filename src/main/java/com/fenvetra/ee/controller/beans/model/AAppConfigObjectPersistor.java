/*
 * Stores application configuration objects by turning DTOs of type T into entities of type E and
 * back. The actual reads and writes go through an AppConfigObjectDao, and access checks go through
 * the application service. The constructor reads T and E from the concrete subclass's type
 * arguments. It uses them to build empty entities and to name the DTO type in error messages. Most
 * operations come in two forms: one checks the caller's access to the owning application, and an
 * "Internal" form skips that check. Create and update check name uniqueness and run subclass
 * validation hooks before writing through the DAO.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.apm.IApplicationService;
import com.google.common.reflect.TypeToken;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for custom DB storage of AAppConfig objects.
 */
public abstract class AAppConfigObjectPersistor<T extends AAppConfigObject, E extends AAppConfigEntity<T>>
{

    private static final Logger LOGGER = LoggerFactory.getLogger(AAppConfigObjectPersistor.class.getName());

    protected IApplicationManagerInternal applicationManager;

    private AuditLogService auditLogService;

    private IApplicationService applicationService;

    protected final Class<T> dtoClazz;

    protected final Class<E> entityClazz;

    private AppConfigObjectDao<Long, T, E> appConfigObjectDao;

    @SuppressWarnings("unchecked")
    public AAppConfigObjectPersistor(IApplicationManagerInternal applicationManager, AuditLogService auditLogService,
            IApplicationService applicationService, AppConfigObjectDao<Long, T, E> appConfigObjectDao)
    {
        // TypeToken resolves this supertype as seen from the runtime subclass. The cast to
        // ParameterizedType and the later casts to Class assume the subclass fixes both type
        // arguments to concrete classes.
        Type self = TypeToken.of(this.getClass()).getSupertype(AAppConfigObjectPersistor.class).getType();
        Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();

        // Resolve the concrete DTO and entity classes from the subclass's type arguments.
        this.dtoClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
        // Index 0 is T and index 1 is E, matching the order of the class's type parameters.
        this.entityClazz = ReflectionHelpers.castUnchecked(configTypes[1]);
        this.applicationManager = applicationManager;
        this.applicationService = applicationService;
        this.auditLogService = auditLogService;
        this.appConfigObjectDao = appConfigObjectDao;
    }

    /**
     * Goes through createEntity, so the application is checked before anything is written. The
     * stored entity is then converted back to a DTO.
     */
    public T create(T object) throws ServerException
    {
        E entity = createEntity(object);
        return entity.toDTO();
    }

    /**
     * Same as create but with no check on the application or account.
     */
    public T createInternal(T object) throws ServerException
    {
        E entity = createEntityInternal(object);
        return entity.toDTO();
    }


    public E createEntity(T object) throws ServerException
    {
        // Throws ObjectNotFoundException when the application or its account id is missing, and
        // lets permission failures from the service propagate. In either case nothing is created.
        checkAccount(object.getApplicationId(), object.getName());
        return createEntityInternal(object);
    }



    /**
     * The order matters: the name must be unique within the application, then the subclass hook
     * validates, and only then does the DAO write.
     */
    private E createEntityInternal(T object) throws ServerException
    {
        // Check for naming conflict
        appConfigObjectDao.verifyUniqueName(object, object.getApplicationId());

        validateOnCreate(object);

        E entity = getEmptyEntity(); //NOSONAR
        // The entity returned by the DAO replaces the empty instance, so the trace line and the
        // caller work with what the DAO gave back.
        entity = appConfigObjectDao.createEntity(object, entity);

        if (LOGGER.isTraceEnabled())
        {
            LOGGER.trace("creating an entity of type " + entity.getClass().getName() + " with name " + entity.getName()
                    + " and id " + entity.getId());
        }
        return entity;
    }


    /**
     * Loads by id with no account check and no existence check before the hooks and the delete.
     */
    public void deleteInternal(Long id) throws ServerException
    {
        E entity = appConfigObjectDao.findById(id);
        validateOnDelete(entity);
        appConfigObjectDao.delete(entity);
    }

    public void delete(Long id) throws ServerException
    {
        // With true, getConfigEntity either throws or returns a present Optional. A missing or
        // inaccessible entity therefore surfaces as an exception, not as a silent no-op.
        Optional<E> entity = getConfigEntity(id, true);
        if (entity.isPresent()) {
            E entityPresent = entity.get();
            validateOnDelete(entityPresent);
            //If the entity doesn't belong to the current session
            if (!appConfigObjectDao.contains(entityPresent))
            {
                entityPresent = appConfigObjectDao.findById(id);
            }
            appConfigObjectDao.delete(entityPresent);
        }
    }

    /**
     * Checks the caller's access through updateEntity; updateInternal below does the same update
     * without that check.
     */
    protected T update(T object) throws ServerException
    {
        E merged = updateEntity(object, true);
        return merged.toDTO();
    }

    protected T updateInternal(T object) throws ServerException
    {
        E merged = updateEntity(object, false);
        return merged.toDTO();
    }

    /**
     * With checkSecurity, lookup goes through getConfigEntity, which verifies the application and
     * permissions and throws when the id is unknown. Without it, the raw findById result is
     * wrapped so that null becomes empty. Either way, an absent entity ends in
     * ObjectNotFoundException.
     */
    protected E updateEntity(T object, boolean checkSecurity) throws ServerException
    {
        Optional<E> existingEntity;
        if (checkSecurity)
        {
            existingEntity = getConfigEntity(object.getId(), true);
        }
        else
        {
            existingEntity = Optional.ofNullable(appConfigObjectDao.findById(object.getId()));
        }
        if (!existingEntity.isPresent())
        {
            throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + object.getId() + " does not exist. ");
        }

        // Uniqueness is checked against the stored entity's application. The next line then
        // rejects a DTO that names a different application.
        appConfigObjectDao.verifyUniqueName(object, existingEntity.get().getApplication().getId());
        verifyApplicationAssignmentSame(object, existingEntity.get());
        validateOnUpdate(object, existingEntity.get());

        // A fresh entity is filled from the DTO instead of editing the stored one. The subclass
        // hook can copy over anything the DTO does not carry, taking it from the existing entity.
        E entity = getEmptyEntity();


        appConfigObjectDao.fromDto(object, entity);
        setCustomUpdateProperties(entity, object, existingEntity.get());
        // The recorded property changes are copied into a new list before the DAO update. The
        // entity the update returns replaces the local one, and the changes are set back on it.
        Collection<PropertyChangeEvent> propertyChanges = new ArrayList<>(entity.getPropertyChanges());
        entity =  appConfigObjectDao.update(entity);
        entity.setPropertyChanges(propertyChanges);

        // The audit session is attached to the entity returned by the update, not to the one built
        // from the DTO.
        auditLogService.attachAuditSession(entity);


        if (LOGGER.isTraceEnabled())
        {
            LOGGER.trace("updating an entity of type " + entity.getClass().getName() + " with name " + entity.getName() + " and id " + entity.getId());
        }
        return entity;
    }

    /**
     * No-op by default; subclasses override it to merge fields from the stored entity into the new
     * one.
     */
    protected void setCustomUpdateProperties(E entity, T object, E existingEntity) throws ServerException
    {
    }

    /**
     * Uses the non-throwing lookup, so an unknown id and a denied application both give an empty
     * Optional.
     */
    protected Optional<T> getById(long id) throws ServerException
    {
        Optional<E> entity = getConfigEntity(id, false);
        return entity.map(AEntity::toDTO);
    }

    /**
     * Unlike getById, this returns null, not an empty Optional, when no object has that name. An
     * inaccessible application throws with the same "does not exist" message as a missing one.
     */
    protected T getByNameForApplication(long applicationId, String name, boolean onlySummaryDTO) throws ServerException
    {

        if (!checkAccount(applicationId))
        {
            throw new ObjectNotFoundException("Application with id:"+applicationId+" does not exist");
        }

        Optional<E> entity = appConfigObjectDao.getEntityByNameForApplication(applicationId, name);
        if (!entity.isPresent())
        {
            return null;
        }
        if (onlySummaryDTO)
        {
            return entity.get().toSummaryDTO();
        }
        else
        {
            return entity.get().toDTO();
        }
    }


    /**
     * Checks access first, then uses the unchecked variant below to choose between full and
     * summary DTOs.
     */
    protected T[] getAllForApplication(long applicationId, boolean onlySummaryDTOs) throws ServerException
    {
        if (!checkAccount(applicationId))
        {
            throw new ObjectNotFoundException("Application with id:"+applicationId+" does not exist");
        }
        return getAllForApplicationInternal(applicationId, onlySummaryDTOs);
    }

    protected T[] getAllForApplicationInternal(long applicationId, boolean onlySummaryDTOs)
    {
        if (onlySummaryDTOs)
        {
            return getAllSummariesForApplicationInternal(applicationId);
        }
        else
        {
            return getAllForApplicationInternal(applicationId);
        }
    }

    /**
     * Public and unchecked: it builds DTOs for every entity of the application without any account
     * verification.
     */
    public T[] getAllForApplicationInternal(long applicationId)
    {

        return AEntity.toDTOs(appConfigObjectDao.getAllEntitiesForApplication(applicationId), dtoClazz);
    }


    protected T[] getAllSummariesForApplicationInternal(long applicationId)
    {
        return AEntity.toSummaryDTOs(appConfigObjectDao.getAllEntitiesForApplication(applicationId), dtoClazz);
    }


    /**
     * Returns only the names, with the same access check and exception as the other
     * per-application queries.
     */
    protected String[] getAllNamesForApplication(long applicationId) throws ServerException
    {
        if (!checkAccount(applicationId))
        {
            throw new ObjectNotFoundException("Application with id:"+applicationId+" does not exist");
        }
        return appConfigObjectDao.getAllEntityNamesForApplication(applicationId);
    }

    /**
     * Looks up the configuration entity with the given id. When throwExceptionOnError is set, a missing entity
     * or a missing application raises an exception; otherwise an empty Optional is returned if the entity is
     * missing or the account has no access to its application.
     *
     * @param id                   - id of the ConfigEntity to retrieve
     * @param throwExceptionOnError - throw exceptions as needed - otherwise return an Optional that is empty.
     * @return - Optional of the retrieved Entity
     */
    public Optional<E> getConfigEntity(long id, boolean throwExceptionOnError) throws ServerException
    {
        E entity = appConfigObjectDao.findById(id);
        auditLogService.attachAuditSession(entity);

        // Check that the object exists.
        if (throwExceptionOnError)
        {
            if (entity == null)
            {
                throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + id + " does not exist. ");
            }
            // Throws when the application, its account or the permission is missing, so reaching
            // the return means access was granted.
            checkAccount(entity.getApplication().getId(), entity.getName());
        }
        else if (entity == null || !checkAccount(entity.getApplication().getId()))
        {
            // Here a missing entity and a failed access check give the same empty result, so
            // callers cannot tell them apart.
            return Optional.empty();
        }
        return Optional.of(entity);
    }


    /**
     * Needs a public no-argument constructor on E. Any reflection failure is rethrown unchecked,
     * with the entity class name in the message.
     */
    protected E getEmptyEntity()
    {
        try
        {
            E newInstance = entityClazz.getConstructor().newInstance();
            auditLogService.attachAuditSession(newInstance);
            return newInstance;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Entity class should have constructor with no parameters :" + entityClazz.getSimpleName(), e);
        }
    }

    /**
     * Boolean form of the access check: it returns false when the application has no account id or
     * when the permission check throws ServerException. Other exceptions still propagate.
     */
    public final boolean checkAccount(long appId)
    {
        Optional<Long> accountId = applicationService.getAccountIdForApplication(appId);
        if (!accountId.isPresent())
        {
            return false;
        }
        try
        {
            applicationService.checkPermissionsForApplication(appId, accountId.get());
        }
        catch (ServerException se)
        {
            return false;
        }
        return true;
    }

    /**
     * Checks that the application with given applicationId exists and that its account has permissions for it
     */
    protected void checkAccount(long appId, String objName) throws ServerException
    {
        // The application must exist here, while the account lookup below can still fail on its
        // own. Both cases report the object as belonging to an application not present in the
        // system.
        ApplicationEntity app = applicationManager.getApplicationEntity(appId, false);
        if (app == null)
        {
            throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + objName + " belongs to application: " + appId + " which is not present in the system");
        }
        Optional<Long> accountId = applicationService.getAccountIdForApplication(appId);
        if (!accountId.isPresent())
        {
            throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + objName + " belongs to application: " + appId + " which is not present in the system");
        }
        // Permission failures are not caught here; they reach the caller as the service's own
        // ServerException.
        applicationService.checkPermissionsForApplication(appId, accountId.get());
    }


    /**
     * An update may not move an object to another application; only the id is compared.
     */
    protected void verifyApplicationAssignmentSame(T object, E existingEntity) throws IllegalObjectStateException
    {
        if (existingEntity.getApplication().getId() != object.getApplicationId())
        {
            throw new IllegalObjectStateException("Application of the object id:" + object.getId() + " cannot be changed");
        }
    }

    /**
     * The three validation hooks do nothing by default. A subclass throws ServerException from
     * them to veto a create, update or delete before the DAO is called.
     */
    protected void validateOnCreate(T object) throws ServerException{

    }
    protected void validateOnUpdate(T object, E existingEntity) throws ServerException{

    }
    protected void validateOnDelete(E entity) throws ServerException{

    }
}
