package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ILazyDeleteEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.SessionContext;
import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

/**
 * Generic base for storing config DTOs of type T as entities of type E. Scoping and soft deletion
 * are decided from E's type, and every query is built from E's simple class name.
 */
public abstract class AConfigObjectPersistorBean<T extends AConfigObject, E extends AConfigEntity<T>> extends AControllerSessionBean
{
    /**
     * Where clause for system entities to be included
     */
    protected static final String SYSTEM_ENTITIES_WHERE_CLAUSE = "where (e.account = :account or e.account.name = 'system')";

    /**
     * Where clause for system entities to be excluded.
     */
    protected static final String NON_SYSTEM_ENTITIES_WHERE_CLAUSE = "where e.account = :account";

    private static final String UNIQUE_NAME_WHERE_CLAUSE = "where e.account = :account and e.id <> :id and e.name = :name";

    private final Class<T> dtoClazz;

    protected final Class<E> entityClazz;

    private final boolean isScoped;

    /**
     * The entity supports soft deletion where it is not physically deleted but instead a
     * "deleted" flag is turned on.
     *
     * Set when the entity class implements ILazyDeleteEntity.
     */
    protected final boolean lazyDeleteEntity;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    DeleteEntitiesHelper deleteEntitiesHelper;


    @SuppressWarnings("unchecked")
    protected AConfigObjectPersistorBean()
    {
        // The concrete subclass must name real classes for T and E in its extends clause, because
        // they are read here at construction. A raw or still-generic subclass fails on the
        // ParameterizedType cast or the casts that follow.
        Type self = TypeToken.of(getClass()).getSupertype(AConfigObjectPersistorBean.class).getType();
        Type[] configTypes = ((ParameterizedType) self).getActualTypeArguments();
        dtoClazz = (Class<T>) ReflectionHelpers.castUnchecked(configTypes[0]);
        entityClazz = (Class<E>) ReflectionHelpers.castUnchecked(configTypes[1]);
        // Both flags are fixed once per bean from the entity class and choose the query shapes
        // used below.
        isScoped = AScopedConfigEntity.class.isAssignableFrom(entityClazz);
        lazyDeleteEntity = ILazyDeleteEntity.class.isAssignableFrom(entityClazz);
    }


    /**
     * Default implementation
     *
     * @param context
     * @param permissionManager
     * @param iIdentityManager
     */
    @Deprecated
    protected AConfigObjectPersistorBean(SessionContext context, IPermissionsManagerInternal permissionManager,
            IIdentityManager iIdentityManager, RequestContextOptionalProvider requestContextOptionalProvider,
            AuditLogService auditLogService)
    {
        // Must run first so that entityClazz is known before its no-arg constructor is checked.
        this(); // runs default ctor, populates type info

        try
        {
            // Fails at construction instead of at the first create or update.
            entityClazz.getConstructor();
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException("Entity class should have constructor with no parameters :"
                    + entityClazz.getSimpleName(), e);
        }

        this.context = context;
        this.permissionManager = permissionManager;
        this.identityManager = iIdentityManager;
        this.requestContextOptionalProvider = requestContextOptionalProvider;

        this.auditLogService = auditLogService;

        this.identityManager = iIdentityManager;
    }


    /**
     *
     * @param object
     *            the dto object that we we can use to populated the entities
     * @return an empty entity
     */
    @SuppressWarnings("unchecked")
    protected E getEmptyEntity(T object)
    {
        try
        {
            // The audit session is attached before the entity is populated from the DTO, on both
            // create and update.
            E newInstance =  entityClazz.getConstructor().newInstance();
            auditLogService.attachAuditSession(newInstance);
            return newInstance;
        }
        catch (Exception e)
        {
            // Any reflective failure is reported with this same message, including an abstract
            // class or an exception thrown by the constructor.
            throw new RuntimeException("Entity class should have constructor with no parameters :"
                    + entityClazz.getSimpleName(), e);
        }
    }


