package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.SessionContext;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

import org.apache.commons.lang.ArrayUtils;

/**
 * Superclass for beans that manage application configuration objects.
 * <p>
 * Provides the database and security related tasks common to application objects, such as CRUD operations
 * in a secured and an internal variant.
 *
 * @param <T> the DTO type
 * @param <E> the entity type
 */
public abstract class AAppConfigObjectPersistorBean<T extends AAppConfigObject, E extends AAppConfigEntity<T>> extends AControllerSessionBean
{
    private static final Logger logger = Logger.getLogger(AAppConfigObjectPersistorBean.class.getName());

    /**
     * Field injection fills these when the injector creates the bean; the other constructors
     * assign them directly.
     */
    @Inject
    protected IApplicationManagerInternal applicationManager;
    @Inject
    private AuditLogService              auditLogService;
    @Inject
    private IApplicationService          applicationService;

    /**
     * These are final and set in every constructor from the subclass's type arguments. All JPQL in
     * this class uses entityClazz's simple name as the entity name.
     */
    protected final Class<T>         dtoClazz;
    protected final Class<E>         entityClazz;

    protected AAppConfigObjectPersistorBean()
    {
        // Reads T and E from the concrete subclass's declared supertype. For example, a subclass
        // extending AAppConfigObjectPersistorBean<FooDTO, FooEntity> gets dtoClazz FooDTO and
        // entityClazz FooEntity. The subclass must bind both type arguments directly, so a raw
        // subclass fails the ParameterizedType cast when the bean is built.
        Type self = TypeToken.of(getClass()).getSupertype(AAppConfigObjectPersistorBean.class).getType();
        Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();
        dtoClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
        entityClazz = ReflectionHelpers.castUnchecked(configTypes[1]);

        try
        {
            // getConstructor finds only a public no-arg constructor. Checking here makes a
            // misdeclared entity fail when the bean is built, rather than on the first create or
            // update through getEmptyEntity.
            entityClazz.getConstructor();
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException("Entity class should have constructor with no parameters :" + entityClazz.getSimpleName(), e);
        }
    }

    protected AAppConfigObjectPersistorBean(SessionContext context, IApplicationManagerInternal applicationManager, IIdentityManager identityManager,
                                         AuditLogService auditLogService, IApplicationService applicationService)
    {
        // Delegates to the no-arg constructor for type resolution. The dependencies that would
        // otherwise be injected are then set by hand.
        this();
        this.context = context;
        this.applicationManager = applicationManager;
        this.auditLogService = auditLogService;
        this.identityManager = identityManager;
        this.applicationService = applicationService;
    }

