/*
 * Manages identity records that link a caller (a user, API key or API client) to the entity it
 * maps to, using JPA queries, a metadata cache and account resource clients. Lookups by id or by
 * mapped entity id skip rows flagged deleted, so softDelete hides a record from both identity
 * queries without removing it. The current-identity methods read the request context first and
 * throw UnauthorizedAccessException when none is present. Conversions from an identity to its
 * user, API key or API client check the identity type first, then turn the mapped entity id into
 * the key the target lookup needs.
 */
package com.appdynamics.auth;

import com.appdynamics.controller.mds.auth.ApiClientResourcePassThrough;
import com.appdynamics.controller.mds.auth.ApiKeyResourcePassThrough;
import com.appdynamics.controller.mds.auth.ApiKeyResourcePassThroughImpl;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.services.auth.dto.Model;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

public class IdentityManager implements IIdentityManager {
    private static final String MAPPED_ENTITY_ID = "mappedEntityId";
    private static final String ID = "id";

    /**
     * Both identity queries filter on deleted = false, so a soft-deleted row behaves as absent:
     * the mapped-id lookup returns absent and the id lookup throws.
     */
    private static final String GET_IDENTITY_ENTITY_BY_IDENTITY_ID =
        "from IdentityEntity i where i.mappedEntityId = :mappedEntityId AND i.deleted = false";

    private static final String GET_IDENTITY_ENTITY_BY_ID =
        "from IdentityEntity i where i.id = :id AND i.deleted = false";

    private static final String FIND_USER_BY_ID =
        "from UserEntity e where e.id = :id";

    /**
     * apiKeyAdmin resolves a single API key by UUID, while apiKeyResourcePassThrough lists all
     * keys of an account for deletion.
     */
    private final ApiKeyResourcePassThrough apiKeyAdmin;
    private final ApiClientResourcePassThrough apiClientAdmin;
    private final ApiKeyResourcePassThroughImpl apiKeyResourcePassThrough;
    private final ApiClientResourcePassThrough apiClientResourcePassThrough;
    private final MdsAccountDualWriteResource mdsAccountDualWriteResource;
    private final IdentityDao identityDao;
    private final RequestContextOptionalProvider requestContextOptionalProvider;
    private final IMetadataCache metadataCache;
    private final Provider<EntityManager> entityManagerProvider;