    /**
     * Creates the specified config object.
     *
     * @param object
     * @return
     * @throws ServerException
     */
    protected T _create(T object) throws ServerException
    {
        E entity = createConfigEntity(object);
        return entity.toDTO();
    }


    private void hydrateEntityFromDTO(E entity, T dto) throws IllegalObjectStateException
    {
        entity.fromDTO(dto, getEntityManager());
    }


    /**
     * Create the entity for the specified config object under the current account, persist it
     * unless it is persisted explicitly, and return it.
     *
     * @param object
     * @return the created entity
     * @throws ServerException
     */
    public E createConfigEntity(T object) throws ServerException
    {
        return createConfigEntity(object,_getCurrentAccount());
    }


    /**
     * Order: validate, build an empty entity, set the scoped audit fields and account, check the
     * name, hydrate, run custom hooks, persist, then post-create hook. A duplicate name throws
     * before the DTO is copied in.
     */
    protected E createConfigEntity(T object, AccountEntity account) throws ServerException
    {
        validateOnCreate(object);

        E entity = getEmptyEntity(object);

        if (isScoped)
        {
            AScopedConfigEntity scoped = (AScopedConfigEntity)entity;

            IdentityEntity self = identityManager.getCurrentIdentityEntity();

            scoped.setCreatedBy(self);
            scoped.setModifiedBy(self);

            // One clock reading, so on a new object createdOn equals modifiedOn.
            long time = ClockUtils.getCurrentTime();
            scoped.setCreatedOn(time);
            scoped.setModifiedOn(time);

            scoped.setAccount(account);

            verifyScopedObjectUniqueNameConstraint((AScopedConfigObject)object, account);
        }

        hydrateEntityFromDTO(entity, object);

        setCustomCreateProperties(entity, object);

        // Entities that persist themselves skip both the id check and persist here.
        // setPostCustomCreateProperties still runs for them.
        if (!entity.isPersistedExplicitly())
        {
            EntityManager entityManager = getEntityManager();
            String alreadyExistsMsg = "Object [name=" + object.getName()
                    + "; type=" + object.getClass().getName() + "] already exists";

            // A preset id is looked up first so that a clash is reported as
            // ObjectAlreadyExistsException. An EntityExistsException from persist is mapped to the
            // same exception.
            if (entity.getId() != null)
            {
                if (entityManager.find(entity.getClass(), entity.getId()) != null)
                {
                    throw new ObjectAlreadyExistsException(alreadyExistsMsg);
                }
            }

            try
            {
                entityManager.persist(entity);
            }
            catch (EntityExistsException e)
            {
                throw new ObjectAlreadyExistsException(alreadyExistsMsg);
            }
        }

        setPostCustomCreateProperties(entity);

        return entity;
    }


    /**
     * Verify that the name of the AScopedConfigObject is unique under the specified account.  Throw an
     * exception if it isn't.
     *
     * The check is skipped if the isNameUnique flag on the object is false.
     *
     * @param object
     * @param account
     * @throws ServerException
     */
    protected void verifyScopedObjectUniqueNameConstraint(AScopedConfigObject object,
            AccountEntity account) throws ServerException
    {
        // With isNameUnique false, duplicate names are allowed. Only rows of the given account are
        // checked, not system rows. The object's own id is excluded, so an update that keeps its
        // name passes, and soft-deleted rows are ignored.
        if (object.isNameUnique())
        {
            Query query = (getEntityManager().
                    createQuery("select e from " + entityClazz.getSimpleName() + " e " +
                            UNIQUE_NAME_WHERE_CLAUSE + (lazyDeleteEntity ? " and e.deleted = false" : "")));
            query.setParameter("account", account);
            query.setParameter("id", object.getId());
            query.setParameter("name", object.getName());
            if (query.getResultList().size() > 0)
            {
                throw new ObjectAlreadyExistsException("Object already present with the same name : " + object.getName());
            }
        }
    }