    /**
     * Ctr to provide mock objects in tests.
     * @param entityManagerProvider providing an entity manager for DB access.
     * @param requestContextOptionalProvider providing optional request contexts inside control mechanisms which are
     * based on request coordinates (e.g. the user for which this request was made).
     * @param txnSyncRegistry for transactional caching.
     * @param configManager for registering config events.
     * @param eventProcessor for posting events.
     * @param permissionManager for securing accesses.
     * @param identityManager for retrieving entities with controlled access (e.g. accounts which are accessible to
     * the requesting user).
     * @param metadataCache for caching.
     * @param context providing a context with locale and session information.
     * @param applicationManager for getting info on applications.
     * @param auditLogService for auditing changes.
     * @param mdsFlags for feature-control.
     * @param edHelper containing information on the entities.
     * @param applicationService for checking the application's account and the user's permissions for it.
     */
    @VisibleForTesting
    protected AAppConfigObjectPersistorBean(@NonNull Provider<EntityManager> entityManagerProvider,
                                            @NonNull RequestContextOptionalProvider requestContextOptionalProvider,
                                            @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
                                            @NonNull IConfigurationManagerInternal configManager,
                                            @NonNull IEventProcessorBus eventProcessor,
                                            @NonNull IPermissionsManagerInternal permissionManager,
                                            @NonNull IIdentityManager identityManager,
                                            @NonNull IMetadataCache metadataCache,
                                            @NonNull SessionContext context,
                                            @NonNull IApplicationManagerInternal applicationManager,
                                            @NonNull AuditLogService auditLogService,
                                            @NonNull MdsFlags mdsFlags,
                                            @NonNull EntityDefinitionHelper edHelper,
                                            @NonNull IApplicationService applicationService)
    {
        super(entityManagerProvider,
              requestContextOptionalProvider,
              txnSyncRegistry,
              configManager,
              eventProcessor,
              permissionManager,
              identityManager,
              metadataCache,
              mdsFlags, edHelper);

        // These checks can only run after the super constructor call, since Java requires that
        // call to come first.
        if (entityManagerProvider == null)
        {
            throw new NullPointerException("entityManagerProvider");
        }
        if (requestContextOptionalProvider == null)
        {
            throw new NullPointerException("requestContextOptionalProvider");
        }
        if (txnSyncRegistry == null)
        {
            throw new NullPointerException("txnSyncRegistry");
        }
        if (configManager == null)
        {
            throw new NullPointerException("configManager");
        }
        if (eventProcessor == null)
        {
            throw new NullPointerException("eventProcessor");
        }
        if (permissionManager == null)
        {
            throw new NullPointerException("permissionManager");
        }
        if (identityManager == null)
        {
            throw new NullPointerException("identityManager");
        }
        if (metadataCache == null)
        {
            throw new NullPointerException("metadataCache");
        }
        if (context == null)
        {
            throw new NullPointerException("context");
        }
        if (applicationManager == null)
        {
            throw new NullPointerException("applicationManager");
        }
        if (auditLogService == null)
        {
            throw new NullPointerException("auditLogService");
        }
        if (mdsFlags == null)
        {
            throw new NullPointerException("mdsFlags");
        }
        if (edHelper == null)
        {
            throw new NullPointerException("edHelper");
        }

        // This constructor must call the argument-taking super constructor, so it cannot delegate
        // to this(). The type resolution and the constructor check are repeated here and have to
        // stay in step with the no-arg constructor.
        Type self = TypeToken.of(getClass()).getSupertype(AAppConfigObjectPersistorBean.class).getType();
        Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();
        dtoClazz = ReflectionHelpers.castUnchecked(configTypes[0]);
        entityClazz = ReflectionHelpers.castUnchecked(configTypes[1]);

        try
        {
            entityClazz.getConstructor();
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException("Entity class should have constructor with no parameters :" + entityClazz.getSimpleName(), e);
        }

        // context, applicationManager, auditLogService and applicationService are assigned after the
        // type resolution; identityManager was handed to the super constructor.
        this.context = context;
        this.applicationManager = applicationManager;
        this.auditLogService = auditLogService;
        this.applicationService = applicationService;
    }

