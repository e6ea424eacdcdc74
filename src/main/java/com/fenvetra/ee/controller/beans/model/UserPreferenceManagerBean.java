/*
 * Stateless session bean that stores named user preferences, each tied to an entity type, an
 * entity id and a type string, owned by a user within an account. Besides the preference rows it
 * keeps one "selected" row per user and key that points at a preference id, and it tracks a
 * default flag that is looked up per key across the whole current account. Almost every read and
 * write goes through getUserPreferenceEntity, which decides visibility: owners see their own rows,
 * and other users of the same account see only shared or default rows unless the caller asks for
 * owner-only access. Creation runs outside any transaction and hands the owner-stamped DTO to a
 * retry strategy object, while createUserPreferenceNewTx persists a row in its own new
 * transaction.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.SelectedUserPreferenceEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.entity.UserPreferenceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

@Stateless
@Local({
    IUserPreferenceManager.class,
    IUserPreferenceManagerInternal.class
})
@Interceptors({ GuiceInterceptor.class })
public class UserPreferenceManagerBean extends AControllerSessionBean implements IUserPreferenceManager,
        IUserPreferenceManagerInternal
{
    // Used only to log a runtime failure in createUserPreferenceNewTx before it is rethrown.
    private static final Logger LOGGER = Logger.getLogger(UserPreferenceManagerBean.class.getName());

    // Finds the row flagged as default for a key anywhere in the account, skipping rows whose
    // owner is marked deleted; only the first match is used, so the default is per account and
    // key, not per user.
    private static final String CURRENT_DEFAULT_QUERY = "select e from " + UserPreferenceEntity.class.getSimpleName()
            + " e where e.entityType = :entityType and e.entityId = :entityId and e.type = :type "
            + "and e.defaultPreference = :defaultPreference and e.owner.deleted = false and e.owner.account = :account";

    // Same owner, key and name but a different id; excluding the row's own id lets an update keep
    // its current name without clashing with itself.
    private static final String UNIQUENESS_QUERY = "select e from " + UserPreferenceEntity.class.getSimpleName()
            + " e  where e.owner.id = :owner and e.entityType = :entityType and e.entityId = :entityId"
            + " and e.type = :type and e.name = :name and e.id != :id";

    // All of the current user's rows for a key, both shared and private.
    private static final String FIND_CURRENT_USER_PREFS_FOR_THE_GIVEN_PREFERENCE_KEY = "select e from "
                + UserPreferenceEntity.class.getSimpleName()
                + " e where e.entityType = :entityType and e.entityId = :entityId and e.type = :type "
                + " and e.owner = :currentUser";

    // Shared rows for a key from every non-deleted owner in the account, the current user's own
    // shared rows included.
    private static final String FIND_CURRENT_ACCOUNT_SHARED_PREFS_FOR_GIVEN_KEY = "select e from "
                    + UserPreferenceEntity.class.getSimpleName()
                    + " e where e.entityType = :entityType and e.entityId = :entityId and"
                    + " e.type = :type  and e.owner.deleted = false and e.owner.account = :currentAccount and e.shared = true";

    // Selection rows for one owner and key; callers take the first match, so one row per owner and
    // key is what the selection methods keep.
    private static final String GET_SELECTED_PREFERENCE_QUERY = "select e from "
                        + SelectedUserPreferenceEntity.class.getSimpleName()
                        + " e where e.entityType = :entityType and e.entityId = :entityId"
                        + " and e.type = :type and e.owner = :owner";

    // Like UNIQUENESS_QUERY but without excluding an id, so it finds the row that already holds
    // these unique values.
    private static final String FIND_USER_PREFERENCE_FOR_ALL_UNIQUE_VALUES = "select e from "
                            + UserPreferenceEntity.class.getSimpleName()
                            + " e  where e.owner.id = :owner and e.entityType = :entityType and e.entityId = :entityId"
                            + " and e.type = :type and e.name = :name";

    // Resolves the caller's identity to a UserEntity; nearly every method repeats that two-step
    // lookup to find the current user.
    @Inject
    private IIdentityManager identityManager;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getSelectedPreference(UserPreferenceKey preferenceKey) throws ServerException {
        // An invalid key raises IllegalOperationException before any query runs.
        validatePreferenceKey(preferenceKey);

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);

        SelectedUserPreferenceEntity selectedPreference = getSelectedUserPreferenceEntity(currentUser, preferenceKey);
        if (selectedPreference == null) {
            return null;
        }

        // The selection row stores only an id, so the referenced preference may no longer exist;
        // that case yields null rather than an exception.
        UserPreferenceEntity userPreference = getEntityManager().find(UserPreferenceEntity.class, selectedPreference.getUserPreferenceId());
        if (userPreference == null) {
            return null;
        }

        // The selection may point at another user's row, so it is returned only while it is
        // shared, is the default, or belongs to the current user; otherwise the result is null,
        // the same as when nothing is selected.
        if (userPreference.isShared() || userPreference.isDefaultPreference() ||
                userPreference.getOwner().equals(currentUser)) {
            return userPreference.toDTO();
        }

        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int getLatestPreferenceVersion(long userPreferenceId) throws ServerException {
        // With throwException set, the lookup throws ObjectNotFoundException for a missing or
        // invisible row, so the version is read only from a row the caller may see.
        UserPreferenceEntity entity = getUserPreferenceEntity(userPreferenceId, true, false);
        if (entity != null) {
            return entity.getVersion();
        }

        throw new ObjectNotFoundException("Specified user preference does not exist.");
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void changeSelectedPreferenceTo(long userPreferenceId) throws ServerException {
        EntityManager entityManager  = getEntityManager();

        // The owner-only flag is off, so a user can select another user's shared or default
        // preference, not just their own.
        UserPreferenceEntity entity = getUserPreferenceEntity(userPreferenceId, true, false);
        // An existing selection for the current user and this preference's key is repointed in
        // place, so repeated calls do not add rows; a new row is created only on the first
        // selection for that key.
        SelectedUserPreferenceEntity selectedEntity = getSelectedUserPreferenceEntity(entity.getOwner(), entity.getPreferenceKey());
        if (selectedEntity != null) {
            selectedEntity.setUserPreferenceId(userPreferenceId);
        } else {
            SelectedUserPreferenceEntity newSelected = new SelectedUserPreferenceEntity();
            IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
            UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
            // The new selection row is attached to the current user, not to the preference's
            // owner.
            newSelected.fromUserPreference(currentUser, entity);

            entityManager.persist(newSelected);
        }
    }

    // Filters on the current user from identityManager and returns the first matching row, or null
    // when there is none.
    private SelectedUserPreferenceEntity getSelectedUserPreferenceEntity(UserEntity owner, UserPreferenceKey preferenceKey) throws ServerException {
        Query currentSelectedQuery = getEntityManager().createQuery(GET_SELECTED_PREFERENCE_QUERY);
        currentSelectedQuery.setParameter("entityType", preferenceKey.getEntityDefinition().getEntityType());
        currentSelectedQuery.setParameter("entityId", preferenceKey.getEntityDefinition().getEntityId());
        currentSelectedQuery.setParameter("type", preferenceKey.getType());

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        currentSelectedQuery.setParameter("owner", currentUser);

        List<SelectedUserPreferenceEntity> resultList = currentSelectedQuery.getResultList();
        if (resultList.isEmpty()) {
            return null;
        } else {
            return resultList.get(0);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getDefaultUserPreference(UserPreferenceKey preferenceKey) throws ServerException {
        validatePreferenceKey(preferenceKey);

        UserPreferenceEntity currentDefault = getDefaultUserPreferenceEntity(preferenceKey);

        if (currentDefault == null) {
            return null;
        }

        // A default row without a value is treated as corrupt state and raises
        // IllegalStateException instead of returning a DTO with no value.
        if (currentDefault.getValue() == null) {
            throw new IllegalStateException("Value null for UserPreferenceEntity id " + currentDefault.getId());
        }

        return currentDefault.toDTO();
    }

    private UserPreferenceEntity getDefaultUserPreferenceEntity(UserPreferenceKey preferenceKey)
            throws ServerException {
        Query currentDefaultQuery = getEntityManager().createQuery(CURRENT_DEFAULT_QUERY);
        currentDefaultQuery.setParameter("entityType", preferenceKey.getEntityDefinition().getEntityType());
        currentDefaultQuery.setParameter("entityId", preferenceKey.getEntityDefinition().getEntityId());
        currentDefaultQuery.setParameter("type", preferenceKey.getType());
        currentDefaultQuery.setParameter("defaultPreference", true);
        // Scopes the default to the caller's account, so users in other accounts never see it.
        currentDefaultQuery.setParameter("account", super._getCurrentAccount());

        List<UserPreferenceEntity> resultList = currentDefaultQuery.getResultList();
        if (resultList.isEmpty()) {
            return null;
        } else {
            return resultList.get(0);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference changeDefaultUserPreference(long userPreferenceId) throws ServerException {
        // Owner-only lookup: only the owner may make a preference the default; anyone else gets
        // ObjectNotFoundException.
        UserPreferenceEntity entity = getUserPreferenceEntity(userPreferenceId, true, true);

        // Clearing the old default before flagging the new one keeps a single flagged row per key
        // through this path. If entity is already the default, currentDefault is that same row: it
        // is unset, then set again on the next line, and stays default.
        UserPreferenceEntity currentDefault = getDefaultUserPreferenceEntity(entity.getPreferenceKey());
        if (currentDefault != null) {
            currentDefault.markAsDefaultPreference(false);
        }
        entity.markAsDefaultPreference(true);

        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference[] getCurrentUserPreferencesOfKey(UserPreferenceKey preferenceKey) throws ServerException {
        validatePreferenceKey(preferenceKey);

        Query allPrefsQuery = getEntityManager().createQuery(FIND_CURRENT_USER_PREFS_FOR_THE_GIVEN_PREFERENCE_KEY);
        allPrefsQuery.setParameter("entityType", preferenceKey.getEntityDefinition().getEntityType());
        allPrefsQuery.setParameter("entityId", preferenceKey.getEntityDefinition().getEntityId());
        allPrefsQuery.setParameter("type", preferenceKey.getType());

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        allPrefsQuery.setParameter("currentUser", currentUser);

        List<UserPreferenceEntity> resultList = allPrefsQuery.getResultList();

        // An empty result gives an empty array.
        return AEntity.toDTOs(resultList, UserPreference.class);
    }

    public static void validatePreferenceKey(UserPreferenceKey preferenceKey) throws IllegalOperationException {
        try {
            UserPreferenceEntity.validatePreferenceKey(preferenceKey);
        } catch (IllegalArgumentException e) {
            throw new IllegalOperationException(e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference[] getSharedUserPreferencesOfKey(UserPreferenceKey preferenceKey) throws ServerException {
        validatePreferenceKey(preferenceKey);

        Query allPrefsQuery = getEntityManager().createQuery(FIND_CURRENT_ACCOUNT_SHARED_PREFS_FOR_GIVEN_KEY);
        allPrefsQuery.setParameter("entityType", preferenceKey.getEntityDefinition().getEntityType());
        allPrefsQuery.setParameter("entityId", preferenceKey.getEntityDefinition().getEntityId());
        allPrefsQuery.setParameter("type", preferenceKey.getType());
        // Unlike the owned-rows query, this filters on account and shared flag, not on the current
        // user.
        allPrefsQuery.setParameter("currentAccount", _getCurrentAccount());

        List<UserPreferenceEntity> resultList = allPrefsQuery.getResultList();

        return AEntity.toDTOs(resultList, UserPreference.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createUserPreference(UserPreference userPref) throws ServerException {
        // NEVER means the container rejects the call when a transaction is already active, which
        // leaves the retry strategy to open its own transactions.
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        // The owner is always overwritten with the current user, whatever the caller supplied.
        userPref.setOwner(currentUser.toDTO());

        UserPreferenceCreationRetryStrategy userPrefStrategy = new UserPreferenceCreationRetryStrategy(userPref);
        // The strategy returns a plain object, so its result is cast back to UserPreference.
        return (UserPreference) userPrefStrategy.doTransactionWithRetry();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public UserPreference createUserPreferenceNewTx(UserPreference userPreference) throws ServerException {
        // REQUIRES_NEW commits or rolls back this insert independently of any caller transaction.
        try {
            UserPreferenceEntity entity = new UserPreferenceEntity();
            EntityManager entityManager  = getEntityManager();
    
            entity.fromDTO(userPreference, entityManager);
            entityManager.persist(entity);
            // Flushing forces the insert now, so the generated id is assigned before it is copied
            // back, and database errors surface inside this try block.
            entityManager.flush();
    
            entity.setValue(userPreference.getValue());
            
            // The caller's own DTO gets the new id and is returned; no fresh DTO is built from the
            // entity.
            userPreference.setId(entity.getId());
            return userPreference;
                    
        } catch (RuntimeException e) {
            // A RuntimeException leaving an EJB method is a system exception, so the container
            // rolls back this new transaction; the exception is logged and rethrown unchanged.
            LOGGER.warning("Rolling back transaction due to: "+e);
            throw(e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getUserPreferenceWithUniquenessConstraints(long owner, EntityType entityType,
            long entityId, String type, String name)
    {
        // Applies no visibility check: rows of any owner id can be read here.
        Query query = getEntityManager().createQuery(FIND_USER_PREFERENCE_FOR_ALL_UNIQUE_VALUES);
        query.setParameter("owner", Long.valueOf(owner));
        query.setParameter("entityType", entityType);
        query.setParameter("entityId", Long.valueOf(entityId));
        query.setParameter("type", type);
        query.setParameter("name", name);

        List<UserPreferenceEntity> userPrefEntities = query.getResultList();
        if (userPrefEntities != null && !userPrefEntities.isEmpty()) {
            // Zero rows gives null and one row its DTO; two or more raise IllegalStateException
            // listing all five lookup values.
            if (userPrefEntities.size() > 1) {
                throw new IllegalStateException("Found more than one user preference for given uniqueness constraints: "
                                + "{ owner: "+ owner + ", entityType: "+entityType+", entityId: "+entityId+
                                   ", type: "+type+", name: "+name+"}");
            }
            return userPrefEntities.get(0).toDTO();
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference updateUserPreference(UserPreference userPreference) throws ServerException {
        EntityType entityType = userPreference.getPreferenceKey().getEntityDefinition().getEntityType();
        // Edit permission on the target entity is checked only when the key points at an
        // APPLICATION; other entity types skip this check.
        if (EntityType.APPLICATION.equals(entityType)) {
            checkPermission(userPreference.getPreferenceKey().getEntityDefinition(), PermissionAction.EDIT, true);
        }

        // Looking up the default flag first throws ObjectNotFoundException for a missing id and
        // chooses how strict the owner check is. For example, a default row owned by user A,
        // updated by user B of the same account: the flag is true, owner-only is off, and the row
        // passes because it is the default. A non-default row of A's would give B an exception.
        Boolean preferenceIsShared = isUserPreferenceDefault(userPreference.getId());
        UserPreferenceEntity existingEntity = getUserPreferenceEntity(userPreference.getId(), true, !preferenceIsShared);

        // The key cannot be changed through an update; it must match the stored key exactly.
        if (!equals(existingEntity.getPreferenceKey(), userPreference.getPreferenceKey())) {
            throw new IllegalOperationException("Unable to update user preference because the preference key has been changed");
        }

        // Ownership comes from the stored row, so an update cannot move a preference to another
        // user.
        userPreference.setOwner(existingEntity.getOwner().toDTO());

        // Runs after the owner is set, since the uniqueness query filters on the owner id.
        verifyUniqueConstraints(userPreference);

        // A detached entity built from the DTO is merged, so the DTO's fields replace the stored
        // state; merge returns the managed copy, which is what gets converted back.
        UserPreferenceEntity entity = new UserPreferenceEntity();
        EntityManager entityManager  = getEntityManager();

        entity.fromDTO(userPreference, entityManager);
        entity.setValue(userPreference.getValue());

        entity = entityManager.merge(entity);
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteUserPreference(long... userPreferenceIds) throws ServerException {
        // Ids are handled in order with owner-only lookups; the first missing or non-owned id
        // throws and stops the loop, and an empty argument list does nothing.
        for (long userPreferenceId : userPreferenceIds) {
            UserPreferenceEntity entity = getUserPreferenceEntity(userPreferenceId, true, true);
            getEntityManager().remove(entity);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UserPreference getUserPreferenceById(long id) throws ServerException {
        // Lenient lookup: a missing or invisible row gives null instead of an exception.
        UserPreferenceEntity entity = getUserPreferenceEntity(id, false, false);
        return entity == null ? null : entity.toDTO();
    }

    // Reads the flag with no visibility check; only a missing row raises an error.
    private Boolean isUserPreferenceDefault(long id) throws ServerException
    {
        UserPreferenceEntity entity = getEntityManager().find(UserPreferenceEntity.class, id);

        if (entity == null) {
            throw new ObjectNotFoundException("Specified user preference does not exist.");
        }

        return entity.isDefaultPreference();
    }

    // throwException chooses between throwing and returning null when a row is missing or not
    // visible; throwExceptionIfNotSameUser limits access to the owner alone and always throws
    // otherwise. With both false the result is the entity or null.
    private UserPreferenceEntity getUserPreferenceEntity(long id, boolean throwException,
                    boolean throwExceptionIfNotSameUser) throws ServerException
    {
        UserPreferenceEntity entity = getEntityManager().find(UserPreferenceEntity.class, id);

        if (entity == null) {
            if (throwException || throwExceptionIfNotSameUser) {
                throw new ObjectNotFoundException("Unable to retrieve this user preference, either because it belongs "
                                + "to another user and is unshared, or because it does not exist.");
            } else {
                return null;
            }
        }

        UserEntity owner = entity.getOwner();

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        // Owners are compared by id rather than by entity equality.
        if (owner.getId().equals(currentUser.getId())) {
            return entity;
        }

        // if we get here, current user is not the owner of the entity
        if (throwExceptionIfNotSameUser) {
            throw new ObjectNotFoundException("Unable to retrieve this user preference"
                            + "because it belongs to another user and is unshared");
        }

        // A non-owner sees the row only when the owner belongs to the caller's account and the row
        // is default or shared.
        if (owner.getAccount().equals(super._getCurrentAccount())
                        && (entity.isDefaultPreference() || entity.isShared()))
        {
            return entity;
        }

        if (throwException || throwExceptionIfNotSameUser) {
            throw new ObjectNotFoundException("Unable to retrieve this user preference, either because it belongs "
                            + "to another user and is unshared, or because it does not exist.");
        } else {
            return null;
        }
    }

    /**
     * Verifies for the User preference, that they have unique constraints
     *
     * @param userPreference
     * @throws ObjectAlreadyExistsException
     */
    private void verifyUniqueConstraints(UserPreference userPreference) throws ObjectAlreadyExistsException {
        Query query = getEntityManager().createQuery(UNIQUENESS_QUERY);
        query.setParameter("owner", userPreference.getOwner().getId());
        query.setParameter("entityType", userPreference.getPreferenceKey().getEntityDefinition().getEntityType());
        query.setParameter("entityId", userPreference.getPreferenceKey().getEntityDefinition().getEntityId());
        query.setParameter("type", userPreference.getPreferenceKey().getType());
        query.setParameter("name", userPreference.getName());
        // For example, renaming preference 7 to "Daily" while preference 9 of the same owner and
        // key is already named "Daily" finds row 9 and raises ObjectAlreadyExistsException.
        query.setParameter("id", userPreference.getId());

        List<UserPreferenceEntity> resultList = new ArrayList<UserPreferenceEntity>(query.getResultList());
        if (!resultList.isEmpty()) {
            throw new ObjectAlreadyExistsException("UserPreference object "
                    + UserPreference.class.getSimpleName() + ":" + userPreference.getName() + " is already present");
        }
    }

    /**
     * Checks the equality of the preferencekeys while updates
     *
     * @param expected
     * @param actual
     */
    private boolean equals(UserPreferenceKey expected, UserPreferenceKey actual) {
        // The name is not compared, so renaming passes this check; only type, entity id and entity
        // type must match.
        return expected.getType().equals(actual.getType())
                && expected.getEntityDefinition().getEntityId() == actual.getEntityDefinition().getEntityId()
                && expected.getEntityDefinition().getEntityType().equals(actual.getEntityDefinition().getEntityType());
    }

    @Override
    public void changeOwnerTo(User user, UserPreference userPref) throws ServerException 
    {
        // Not owner-only, so a visible shared or default row of another user can be reassigned; a
        // missing or invisible row throws.
        UserPreferenceEntity entity = getUserPreferenceEntity(userPref.getId(), true, false);
        // EntityManager.find returns null for an unknown user id, which would leave the preference
        // with a null owner; the managed entity's change is written when the transaction commits,
        // with no explicit merge.
        UserEntity newUser = getEntityManager().find(UserEntity.class, user.getId());
        entity.setOwner(newUser);
    }
}