    private void verifyScopedObjectUniqueNameConstraint(AScopedConfigObject object)
            throws ServerException
    {
        verifyScopedObjectUniqueNameConstraint(object, _getCurrentAccount());
    }


    /**
     * Deletes the specified entity.
     *
     * @param id
     * @throws ServerException
     */
    protected void _delete(long id) throws ServerException
    {
        // Deleted rows are excluded from this lookup, so deleting an already soft-deleted id
        // throws ObjectNotFoundException.
        E entity = getConfigEntity(id, null);
        _deleteEntity(entity, false);
    }

    /**
     * Order: existence, then account ownership, then optional validation, then the delete itself.
     * skipDeleteValidation bypasses only validateOnDelete, never the ownership check.
     */
    protected void _deleteEntity(E entity, boolean skipDeleteValidation) throws ServerException
    {
        if (entity == null)
        {
            throw new ObjectNotFoundException("Object is not present");
        }

        // check if the currently logged-in user has the permission to delete the specified entity
        if (!canCurrentUserModifyEntity(entity))
        {
            throw new IllegalOperationException("The current user cannot delete object :" + entity.getId());
        }

        if (!skipDeleteValidation)
        {
            validateOnDelete(entity);
        }

        if (lazyDeleteEntity)
        {
            // The name is changed before the flag is set. Deleted rows get names that include
            // their id, so two deleted objects that shared a name end up with different names.
            renameUponLazyDelete(entity);
            ((ILazyDeleteEntity) entity).markAsDeleted();
        }
        else
        {
            getEntityManager().remove(entity);
        }
    }


    protected void renameUponLazyDelete(E entity)
    {
        // Example: name "checkout" with id 42 becomes "checkout_deleted_42".
        entity.setName(entity.getName() + DELETED_INFIX +  entity.getId());
    }


    /**
     * Returns back all the objects of the specified class type.
     *
     * Returns back implementation specific DTO's of AConfigObject
     *
     * @param returnSummariesOnly
     * @return
     * @throws ServerException
     */
    protected T[] _getAll(EntityType permissionChecksEntityType, boolean returnSummariesOnly)
            throws ServerException
    {
        List<E> results = _getAllEntities(permissionChecksEntityType);

        if (returnSummariesOnly)
        {
            // Summary DTOs are built instead of full ones for the same entities.
            return AEntity.toSummaryDTOs(results, dtoClazz);
        }

        return AEntity.toDTOs(results, dtoClazz);
    }


    /**
     * Returns back all entities of the specified entity class type.
     *
     * @param permissionChecksEntityType
     * @return
     * @throws ServerException
     */
    protected List<E> _getAllEntities(EntityType permissionChecksEntityType)
            throws ServerException
    {
        // Scoped types are always read under the current account, plus system rows when
        // canViewSystemEntities() allows it.
        if (isScoped)
        {
            AccountEntity currentAccount = _getCurrentAccount();
            return _getAllEntities(currentAccount, permissionChecksEntityType);
        }

        Query query = getEntityManager().
                createQuery("select e from " + entityClazz.getSimpleName() + " e" +
                    (lazyDeleteEntity
                            ? " where e.deleted = false"
                            : "")
                    + ((getCustomEntityQueryFilter() != null)
                            ? (lazyDeleteEntity ? " and " : " where ") + getCustomEntityQueryFilter() : ""));
                
        return getPermissionFilteredResults(query.getResultList(), permissionChecksEntityType);
    }


    /**
     * Return all entities under the specified account using the "UNION" where clause, i.e. they can be
     * from the account or system level.
     * @param currentAccount
     * @param permissionChecksEntityType
     * @return
     */
    protected List<E> _getAllEntities(AccountEntity currentAccount,  EntityType permissionChecksEntityType)
    {
        // Includes system rows, subject to canViewSystemEntities().
        return getPermissionFilteredResults(getAllEntitiesInternal(currentAccount, true), permissionChecksEntityType);
    }