    /**
     * Creates a new object that takes part in an application. Performs validation, etc.
     *
     * @param object the object to be created
     * @return the object returned to the user.
     * @throws ObjectAlreadyExistsException if the object already exists
     * @throws IllegalObjectStateException if the object being created is in an illegal state
     * @throws ServerException if an internal error occurs
     */
    public T _create(T object) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        // Goes through _createEntity, which checks that the application exists and the user may
        // access it before anything is created.
        E entity = _createEntity(object);
        return entity.toDTO();
    }

    public T _createInternal(T object) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        // Skips the application and permission check of _create. Name uniqueness and
        // validateOnCreate still apply.
        E entity = _createEntityInternal(object);
        return entity.toDTO();
    }

    /**
     * {@link #_create(AAppConfigObject)} only returns the object's DTO. This method returns the entity instead.
     *
     * @return E the entity object if everything goes fine, throws an exception otherwise.
     */
    public E _createEntity(T object) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        // Check that the object's application exists
        checkAccount(object.getApplicationId(), object.getName());

        // Proceed to the creation of this object.
        return _createEntityInternal(object);
    }

    /**
     * Internal implementation of object creation. Still responsible for all business logic related to objects creation
     * as a
     * whole type but w/o any security checks. This method is safe to be used by other manager beans to the extent that
     * the
     * business logic for creation of the object remains consistent.
     */
    private E _createEntityInternal(T object) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {

        // Check if there is no other object with the same name belonging to same application
        verifyUniqueName(object, object.getApplicationId());

        // Do any necessary validation for the given object being created. Subclasses may override.
        validateOnCreate(object);

        // Creates an empty object with no args constructor
        E entity = getEmptyEntity();

        // Copy content from DTO to entity
        EntityManager entityManager = getEntityManager();
        entity.fromDTO(object, entityManager);

        // Only the exact tier entity class gets an id from getNextAvailableTierID and a starting
        // version of 0. Subclasses of ApplicationComponentEntity do not match equals. These are
        // set after fromDTO, so the DTO copy cannot overwrite them; other entity types get no id
        // here.
        if(entityClazz.equals(ApplicationComponentEntity.class)) {
            // getting next available tier id
            long nextTierID = ApplicationComponentManagerBean.getNextAvailableTierID(entityManager);
            entity.setId(nextTierID);
            entity.setVersion(0);
        }

        // Persist the entity in DB.
        auditLogService.attachAuditSession(entity);
        // The audit session is attached before persist, so it is on the entity when the insert is
        // queued.
        entityManager.persist(entity);

        // The guard keeps the string concatenation and the getName and getId calls off the path
        // when FINE is disabled.
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("creating an entity of type " + entity.getClass().getName() + " with name " + entity.getName() + " and id " + entity.getId());
        }

        return entity;
    }

    /**
     * Deletes an Object w/o performing any security checks.
     *
     * @param id the object's id
     * @throws ServerException if an internal error occurs
     */
    public void _deleteInternal(long id) throws ObjectNotFoundException, ServerException
    {
        // Unlike _delete, there is no permission check and a missing id is not turned into
        // ObjectNotFoundException. find returns null, and that null is what validateOnDelete and
        // remove receive.
        E entity = getEntityManager().find(entityClazz, id);
        validateOnDelete(entity);
        getEntityManager().remove(entity);
    }

    /**
     * Deletes an Object. If object doesn't exist or a security check fails it throws an exception.
     *
     * @param id the object's id
     * @throws ObjectNotFoundException if no object exists by given id
     * @throws ServerException if an internal error occurs
     */
    public void _delete(long id) throws ObjectNotFoundException, ServerException
    {
        // Throws for an unknown id, a missing application or denied permission before
        // validateOnDelete runs.
        E entity = getConfigEntity(id, true);
        validateOnDelete(entity);

        // If necessary, execute a query to attach the entity to this Session.
        if(!getEntityManager().contains(entity))
        {
            // remove accepts only an entity managed by this persistence context, so a detached
            // instance is replaced by the managed one found by id.
            entity = getEntityManager().find(entityClazz, id);
        }

        getEntityManager().remove(entity);
    }

    /**
     * Updates the Object.
     */
    protected T _update(T object) throws ObjectNotFoundException, IllegalObjectStateException, ServerException
    {
        // This is the security-checked path; _updateInternal differs only in passing false.
        E merged = _updateEntity(object, true);
        return merged.toDTO();
    }

    /**
     * Updates the Object w/o performing any security checks
     */
    protected T _updateInternal(T object) throws ObjectNotFoundException, IllegalObjectStateException, ServerException
    {
        E merged = _updateEntity(object, false);
        return merged.toDTO();
    }

    /**
     * Updates the Object
     * <p> {@link #_update(AAppConfigObject)} only returns the object's DTO. This method returns the entity instead.
     *
     * @param checkSecurity if true then the implementation treats id as 'external-id-object' and thus validates user
     * permissions to get access to this object. If false then id is considered an internal id.
     */
    protected E _updateEntity(T object, boolean checkSecurity) throws ObjectNotFoundException, IllegalObjectStateException, ServerException
    {
        E existingEntity;

        // With checkSecurity, getConfigEntity throws on a missing object, a missing application or
        // denied permission. Without it, only a missing row is rejected.
        if(checkSecurity)
        {
            existingEntity = getConfigEntity(object.getId(), true);
        }
        else
        {
            existingEntity = getEntityManager().find(entityClazz, object.getId());
            if (existingEntity == null)
                throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + object.getId() + " does not exist. ");
        }

        // Check if there is no other object with the same name belonging to same application
        verifyUniqueName(object, existingEntity.getApplication().getId());

        // Uniqueness was checked within the stored entity's application. This check then rejects a
        // DTO naming any other application, so an update can never move an object between
        // applications.
        verifyApplicationAssignmentSame(object, existingEntity);

        // Do any necessary validation for the given object being updated. Subclasses may override.
        validateOnUpdate(object, existingEntity);

        // Creates an empty object with no args constructor
        E entity = getEmptyEntity();

        // Copy content from DTO to entity
        entity.fromDTO(object, getEntityManager());

        // The hook runs on the fresh instance after fromDTO and before merge, so whatever it sets
        // is written by the merge. Its property changes are also picked up by the copy below.
        setCustomUpdateProperties(entity, object, existingEntity);

        // Copy the property changes so they can be set again on the merged entity
        Collection<PropertyChangeEvent> propertyChanges = new ArrayList<>();
        // merge returns the managed instance rather than the one passed in, so the property change
        // events recorded on the detached instance by fromDTO and setCustomUpdateProperties are
        // copied out first. They are set again on the returned instance below.
        for(PropertyChangeEvent pCE : entity.getPropertyChanges())
        {
            propertyChanges.add(pCE);
        }

        // Update the entity with given information.
        entity = getEntityManager().merge(entity);

        // Puts the events copied above onto the managed instance that merge returned.
        entity.setPropertyChanges(propertyChanges);

        // On update the audit session goes on the merged instance, since that is the one the
        // persistence context tracks.
        auditLogService.attachAuditSession(entity);

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("updating an entity of type " + entity.getClass().getName() + " with name " + entity.getName() + " and id " + entity.getId());
        }

        return entity;
    }

    /**
     * Override to set any custom parameters on the returned entity object.
     *
     * @param entity the entity object
     * @param object the incoming DTO object
     * @param existingEntity the existing modeled object
     * @throws ServerException if an internal error occurs
     */
    protected void setCustomUpdateProperties(E entity, T object, E existingEntity) throws ServerException
    {
    }

    /**
     * Performs a search for an Application Object By id.
     *
     * @param id the Object id
     * @return the Object model or null if nothing is found
     * @throws ServerException if an internal error occurs
     */
    protected T _getById(long id) throws ServerException
    {
        // With false, a missing object and one in an application the user cannot access both come
        // back as null.
        E entity = getConfigEntity(id, false);
        // Either no entity exists or the user cannot access it
        if (entity == null)
        {
            return null;
        }

        return entity.toDTO();
    }

    /**
     * Performs a search for an Application Object By name.
     *
     * @param applicationId the applicationId id
     * @param name the object name
     * @return the Object model or null if nothing is found
     * @throws ServerException if an internal error occurs
     */
    protected T _getByNameForApplication(long applicationId, String name, boolean onlySummaryDTO) throws ServerException
    {
        // If the application is not present in the system or user has no access to it
        if (!checkAccount(applicationId))
        {
            // A missing application and a denied permission both surface as this same not-found
            // error.
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }

        // A null here means the application is accessible but holds no object of this name.
        E entity = _getEntityByNameForApplication(applicationId, name);
        // No object with this name in the application
        if (entity == null)
        {
            return null;
        }
        if (onlySummaryDTO)
        {
            return entity.toSummaryDTO();
        }

        return entity.toDTO();
    }

    protected E _getEntityByNameForApplication(long applicationId, String name) throws ServerException
    {
        // The JPQL uses the entity's simple class name, which matches JPA's default entity name;
        // only the name and application id are bound as parameters. getSingleResult throws
        // NonUniqueResultException on two matches. verifyUniqueName keeps names unique within an
        // application for objects saved through this class.
        Query query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName() + " e where e.application.id = :applicationId and e.name = :name");

        query.setParameter("name", name);
        query.setParameter("applicationId", applicationId);

        // Hibernate hint that lets this query use the query cache.
        query.setHint("org.hibernate.cacheable", true);

        try
        {
            // The unchecked cast relies on the query selecting rows of entityClazz.
            return (E) query.getSingleResult();
        }
        catch (NoResultException e)
        {
            // No matching row maps to null rather than an exception.
            return null;
        }
    }

    /**
     * Performs a search for an Application Object by Application ID. In some cases, only DTOs with summary information are returned.
     *
     * @param applicationId the Application of interest.
     * @param onlySummaryDTOs determines if only summary DTOS should be returned.
     * @return a list of Application Objects, summary DTOs or DTOs.
     * @throws ServerException if an internal error occurs.
     */
    protected T[] _getAllForApplication(long applicationId, boolean onlySummaryDTOs) throws ServerException
    {
        // If the application is not present in the system or user has no access to it
        if (!checkAccount(applicationId))
        {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }

        return _getAllForApplicationInternal(applicationId, onlySummaryDTOs);
    }

    /**
     * Dispatches on onlySummaryDTOs without any access check. Callers needing one go through
     * _getAllForApplication.
     */
    protected T[] _getAllForApplicationInternal(long applicationId, boolean onlySummaryDTOs) throws ServerException
    {
        if (onlySummaryDTOs)
        {
            return _getAllSummariesForApplicationInternal(applicationId);
        }

        return _getAllForApplicationInternal(applicationId);
    }

    /**
     * Performs a search for all Application Object by Application and convert it to DTO.
     *
     * @param applicationId the Application of interest.
     * @return a list of Application Object DTOs.
     */
    protected T[] _getAllForApplicationInternal(long applicationId)
    {
        return AEntity.toDTOs(_getAllEntitiesForApplication(applicationId), dtoClazz);
    }

    protected T[] _getAllSummariesForApplicationInternal(long applicationId)
    {
        return AEntity.toSummaryDTOs(_getAllEntitiesForApplication(applicationId), dtoClazz);
    }

    protected List<E> _getAllEntitiesForApplication(long applicationId)
    {
        String baseQueryStatement = "select e from " + entityClazz.getSimpleName() + " e where e.application.id = :applicationId";
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(baseQueryStatement);

        query.setParameter("applicationId", applicationId);

        return query.getResultList();
    }


    protected List<E> _getAllEntitiesById(long applicationId, long... entityIds)
    {
        final String query = "select e from " + entityClazz.getSimpleName() + " e where e.application.id = :applicationId and e.id in (:ids)";
        Query entityQuery = getEntityManager().createQuery(query);
        entityQuery.setParameter("applicationId", applicationId);
        // An IN parameter needs a collection of objects, so the long varargs are boxed. For
        // example, ids 3 and 7 become the list [3, 7].
        entityQuery.setParameter("ids", Arrays.asList(ArrayUtils.toObject(entityIds)));

        entityQuery.setHint("org.hibernate.cacheable", true);
        return entityQuery.getResultList();
    }

    protected List<E> _getAllEntitiesByNames(long applicationId, List<String> names)
    {
        final String query = "select e from " + entityClazz.getSimpleName() + " e where e.application.id = :applicationId and e.name in (:names)";
        Query entityQuery = getEntityManager().createQuery(query);
        entityQuery.setParameter("applicationId", applicationId);
        entityQuery.setParameter("names", names);

        entityQuery.setHint("org.hibernate.cacheable", true);
        return entityQuery.getResultList();
    }

    /**
     * Returns the entities of the application among the supplied ids.
     */
    protected List<E> _getExistingEntitiesForApplication(long applicationId, long... ids)
    {
        final String query = "select e from " + entityClazz.getSimpleName() + " e where e.application.id = :applicationId and e.id in (:ids)";
        Query entityQuery = getEntityManager().createQuery(query);
        entityQuery.setParameter("applicationId", applicationId);
        entityQuery.setParameter("ids", Arrays.asList(ArrayUtils.toObject(ids)));

        entityQuery.setHint("org.hibernate.cacheable", true);
        return entityQuery.getResultList();
    }

    protected Set<Long> getAllEntityIdsForApplications(Set<Long> applicationIds)
    {
        final String query = "select e.id from " + entityClazz.getSimpleName() + " e where e.application.id IN (:applicationIds)";

        Query entityQuery = getEntityManager().createQuery(query);
        entityQuery.setParameter("applicationIds", applicationIds);

        // Remove duplicate ids
        return new HashSet<>((List<Long>) entityQuery.getResultList());
    }

    protected Set<E> getEntitiesForApplications(Set<Long> applicationIds)
    {
        final String query = "select e from " + entityClazz.getSimpleName() + " e where e.application.id IN (:applicationIds)";

        Query entityQuery = getEntityManager().createQuery(query);
        entityQuery.setParameter("applicationIds", applicationIds);

        // Deduplication here depends on the entity's equals and hashCode.
        return new HashSet<>((List<E>) entityQuery.getResultList());
    }


    /**
     * Performs a search for all Application Objects in an Application.
     *
     * @param applicationId the Application to retrieve the Objects from
     * @return the array of names of the configuration objects
     * @throws ServerException if an internal error occurs
     */
    protected String[] _getAllNamesForApplication(long applicationId) throws ServerException
    {
        // If the application is not present in the system or user has no access to it
        if (!checkAccount(applicationId))
        {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }
        return _getAllNamesForApplicationInternal(applicationId);
    }

    protected String[] _getAllNamesForApplicationInternal(long applicationId) throws ServerException
    {
        return _getAllEntityNamesForApplication(applicationId);
    }

    private String[] _getAllEntityNamesForApplication(long applicationId) throws ServerException
    {
        final String query = "select e.name from " + entityClazz.getSimpleName() +
                            " e where e.application.id = :applicationId";

        Query entityQuery = getEntityManager().createQuery(query);
        entityQuery.setParameter("applicationId", applicationId);

        // An application with no objects yields an empty array, never null.
        return (String[])entityQuery.getResultList().toArray(new String[0]);
    }

    /**
     * Return an entity given an id
     *
     * @param id the entity id
     * @param throwExceptionOnError if true, throws when the entity or its application is missing; otherwise returns
     * null when the entity is missing or not accessible
     * @return E
     * @throws ServerException if the entity is not found and throwExceptionOnError is set
     */
    public E getConfigEntity(long id, boolean throwExceptionOnError) throws ServerException
    {
        E entity = getEntityManager().find(entityClazz, id);
        auditLogService.attachAuditSession(entity);

        // In throwing mode, a missing row gives ObjectNotFoundException, and the two-argument
        // checkAccount throws for a missing application or denied access. Otherwise both cases
        // return null.
        if(throwExceptionOnError){
            if (entity == null)
                throw new ObjectNotFoundException(dtoClazz.getSimpleName() + ": " + id + " does not exist. ");

            checkAccount(entity.getApplication().getId(), entity.getName());
        }
        else{
            if(entity == null)
            {
                return null;
            }

            // If the application is not present in the system or user has no access to it
            if(!checkAccount(entity.getApplication().getId()))
            {
                return null;
            }
        }

        return entity;
    }

    /**
     * Internal method. Returns an empty entity object, that will be later filled with data.
     */
    protected E getEmptyEntity()
    {
        try
        {
            // Uses the public no-arg constructor checked at construction. Every new instance gets
            // the audit session, so entities built for both create and update carry one.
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
     * Returns whether the application belongs to an account and the current user has permissions for it.
     */
    public final boolean checkAccount(long appId)
    {
        // Returns false when the application has no account or the permission check throws
        // ServerException. Any other exception from applicationService propagates.
        Optional<Long> accountId = applicationService.getAccountIdForApplication(appId);
        if (!accountId.isPresent()) {
            return false;
        }

        try
        {
            applicationService.checkPermissionsForApplication(appId, accountId.get());
            return true;
        }
        catch (ServerException e)
        {
            return false;
        }
    }

    /**
     * Verifies that the application exists in the system and the current user has permissions for it.
     *
     * @param appId the application's identifier
     * @param objName the object name, used only for nicer error messages
     * @throws ObjectNotFoundException if the application is not present in the system
     * @throws ServerException if the current user has no permissions for the application
     */
    protected void checkAccount(long appId, String objName) throws ServerException
    {
        // Existence is checked twice, through applicationManager and through the account lookup,
        // and both report the same not-found message. A denied permission surfaces as the
        // ServerException from checkPermissionsForApplication.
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

        applicationService.checkPermissionsForApplication(appId, accountId.get());
    }

    /**
     * Verify that there's no other object with the same name exists in the application
     *
     * @param object object to be verified
     * @param appId the application's identifier
     * @throws ObjectAlreadyExistsException if another object with the same name exists
     */
    protected void verifyUniqueName(T object, long appId) throws ObjectAlreadyExistsException
    {
        // Excluding the object's own id lets an update keep its current name. On create, the DTO's
        // id is compared as given, so only a stored row with that same id is skipped. Only the
        // first clash is reported, naming its application.
        String query = "select e from " + entityClazz.getSimpleName() + " e  where e.application.id = :applicationId and e.id != :objectId and e.name = :name";
        Query q = getEntityManager().createQuery(query);
        q.setParameter("applicationId", appId);
        q.setParameter("objectId", object.getId());
        q.setParameter("name", object.getName());

        List<E> resultList = q.getResultList();
        if (!resultList.isEmpty())
        {
            E entity = resultList.get(0);
            throw new ObjectAlreadyExistsException("Application object " + dtoClazz.getSimpleName() + ":" + object.getName() + " is already present in application " + entity.getApplication().getName());
        }
    }

    /**
     * Verify that application assignment for the object being updated cannot be changed
     *
     * @throws IllegalObjectStateException if the application of the object differs
     */
    protected void verifyApplicationAssignmentSame(T object, E existingEntity) throws IllegalObjectStateException
    {
        // The stored entity's application is the reference. A DTO naming any other application id
        // fails, even if that application exists and is accessible.
        if (existingEntity.getApplication().getId() != object.getApplicationId())
        {
            throw new IllegalObjectStateException("Application of the object id:" + object.getId() + " cannot be changed");
        }
    }

    /**
     * Implement this method to add custom logic for validating the object before creation.
     *
     * @throws {@link ServerException} in case of error
     */
    protected void validateOnCreate(T object) throws ServerException
    {
    }

    /**
     * Implement this method to add custom logic for validating the object before update.
     *
     * @throws {@link ServerException} in case of error
     */
    protected void validateOnUpdate(T object, E existingEntity) throws ServerException
    {
    }

    /**
     * Implement this method to add custom logic for validating the object before deletion.
     *
     * @throws {@link ServerException} in case of error
     */
    protected void validateOnDelete(E entity) throws ServerException
    {
    }
}
