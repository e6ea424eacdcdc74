package com.appdynamics.platform.services.entitystore.impl.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.platform.services.time.SystemTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base abstract class for all Entity DAO implementations. This performs access control (RBAC) checks and delegates to subclass for
 * specific DAO methods.
 *
 * @param <I> Identifier Class for the Entity.
 * @param <K> Identifier to be used by Natural Key.
 * @param <T> Entity Type. Used to know the type being accessed on which RBAC check needs to be performed and also
 * used to return the mapped type in various fetch apis.
 */
public abstract class BaseEntityDao<I extends EntityId, K extends NaturalKey, T extends Entity<I, K>>
                                   implements EntityDao<I, K, T> {
    /**
     * Supplies the current account, the current principal and the root-user flag used by every
     * check below.
     */
    private RequestContextSessionService  requestContextService;
    private IdentityAccessClient          identityAccessClient;
    /**
     * Receives the add, modify, delete and read marks after each operation succeeds.
     */
    protected LifeCycleStateRecorder      lifeCycleStateRecorder;
    /**
     * A current account equal to this id passes every read tenancy check and fails every create,
     * update or delete tenancy check.
     */
    protected final static UuidEntityId   ROOT_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000002");

    public BaseEntityDao(IdentityAccessClient identityAccessClient,
                         RequestContextSessionService requestContextService,
                         LifeCycleStateRecorder lifeCycleStateRecorder) {
        this.requestContextService = requestContextService;
        this.identityAccessClient = identityAccessClient;
        this.lifeCycleStateRecorder = lifeCycleStateRecorder;
    }

    /**
     * The following API related methods do Access control set-up before calling abstract method to perform actual DAO
     * operations. The following steps are performed before calling the Dao specific implementations.
     * <ol>
     *     <li>If the principal is non-root user, then the permission for the entity is checked.</li>
     *     <li>Access control check is performed on the entity and intended operation. Should the access control check
     *     fail, then a runtime exception is thrown.</li>
     *     <li>If the permission check passes, the operation is delegated to the subclass implementation.</li>
     *     <li>The entity is added to the LifeCycleState.</li>
     * </ol>
     */

    /**
     * Creates the entity and adds the entity to life cycle state (e.g. transaction)
     *
     * @param entity Entity to create
     */
    @Override
    public final void create(T entity) {
        // The check runs before the write, so a rejected entity is never written or marked added.
        checkCreate(entity, "on create of %s", entity);

        createInternal(entity);
        lifeCycleStateRecorder.markEntityAdded(entity);
    }

    /**
     * Creates the collection of entities and adds all entities to the life cycle state
     *
     * @param entities Collection of entities to create
     */
    @Override
    public final void create(Collection<T> entities) {
        // Every entity is checked before anything is written, so one rejected entity throws and
        // nothing in the batch is written.
        for (T entity : entities) {
            checkCreate(entity, "on create of %s", entity);
        }

        batchCreateInternal(entities);

        // Entities are marked only after the whole batch write returns.
        for (T entity : entities) {
            lifeCycleStateRecorder.markEntityAdded(entity);
        }
    }

    /**
     * Updates the entity and adds the entity to life cycle state.
     *
     * @param entity Entity to update
     */
    @Override
    public final void update(T entity) {
        checkUpdate(entity, "on update of %s", entity);

        updateInternal(entity);
        lifeCycleStateRecorder.markEntityModified(entity);
    }

    /**
     * Updates the collection of entities. Adds the entities to the lifecycle state.
     *
     * @param entities Collection of entities to update
     */
    @Override
    public void update(Collection<T> entities) {
        // Every entity is checked first, so a single failure throws before any entity is updated.
        for (T entity : entities) {
            checkUpdate(entity, "on update of %s", entity);
        }

        batchUpdateInternal(entities);
        for (T entity : entities) {
            lifeCycleStateRecorder.markEntityModified(entity);
        }
    }

    /**
     * Deletes the entity and adds the entity to life cycle state.
     *
     * @param entityReference Reference to the entity to be Deleted
     */
    @Override
    public final void delete(EntityReference<I> entityReference) {
        checkDelete(entityReference, "on delete of %s", entityReference);

        deleteInternal(entityReference);
        lifeCycleStateRecorder.markEntityDeleted(entityReference);
    }

    /**
     * Deletes the collection of entities. Adds the entities to the life cycle state
     *
     * @param entityReferences Collection of entityReferences to be deleted
     */
    @Override
    public final void delete(Collection<EntityReference<I>> entityReferences) {
        // All references are checked before the batch delete runs.
        for (EntityReference<I> entityRef : entityReferences) {
            checkDelete(entityRef, "on delete of %s", entityRef);
        }

        batchDeleteInternal(entityReferences);
        for (EntityReference<I> entityRef : entityReferences) {
            lifeCycleStateRecorder.markEntityDeleted(entityRef);
        }
    }

    /**
     * Deactivates the entity and adds the entity to life cycle state.
     *
     * @param entity Entity to deactivate
     */
    @Override
    public void deactivate(T entity) {
        // Deactivation is authorized as a delete. The check runs before the active test, so an
        // unauthorized caller gets the permission error and never the "already inactive" error.
        checkDelete(entity.getEntityReference(), "on delete of %s", entity);
        if (! entity.isActive()) {
            throw new IllegalArgumentException(String.format("Entity %s is already inactive.", entity));
        }
        // The flag is set on the caller's object before the write.
        entity.setActive(false);
        updateInternal(entity);
        lifeCycleStateRecorder.markEntityModified(entity);
    }

    /**
     * Deactivates the collection of entities. Adds the entities to the life cycle state
     *
     * @param entityReferences Collection of entityReferences to be deactivated
     */
    @Override
    public void deactivate(Collection<EntityReference<I>> entityReferences) {
        // Entities are fetched without a read check. References with no stored entity drop out and
        // are not deactivated.
        Collection<T> entities = batchGetInternal(entityReferences);
        for (T entity : entities) {
            checkDelete(entity.getEntityReference(), "on delete of %s", entity);
            // If one entity fails here, nothing is written, but entities earlier in the loop
            // already have active set to false in memory.
            if (! entity.isActive()) {
                throw new IllegalArgumentException(String.format("Entity %s is already inactive.", entity));
            }
            entity.setActive(false);
        }
        batchUpdateInternal(entities);
        for (T entity : entities) {
            lifeCycleStateRecorder.markEntityModified(entity);
        }
    }

    /**
     * Purges the inactive entity.
     *
     * @param entity Entity to be purged
     */
    @Override
    public void purge(T entity) {
        checkDelete(entity.getEntityReference(), "on delete of %s", entity);
        // Only inactive entities may be purged, so an active entity has to be deactivated first.
        if (entity.isActive()) {
            throw new IllegalArgumentException(String.format("Entity %s is active. Cannot purge it.", entity));
        }
        deleteInternal(entity.getEntityReference());
        lifeCycleStateRecorder.markEntityDeleted(entity.getEntityReference());
    }

    /**
     * Touches data entity with the updated SystemTime. Not supported by default.
     *
     * @param entityId   Reference to the entity to update
     * @param systemTime SystemTime to update
     */
    @Override
    public void touch(EntityReference<I> entityId, SystemTime systemTime) {
        // Subclasses that support touch override this method.
        throw new UnsupportedOperationException(
                "Touch not implemented for " + getClass().getName());
    }

    /**
     * Performs a Get on the single entity and adds the entity to life cycle state.
     *
     * @param entityReference Reference to the entity to get
     */
    @Override
    public final T get(EntityReference<I> entityReference) {
        // The read check runs before the fetch. A null result is returned without being marked
        // read.
        checkGet(entityReference, "on get of %s", entityReference);

        T result = getInternal(entityReference);
        if (result != null) {
            lifeCycleStateRecorder.markEntityRead(result);
        }
        return result;
    }

    /**
     * Performs a Get on the collection of entities and adds all entities to life cycle state.
     *
     * @param entityReferences Collection of entity references to get
     */
    @Override
    public final Collection<T> get(Collection<EntityReference<I>> entityReferences) {
        // Permission is checked on each fetched entity, so a reference with no stored entity is
        // never checked. A failure partway through leaves the earlier entities already marked
        // read.
        Collection<T> entities = batchGetInternal(entityReferences);
        for (T entity : entities) {
            EntityReference<I> entityReference = entity.getEntityReference();
            checkGet(entityReference, "on get of %s", entityReference);
            lifeCycleStateRecorder.markEntityRead(entity);
        }
        return entities;
    }

    /**
     * Performs a Get by natural key on the single entity and adds the entity to life cycle state.
     *
     * @param key Natural key of the entity to get
     */
    @Override
    public final T getByNaturalKey(EntityNaturalReference<K> key) {
        // The entity reference, which holds the account and id the check needs, is known only
        // after the lookup. So the check runs on the result, and a missing entity returns null
        // without any check.
        T result = getInternal(key);
        if (result != null) {
            checkGet(result.getEntityReference(), "on get of %s", key);
            lifeCycleStateRecorder.markEntityRead(result);
        }
        return result;
    }

    /**
     * Perform a Get by natural key on a collection of natural keys and adds all entities to life cycle state.
     *
     * @param keys Collection of Natural keys to get
     */
    @Override
    public final Collection<T> getByNaturalKey(Collection<EntityNaturalReference<K>> keys) {
        Collection<T> entities = batchGetByNaturalKeyInternal(keys);
        for (T entity : entities) {
            EntityReference<I> entityReference = entity.getEntityReference();
            checkGet(entityReference, "on get of %s", entityReference);
            lifeCycleStateRecorder.markEntityRead(entity);
        }
        return entities;
    }

    /**
     * Gets the entity reference from a natural key
     *
     * @param key Natural Key
     */
    @Override
    public final EntityReference<I> getEntityReference(EntityNaturalReference<K> key) {
        // No tenancy or permission check runs here, and nothing is recorded.
        return getEntityReferenceInternal(key);
    }

    /**
     * Gets all the entities of the given Entity Type that the current principal may read.
     */
    @Override
    public final Collection<T> getAll() {
        Collection<T> result;
        AccessManagement.EntityActionPermission readPermission = getReadPermission();
        // When the principal can read nothing, an empty list is returned without calling the
        // subclass.
        if (hasNoPermission(readPermission)){
            result = Collections.emptyList();
        } else{
            result = getAllInternal(readPermission);
            // A null result from the subclass is passed back unchanged.
            if (result != null) {
                for (T entity : result) {
                    lifeCycleStateRecorder.markEntityRead(entity);
                }
            }
        }
        return result;
    }

    /**
     * Gets all the active entities of the given Entity Type that the current principal may read.
     */
    @Override
    public final Collection<T> getAllActive() {
        Collection<T> result;
        AccessManagement.EntityActionPermission readPermission = getReadPermission();
        if (hasNoPermission(readPermission)) {
            result = Collections.emptyList();
        } else{
            // The subclass receives the read permission so it can limit the results to allowed ids
            // unless allowAll is set.
            result = getAllActiveInternal(readPermission);
            for (T entity : result) {
                lifeCycleStateRecorder.markEntityRead(entity);
            }
        }
        return result;
    }


    @Override
    /**
     * Gets a list of all entities of a specific type by tag
     */
    public Collection<T> getAllByTag(Tag tag) {
        Collection<T> result;
        AccessManagement.EntityActionPermission readPermission = getReadPermission();
        if (hasNoPermission(readPermission)) {
            result = Collections.emptyList();

        } else{
            result = getAllByTagInternal(tag, readPermission);
            for (T entity : result) {
                lifeCycleStateRecorder.markEntityRead(entity);
            }
        }
        return result;
    }

    /**
     * Gets a list of all entities of a specific type by tags
     *
     * @param tags Collection of Tags to be searched
     */
    @Override
    public Collection<T> getAllByTags(Collection<Tag> tags) {
        Collection<T> result;

        AccessManagement.EntityActionPermission readPermission = getReadPermission();
        if (hasNoPermission(readPermission)) {
            result = Collections.emptyList();

        } else{
            result = getAllByTagsInternal(tags, readPermission);
            for (T entity : result) {
                lifeCycleStateRecorder.markEntityRead(entity);
            }
        }
        return result;
    }

    private boolean hasNoPermission(AccessManagement.EntityActionPermission entityActionPermission) {
        // Example: allowAll false with 0 allowed ids gives true. allowAll false with 3 ids, or
        // allowAll true, gives false.
        return !entityActionPermission.getAllowAll() && entityActionPermission.getAllowedIdCount() == 0;
    }


    /**
     * When permission checks are skipped, a built allow-all permission is passed instead, so
     * subclass queries are not filtered.
     */
    private AccessManagement.EntityActionPermission getReadPermission(){
        return shouldCheckPermission(AccessManagement.Permission.Action.READ) ?
                identityAccessClient.getEntityActionPermission(getRbacEntityType(), null,
                        AccessManagement.Permission.Action.READ) :
                AccessManagement.EntityActionPermission.newBuilder()
                        .setAllowAll(true)
                        .build();
    }

    /**
     * Checks the create permission for a specific entity.
     *
     * @param entity Entity to create
     */
    @Override
    public void checkCreate(T entity, String message, Object... args) {
        // The tenancy check always runs. Only the RBAC check below can be turned off by
        // shouldCheckPermission.
        checkMultiTenancyForCreate(getAccountIdForMultiTenancyCheck(entity));
        if (shouldCheckPermission(AccessManagement.Permission.Action.CREATE) && !permitCreate(entity)) {
            throwOnPermissionCheckFailure(String.format(message, args));
        }
    }

    /**
     * Checks the update permission for a specific entity.
     *
     * @param entity Entity to update
     */
    @Override
    public void checkUpdate(T entity, String message, Object... args) {
        // The tenancy check runs first and is not affected by the root-user context or the
        // RbacPermissionCheck annotation.
        checkMultiTenancyForUpdate(getAccountIdForMultiTenancyCheck(entity));
        if (shouldCheckPermission(AccessManagement.Permission.Action.UPDATE) && !permitUpdate(entity)) {
            throwOnPermissionCheckFailure(String.format(message, args));
        }
    }

    /**
     * Checks the delete permission for a specific entity reference.
     *
     * @param entityReference Entity to delete
     */
    @Override
    public void checkDelete(EntityReference<I> entityReference, String message, Object... args) {
        // The tenancy account comes from the reference, so a reference with a null account passes
        // the same-account check.
        checkMultiTenancyForDelete(getAccountIdForMultiTenancyCheck(entityReference));
        if (shouldCheckPermission(AccessManagement.Permission.Action.DELETE) && !permitDelete(entityReference)) {
            throwOnPermissionCheckFailure(String.format(message, args));
        }
    }

    /**
     * Checks the get permission for a specific entity reference.
     *
     * @param entityReference Entity to get
     */
    @Override
    public void checkGet(EntityReference<I> entityReference, String message, Object... args) {
        // Read tenancy allows the root account. RBAC read can be disabled per class through
        // RbacPermissionCheck.
        checkMultiTenancyForRead(getAccountIdForMultiTenancyCheck(entityReference));
        if (shouldCheckPermission(AccessManagement.Permission.Action.READ) && !permitGet(entityReference)) {
            throwOnPermissionCheckFailure(String.format(message, args));
        }
    }

    /**
     * Writes from the root account are rejected before the same-account check.
     */
    protected void checkMultiTenancyForCreate(UuidEntityId accountToAccess) {
        UuidEntityId currentAccount = getCurrentAccount();
        // Accounts are compared by id string.
        if (ROOT_ACCOUNT_UUID.getIdString().equals(currentAccount.getIdString())) {
            throwOnMultiTenancyCheckFailure("Root Account Is Read Only");
        }
        checkMultiTenancyForRead(accountToAccess);
    }

    /**
     * Same rule as create: the root account may not update.
     */
    protected void checkMultiTenancyForUpdate(UuidEntityId accountToAccess) {
        UuidEntityId currentAccount = getCurrentAccount();
        if (ROOT_ACCOUNT_UUID.getIdString().equals(currentAccount.getIdString())) {
            throwOnMultiTenancyCheckFailure("Root Account Is Read Only");
        }
        checkMultiTenancyForRead(accountToAccess);
    }

    /**
     * Same rule as create: the root account may not delete.
     */
    protected void checkMultiTenancyForDelete(UuidEntityId accountToAccess) {
        UuidEntityId currentAccount = getCurrentAccount();
        if (ROOT_ACCOUNT_UUID.getIdString().equals(currentAccount.getIdString())) {
            throwOnMultiTenancyCheckFailure("Root Account Is Read Only");
        }
        checkMultiTenancyForRead(accountToAccess);
    }

    // The root account may read any account; other accounts only their own
    protected void checkMultiTenancyForRead(UuidEntityId accountToAccess) {
        UuidEntityId currentAccount = getCurrentAccount();
        if (ROOT_ACCOUNT_UUID.getIdString().equals(currentAccount.getIdString())) {
            return;
        }

        // A null target account is not checked against the current account.
        if (accountToAccess == null) {
            return;
        }

        // Non-root accounts compare UuidEntityId values with equals.
        if (!currentAccount.equals(accountToAccess)) {
            throwOnMultiTenancyCheckFailure("Permission is not allowed for current account: " + currentAccount.getIdString() +
                    " to access account: " + accountToAccess.getIdString());
        }
    }

    //*******************************************************************************
    protected abstract boolean permitCreate(T entity);

    protected abstract void createInternal(T entity);

    protected abstract void batchCreateInternal(Collection<T> entities);

    protected abstract boolean permitUpdate(T entity);

    protected abstract void updateInternal(T entity);

    protected abstract void batchUpdateInternal(Collection<T> entities);

    protected abstract boolean permitDelete(EntityReference<I> entityReference);

    protected abstract void deleteInternal(EntityReference<I> entityReference);

    protected abstract void batchDeleteInternal(Collection<EntityReference<I>> entityReferences);

    protected abstract boolean permitGet(EntityReference<I> entityReference);

    protected abstract T getInternal(EntityReference<I> entityReference);

    protected abstract Collection<T> batchGetInternal(Collection<EntityReference<I>> entityReferences);

    protected abstract T getInternal(EntityNaturalReference<K> key);

    protected abstract Collection<T> batchGetByNaturalKeyInternal(Collection<EntityNaturalReference<K>> keys);

    protected abstract EntityReference<I> getEntityReferenceInternal(EntityNaturalReference<K> key);

    protected abstract Collection<T> getAllInternal(AccessManagement.EntityActionPermission entityActionPermission);

    protected abstract Collection<T> getAllActiveInternal(AccessManagement.EntityActionPermission entityActionPermission);

    protected abstract Collection<T> getAllByTagInternal(Tag tag, AccessManagement.EntityActionPermission entityActionPermission);

    protected abstract Collection<T> getAllByTagsInternal(Collection<Tag> tags, AccessManagement.EntityActionPermission entityActionPermission);

    //*******************************************************************************
    protected UuidEntityId getCurrentAccount() {
        // A new id object is built from the request context on every call.
        return new UuidEntityId(requestContextService.getCurrentAccountId());
    }

    protected UuidEntityId getCurrentUser() {
        return new UuidEntityId(requestContextService.getCurrentPrincipalId());
    }

    protected abstract AccessibleEntityType getRbacEntityType();

    /**
     * Precedence: root-user context disables every check. A class without the annotation is
     * checked for every action. none() disables every action. Otherwise the per-action flag
     * decides.
     */
    protected boolean shouldCheckPermission(AccessManagement.Permission.Action action) {
        if (requestContextService.isRootUserContext()) {
            return false;
        }

        // The annotation is read from the runtime subclass, so each concrete DAO sets its own
        // policy.
        RbacPermissionCheck rbacPermissionCheck = this.getClass().getAnnotation(RbacPermissionCheck.class);
        if (rbacPermissionCheck == null) {
            return true;
        }
        if (rbacPermissionCheck.none()) {
            return false;
        }
        switch (action){
            case CREATE: return rbacPermissionCheck.create();
            case READ: return rbacPermissionCheck.read();
            case UPDATE: return rbacPermissionCheck.update();
            case DELETE: return rbacPermissionCheck.delete();
            // Actions without a flag are always checked.
            default: return true;
        }
    }

    protected UuidEntityId getAccountIdForMultiTenancyCheck(T entity) {
        return entity.getAccountId();
    }

    protected UuidEntityId getAccountIdForMultiTenancyCheck(EntityReference<I> entityReference) {
        return entityReference.getAccountId();
    }

    protected void throwOnMultiTenancyCheckFailure(String msg) {
        throw new IllegalStateException("MultiTenancy check failed: " + msg);
    }

    protected void throwOnPermissionCheckFailure(String msg) {
        throw new IllegalStateException("Permission check failed: " + msg);
    }

    /**
     * The account comes from the reference, not from the current request.
     */
    protected final boolean checkCreatePermission(
            EntityReference<I> entityReference,
            Collection<CommonModel.ObjectReference> scopeEntityReferences) {
        return this.identityAccessClient.checkCreatePermission(entityReference.getAccountId().getIdString(),
                                                              getRbacEntityType(),
                                                              scopeEntityReferences);
    }

    /**
     * Checks the reference's own account and id against the rule for this DAO's RBAC entity type.
     */
    protected final boolean checkPermission(EntityReference<I> entityReference,
                                            AccessManagement.Permission.Action permissionAction) {
        return this.identityAccessClient.checkPermission(entityReference.getAccountId().getIdString(),
                                                        entityReference.getId().getIdString(),
                                                        getRbacEntityType(),
                                                        permissionAction);
    }


    protected static List<String> getIdsFromEntityRefs(List<EntityReference<?>> entityReferenceList)
    {
        // Null and empty inputs are handled the same way.
        if (entityReferenceList == null || entityReferenceList.isEmpty()) {
            // The returned list always holds at least one element, an empty id when there are no references.
            return Collections.singletonList("");
        }

        List<String> idList = new ArrayList<>(entityReferenceList.size());
        for (EntityReference<?> entityReference : entityReferenceList) {
            idList.add(entityReference.getId().getIdString());
        }
        return idList;
    }

    @Override
    public Collection<T> getAllModifiedBefore(boolean active, long timestamp) {
        // Subclasses that support this query override it.
        throw new UnsupportedOperationException();
    }

    /**
     *
     * @param scopeForOverflowCheck Entity scope for the overflow count check
     * @return number of entities for this entity type in the scope
     */
    @Override
    public int countEntitiesForOverflowScope(EntityReference<I> scopeForOverflowCheck) {
        // Returns 0 unless a subclass counts entities in the scope.
        return 0;
    }
}