    /**
     * Return all entities under the specified account using the "UNION" where clause, i.e. they can be
     * from the account or system level.
     *
     * @param account
     * @param permissionChecksEntityType
     * @param checkCanViewSystemEntities If false, we will only get entities in specified account i.e. not system entities.
     * @return
     */
    protected List<E> _getAllEntities(AccountEntity account,  EntityType permissionChecksEntityType, boolean checkCanViewSystemEntities)
    {
        return getPermissionFilteredResults(getAllEntitiesInternal(account, checkCanViewSystemEntities), permissionChecksEntityType);
    }


    private List<E>  getAllEntitiesInternal(AccountEntity account, boolean  shouldCheckCanViewSystemEntities)
    {
        // System rows are included only when the caller asks for them and canViewSystemEntities()
        // also allows it.
        String accountWhereClause = shouldCheckCanViewSystemEntities
                ? (canViewSystemEntities() ? SYSTEM_ENTITIES_WHERE_CLAUSE : NON_SYSTEM_ENTITIES_WHERE_CLAUSE)
                : NON_SYSTEM_ENTITIES_WHERE_CLAUSE;


        Query query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName() + " e " + accountWhereClause +
                (lazyDeleteEntity ? " and e.deleted = false" : "" )
                + ((getCustomEntityQueryFilter() != null) ? " and " + getCustomEntityQueryFilter() : ""));

