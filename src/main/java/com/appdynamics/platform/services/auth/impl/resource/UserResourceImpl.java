/*
 * Serves the user operations of the auth store on top of the entity store. Reads find a user by an
 * id reference, by an object reference, or by the natural key of account, name and security
 * provider. Create, update, delete and purge each run inside an entity-store transaction, and
 * every result goes back out through AuthEntityToDtoMapper. Authentication reuses the natural-key
 * lookup with the INTERNAL provider and the account of the current request, then checks the stored
 * hash. Listing by account name loads users in a read-only transaction and filters them by account
 * id in memory.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.NameAndSecurityProviderNaturalKey;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.UserEntity;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton resource for the users of the auth store. Internal users authenticate with their
 * stored PBKDF2 password hash.
 */
@Singleton
public class UserResourceImpl extends BaseResource implements UserResource, MdsIntercepted {

    /**
     * Used for every entity lookup, create, update and delete; the transactions around them come
     * from entityStore, which BaseResource holds.
     */
    private final EntityHelper entityHelper;
    /**
     * Passed to incrementVersion when a user is updated.
     */
    private final SystemTime systemTime;

    @Inject
    public UserResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                            RequestContextSessionService requestContextService, SystemTime systemTime) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.systemTime = systemTime;
    }

    /**
     * The internal user of the current account with the given name and password, or null when
     * there is no such active user or the password does not match.
     */
    @Override
    @MdsRequestContext
    public Model.User authenticate(final String username, final String password) {
        // Only a null password is refused here; an empty password still goes on to the hash check.
        if (username == null || username.isEmpty() || password == null) {
            return null;
        }
        // The account comes from the request context, not from the caller, so a login only ever
        // searches the account of the current request.
        UuidEntityId accountId = new UuidEntityId(requestContextService.getCurrentAccountId());
        // Only INTERNAL users are found; a user with the same name under another security provider
        // has a different natural key and yields null.
        UserEntity user = getUserEntityByName(accountId, username, Model.SecurityProviderType.INTERNAL);
        // A user with no stored hash can never pass, and validatePassword is never handed a null
        // hash.
        if (user == null || !user.isActive() || user.getHashedPassword() == null
                || !PasswordHashingUtil.validatePassword(password, user.getHashedPassword())) {
            return null;
        }
        return AuthEntityToDtoMapper.convert(user);
    }

    @Override
    @MdsRequestContext
    public Model.User createUser(final Model.User user) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.User>() {
            @Override
            public Model.User doTransaction(TransactionContext transactionContext) {
                // Works on a builder copy, so the caller's reference is left unchanged.
                CommonModel.ObjectReference.Builder ref = user.getObjectReference().toBuilder();
                // An id that is absent or the empty string is replaced by a random UUID; a given
                // id is used as is.
                if (!ref.hasId() || ref.getId().isEmpty()) {
                    ref.setId(UUID.randomUUID().toString());
                }
                // The entity is built from the completed reference, so the returned DTO carries
                // the generated id.
                UserEntity entity = AuthEntityToDtoMapper.convert(ref.build(), user);
                entityHelper.createEntity(entity);
                return AuthEntityToDtoMapper.convert(entity);
            }
        });
    }

    @Override
    @MdsRequestContext
    public List<Model.User> listUsers() {
        // Returns whatever getAllEntitiesOfType yields for the user type, read in a read-only
        // transaction; no account filter is applied here.
        return convertAll(getAllUserEntities());
    }

    @Override
    @MdsRequestContext
    public Model.User getUserById(UuidEntityId accountId, UuidEntityId id) {
        // The reference pairs the user id with the user type and the given account id; null when
        // nothing resolves.
        UserEntity entity = entityHelper.getEntityByReference(userReference(accountId, id), UserEntity.class);
        return entity == null ? null : AuthEntityToDtoMapper.convert(entity);
    }

    @Override
    @MdsRequestContext
    public Model.User getUser(CommonModel.ObjectReference ref) {
        // The user entity type id is supplied for the conversion; null is returned when the
        // reference resolves to no user.
        EntityReference<UuidEntityId> reference = EntityMapper.convert(ref, AuthMetadata.USER_ENTITY_TYPE_ID);
        UserEntity entity = entityHelper.getEntityByReference(reference, UserEntity.class);
        return entity == null ? null : AuthEntityToDtoMapper.convert(entity);
    }

    /**
     * The users of the account with the given name; empty when there is no such account.
     */
    @Override
    @MdsRequestContext
    public List<Model.User> getAllUsers(String accountName) {
        // Accounts are looked up by name under ROOT_ACCOUNT_ID, not under the account of the
        // current request.
        EntityNaturalReference<NameNaturalKey> accountRef = new EntityNaturalReference<>(new NameNaturalKey(accountName),
                AuthMetadata.Account_ENTITY_TYPE_ID, MdsMetadata.ROOT_ACCOUNT_ID);
        AccountEntity account = entityHelper.getEntityByNaturalReference(accountRef, AccountEntity.class);
        List<Model.User> result = new ArrayList<>();
        if (account == null) {
            return result;
        }
        // Loads users and keeps those whose account id equals the account's id; for example, with
        // accounts A and B holding 3 and 2 users, 5 are loaded and 3 come back for A.
        for (UserEntity user : getAllUserEntities()) {
            if (account.getId().equals(user.getAccountId())) {
                result.add(AuthEntityToDtoMapper.convert(user));
            }
        }
        return result;
    }

    @Override
    @MdsRequestContext
    public Model.User getUserByName(Model.NameAndSecurityProviderReference user) {
        // An account id on the reference wins; otherwise the account of the current request is
        // used.
        UuidEntityId accountId = user.hasAccountId() ? new UuidEntityId(user.getAccountId())
                : new UuidEntityId(requestContextService.getCurrentAccountId());
        // Without a provider type the lookup defaults to INTERNAL, the same provider authenticate
        // uses.
        Model.SecurityProviderType type = user.hasSecurityProviderType() ? user.getSecurityProviderType()
                : Model.SecurityProviderType.INTERNAL;
        UserEntity entity = getUserEntityByName(accountId, user.getName(), type);
        return entity == null ? null : AuthEntityToDtoMapper.convert(entity);
    }

    /**
     * Deletes an existing user.
     *
     * @throws IllegalArgumentException when the user does not exist
     */
    @Override
    @MdsRequestContext
    public void deleteUser(final UuidEntityId accountId, final UuidEntityId user) {
        entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext transactionContext) {
                EntityReference<UuidEntityId> ref = userReference(accountId, user);
                // Read for write inside the transaction, so a missing user fails with
                // IllegalArgumentException before deleteEntity is ever called.
                if (entityHelper.getEntityByReferenceForWrite(ref, UserEntity.class) == null) {
                    throw new IllegalArgumentException("User not found: " + user.getIdString());
                }
                entityHelper.deleteEntity(ref);
                return null;
            }
        });
    }

    /**
     * Removes the user row, whether or not the user is still visible.
     */
    @Override
    @MdsRequestContext
    public void purgeUser(final UuidEntityId accountId, final UuidEntityId user) {
        entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext transactionContext) {
                // Unlike deleteUser there is no existence check; deleteEntity is called whatever
                // the reference resolves to.
                entityHelper.deleteEntity(userReference(accountId, user));
                return null;
            }
        });
    }

    @Override
    @MdsRequestContext
    public Model.User updateUser(final Model.User user) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.User>() {
            @Override
            public Model.User doTransaction(TransactionContext transactionContext) {
                EntityReference<UuidEntityId> ref = EntityMapper.convert(user.getObjectReference(), AuthMetadata.USER_ENTITY_TYPE_ID);
                // Read for write, so the stored hash below comes from the row as seen in this
                // transaction.
                UserEntity existing = entityHelper.getEntityByReferenceForWrite(ref, UserEntity.class);
                if (existing == null) {
                    throw new IllegalArgumentException("User not found: " + ref.getId().getIdString());
                }
                // All fields except the hash come only from the DTO; the stored entity is read
                // only for its hash.
                UserEntity updated = AuthEntityToDtoMapper.convert(user);
                // Without a new password the stored hash is kept.
                if (updated.getHashedPassword() == null && existing.getHashedPassword() != null) {
                    // Copies the entity through its builder with the stored hash; a DTO that
                    // carries its own hash replaces the stored one instead.
                    updated = UserEntity.newBuilder(updated).setHashedPassword(existing.getHashedPassword()).build();
                }
                // Runs after the hash is merged, so the entity written and the one returned are
                // both the versioned one.
                updated.incrementVersion(systemTime);
                entityHelper.updateEntity(updated);
                return AuthEntityToDtoMapper.convert(updated);
            }
        });
    }

    /**
     * @throws IllegalArgumentException naming the references that do not resolve to a user
     */
    @Override
    @MdsRequestContext
    public void validateEntitiesExistence(Collection<EntityReference<UuidEntityId>> entityRefs) {
        // Null or empty input returns at once, without any lookup.
        if (entityRefs == null || entityRefs.isEmpty()) {
            return;
        }
        // A single batch lookup; the references that resolved are matched back to the input
        // through the set below.
        Collection<UserEntity> found = entityHelper.getEntitiesByReferences(entityRefs, UserEntity.class);
        // Holds the references of the users found; membership uses EntityReference equality.
        Set<EntityReference<UuidEntityId>> foundRefs = new HashSet<>();
        for (UserEntity entity : found) {
            foundRefs.add(entity.getEntityReference());
        }
        List<String> missing = new ArrayList<>();
        // Walks the input in its own order, so the message lists missing ids in that order, and a
        // missing reference given twice appears twice, e.g. "Users not found: [u2, u2]".
        for (EntityReference<UuidEntityId> ref : entityRefs) {
            if (!foundRefs.contains(ref)) {
                missing.add(ref.getId().getIdString());
            }
        }
        if (!missing.isEmpty()) {
            throw new IllegalArgumentException("Users not found: " + missing);
        }
    }

    /**
     * The natural key of account, name and provider type is scoped to that same account; null when
     * no user matches.
     */
    private UserEntity getUserEntityByName(UuidEntityId accountId, String name, Model.SecurityProviderType type) {
        EntityNaturalReference<NameAndSecurityProviderNaturalKey> ref = new EntityNaturalReference<>(
                new NameAndSecurityProviderNaturalKey(accountId, name, type), AuthMetadata.USER_ENTITY_TYPE_ID, accountId);
        return entityHelper.getEntityByNaturalReference(ref, UserEntity.class);
    }

    private Collection<UserEntity> getAllUserEntities() {
        // Read-only transaction shared by listUsers and getAllUsers.
        return entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<Collection<UserEntity>>() {
            @Override
            public Collection<UserEntity> doTransaction(TransactionContext transactionContext) {
                return entityHelper.getAllEntitiesOfType(AuthMetadata.USER_ENTITY_TYPE_ID);
            }
        });
    }

    /**
     * Id reference of a user within an account, shared by getUserById, deleteUser and purgeUser.
     */
    private static EntityReference<UuidEntityId> userReference(UuidEntityId accountId, UuidEntityId id) {
        return new EntityReference<>(id, AuthMetadata.USER_ENTITY_TYPE_ID, accountId);
    }

    private static List<Model.User> convertAll(Collection<UserEntity> entities) {
        // Sized to the input, and keeps the order in which the entities are iterated.
        List<Model.User> result = new ArrayList<>(entities.size());
        for (UserEntity entity : entities) {
            result.add(AuthEntityToDtoMapper.convert(entity));
        }
        return result;
    }
}