    @Inject
    public IdentityManager(
        ApiKeyResourcePassThrough apiKeyAdmin,
        ApiClientResourcePassThrough apiClientAdmin,
        ApiKeyResourcePassThroughImpl apiKeyResourcePassThrough,
        ApiClientResourcePassThrough apiClientResourcePassThrough,
        MdsAccountDualWriteResource mdsAccountDualWriteResource,
        IdentityDao identityDao,
        RequestContextOptionalProvider requestContextOptionalProvider,
        IMetadataCache metadataCache,
        Provider<EntityManager> entityManagerProvider) {
        this.apiKeyAdmin = apiKeyAdmin;
        this.apiClientAdmin = apiClientAdmin;
        this.apiKeyResourcePassThrough = apiKeyResourcePassThrough;
        this.apiClientResourcePassThrough = apiClientResourcePassThrough;
        this.mdsAccountDualWriteResource = mdsAccountDualWriteResource;
        this.identityDao = identityDao;
        this.requestContextOptionalProvider = requestContextOptionalProvider;
        this.metadataCache = metadataCache;
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public IdentityEntity createIdentityEntity(
        IdentityType identityType,
        String id,
        String name) {
        Preconditions.checkNotNull(identityType, "IdentityType for IdentityEntity cannot be null.");
        Preconditions.checkNotNull(id, "MappedEntityId for an IdentityEntity cannot be null.");
        Preconditions.checkNotNull(name, "Name cannot be null for IdentityEntity");

        IdentityEntity identityEntity = new IdentityEntity();
        identityEntity.setType(identityType);
        identityEntity.setMappedEntityId(id);
        identityEntity.setName(name);
        identityEntity.setDeleted(false);

        EntityManager entityManager = entityManagerProvider.get();
        // merge returns a managed copy rather than attaching the new object, so the variable is
        // reassigned to hand callers the persisted instance.
        identityEntity = entityManager.merge(identityEntity);
        // Flushing sends the insert now, inside the current transaction, so a constraint error
        // surfaces here rather than at commit.
        entityManager.flush();

        return identityEntity;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public IdentityEntity getCurrentIdentityEntity() throws UnauthorizedAccessException {
        // The context's identity id goes to getIdentityEntityById, which throws
        // IllegalStateException if that row is missing or soft-deleted.
        RequestContext requestContext = getRequestContext();
        long id = requestContext.getIdentityId();
        return getIdentityEntityById(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Deprecated
    public UserProto.User getCurrentUserProto() throws UnauthorizedAccessException {
        RequestContext requestContext = getRequestContext();
        // Only USER identities hold a numeric user id as mapped entity id, so other types are
        // rejected before parsing; a mapped id of "42" becomes user 42 for the cache lookup, while
        // a non-numeric id throws NumberFormatException.
        if (requestContext.getIdentityType() != IdentityType.USER) {
            throw new IllegalStateException("Only \"USER\" is supported here");
        }
        String userIdStr = requestContext.getIdentityMappedEntityId();
        long userId = Long.parseLong(userIdStr);
        return metadataCache.getUserById(userId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Model.ApiKey getApiKeyFromIdentity(IdentityEntity identityEntity) {
        Preconditions.checkNotNull(identityEntity, "Identity Entity cannot be null when trying to retrieve the associated ApiKey.");
        // The type check comes first because only API_KEY identities hold a UUID string;
        // UUID.fromString throws IllegalArgumentException if the stored id is not in UUID form,
        // and a null from the key lookup becomes IllegalStateException.
        if (!IdentityType.API_KEY.equals(identityEntity.getType())) {
            throw new IllegalArgumentException("Identity Entity must be of type \"" + IdentityType.API_KEY + "\" to retrieve api key.");
        }
        final String apiKeyId = identityEntity.getMappedEntityId();
        final UUID apiKeyUuid = UUID.fromString(apiKeyId);
        final Model.ApiKey apiKey = apiKeyAdmin.getById(apiKeyUuid);
        if (apiKey == null) {
            throw new IllegalStateException("No ApiKey found for IdentityEntity: " + identityEntity);
        }
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Model.ApiClient getApiClientFromIdentity(IdentityEntity identityEntity) {
        Preconditions.checkNotNull(identityEntity, "Identity Entity cannot be null when trying to retrieve the associated ApiClient.");
        // Same shape as the API key conversion, but the mapped entity id goes to the client lookup
        // as a plain string with no parsing.
        if (!IdentityType.API_CLIENT.equals(identityEntity.getType())) {
            throw new IllegalArgumentException("Identity Entity must be of type \"" + IdentityType.API_CLIENT + "\" to retrieve api client.");
        }
        final String apiClientId = identityEntity.getMappedEntityId();
        final Model.ApiClient apiClient = apiClientAdmin.getById(apiClientId);
        if (apiClient == null) {
            throw new IllegalStateException("No ApiClient found for IdentityEntity: " + identityEntity);
        }
        return apiClient;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<IdentityEntity> getIdentityEntityByMappedEntityId(String mappedEntityId) {
        Preconditions.checkNotNull(mappedEntityId, "MappedEntityId cannot be null to retrieve associated IdentityEntity.");

        EntityManager entityManager = entityManagerProvider.get();

        // If several live rows share the mapped entity id, the first row of the result list is
        // returned; the query sets no ordering, so which row comes first is not fixed here.
        Query query = entityManager.createQuery(GET_IDENTITY_ENTITY_BY_IDENTITY_ID);
        query.setParameter(MAPPED_ENTITY_ID, mappedEntityId);

        List<IdentityEntity> results = query.getResultList();
        if (results.isEmpty()) {
            return Optional.absent();
        }

        return Optional.of(results.get(0));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public IdentityEntity getIdentityEntityById(long id) {
        EntityManager entityManager = entityManagerProvider.get();

        Query query = entityManager.createQuery(GET_IDENTITY_ENTITY_BY_ID);
        query.setParameter(ID, id);
        // COMMIT flush mode stops JPA from flushing pending changes before this query runs, so
        // edits made earlier in the same transaction and not yet flushed may not be reflected in
        // the rows read.
        query.setFlushMode(FlushModeType.COMMIT);

        List<IdentityEntity> results = query.getResultList();
        if (results.isEmpty()) {
            // Unlike the mapped-id lookup, a missing or soft-deleted id is an error here, not an
            // empty result.
            throw new IllegalStateException("No identity entity entity found for id: " + id);
        }

        return results.get(0);
    }

    /**
     * Reads the identity from the metadata cache rather than the database and declares no
     * transaction attribute; a missing request context still throws UnauthorizedAccessException.
     */
    @Override
    public IdentityProto.Identity getCurrentIdentityProto() throws UnauthorizedAccessException {
        RequestContext requestContext = getRequestContext();
        long id = requestContext.getIdentityId();
        return metadataCache.getIdentityById(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserEntity getUserEntityFromIdentity(IdentityEntity identityEntity) {
        Preconditions.checkNotNull(identityEntity, "IdentityEntity cannot be null to convert to a UserEntity.");

        // The helper does the type check and query; its absent result becomes
        // IllegalStateException, so callers get either a user or an exception.
        Optional<UserEntity> userEntityOpt = getUserEntityFromIdentityWithoutAuditSession(identityEntity);
        if (!userEntityOpt.isPresent()) {
            throw new IllegalStateException("No UserEntity found for IdentityEntity: " + identityEntity);
        }
        return userEntityOpt.get();
    }

    private Optional<UserEntity> getUserEntityFromIdentityWithoutAuditSession(IdentityEntity identityEntity) {
        // A non-USER identity throws IllegalArgumentException and a non-numeric mapped id throws
        // NumberFormatException from Long.valueOf, both before any query is built.
        if (!IdentityType.USER.equals(identityEntity.getType())) {
            throw new IllegalArgumentException("Identity Entity must be of type \"" + IdentityType.USER + "\" to retrieve user.");
        }
        final long userId = Long.valueOf(identityEntity.getMappedEntityId());

        final Query query = entityManagerProvider.get().createQuery(FIND_USER_BY_ID);
        query.setParameter(ID, userId);
        query.setFlushMode(FlushModeType.COMMIT);
        // cache the lookup in the account entity query cache region
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.AccountEntityQueryCache");
        @SuppressWarnings("unchecked")
        final List<UserEntity> results = query.getResultList();
        if (results.isEmpty()) {
            return Optional.absent();
        }

        return Optional.of(results.get(0));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateIdentityName(String mappedEntityId, String name) {
        // Only the name is checked here; a null mappedEntityId is rejected by the lookup's own
        // null check, and an id with no live identity, including a soft-deleted one, throws
        // IllegalArgumentException.
        Preconditions.checkNotNull(name, "The name of an Identity Entity cannot be null");

        Optional<IdentityEntity> identityEntityOpt = getIdentityEntityByMappedEntityId(mappedEntityId);
        if (!identityEntityOpt.isPresent()) {
            throw new IllegalArgumentException("Identity Entity must exist for updating");
        }

        IdentityEntity identityEntity = identityEntityOpt.get();
        identityEntity.setName(name);

        // The change goes through merge and is left to the transaction to flush, unlike
        // createIdentityEntity, which flushes at once.
        EntityManager entityManager = entityManagerProvider.get();
        entityManager.merge(identityEntity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void softDelete(String mappedEntityId) {
        // A missing or already deleted identity is ignored, so a second softDelete for the same id
        // changes nothing.
        Optional<IdentityEntity> identityEntityOpt = getIdentityEntityByMappedEntityId(mappedEntityId);
        if (!identityEntityOpt.isPresent()) {
            return;
        }

        IdentityEntity identityEntity = identityEntityOpt.get();
        // The row stays in the table: the name becomes "_deleted_" plus the mapped id, e.g.
        // "_deleted_abc" for "abc", and the deleted flag makes both identity queries skip it from
        // then on.
        identityEntity.setName("_deleted_" + mappedEntityId);
        identityEntity.setDeleted(true);

        EntityManager entityManager = entityManagerProvider.get();
        entityManager.merge(identityEntity);
    }

    @Override
    public void deleteApiClientsAndApiKeys(long accountId) throws IllegalAccessException {
        // Resolves the account by its legacy numeric id; when no account is found the method
        // returns without touching any identity.
        final Model.Account account = mdsAccountDualWriteResource.getByLegacyId(accountId);
        if (account != null ) {
            String mdsAccountId = account.getObjectReference().getId();

            Collection<Model.ApiKey> apiKeys = apiKeyResourcePassThrough.getAllForAccount(mdsAccountId);
            Collection<Model.ApiClient> apiClients = apiClientResourcePassThrough.getAllForAccount(mdsAccountId);

            // Object ids of every key and then every client of the account go into one list, so
            // identities of both kinds are removed by a single DAO call; an account with neither
            // yields an empty list.
            List<String> mappedEntityIds = new ArrayList<>();
            apiKeys.forEach(key -> mappedEntityIds.add(key.getObjectReference().getId()));
            apiClients.forEach(client -> mappedEntityIds.add(client.getObjectReference().getId()));

            identityDao.deleteByMappedEntityId(mappedEntityIds);
        }
    }

    /**
     * Shared by the current-identity methods: an absent context is reported as
     * UnauthorizedAccessException rather than as a null or empty result.
     */
    private RequestContext getRequestContext() throws UnauthorizedAccessException {
        Optional<RequestContext> requestContextOptional = requestContextOptionalProvider.get();
        if (!requestContextOptional.isPresent()) {
            throw new UnauthorizedAccessException("Could not find valid request context.");
        }
        return requestContextOptional.get();
    }
}