        query.setParameter("account", account);
        // Hibernate query-cache hint: the result list may be served from the query cache instead
        // of the database.
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }


    /**
     * Hook for subclasses. The returned JPQL fragment is pasted into the query text as is, after "
     * and ", so it must be a boolean condition on alias e.
     */
    protected String getCustomEntityQueryFilter()
    {
        return null;
    }


    private List<E> getPermissionFilteredResults(List<E> results,  EntityType permissionChecksEntityType)
    {
        // No entity type means no filtering; the same list is returned.
        if(permissionChecksEntityType == null) return results;

        List<E> filteredResults = new ArrayList<E>(results.size());

        // If any permission check throws ServerException, the scan stops and only the entities
        // accepted before it are returned; the exception is not rethrown.
        try
        {
            for (E result : results)
            {
                EntityDefinition affectedEntity = new EntityDefinition(permissionChecksEntityType,
                                                                       result.getId());
                // An entity is kept if the user holds any of VIEW, EDIT or DELETE; the checks stop
                // at the first that passes.
                boolean hasPermission = checkPermission(affectedEntity, PermissionAction.VIEW, false) ||
                                        checkPermission(affectedEntity, PermissionAction.EDIT, false) ||
                                        checkPermission(affectedEntity, PermissionAction.DELETE, false);

                if (hasPermission)
                {
                    filteredResults.add(result);
                }
            }
        }
        catch(ServerException e)
        {
            //swallow
        }

        return filteredResults;
    }


    /**
     * Returns back the corresponding DTO of the specified class type.
     *
     * @param id
     * @param returnSummaryOnly
     * @param permissionChecksEntityType
     * @return the given DTO or null if no object found with the given id
     * @throws UnauthorizedAccessException
     */
    protected T _getById(long id, EntityType permissionChecksEntityType, boolean returnSummaryOnly)
            throws UnauthorizedAccessException, IllegalOperationException, PermissionException
    {
        // null means either that no row matched or that no permission was available; callers
        // cannot tell the two apart.
        E entity = getConfigEntity(id, permissionChecksEntityType);
        if (entity == null)
        {
            return null;
        }
        if (returnSummaryOnly)
        {
            return entity.toSummaryDTO();
        }
        return entity.toDTO();
    }


    /**
     * Returns back the corresponding DTO of the specified class type.
     *
     * @param id
     * @param permissionChecksEntityType
     * @return the given DTO or null if no object found with the given id
     * @throws UnauthorizedAccessException
     */
    protected T _getById(long id,  EntityType permissionChecksEntityType)
        throws UnauthorizedAccessException, IllegalOperationException, PermissionException
    {
        return _getById(id, permissionChecksEntityType, false);
    }


    /**
     * Return the deleted or not deleted entity corresponding to the id passed.
     *
     * To be used by the purger task.
     */
    public E getEntityForPurgerTask(long id) throws ServerException
    {
        // Reads the row whatever its deleted flag, account, custom filter or permissions. The id
        // is a long, so the concatenation only adds digits.
        Query query = getEntityManager().createQuery("select e from " + entityClazz.getSimpleName() +
                " e where e.id = " + id);
        E entity;
        try
        {
            entity = (E) query.getSingleResult();
            auditLogService.attachAuditSession(entity);
            return entity;
        }
        catch (NoResultException e)
        {
            return null;
        }
    }


    /**
     * Returns back the entity corresponding to the specified class type and the id specified.
     *
     * @param id
     * @param permissionChecksEntityType
     * @return
     * @throws UnauthorizedAccessException
     */
    protected E getConfigEntity(long id, EntityType permissionChecksEntityType)
                throws UnauthorizedAccessException, IllegalOperationException, PermissionException
    {
        return getEntity(id, permissionChecksEntityType, false);
    }


    /**
     * Returns back the entity corresponding to the specified class type and the id specified.
     *
     * @param id
     * @param permissionChecksEntityType
     * @return
     * @throws UnauthorizedAccessException
     */
    protected E getConfigEntityDeletedOrForPurge(long id, EntityType permissionChecksEntityType)
            throws UnauthorizedAccessException, IllegalOperationException, PermissionException
    {
        return getEntity(id, permissionChecksEntityType, true);
    }

    /**
     *
     * @param id The id of the Entity to be fetched
     * @param permissionChecksEntityType
     * @param includeDeletedOrPurged if LazyDeleteEntity, decides whether to include deleted entities in the result,
     * will be ignored if entity is not lazy deleted
     * @return Entity matching the id or null
     */
    private E getEntity(long id, EntityType permissionChecksEntityType, boolean includeDeletedOrPurged)
            throws UnauthorizedAccessException, PermissionException, IllegalOperationException
    {
        //check permission

        if(!permissionManager.isAnyPermissionAvailable(permissionChecksEntityType,id))
        {
            // The permission check runs before any query. When no permission is available the
            // result is null, the same as for a missing id, and no exception is thrown.
            return null;
        }

        Query query;

        String filterForSubQuery = "";
        // includeDeletedOrPurged has an effect only for lazy-delete entities.
        if(!includeDeletedOrPurged && lazyDeleteEntity)
        {
            filterForSubQuery = " and e.deleted = false";
        }

        if (isScoped)
        {
            // Lookup by id is still limited to the current account, plus system rows when allowed,
            // so an id from another account returns null.
            query = getEntityManager().
                createQuery("select e from " + entityClazz.getSimpleName() + " e " +
                        (canViewSystemEntities() ? SYSTEM_ENTITIES_WHERE_CLAUSE : NON_SYSTEM_ENTITIES_WHERE_CLAUSE)
                        + " and e.id = :id "
                        + filterForSubQuery
                        + ((getCustomEntityQueryFilter() != null) ? " and " + getCustomEntityQueryFilter() : ""));
            query.setParameter("account", _getCurrentAccount());
        }
        else
        {
            query = getEntityManager()
                    .createQuery("select e from " + entityClazz.getSimpleName() + " e where e.id = :id "
                            + filterForSubQuery
                            + ((getCustomEntityQueryFilter() != null) ? " and " + getCustomEntityQueryFilter() : ""));
        }

        query.setParameter("id", id);

        E entity;
        try
        {
            // Ids are unique, so at most one row matches. No row is mapped to null.
            entity = (E) query.getSingleResult();
            auditLogService.attachAuditSession(entity);
            return entity;
        }
        catch (NoResultException e)
        {
            return null;
        }

    }


    /**
     * Returns back the corresponding DTO with the name specified.
     *
     * @param name
     * @return
     */
    protected T _getByName(String name,
            EntityType permissionChecksEntityType) throws ServerException
    {
        E entity =  _getEntityByName(name, permissionChecksEntityType);
        if(entity == null)
            return null;
        return entity.toDTO();
    }


    /**
     *
     * @param name
     * @param permissionChecksEntityType
     * @return
     * @throws ServerException
     */
    protected E _getEntityByName(String name, EntityType permissionChecksEntityType) throws ServerException
    {
        // A null or empty name returns null without running a query.
        if (StringUtils.isEmpty(name))
        {
            return null;
        }

        Query query;
        if (isScoped)
        {
            query = getEntityManager().
                createQuery("select e from " + entityClazz.getSimpleName() + " e " +
                        (canViewSystemEntities() ? SYSTEM_ENTITIES_WHERE_CLAUSE : NON_SYSTEM_ENTITIES_WHERE_CLAUSE) +
                        " and e.name = :name " +
                        (lazyDeleteEntity ? " and e.deleted = false" : "" )
                        + ((getCustomEntityQueryFilter() != null) ? " and " + getCustomEntityQueryFilter() : ""));

            query.setParameter("account", _getCurrentAccount());
        }
        else
        {
            query = getEntityManager().
                    createQuery("select e from " + entityClazz.getSimpleName() + " e where e.name = :name " +
                            (lazyDeleteEntity ? " and e.deleted = false" : "" )
                            + ((getCustomEntityQueryFilter() != null) ? " and " + getCustomEntityQueryFilter() : ""));
        }


        query.setParameter("name", name);
        query.setHint("org.hibernate.cacheable", true);

        try
        {
            // Only NoResultException is mapped to null; if more than one row matches the name,
            // getSingleResult throws instead.
            E result =  (E) query.getSingleResult();

            //Need to handle permissions on the single result
            if(result != null && permissionChecksEntityType != null)
            {
                EntityDefinition affectedEntity = new EntityDefinition(permissionChecksEntityType, result.getId());
                boolean hasPermission = checkPermission(affectedEntity, PermissionAction.VIEW, false) ||
                                        checkPermission(affectedEntity, PermissionAction.EDIT, false) ||
                                        checkPermission(affectedEntity, PermissionAction.DELETE, false);
                // Without permission the result is null, the same as for an unknown name.
                if(!hasPermission) return null;
            }

            auditLogService.attachAuditSession(result);
            return result;
        }
        catch (NoResultException e)
        {
            return null;
        }
    }


    /**
     * Return all names for the entity type.
     * @return
     */
    protected String[] _getAllNames(EntityType permissionChecksEntityType) throws ServerException
    {
        Query query;

        if (isScoped)
        {
            // The id is selected with the name only so that each row can be permission-checked.
            query = getEntityManager().
                createQuery("select e.name, e.id from " + entityClazz.getSimpleName() + " e "
                        + (canViewSystemEntities() ? SYSTEM_ENTITIES_WHERE_CLAUSE : NON_SYSTEM_ENTITIES_WHERE_CLAUSE) +
                        (lazyDeleteEntity ? " and e.deleted = false" : "" )
                        + ((getCustomEntityQueryFilter() != null) ? " and " + getCustomEntityQueryFilter() : ""));

            query.setParameter("account", _getCurrentAccount());
        }
        else
        {
            query = getEntityManager().
                    createQuery("select e.name, e.id from " + entityClazz.getSimpleName() + " e"
                    + (lazyDeleteEntity ? " where e.deleted = false" : "" )
                    + ((getCustomEntityQueryFilter() != null)
                            ? (lazyDeleteEntity ? " and " : " where ") + getCustomEntityQueryFilter() : ""));
        }

        List<Object[]> rawResults = query.getResultList();
        List<String> filteredResults = new ArrayList<String>(rawResults.size());

        for (Object[] rawResult : rawResults)
        {
            String name = (String) rawResult[0];

            if(permissionChecksEntityType == null)
            {
                filteredResults.add(name);
            }
            else
            {
                // The id is read only when permissions are filtered.
                Long entityId = (Long) rawResult[1];
                EntityDefinition affectedEntity = new EntityDefinition(permissionChecksEntityType,
                                                                       entityId);
                boolean hasPermission = checkPermission(affectedEntity, PermissionAction.VIEW, false) ||
                                        checkPermission(affectedEntity, PermissionAction.EDIT, false) ||
                                        checkPermission(affectedEntity, PermissionAction.DELETE, false);
                if (hasPermission)
                {
                    filteredResults.add(name);
                }
            }
        }

        return filteredResults.toArray(new String[filteredResults.size()]);
    }


    /**
     * Updates the config entity and returns back the corresponding DTO
     *
     *
     * @param object
     * @throws ServerException
     */
    protected T _update(T object) throws ServerException
    {
        E entity = updateConfigEntity(object);
        return entity.toDTO();
    }


    /**
     * Update the config entity specified by the corresponding DTO passed in.
     *
     * @param object
     * @return
     * @throws ServerException
     */
    protected E updateConfigEntity(T object) throws ServerException
    {
        // Soft-deleted rows are not found here, so updating a deleted object throws
        // ObjectNotFoundException.
        E existingEntity = getConfigEntity(object.getId(), null);
        if (existingEntity == null)
        {
            throw new ObjectNotFoundException("Object [id=" + object.getId() + "] does not exist.");
        }

        // check if the currently logged-in user has the permission to modify the specified entity
        if (!canCurrentUserModifyEntity(existingEntity))
        {
            throw new IllegalOperationException("The current user cannot update object :" + object.getId());
        }

        // Update builds a fresh entity from the DTO and merges it instead of changing
        // existingEntity. merge copies the fresh entity's whole state onto the stored row, so any
        // field that neither fromDTO nor setCustomUpdateProperties sets is written with the value
        // a newly constructed entity holds.
        E entity = getEmptyEntity(object);

        if (isScoped)
        {
            AScopedConfigEntity scoped = (AScopedConfigEntity)entity;

            // The created by/on fields are kept from the existing entity; whatever the caller
            // supplied for them is ignored.
            scoped.setCreatedBy(((AScopedConfigEntity)existingEntity).getCreatedBy());
            scoped.setCreatedOn(((AScopedConfigEntity)existingEntity).getCreatedOn());

            scoped.setModifiedBy(identityManager.getCurrentIdentityEntity());
            scoped.setModifiedOn(System.currentTimeMillis());

            // The account cannot be modified.
            scoped.setAccount(_getCurrentAccount());

            // Checked against the current account. The object's own id is excluded, so keeping the
            // same name passes.
            verifyScopedObjectUniqueNameConstraint((AScopedConfigObject)object);
        }

        // Runs after the scoped audit fields are set but before the DTO is copied in; it sees the
        // incoming DTO and the stored entity.
        validateOnUpdate(object, existingEntity);

        hydrateEntityFromDTO(entity, object);

        setCustomUpdateProperties(entity, object, existingEntity);

        // merge returns the managed instance. It is reassigned so that validatePostUpdate and the
        // caller work with that instance, not the detached copy.
        entity = getEntityManager().merge(entity);

        validatePostUpdate(entity);

        return entity;
    }


    /**
     * Perform any pre-save, use-case specific validation here.
     */
    protected void validateOnCreate(T object) throws ServerException
    {

    }


    /**
     * Perform any post-save, use-case specific validation here.
     */
    protected void validatePostUpdate(E entity) throws ServerException
    {

    }


    /**
     * Perform any use-case specific validation on pre-update here.
     */
    protected void validateOnUpdate(T object, E existingEntity) throws ServerException
    {

    }

    protected void validateOnDelete(E entity) throws ServerException
    {

    }


    /**
     * Add any custom create operations here; called after hydration and before the entity is persisted.
     */
    protected void setCustomCreateProperties(E entity, T object) throws ServerException
    {

    }


    protected void setPostCustomCreateProperties(E entity) throws ServerException
    {

    }

    /**
     * Add any custom update operations here; called after hydration and before merge.
     */
    protected void setCustomUpdateProperties(E entity, T object, E existingEntity) throws ServerException
    {

    }

    /**
     * @param entity the entity for deletion.
     * determines whether the passed entity can be deleted or modified by the currently logged in user.
     * @return true if the current user can delete the entity else false.
     */
    private boolean canCurrentUserModifyEntity(E entity) throws ServerException
    {
        // Entities that are not scoped are never refused here.
        if(entity instanceof AScopedConfigEntity)
        {
            AScopedConfigEntity scopedConfigEntity = (AScopedConfigEntity) entity;
            return scopedConfigEntity.isAssignedToAccount(_getCurrentAccount());
        }

        return true;
    }

    /**
     * By default system level entities can be viewed.  Subclasses that want to restrict
     * viewing of system level entities should override this method.
     */
    protected boolean canViewSystemEntities()
    {
        return true;
    }


    /**
     * in case the new definitions are passed in set state on them similar to old definition
     * set state like version Ids etc.
     * @param newDefintions
     * @param oldDefintions
     */
    protected static void setStateOnNewDefinitionsSameAsOldDefinitions(
        PropertyDefinition[] newDefintions, PropertyDefinition[] oldDefintions)
    {
        // A null new array is a no-op. Definitions are matched by name; new definitions with no
        // old match keep their own id and version.
        if(newDefintions == null)
        {
            return;
        }
        for(PropertyDefinition newDefinition : newDefintions)
        {
            PropertyDefinition oldDefintion = PropertyDefinition.getDefinition(oldDefintions, newDefinition.getName());
            if (oldDefintion != null)
            {
                newDefinition.setId(oldDefintion.getId());
                newDefinition.setVersion(oldDefintion.getVersion());
            }
        }
    }


    /**
     * Plain account query: no deleted filter, no system rows, no permission checks and no audit
     * session.
     */
    public static <S extends AScopedConfigObject, K extends AScopedConfigEntity<S>>
    List<K> findScopedConfigs(EntityManager em, long accountId, Class<K> configEntityClass)
    {
        final String queryStr = "select p from " + configEntityClass.getSimpleName() + " p " +
                                "where p.account.id = :accountId";
        Query query = em.createQuery(queryStr);
        query.setParameter("accountId", accountId);
        List<K> resultList = query.getResultList();
        return resultList;
    }


    /**
     * Same filters as findScopedConfigs. Returns the first match, or null when none.
     */
    public static <S extends AScopedConfigObject, K extends AScopedConfigEntity<S>>
    K findScopedConfig(EntityManager em, long accountId, long id, Class<K> configEntityClass)
    {
        final String queryStr = "select p from " + configEntityClass.getSimpleName() + " p " +
                                "where p.account.id = :accountId and p.id = :id";
        Query query = em.createQuery(queryStr);
        query.setParameter("accountId", accountId);
        query.setParameter("id", id);
        List<K> resultList = query.getResultList();
        return resultList.isEmpty() ? null : resultList.get(0);
    }

    /**
     * Joins a deleted entity's old name to its id; see renameUponLazyDelete.
     */
    public static final String DELETED_INFIX = "_deleted_";

}
