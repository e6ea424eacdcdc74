/*
 * Keeps local records for entities that live on friend controllers in a federation, each keyed by
 * federation config key, remote entity id and entity type, and each given a local numeric id.
 * Registration creates a record through the DAO and queues the entity per config key; draining
 * that queue asks the friend for statuses and writes names in batch, posting rename events for
 * affected applications. A paged sync deletes records the friend reports missing and renames
 * changed ones. Reads go through the metadata cache, writes register a transaction listener that
 * invalidates it, and several queries derive tier and BT call relations by parsing metric names.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.controller.api.PermissionsResource;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.controller.api.metadata.cache.MetricCachedDto;
import com.appdynamics.apm.controller.api.metadata.cache.TierCachedDto;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationCrossControllerResource;
import com.appdynamics.apm.federation.api.FederationEntityDefinition;
import com.appdynamics.apm.federation.api.FederationEntityFetchResultCount;
import com.appdynamics.apm.federation.api.FederationEntityStatus;
import com.appdynamics.apm.federation.api.FederationEntityStatusRequest;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthFetcherInternal;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.federation.impl.FederationEntityBinding;
import com.appdynamics.apm.federation.impl.FederationEntityResolutionRequestTriesBinding;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.metric.query.MetricQueryConfigMapKey;
import com.appdynamics.metricbrowser.event.FederatedEntityMetricTreeEvent;
import com.appdynamics.platform.apm.db.federation.IFederationResolvedExternalMetadataDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.federation.RegisteredMetadata;
import com.fenvetra.ee.controller.api.dto.federation.UnregisteredMetadataKey;
import com.fenvetra.ee.controller.api.events.IEventBus;
import com.fenvetra.ee.controller.api.exceptions.InvalidFederationMetadataException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.federation.FederationResolvedExternalMetadataEntity;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.collections.bounded.SharedBoundedConcurrentHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lookups use two keys: the unique triple of federation config key, remote entity id and
 * EntityType, and the local numeric id of the stored record. The local id is what registration
 * hands back and what metric names refer to.
 */
public class FederationEntityMetadataManager implements IFederationEntityMetadataManagerInternal {

    private static final Logger log = LoggerFactory.getLogger(FederationEntityMetadataManager.class);

    /**
     * Paging offset used by batchDeleteEntitiesOfFriendConfig, so that method reads the first page
     * of records for a config key on every call.
     */
    private static final int ZERO_OFFSET_FOR_BATCH_DELETE_ENTITIES = 0;

    /**
     * Injected under the FEDERATION_ENTITY_METADATA_MANAGER marker; warnings and errors raised
     * inside per-entity or per-config loops go through it with that marker, while debug tracing
     * and a few errors use the static log.
     */
    private final Logger repetitiveLogger;
    private final FederatedEntityHealthDataFetchingUtils federatedEntityHealthDataFetchingUtils;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final FederationConfigurationService configurationService;
    private final IEventBus eventProcessor;
    private final PermissionsResource permissionManager;

    private final ApmMetadataCache metadataCache;
    private final IFederationResolvedExternalMetadataDao federationResolvedExternalMetadataDao;
    /**
     * Every lookup by unique key, by id or by a set of ids reads this cache rather than the DAO.
     * Writes go to the DAO, and each write path registers a transaction listener that invalidates
     * the matching cache entries when its hook runs.
     */
    private final FederationEntityMetadataCache federatedEntityMetadataCache;
    private final MetricDao metricDao;
    private final IFederationClientFactory federationClientFactory;
    private final AccountResource accountManager;
    private final IFederationConfigManagerInternal federationConfigManager;
    private final IFederationBackendManagerInternal federationBackendManager;
    private final IApplicationManagerInternal applicationManager;
    private final IApplicationComponentManagerInternal appComponentManager;
    private final BtService btService;

    private final MetricConfigMapService metricConfigMapService;
    private final IMetricQueryManagerInternal metricQueryManager;

    private final IAsyncFederatedEntityHealthFetcherInternal federatedEntityHealthFetcher;

    /**
     * Queue of entities waiting for name resolution, keyed by federation config key.
     * addEntityForResolution and the retry path of collectResolvedEntities add to it, and
     * drainUnresolvedEntityMetadataQueue removes whole sets per key. Each value set is a
     * concurrent key set, so adds and a drain can run at the same time.
     */
    private final SharedBoundedConcurrentHashMap<String, Set<FederationEntityDefinition>> federationConfigKeyVsUnresolvedFederationEntities;
    /**
     * Count of failed status requests per federation config key. collectResolvedEntities raises it
     * after each failure, removes the entry on success, and removes it when the configured maximum
     * is reached, which also stops that key from being queued again.
     */
    private final Map<String, Integer> federationConfigKeyVsRequestTries;

    @Inject
    public FederationEntityMetadataManager(
            @ApmRepetitiveLogger(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER)
            final Logger repetitiveLogger,
            FederatedEntityHealthDataFetchingUtils federatedEntityHealthDataFetchingUtils,
            TransactionSyncRegistry transactionSyncRegistry,
            FederationConfigurationService configurationService,
            IEventBus eventProcessor,
            PermissionsResource permissionsManager,
            ApmMetadataCache metadataCache,
            IFederationResolvedExternalMetadataDao federationResolvedExternalMetadataDao,
            MetricDao metricDao,
            IFederationClientFactory federationClientFactory,
            AccountResource accountManager,
            IFederationConfigManagerInternal federationConfigManager,
            IApplicationManagerInternal applicationManager,
            IApplicationComponentManagerInternal appComponentManager,
            IFederationBackendManagerInternal federationBackendManager,
            BtService btService,
            MetricConfigMapService metricConfigMapService,
            FederationEntityMetadataCache federatedEntityMetadataCache,
            @FederationEntityBinding
            SharedBoundedConcurrentHashMap<String, Set<FederationEntityDefinition>> federationConfigKeyVsUnresolvedFederationEntities,
            @FederationEntityResolutionRequestTriesBinding
            Map<String, Integer> federationConfigKeyVsRequestTries,
            IMetricQueryManagerInternal metricQueryManager,
            IAsyncFederatedEntityHealthFetcherInternal federatedEntityHealthFetcher
    ) {
        this.repetitiveLogger = repetitiveLogger;
        this.federatedEntityHealthDataFetchingUtils = federatedEntityHealthDataFetchingUtils;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.configurationService = configurationService;
        this.eventProcessor = eventProcessor;
        this.permissionManager = permissionsManager;
        this.metadataCache = metadataCache;
        this.federationResolvedExternalMetadataDao = federationResolvedExternalMetadataDao;
        this.metricDao = metricDao;
        this.federationClientFactory = federationClientFactory;
        this.accountManager = accountManager;
        this.federationConfigManager = federationConfigManager;
        this.applicationManager = applicationManager;
        this.appComponentManager = appComponentManager;
        this.federationBackendManager = federationBackendManager;
        this.btService = btService;
        this.metricConfigMapService = metricConfigMapService;
        this.federatedEntityMetadataCache = federatedEntityMetadataCache;
        this.federationConfigKeyVsUnresolvedFederationEntities = federationConfigKeyVsUnresolvedFederationEntities;
        this.federationConfigKeyVsRequestTries = federationConfigKeyVsRequestTries;
        this.federatedEntityHealthFetcher = federatedEntityHealthFetcher;
        this.metricQueryManager = metricQueryManager;
    }

    /**
     * Registers the federated metadata items and returns their registered records.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public Collection<RegisteredMetadata> registerFederatedMetadataItems(Collection<UnregisteredMetadataKey> unregisteredMetadataKeys) throws ServerException {
        // A null or empty input returns an empty immutable list without touching the friend config
        // or the DAO.
        if (unregisteredMetadataKeys == null || unregisteredMetadataKeys.isEmpty()) {
            return Collections.emptyList();
        }
        if (log.isDebugEnabled()) {
            log.debug("Received Metadata Keys to register: " + CollectionHelper.collectionToString(unregisteredMetadataKeys));
        }
        // Only the first key's account decides which friend config is used. Keys for any other
        // account are skipped with a warning. For example, keys for accounts A, A and B give two
        // records, and B's key is left out.
        UnregisteredMetadataKey firstUnregisteredMetadataKey = unregisteredMetadataKeys.iterator().next();
        String friendAccountKey = firstUnregisteredMetadataKey.getAccountKey();
        // An empty or null account on the first key throws IllegalArgumentException, whereas a
        // missing friend config below only logs and returns an empty list.
        if (StringUtils.isEmpty(friendAccountKey)) {
            throw new IllegalArgumentException("First account key in given unregisteredMetadataKeys is null");
        }
        FederatedFriendConfig friendConfig = federationConfigManager.getFederatedFriendConfigForFriendAccount(friendAccountKey);
        List<RegisteredMetadata> registeredMetadataList = new ArrayList<>();
        if (friendConfig == null) {
            String currentAccountKey = this.accountManager.getCurrentAccountKey();
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Federated Entity registration interrupted - Cannot find FederatedFriendConfig for friend account: {} & local Account: {}",
                    friendAccountKey,
                    currentAccountKey
            );
            return registeredMetadataList;
        }

        // Items are handled one at a time, so the returned list keeps the input order minus
        // skipped or failed items and can be shorter than the input.
        for (UnregisteredMetadataKey unregisteredMetadataKey: unregisteredMetadataKeys) {
            if (!friendAccountKey.equals(unregisteredMetadataKey.getAccountKey())) {
                repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Account key of unregistered metadata is different from first account key. Unregistered metadata: {}\nFirst account key: {}",
                        unregisteredMetadataKey,
                        friendAccountKey
                );
                continue;
            }
            try {
                // Fetches the existing record or creates one. Either way the entity may also be
                // queued for asynchronous name resolution, so a record can be registered before
                // its name is known.
                FederationResolvedExternalMetadata federationResolvedExternalMetadata = this.resolveExternalEntityMetadataIfNotResolved(unregisteredMetadataKey.getId(), unregisteredMetadataKey.getEntityType(), friendConfig.getConfigKey());
                // The registered id is the local numeric id of the metadata record, not the remote
                // entity id carried in the key.
                RegisteredMetadata registeredMetadata = new RegisteredMetadata(unregisteredMetadataKey, federationResolvedExternalMetadata.getId());
                registeredMetadataList.add(registeredMetadata);
            } catch (Exception x) {
                repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Federated Entity registration failed for {} - {}",
                        unregisteredMetadataKey,
                        x.getMessage()
                );
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Returning registered Metadata records: {}", CollectionHelper.collectionToString(registeredMetadataList));
        }
        return registeredMetadataList;
    }

    /**
     * Returns the metadata of the given external entity if its name is already resolved.
     * Otherwise, the metadata is created if missing and the entity is scheduled for asynchronous name resolution.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public FederationResolvedExternalMetadata resolveExternalEntityMetadataIfNotResolved(
            String federatedEntityId,
            EntityType entityType,
            String federationConfigKey
    ) throws ServerException {
        FederationResolvedExternalMetadata federationResolvedExternalMetadata;
        // Reads the cache by the unique triple. A hit with a non-empty name returns at once, and
        // neither the DAO nor the queue is touched.
        Optional<FederationResolvedExternalMetadata> federationResolvedExternalMetadataOpt = this.federatedEntityMetadataCache
                .findByUniqueKey(federationConfigKey, federatedEntityId, entityType);
        if (federationResolvedExternalMetadataOpt.isPresent()) {
            federationResolvedExternalMetadata = federationResolvedExternalMetadataOpt.get();
            if (log.isDebugEnabled()) {
                log.debug("Found pre-registered Metadata for Id: {}\n" +
                                "federatedEntityId: {}\n" +
                                "entityType: {}\n" +
                                "federationConfigKey: {}\n" +
                                "EntityId: {}"
                        , federationResolvedExternalMetadata.getId()
                        , federatedEntityId
                        , entityType.name()
                        , federationConfigKey
                        , federationResolvedExternalMetadata.getId()
                );
            }
            String resolvedName = federationResolvedExternalMetadata.getResolvedName();
            // A record whose name is null or empty counts as unresolved. It is returned as found,
            // but it falls through to be queued again, so each call for it queues it until a name
            // is written.
            if (resolvedName != null && !resolvedName.isEmpty()) {
                return federationResolvedExternalMetadata;
            }
            // Otherwise, this entity name hasn't been resolved yet - We will continue to resolve it asynchronously soon
        } else {
            // The new record has no resolved name: Optional.absent leaves the name unset, and only
            // the last-seen timestamp is filled.
            federationResolvedExternalMetadata = createMetadata(federatedEntityId, entityType, federationConfigKey, Optional.absent());
        }
        if (log.isDebugEnabled()) {
            log.debug("Scheduling Federated Metadata for name resolution: federatedEntityId: {}\n" +
                            "entityType: {}\n" +
                            "configKey: {}\n" +
                            "EntityId: {}"
                    , federatedEntityId
                    , entityType.name()
                    , federationConfigKey
                    , federationResolvedExternalMetadata.getId()
            );
        }
        // Queued on both paths, for a new record and for an existing unnamed one. The actual
        // remote call waits for the next drainUnresolvedEntityMetadataQueue.
        this.addEntityForResolution(federatedEntityId, entityType, federationConfigKey);
        return federationResolvedExternalMetadata;
    }

    @VisibleForTesting
    void addEntityForResolution(String federatedEntityId, EntityType entityType, String federationConfigKey) {
        // The type is stored as its toString form. collectResolvedEntities sends it to the friend
        // controller as is, and other methods here turn such strings back with EntityType.valueOf.
        FederationEntityDefinition federationEntity = new FederationEntityDefinition(entityType.toString(), federatedEntityId);
        // computeIfAbsent creates the per-key concurrent set on the first add for a config key;
        // later adds for the same key reuse that set.
        this.federationConfigKeyVsUnresolvedFederationEntities
                .computeIfAbsent(federationConfigKey, key -> getFederationEntityDefinitionsKeySet())
                .add(federationEntity);
    }

    /**
     * Creates a FederatedEntity record for pre-resolved external-entity and returns it.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public FederationResolvedExternalMetadata recordPreResolvedExternalEntityMetadata(
            String federatedEntityId,
            EntityType entityType,
            String resolvedName,
            String federationConfigKey
    ) throws ServerException {
        // Unlike resolveExternalEntityMetadataIfNotResolved, this path never queues the entity,
        // because the caller already supplies the name.
        Optional<FederationResolvedExternalMetadata> resolvedExternalMetadataOpt = this.federatedEntityMetadataCache
                .findByUniqueKey(federationConfigKey, federatedEntityId, entityType);
        if (resolvedExternalMetadataOpt.isPresent()) {
            FederationResolvedExternalMetadata resolvedExternalMetadata = resolvedExternalMetadataOpt.get();
            if (log.isDebugEnabled()) {
                log.debug("Skip registering pre-resolved Metadata - Found pre-registered Metadata for: " +
                                "federationConfigKey: {}\n" +
                                "federatedEntityId: {}\n" +
                                "entityType: {}\n" +
                                "resolvedName: {}\n" +
                                "EntityId: {}"
                        , federationConfigKey
                        , federatedEntityId
                        , entityType.name()
                        , resolvedName
                        , resolvedExternalMetadata.getId()
                );
            }
            // The empty-name check applies only when a record already exists. On the create path a
            // null name becomes Optional.absent and an empty string is stored as given.
            if (StringUtils.isEmpty(resolvedName)) {
                throw new InvalidFederationMetadataException(
                        "Failed attempt to update Federated Metadata - with empty EntityName " +
                                "federationConfigKey: " + federationConfigKey + " " +
                                "federatedEntityId: " + federatedEntityId + " " +
                                "entityType: " + entityType.name() + " " +
                                "resolvedName: " + resolvedName + " " +
                                "EntityId: " + resolvedExternalMetadata.getId()
                );

            }
            // Equal names skip both the DAO write and the cache invalidation. The object returned
            // is the one read from the cache before any update, while the update goes to a
            // separately fetched entity.
            if (!resolvedName.equals(resolvedExternalMetadata.getResolvedName())) {
                this.updateMetadataToResolvedName(resolvedExternalMetadata, resolvedName);
            }
            return resolvedExternalMetadata;
        } else {
            // Optional.fromNullable turns a null name into an absent one, so createMetadata leaves
            // the name unset instead of writing null explicitly.
            FederationResolvedExternalMetadata resolvedExternalMetadata = createMetadata(federatedEntityId, entityType, federationConfigKey, Optional.fromNullable(resolvedName));
            return resolvedExternalMetadata;
        }
    }

    private void updateMetadataToResolvedName(FederationResolvedExternalMetadata resolvedExternalMetadata, String resolvedName) {
        // Reads the persistent entity from the DAO by the unique triple, because the cached DTO
        // passed in is not the object the DAO updates.
        FederationResolvedExternalMetadataEntity resolvedExternalMetadataEntity =
                this.federationResolvedExternalMetadataDao.findFederatedMetadataByUniqueKeyset(
                        resolvedExternalMetadata.getFederationConfigKey(),
                        resolvedExternalMetadata.getFederatedEntityId(),
                        resolvedExternalMetadata.getEntityType()
                );
        resolvedExternalMetadataEntity.setResolvedName(resolvedName);
        // The last-seen timestamp is refreshed together with the name, so a rename also counts as
        // the entity being seen again.
        resolvedExternalMetadataEntity.setLastSeenTimestamp(System.currentTimeMillis());
        // The listener is registered with the transaction before the update is issued. The cache
        // entry for this id is invalidated in the listener's after-completion hook, not at once.
        this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                federatedEntityMetadataCache.invalidateForId(resolvedExternalMetadataEntity.getId());
            }
        });
        this.federationResolvedExternalMetadataDao.update(resolvedExternalMetadataEntity);
    }

    /**
     * Builds a new persistent entity from the triple and an optional name, creates it through the
     * DAO, and returns a DTO built from it. The cache is not consulted and not filled directly.
     */
    private FederationResolvedExternalMetadata createMetadata(String federatedEntityId, EntityType entityType, String federationConfigKey, Optional<String> resolvedName) {
        FederationResolvedExternalMetadataEntity metadataEntity =
            new FederationResolvedExternalMetadataEntity();
        metadataEntity.setFederatedEntityId(federatedEntityId);
        metadataEntity.setEntityType(entityType);
        metadataEntity.setFederationConfigKey(federationConfigKey);
        if (resolvedName.isPresent()) {
            metadataEntity.setResolvedName(resolvedName.get());
        }
        metadataEntity.setLastSeenTimestamp(System.currentTimeMillis());
        // toDTO is called inside the hook, so the DTO handed to the cache reflects the entity as
        // it is when the hook runs, after create has been called on it.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                federatedEntityMetadataCache.invalidateOnCreateForMetadata(metadataEntity.toDTO());
            }
        });
        // The id read by the debug line and by toDTO below comes from the entity after this create
        // call.
        this.federationResolvedExternalMetadataDao.create(metadataEntity);
        if (log.isDebugEnabled()) {
            log.debug("Created Metadata for: FederatedEntityId: {}\n" +
                            "EntityType: {}\n" +
                            "EntityId: {}\n" +
                            "FederationConfig Key: {}\n" +
                            "ResolvedName: {}"
                    , federatedEntityId
                    , entityType.name()
                    , metadataEntity.getId()
                    , federationConfigKey
                    , resolvedName.isPresent() ? resolvedName : "N/A"
            );
        }
        // Returns a fresh DTO of the entity just created.
        // resolveExternalEntityMetadataIfNotResolved passes it on, and
        // registerFederatedMetadataItems reads its id.
        return metadataEntity.toDTO();
    }

    /**
     * Find the FederationResolvedExternalMetadata entity for given expectation set.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public FederationResolvedExternalMetadata findExternalEntityMetadata(
            @NonNull String federationConfigKey,
            @NonNull String federatedEntityId,
            @NonNull EntityType entityType
    ) throws ServerException {
        // The explicit checks throw NullPointerException naming the parameter, in addition to the
        // lombok @NonNull annotations on the parameters.
        if (federationConfigKey == null) {
            throw new NullPointerException("federationConfigKey");
        }
        if (federatedEntityId == null) {
            throw new NullPointerException("federatedEntityId");
        }
        if (entityType == null) {
            throw new NullPointerException("entityType");
        }
        // Returns null when absent rather than an Optional. Callers such as
        // getLocalBtIdsCalledFromExternalTier and extractFederatedAccountInfo test the result for
        // null.
        Optional<FederationResolvedExternalMetadata> resolvedExternalMetadataOpt = this.federatedEntityMetadataCache
                .findByUniqueKey(federationConfigKey, federatedEntityId, entityType);
        if (resolvedExternalMetadataOpt.isPresent()) {
            return resolvedExternalMetadataOpt.get();
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public FederationResolvedExternalMetadata findExternalEntityMetadataById(@NonNull Long id) throws ServerException {
        if (id == null) {
            throw new NullPointerException("id");
        }
        Optional<FederationResolvedExternalMetadata> resolvedExternalMetadataOpt = this.federatedEntityMetadataCache
                .findById(id);
        // orNull converts the Guava Optional from the cache into null for a missing id.
        return resolvedExternalMetadataOpt.orNull();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public Map<Long, Optional<FederationResolvedExternalMetadata>> findByIds(@NonNull Set<Long> ids) {
        if (ids == null) {
            throw new NullPointerException("ids");
        }
        // Delegates the whole id set to the cache in one call and returns its map of ids to Guava
        // Optionals unchanged.
        return this.federatedEntityMetadataCache.findByIds(ids);
    }

    /**
     * Resolve names of all entities that are queued for asynchronous name resolution.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void drainUnresolvedEntityMetadataQueue() {
        // With federated app correlation disabled, the whole queue is cleared and nothing is
        // resolved. Entities queued while the flag is off are dropped, not kept for later.
        if (!ControllerFlags.getInstance().isFederatedAppCorrelationEnabled()) {
            this.federationConfigKeyVsUnresolvedFederationEntities.clear();
            return;
        }
        // Each key's set is removed before it is processed. Entities queued for that key during
        // processing go into a fresh set and wait for the next drain.
        for (String federationConfigKey : this.federationConfigKeyVsUnresolvedFederationEntities.keySet()) {
            try {
                // A failure here is logged and the loop moves on to the next key. The removed set
                // is not put back by this method; only the failure path inside
                // collectResolvedEntities queues entities again.
                Set<FederationEntityDefinition> federationEntities = this.federationConfigKeyVsUnresolvedFederationEntities.remove(federationConfigKey);
                if (!federationEntities.isEmpty()) {
                    this.collectResolvedEntities(federationConfigKey, federationEntities);
                }
            } catch (Exception ex) {
                repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Exception processing federation entity for federation config Key {}\n" +
                                "Exception: {}",
                        federationConfigKey,
                        ex.getMessage()
                );
            }
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<FederationEntityStatus> getFederatedEntityStatuses(
            String accountKey,
            String friendAccountKey,
            Set<FederationEntityDefinition> entityDefinitions)
            throws ServerException {

        // Returns an empty set when the account key is unknown. An empty result therefore does not
        // mean that the entities are missing.
        Set<FederationEntityStatus> federationEntityStatuses = new HashSet<>();

        java.util.Optional<Account> accountOptional = accountManager.getByAccountKey(accountKey);
        if (accountOptional.isPresent()) {
            Account account = accountOptional.get();

            try {
                // The caller needs VIEW permission on the local account. A denial is logged and
                // rethrown, so no statuses are returned.
                permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, account.getId()), PermissionAction.VIEW);
            } catch (ServerException ex) {
                repetitiveLogger.error(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Permission denied for accountKey: {}.{}", accountKey, ex.getMessage());
                throw ex;
            }

            // Groups the requested ids by type, parsing each type string with EntityType.valueOf
            // outside the per-type try. An unknown type string throws out of the method. For
            // example, (FEDERATED_BT,7), (FEDERATED_BT,9) and (FEDERATED_APPLICATION,3) give
            // FEDERATED_BT mapped to {7,9} and FEDERATED_APPLICATION mapped to {3}.
            Map<EntityType, Set<String>> typeToIds = new HashMap<>();
            if (!CollectionUtils.isEmpty(entityDefinitions)) {
                for (FederationEntityDefinition entityDefinition : entityDefinitions) {
                    typeToIds.compute(EntityType.valueOf(entityDefinition.getEntityType()), (type, ids) -> {
                        ids = (ids == null) ? Sets.newHashSet() : ids;
                        ids.add(entityDefinition.getEntityId());
                        return ids;
                    });
                }
            }

            // convert entity definitions to corresponding FederationEntityStatus with exists set to false
            // there is nothing actually the user friendAccount is friend of, so mark all of the entities related to it as non-existence
            Set<FederationEntityStatus> nonExistentEntityStatuses = getNonExistentEntitiesIfInvalidFriendship(accountKey, friendAccountKey, entityDefinitions);
            // A non-empty result means no friend config exists for the account pair, and every
            // requested entity is reported with exists set to false. With no definitions at all,
            // both paths give an empty set.
            if (!nonExistentEntityStatuses.isEmpty()) {
                return nonExistentEntityStatuses;
            }

            for (Map.Entry<EntityType, Set<String>> entry : typeToIds.entrySet()) {
                try {
                    switch (entry.getKey()) {
                        case FEDERATED_ACCOUNT:
                            // Only the local account's own key yields a status. Any other id under
                            // FEDERATED_ACCOUNT gets no entry at all rather than an entry with
                            // exists set to false.
                            if (entry.getValue().contains(accountKey)) {
                                boolean exists = true;
                                FederationEntityStatus entityStatus = new FederationEntityStatus(
                                        EntityType.FEDERATED_ACCOUNT.toString(),
                                        accountKey,
                                        accountOptional.get().getName(),
                                        exists
                                );
                                federationEntityStatuses.add(entityStatus);
                            }
                            break;
                        case FEDERATED_APPLICATION:
                            // getLongIds parses the ids. A non-numeric id throws
                            // NumberFormatException, which the catch below turns into a skipped
                            // type, so no status comes back for that type.
                            federationEntityStatuses.addAll(getFederationEntityStatus(EntityType.FEDERATED_APPLICATION,
                                    applicationManager.getByIds(getLongIds(entry)),
                                    entry.getValue()
                            ));
                            break;
                        case FEDERATED_COMPONENT:
                            federationEntityStatuses.addAll(getFederationEntityStatus(EntityType.FEDERATED_COMPONENT,
                                    appComponentManager.getByIds(getLongIds(entry)),
                                    entry.getValue()
                            ));
                            break;
                        case FEDERATED_BT:
                            federationEntityStatuses.addAll(getFederationEntityStatus(EntityType.FEDERATED_BT,
                                    btService.getAbtsByIds(getLongIds(entry)),
                                    entry.getValue()
                            ));
                            break;
                        default:
                            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                                    "Entity type : {} is not supported.", entry.getKey());
                    }
                } catch (Exception e) {
                    //if a fetch fails for one entity type then proceed with the next fetch
                    repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                            "Failed to get status of federated entities. Account key: {}, entity type: {}, entity ids: {}",
                            accountKey, entry.getKey(), entry.getValue(), e);
                }
            }
        } else {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Account can't be found, accountKey: {}", accountKey);
        }

        return federationEntityStatuses;
    }

    private Set<FederationEntityStatus> getNonExistentEntitiesIfInvalidFriendship(
            String accountKey, String friendAccountKey, Set<FederationEntityDefinition> entityDefinitions) {

        // Looks up the friend config for the exact account pair and wraps a null result in an
        // absent Optional.
        Optional<FederatedFriendConfig> config = Optional.fromNullable(federationConfigManager.getFederatedFriendConfigForFriendAccount(
                accountKey,
                friendAccountKey
        ));
        if (!config.isPresent()) {
            // Maps each requested definition to a status with the same type and id, a null name
            // and exists set to false.
            Set<FederationEntityStatus> nonExistentEntityStatuses = entityDefinitions.stream().map(
                    entityDefinition -> {
                        boolean exists = false;
                        String entityName = null;
                        return new FederationEntityStatus(
                                entityDefinition.getEntityType(),
                                entityDefinition.getEntityId(),
                                entityName,
                                exists
                        );
                    }
            ).collect(Collectors.toSet());
            return nonExistentEntityStatuses;
        }
        return Collections.emptySet();
    }

    @Override
    public FederationEntityFetchResultCount syncFriendsEntities(FederatedFriendConfig friendConfig, FederationEntityFetchResultCount inputResultCount) throws ServerException {
        // A config marked for deletion returns the counter unchanged: no remote call and no
        // increments.
        if (friendConfig.isMarkedForDeletion()) {
            return inputResultCount;
        }

        // The output is the same object as the input, so the increments are visible to the caller
        // through its own reference. The location counts as connected once the loop returns, even
        // if some batch fetches failed and were only logged.
        FederationEntityFetchResultCount outputResultCount = inputResultCount;
        outputResultCount.noOfEntityStatusesFetchedIncrementBy(syncEntityStatusWithSpecificController(friendConfig));
        outputResultCount.noOfLocationsConnectedWithSuccessIncrement();
        return outputResultCount;
    }

    private Integer syncEntityStatusWithSpecificController(
            FederatedFriendConfig friendConfig
    ) throws ServerException {
        if (friendConfig.isMarkedForDeletion()) {
            return 0;
        }

        FederationCrossControllerResource federationClient = federationClientFactory.getFederationCrossControllerClient(friendConfig);

        List<FederationResolvedExternalMetadata> localEntities;
        // The batch size is read once and used as the page limit for the whole sync. The running
        // count doubles as the next page offset.
        int federatedEntityStatusUpdatingBatchSize = configurationService.getFederatedEntityStatusUpdatingBatchSize();
        int noOfStatusesFetched = 0;
        do {
            try {
                String accountKey = friendConfig.getAccountKey();
                String friendAccountKey = friendConfig.getFriendAccountKey();
                String federationConfigKey = friendConfig.getConfigKey();
                // Reads one page through the DAO, bypassing the cache. For example, with batch
                // size 100 and 250 records, pages of 100, 100 and 50 are read at offsets 0, 100
                // and 200, the loop stops on the short page, and 250 is returned.
                localEntities = findEntitiesByFederationConfigKey(federationConfigKey, noOfStatusesFetched, federatedEntityStatusUpdatingBatchSize);

                if (!CollectionUtils.isEmpty(localEntities)) {
                    FederationEntityDefinition[] entityDefs = localEntities.stream()
                            .map(metadata -> new FederationEntityDefinition(metadata.getEntityType().toString(), metadata.getFederatedEntityId()))
                            .toArray(FederationEntityDefinition[]::new);
                    FederationEntityStatusRequest statusRequest = new FederationEntityStatusRequest(friendAccountKey, accountKey, entityDefs);
                    Set<FederationEntityStatus> federatedEntityStatuses = null;
                    try {
                        if (log.isDebugEnabled()) {
                            log.debug("Sending request to fetch entity status for config: {}  - No of entities status requesting: {}", friendConfig, entityDefs);
                        }
                        // A failed remote call leaves the statuses null. The page is then neither
                        // deleted nor renamed, but it is still counted and the loop moves to the
                        // next page.
                        federatedEntityStatuses = federationClient.getFederationEntityStatus(statusRequest);
                    } catch (Exception ex) {//if fetching fails for one controller then proceed with the other federation configs
                        log.error("Failed to retrieve federated entity status. " + ex.getMessage());
                    }
                    if (federatedEntityStatuses != null) {
                        // Records the friend reports as missing are deleted first. Then the names
                        // in the statuses are compared with this page's records and the differing
                        // ones are updated.
                        deleteEntitiesWithNonExistingStatus(federatedEntityStatuses, federationConfigKey, accountKey);
                        updateEntities(localEntities, federatedEntityStatuses, federationConfigKey, accountKey);
                    }
                    noOfStatusesFetched += localEntities.size();
                }
            } catch (ServerException e) {
                log.error("Failed to fetch entity status for federation config: " + friendConfig + " Error Detail: " + e.getLocalizedMessage(), e);
                throw e;
            }
        } while (federatedEntityStatusUpdatingBatchSize <= localEntities.size());
        return noOfStatusesFetched;
    }

    private int deleteEntitiesWithNonExistingStatus(
            Set<FederationEntityStatus> entityStatuses,
            String federationConfigKey, String accountKey
    ) throws ServerException {

        // Keeps only statuses with exists set to false and turns them into definitions of type
        // string and id for deleteEntities. The count it returns is ignored by the sync loop.
        Set<FederationEntityDefinition> entitiesToDelete = entityStatuses.stream()
                .filter(status -> !status.isExists())
                .map(entityStatus -> getEntityDefinition(entityStatus))
                .collect(Collectors.toSet());
        if (log.isDebugEnabled()) {
            log.debug("No of federated entities marked as deleted: {} - Local account Key: {}, Federation Config Key:{} - Details: {}",
                    entitiesToDelete.size(),
                    accountKey,
                    federationConfigKey,
                    Arrays.toString(entitiesToDelete.toArray())
            );
        }
        return deleteEntities(entitiesToDelete, federationConfigKey, accountKey);
    }

    private void updateEntities(List<FederationResolvedExternalMetadata> entities,
                                Set<FederationEntityStatus> entityStatuses,
                                String federationConfigKey, String accountKey) throws ServerException {

        // Indexes the statuses by type and id. Collectors.toMap throws IllegalStateException if
        // two statuses give equal definitions.
        Map<FederationEntityDefinition, FederationEntityStatus> entityToStatus = entityStatuses.stream().collect(
                Collectors.toMap(
                        entityStatus -> getEntityDefinition(entityStatus),
                        Function.identity()
                )
        );

        Set<FederationEntityStatus> entitiesToUpdate = new HashSet<>();

        for (FederationResolvedExternalMetadata metadata : entities) {
            FederationEntityStatus status = entityToStatus.get(getEntityDefinition(metadata));
            // ObjectUtils.equals compares null-safely, so only a real difference queues an update.
            // A local name "checkout" against a reported "checkout-v2" is queued, while null
            // against null is not. Statuses for entities outside this page are ignored.
            if (status != null && !ObjectUtils.equals(status.getName(), metadata.getResolvedName())) {
                entitiesToUpdate.add(status);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("No of federated entities needing name update: {} - Local account Key: {}, Federation Config Key: {} - Details: {}",
                    entitiesToUpdate.size(),
                    accountKey,
                    federationConfigKey,
                    Arrays.toString(entitiesToUpdate.toArray())
            );
        }

        updateEntities(entitiesToUpdate, federationConfigKey, accountKey);

    }

    /**
     * The metadata side uses EntityType.toString for the type string, matching what
     * getEntityDefinition on a status reads back, so both sides can meet as map keys.
     */
    private FederationEntityDefinition getEntityDefinition(FederationResolvedExternalMetadata entityMetadata) {
        return new FederationEntityDefinition(entityMetadata.getEntityType().toString(), entityMetadata.getFederatedEntityId());
    }

    private FederationEntityDefinition getEntityDefinition(FederationEntityStatus entityStatus) {
        return new FederationEntityDefinition(entityStatus.getEntityType(), entityStatus.getEntityId());
    }

    private <T extends AConfigObject> Set<FederationEntityStatus> getFederationEntityStatus(
            EntityType entityType,
            Set<T> objects,
            Set<String> ids) {
        // Keys the loaded objects by the string form of their numeric id, so they can be matched
        // against the requested id strings.
        Map<String, T> id2Object = objects.stream().collect(Collectors.toMap(object -> String.valueOf(object.getId()), Function.identity()));
        // Every requested id yields one status. For example, ids {"5","6"} with only object 5
        // loaded give 5 as existing with its name, and 6 as not existing with a null name.
        Set<FederationEntityStatus> resultSet = ids.stream().map(id -> {
            boolean exists = id2Object.containsKey(String.valueOf(id));
            String entityName = null;
            if (exists) {
                entityName = id2Object.get(id).getName();
            }
            return new FederationEntityStatus(entityType.toString(), String.valueOf(id), entityName, exists);
        }).collect(Collectors.toSet());
        return resultSet;
    }

    private Set<Long> getLongIds(Map.Entry<EntityType, Set<String>> entry) {
        // Long.parseLong throws NumberFormatException on any non-numeric id, which fails the whole
        // type in getFederatedEntityStatuses.
        return entry.getValue().stream().map(s -> Long.parseLong(s)).collect(Collectors.toSet());
    }

    private void collectResolvedEntities(String federationConfigKey, Set<FederationEntityDefinition> federationEntities) throws ServerException {

        // The friend config, its account keys and the client all come from the config key the
        // queue was drained under.
        FederatedFriendConfig federationConfig = federationConfigManager.getFederatedFriendConfigsForConfigurationKey(federationConfigKey);
        String controllerHost = federationConfig.getFriendControllerHost();
        int controllerPort = federationConfig.getFriendControllerPort();
        String protocol = federationConfig.getFriendControllerProtocol();
        String federatedAccountKey = federationConfig.getFriendAccountKey();
        String accountKey = federationConfig.getAccountKey();
        log.info("Federation external entities metadata resolution processing for controller, host: {}, port: {}, accountKey: {}",
                controllerHost,
                controllerPort,
                federatedAccountKey
        );
        java.util.Optional<Account> accountOptional = this.accountManager.getByAccountKey(accountKey);
        // If the local account is missing, the drained entities are dropped with a warning and not
        // queued again.
        if (!accountOptional.isPresent()) {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Skippking - Federation external entities metadata resolution processing for controller Failed to locate localAccount with account Key: {}",
                    accountKey
            );
            return;
        }
        Account account = accountOptional.get();
        // Sends the whole drained set in one request, with the friend account key first and the
        // local one second, the same order the sync path uses.
        FederationEntityStatusRequest entityStatusRequest = new FederationEntityStatusRequest(
                federatedAccountKey,
                accountKey,
                federationEntities.toArray(new FederationEntityDefinition[0])
        );
        FederationCrossControllerResource federationClient = federationClientFactory.getFederationCrossControllerClient(federationConfig);
        Set<FederationEntityStatus> entityStatus;
        try {
            entityStatus = federationClient.getFederationEntityStatus(entityStatusRequest);
        } catch (Exception ex) {
            repetitiveLogger.error(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Failed to retrieve federated entity resolution. {}",
                    ex.getMessage()
            );
            // Retry counting: the first failure stores 1. Later failures add one and compare with
            // the maximum. With a maximum of 3, failures give 1, then 2, then 3, and at 3 the
            // count is removed and the entities are not queued again.
            Integer retries = 1;
            if (this.federationConfigKeyVsRequestTries.containsKey(federationConfigKey)) {
                retries = this.federationConfigKeyVsRequestTries.get(federationConfigKey);
                retries++;
                int maxRequestTries = this.configurationService.getFederatedEntityResolutionMaxRequestTries();
                if (retries >= maxRequestTries) {
                    if (log.isDebugEnabled()) {
                        log.debug("Federated entities resolution will not be requested again for host: {}, port: {}, accountKey: {} as retries: {} reached max retries: {}"
                            , controllerHost
                            , controllerPort
                            , federatedAccountKey
                            , retries
                            , maxRequestTries
                        );
                    }
                    this.federationConfigKeyVsRequestTries.remove(federationConfigKey);
                    return;
                }
            }

            this.federationConfigKeyVsRequestTries.put(federationConfigKey, retries);
            // Add retry requests back to collection
            this.federationConfigKeyVsUnresolvedFederationEntities
                    .computeIfAbsent(federationConfigKey, key -> getFederationEntityDefinitionsKeySet())
                    .addAll(federationEntities);
            if (log.isDebugEnabled()) {
                log.debug("Added federated entities again for resolution: {} for federation config: {}, retries: {}",
                        federationEntities,
                        federationConfigKey,
                        retries
                );
            }
            return;
        }
        // remove maybe entry from retries map once the retry is successful
        this.federationConfigKeyVsRequestTries.remove(federationConfigKey);
        // A null result after a successful call is only logged, and the entities are not queued
        // again.
        if (entityStatus == null) {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Failed to retrieve federated entity resolution from protocol: {}, host: {}, port: {}",
                    protocol,
                    controllerHost,
                    controllerPort
            );
            return;
        }
        // A size mismatch is only logged; the statuses that did come back are still applied.
        if (entityStatus.size() != federationEntities.size()) {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Number of external entities requested to be resolved: {} mismatches the number of external entities actually resolved: {}",
                    federationEntities.size(),
                    entityStatus.size()
            );
        }
        if (log.isDebugEnabled()) {
            log.debug("External entity name resolution result: {}", entityStatus);
        }
        // Only existing entities are renamed here. Entities reported as missing are left for the
        // sync path to delete.
        Set<FederationEntityStatus> statusesToUpdate = entityStatus.stream()
                .filter(FederationEntityStatus::isExists)
                .collect(Collectors.toSet());
        this.updateEntities(statusesToUpdate, federationConfigKey, account.getKey());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public List<FederationResolvedExternalMetadata> findEntitiesByFederationConfigKey(String federationConfigKey, int offset, int limit) {
        // Reads one page straight from the DAO and converts each entity to a DTO, so the result
        // reflects the database within the current transaction rather than the cache.
        return federationResolvedExternalMetadataDao.findEntitiesByFederationConfigKey(federationConfigKey, offset, limit).stream().map(entity -> entity.toDTO()).collect(Collectors.toList());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void updateEntities(Collection<FederationEntityStatus> entityStatuses, String federationConfigKey, String accountKey) throws ServerException {
        // A missing local account skips the update with a warning, and no cache invalidation is
        // registered in that case.
        java.util.Optional<Account> accountOptional = this.accountManager.getByAccountKey(accountKey);
        if (!accountOptional.isPresent()) {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Skipping - Federation external entities metadata resolution processing for controller Failed to locate localAccount with account Key: " + accountKey);
            return;
        }
        Account account = accountOptional.get();

        // Registered even for an empty collection, so the invalidation hook also runs when there
        // is nothing to write.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                federatedEntityMetadataCache.invalidateForEntityStatuses(federationConfigKey, entityStatuses);
            }
        });

        if (!entityStatuses.isEmpty()) {
            // The batch update and the rename events are issued only for a non-empty collection.
            // Each event carries the new name from its status.
            federationResolvedExternalMetadataDao.updateFederatedEntityNameInBatch(entityStatuses, federationConfigKey);
            // Notify the metric trees of applications whose metrics reference the renamed entities
            reportFederatedEntityNameChangeEvent(entityStatuses, federationConfigKey, account.getId());
        }
    }

    @Override
    public int batchDeleteEntitiesOfFriendConfig(FederatedFriendConfig friendConfig) throws ServerException {
        String configKey = friendConfig.getConfigKey();
        String accountKey = friendConfig.getAccountKey();
        // Reads only the first page, at offset zero with the batch size as limit. With more
        // records than the batch size, the rest stay until a later call, and the returned count is
        // the number of rows the DAO reports deleted.
        List<FederationResolvedExternalMetadata> entities = findEntitiesByFederationConfigKey(configKey, ZERO_OFFSET_FOR_BATCH_DELETE_ENTITIES, configurationService.getFederatedEntityStatusUpdatingBatchSize());
        Set<FederationEntityDefinition> federatedEntityDefinitions = entities.stream()
                .map(metadata -> new FederationEntityDefinition(metadata.getEntityType().toString(), metadata.getFederatedEntityId()))
                .collect(Collectors.toSet());
        if (log.isDebugEnabled()) {
            log.debug("No of federated entities marked as deleted: {} - Local account Key: {}, Federation Config Key:{} - Details: {}",
                    federatedEntityDefinitions.size(),
                    accountKey,
                    friendConfig,
                    Arrays.toString(federatedEntityDefinitions.toArray())
            );
        }
        return deleteEntities(federatedEntityDefinitions, configKey, accountKey);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public int deleteEntities(Collection<FederationEntityDefinition> entities, String federationConfigKey, String accountKey) throws ServerException {
        int totalNumberOfEntitiesDeleted = 0;
        // Null or empty input returns 0 before any account lookup. A missing account also returns
        // 0, after a warning listing the entities.
        if (CollectionUtils.isEmpty(entities)) {
            return totalNumberOfEntitiesDeleted;
        }
        java.util.Optional<Account> accountOptional = this.accountManager.getByAccountKey(accountKey);
        if (!accountOptional.isPresent()) {
            log.warn("Federation external entities metadata delete operation for external entities  Failed to locate localAccount with account Key: " + accountKey
                    + " List of Federated entities to be deleted: " + Arrays.toString(entities.toArray()));
            return totalNumberOfEntitiesDeleted;
        }
        Account account = accountOptional.get();
        long accountId = account.getId();
        // Types are handled in this fixed order, so the account type comes last, after any BT,
        // component or application records in the same call. Definitions of any other type are
        // grouped but never deleted or counted.
        Collection<EntityType> orderedEntityTypes = Arrays.asList(
                EntityType.FEDERATED_BT,
                EntityType.FEDERATED_COMPONENT,
                EntityType.FEDERATED_APPLICATION,
                EntityType.FEDERATED_ACCOUNT);
        // EntityType.valueOf on each type string throws IllegalArgumentException for an unknown
        // string, before anything is deleted.
        Map<EntityType, List<FederationEntityDefinition>> typeToEntities = entities.stream()
                .collect(Collectors.groupingBy(entity -> EntityType.valueOf(entity.getEntityType())));

        for (EntityType entityType : orderedEntityTypes) {
            if (!typeToEntities.containsKey(entityType)) {
                continue;
            }

            List<String> entityIds = typeToEntities.get(entityType).stream()
                    .map(FederationEntityDefinition::getEntityId)
                    .collect(Collectors.toList());

            List<Long> registeredMetadataIds = new ArrayList<>();

            // For each id the stored record is looked up by the unique triple. Its local id is
            // collected, and a DELETE event is posted for every application whose metrics
            // reference it. A missing record is only logged, but its id still goes to the DAO
            // delete below.
            entityIds.forEach(entityId -> {
                FederationResolvedExternalMetadataEntity federatedMetadataEntity = federationResolvedExternalMetadataDao.findFederatedMetadataByUniqueKeyset(federationConfigKey, entityId, entityType);
                if (federatedMetadataEntity != null) {
                    long registeredMetadataId = federatedMetadataEntity.getId();
                    registeredMetadataIds.add(registeredMetadataId);
                    Set<Long> associatedAppIds = metricDao.getAllAppIdsWithMetricsReferencingFederatedEntity(registeredMetadataId, entityType);
                    associatedAppIds.forEach(appId -> {
                        FederatedEntityMetricTreeEvent event =
                            new FederatedEntityMetricTreeEvent(ApplicationMetricTreeEventType.DELETE,
                                    accountId,
                                    appId,
                                    entityType,
                                    registeredMetadataId
                            );
                        eventProcessor.enqueueEvent(event);
                        if (log.isDebugEnabled()) {
                            log.debug("Posted EntityDeleteEvent: " + event);
                        }
                    });
                } else {
                    repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                            "Unfinished federated entity delete task - missing registered meta data record for -  Federation config key: {}, Federated entity Id: {}, entity type: {}",
                            federationConfigKey,
                            entityId,
                            entityType.name()
                    );
                }
            });

            // For the account type, the one-way friendship is deleted unless the config is missing
            // or already marked for deletion. Failures are logged and not thrown, and no metrics
            // are removed for this type.
            if (entityType == EntityType.FEDERATED_ACCOUNT) {
                try {
                    FederatedFriendConfig config = this.federationConfigManager.getFederatedFriendConfigsForConfigurationKey(federationConfigKey);
                    if (config != null && !config.isMarkedForDeletion()) {
                        this.federationConfigManager.deleteOneWayFriendship(config.getAccountKey(), config.getFriendAccountKey());
                    }
                } catch (ServerException ex) {
                    repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                            "Failed attempt to delete federationConfig when friend Account status is deleted - config identifier: accountKey {}, federationConfigKey {} - Error details: {}",
                            accountKey, federationConfigKey, ex.getMessage()
                    );
                }
            } else {
                // Metrics referencing the collected local ids are deleted before the records. For
                // applications, backend links and the health cache entry are also cleared for each
                // local id.
                List<Long> metricIds = this.metricQueryManager.getMetricIdsByEntityTypeAndIds(entityType, registeredMetadataIds);
                if (!metricIds.isEmpty()) {
                    this.metricQueryManager.deleteMetricsWithReferencesInternal(new HashSet<>(metricIds));
                }
                if (entityType == EntityType.FEDERATED_APPLICATION) {
                    for (Long registerAppId : registeredMetadataIds) {
                        this.federationBackendManager.unlinkBackendsResolvedToExternalRegisteredAppId(registerAppId);
                        this.federatedEntityHealthFetcher.invalidateCache(registerAppId);
                    }
                }
            }

            // Register transaction to invalidate cache after successful delete operation
            transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    for (Map.Entry<EntityType, List<FederationEntityDefinition>> entry : typeToEntities.entrySet()) {
                        EntityType entityType = entry.getKey();
                        List<String> entityIds = entry.getValue().stream()
                                .map(FederationEntityDefinition::getEntityId)
                                .collect(Collectors.toList());
                        federatedEntityMetadataCache.invalidateForEntityIds(federationConfigKey, entityIds, entityType);
                    }
                }
            });

            // The total adds up the DAO's reported deletions per type, including ids that had no
            // record.
            totalNumberOfEntitiesDeleted += federationResolvedExternalMetadataDao.deleteFederatedMetadata(entityType, entityIds, federationConfigKey);
        }
        return totalNumberOfEntitiesDeleted;
    }

    private void reportFederatedEntityNameChangeEvent(Collection<FederationEntityStatus> entityStatuses, String federationConfigKey, long accountId) {
        // For each status the stored record is found by the unique triple, and a RENAME event with
        // the new name is posted for every application whose metrics reference that record. A
        // missing record is only logged.
        entityStatuses.forEach(entityStatus -> {
            String entityId = entityStatus.getEntityId();
            EntityType entityType = EntityType.valueOf(entityStatus.getEntityType());
            FederationResolvedExternalMetadataEntity federatedMetadataEntity = federationResolvedExternalMetadataDao.findFederatedMetadataByUniqueKeyset(federationConfigKey, entityId, entityType);
            if (federatedMetadataEntity != null) {
                long registeredMetadataId = federatedMetadataEntity.getId();
                Set<Long> associatedAppIds = metricDao.getAllAppIdsWithMetricsReferencingFederatedEntity(registeredMetadataId, EntityType.valueOf(entityStatus.getEntityType()));
                associatedAppIds.forEach(appId -> {
                    FederatedEntityMetricTreeEvent event =
                        new FederatedEntityMetricTreeEvent(ApplicationMetricTreeEventType.RENAME,
                                accountId,
                                appId,
                                entityType,
                                registeredMetadataId,
                                entityStatus.getName()
                        );
                    eventProcessor.enqueueEvent(event);
                    if (log.isDebugEnabled()) {
                        log.debug("Posted EntityNameChangeEvent: " + event);
                    }
                });
            } else {
                repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Unfinished federated name change task - missing registered meta data record for -  Federation Config Key: {}, Federated entity Id: {}, entity type: {}",
                        federationConfigKey,
                        entityId,
                        entityType.name()
                );
            }
        });
    }

    private Map<Long, java.util.Optional<MetricCachedDto>> getMetricsForConfigMapKey(MetricQueryConfigMapKey cacheKey) {
        // Gets the metric ids registered under the config-map key, then loads them from the
        // metadata cache, which returns an Optional per id so missing metrics can be skipped.
        Set<Long> metricIds = this.metricConfigMapService.getMetrics(cacheKey);
        return this.metadataCache.getMetricsByIds(new ArrayList<>(metricIds));
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getUpstreamFederatedExternalTierIdsCallingIntoLocalTier(long tierId, String accountKey) {
        // An unknown tier throws IllegalArgumentException; the tier's application id scopes the BT
        // performance metrics read below.
        java.util.Optional<TierCachedDto> tier = this.metadataCache.getTierById(tierId);
        if (!tier.isPresent()) {
            throw new IllegalArgumentException("Tier with id: " + tierId + " not found.");
        }

        long appId = tier.get().getAppId();
        MemoryEfficientEntityDefinition entityDefinition = new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT, tierId);
        MetricQueryConfigMapKey cacheKey = MetricQueryConfigMapKey.create(appId, MetricTreeRootType.BT_PERF, entityDefinition);
        Map<Long, java.util.Optional<MetricCachedDto>> metrics = getMetricsForConfigMapKey(cacheKey);
        Set<Long> upstreamTierIds = new HashSet<>();
        // Parses every metric name under the tier for upstream external tier ids. These are local
        // record ids, which are then loaded from the DAO.
        for (java.util.Optional<MetricCachedDto> metric : metrics.values()) {
            if (metric.isPresent()) {
                upstreamTierIds.addAll(this.federatedEntityHealthDataFetchingUtils.extractAllUpstreamExternalTierIdsFromMetricName(metric.get().getName()));
            }
        }
        Set<Long> upstreamFederatedTierIds = new HashSet<>();
        List<FederationResolvedExternalMetadataEntity> entities = federationResolvedExternalMetadataDao
                .findByIds(upstreamTierIds);
        // No records found gives an empty immutable set, while the normal result is a mutable set.
        if (entities == null || entities.isEmpty()) {
            return Collections.emptySet();
        }
        for (FederationResolvedExternalMetadataEntity entity: entities) {
            if (entity == null) {
                continue;
            }
            EntityType currentEntityType = entity.getEntityType();
            // Records of any type other than FEDERATED_COMPONENT are skipped with a warning.
            if (!EntityType.FEDERATED_COMPONENT.equals(currentEntityType)) {
                repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Federated entity with id: {} should be tier, but is of type: {}",
                        entity.getId(),
                        currentEntityType
                );
                continue;
            }
            FederationResolvedExternalMetadata friendAccountMetadata = extractFederatedAccountInfo(entity.getId());
            if (friendAccountMetadata == null) {
                repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Failed to extract friend account metadata from given friend tier Id: {}",
                        entity.getId()
                );
                continue;
            }
            String federatedAccountKey = friendAccountMetadata.getFederatedEntityId();
            // Keeps the tier only when its friend account record's remote id equals the given
            // account key, then adds the remote tier id parsed from the record. For example,
            // remote id "314" adds 314, and a non-numeric id is logged and skipped.
            if (federatedAccountKey.equals(accountKey)) {
                try {
                    upstreamFederatedTierIds
                            .add(Long.parseLong(entity.getFederatedEntityId()));
                } catch (NumberFormatException ex) {
                    repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                            "Exception while extracting federated tier Id from entity id: {}, Exception: {}",
                            entity.getId(),
                            ex.getMessage()
                    );
                }
            }
        }
        return upstreamFederatedTierIds;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getLocalTiersCalledFromExternalFederatedTier(String federationConfigKey, long federatedTierId) throws ServerException {
        // Reads the cache by the unique triple with the tier id as a string; an unknown tier gives
        // an empty immutable set.
        Optional<FederationResolvedExternalMetadata> metadataOpt = federatedEntityMetadataCache
                .findByUniqueKey(federationConfigKey, String.valueOf(federatedTierId), EntityType.FEDERATED_COMPONENT);
        if (!metadataOpt.isPresent()) {
            return Collections.emptySet();
        }
        long localIdForFederatedTier = metadataOpt.get().getId();
        MemoryEfficientEntityDefinition definition = new MemoryEfficientEntityDefinition(EntityType.FEDERATED_COMPONENT, localIdForFederatedTier);
        MetricQueryConfigMapKey cacheKey = MetricQueryConfigMapKey.create(-1L, MetricTreeRootType.BT_PERF, definition);
        Map<Long, java.util.Optional<MetricCachedDto>> metrics = getMetricsForConfigMapKey(cacheKey);
        Set<Long> localTierIdsCalledIntoByExternalFederatedTier = new HashSet<>();
        for (java.util.Optional<MetricCachedDto> metric : metrics.values()) {
            if (!metric.isPresent()) {
                continue;
            }
            // Each metric name can contribute several local tier ids; the union of all of them is
            // returned as a mutable set.
            localTierIdsCalledIntoByExternalFederatedTier.addAll(federatedEntityHealthDataFetchingUtils.extractAllLocalTiersFromMetricName(metric.get().getName()));
        }
        return localTierIdsCalledIntoByExternalFederatedTier;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getLocalBtIdsCalledFromExternalTier(String federationConfigKey, long federatedTierId)
            throws ServerException {
        FederationResolvedExternalMetadata metadata = this.findExternalEntityMetadata(
                federationConfigKey,
                String.valueOf(federatedTierId),
                EntityType.FEDERATED_COMPONENT
        );
        if (metadata == null) {
            return Collections.emptySet();
        }
        long localIdForFederatedTier = metadata.getId();
        MemoryEfficientEntityDefinition definition = new MemoryEfficientEntityDefinition(EntityType.FEDERATED_COMPONENT, localIdForFederatedTier);
        MetricQueryConfigMapKey cacheKey = MetricQueryConfigMapKey.create(-1L, MetricTreeRootType.BT_PERF, definition);
        Map<Long, java.util.Optional<MetricCachedDto>> metrics = getMetricsForConfigMapKey(cacheKey);
        Set<Long> localBTIdsCalledFromExternalTier = new HashSet<>();
        for (java.util.Optional<MetricCachedDto> metric : metrics.values()) {
            if (!metric.isPresent()) {
                continue;
            }
            // Ids equal to -1 are dropped, so only the other values returned by the helper are
            // kept. The result is wrapped as unmodifiable.
            long btId = federatedEntityHealthDataFetchingUtils.extractBTIdFromMetricName(metric.get().getName());
            if (btId != -1L) {
                localBTIdsCalledFromExternalTier.add(btId);
            }
        }
        return Collections.unmodifiableSet(localBTIdsCalledFromExternalTier);
    }

    /**
     * Finds set of BT Ids
     * - that are present on the given local tier
     * - that are making outgoing calls into the given federated application
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getLocalBtIdsOnLocalTierCallingIntoFederatedApp(
            long localTierId,
            long federatedAppId,
            String federationConfigKey
    ) throws ServerException {
        Set<Long> btIdsOnLocalTier = new HashSet<>();

        // An unknown local tier throws before the federated application is looked up.
        java.util.Optional<TierCachedDto> tier = this.metadataCache.getTierById(localTierId);
        if (!tier.isPresent()) {
            throw new IllegalArgumentException("Tier with id: " + localTierId + " not found.");
        }
        long localAppId = tier.get().getAppId();
        MemoryEfficientEntityDefinition entityDefinition = new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT, localTierId);
        MetricQueryConfigMapKey cacheKey_00 = MetricQueryConfigMapKey.create(localAppId, MetricTreeRootType.BT_PERF, entityDefinition);
        Map<Long, java.util.Optional<MetricCachedDto>> metrics_00 = getMetricsForConfigMapKey(cacheKey_00);
        for (java.util.Optional<MetricCachedDto> metric: metrics_00.values()) {
            if (!metric.isPresent()) {
                continue;
            }
            long btId = federatedEntityHealthDataFetchingUtils.extractBTIdFromMetricName(metric.get().getName());
            if (btId != -1L) {
                btIdsOnLocalTier.add(btId);
            }
        }

        // Computed only if the federated application has a record; a missing record returns an
        // empty set even when the tier has BTs.
        Set<Long> localBTIdsCallingIntoFederatedApp = new HashSet<>();
        FederationResolvedExternalMetadata metadata = this.findExternalEntityMetadata(
                federationConfigKey,
                String.valueOf(federatedAppId),
                EntityType.FEDERATED_APPLICATION
        );
        if (metadata == null) {
            return Collections.emptySet();
        }
        long localIdForFederatedApp = metadata.getId();
        MemoryEfficientEntityDefinition definition = new MemoryEfficientEntityDefinition(EntityType.FEDERATED_APPLICATION, localIdForFederatedApp);
        MetricQueryConfigMapKey cacheKey_01 = MetricQueryConfigMapKey.create(-1L, MetricTreeRootType.BT_PERF, definition);
        Map<Long, java.util.Optional<MetricCachedDto>> metrics_01 = getMetricsForConfigMapKey(cacheKey_01);
        for (java.util.Optional<MetricCachedDto> metric: metrics_01.values()) {
            if (!metric.isPresent()) {
                continue;
            }
            // Uses the outgoing-call variant of the extractor, so only ids it returns from
            // outgoing-call metric names, other than -1, are kept.
            long btId = federatedEntityHealthDataFetchingUtils.extractBTIdFromMetricNameIfOutgoingCall(metric.get().getName());
            if (btId != -1L) {
                localBTIdsCallingIntoFederatedApp.add(btId);
            }
        }

        // Intersects the two sets. For example, tier BTs {1,2,3} and BTs calling into the
        // application {2,3,8} give {2,3}.
        Set<Long> intersectionOfBTIds = new HashSet<>();
        for (Long btId: btIdsOnLocalTier) {
            if (localBTIdsCallingIntoFederatedApp.contains(btId)) {
                intersectionOfBTIds.add(btId);
            }
        }

        return Collections.unmodifiableSet(intersectionOfBTIds);
    }

    private String constructUnresolvedFederatedEntityName(EntityType entityType, String federatedEntityMetadataIdStr) {
        String unknownExtEntity = "UnknownExtEntity:";
        String preFix;
        // Account, application and component ids get a prefix, for example FEDERATED_COMPONENT
        // with "42" gives "ExComp42". Any other type gives "UnknownExtEntity:" plus the id, and a
        // null id gives "UnknownExtEntity:" for any type.
        switch (entityType) {
            case FEDERATED_ACCOUNT:
                preFix = "ExAcc";
                break;
            case FEDERATED_APPLICATION:
                preFix = "ExApp";
                break;
            case FEDERATED_COMPONENT:
                preFix = "ExComp";
                break;
            default:
                return unknownExtEntity + (federatedEntityMetadataIdStr == null ? "" : federatedEntityMetadataIdStr);
        }
        if (federatedEntityMetadataIdStr == null) {
            return unknownExtEntity;
        }
        return preFix + federatedEntityMetadataIdStr;
    }

    private String getResolvedNameForFederatedEntityId(EntityType entityType, Long federatedEntityMetadataId) {
        String resolvedName;
        try {
            FederationResolvedExternalMetadata federationResolvedExternalMetadata = this.findExternalEntityMetadataById(federatedEntityMetadataId);
            // Falls back to the constructed name when the record is missing or the type is not
            // account, application or component. An empty stored name or any exception also gives
            // the constructed name.
            if (
                    federationResolvedExternalMetadata == null
                            || !(entityType == EntityType.FEDERATED_APPLICATION ||
                            entityType == EntityType.FEDERATED_COMPONENT ||
                            entityType == EntityType.FEDERATED_ACCOUNT)
            ) {
                resolvedName = constructUnresolvedFederatedEntityName(entityType, federatedEntityMetadataId.toString());
            } else {
                resolvedName = federationResolvedExternalMetadata.getResolvedName();
                if (resolvedName == null || resolvedName.length() == 0) {
                    resolvedName = constructUnresolvedFederatedEntityName(entityType, federatedEntityMetadataId.toString());
                }
            }
        } catch (Exception e) {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Failed attempt to extract Federated Entity Info for\n" +
                            "Type: {}\n" +
                            "Id: {}\n" +
                            "Exception: {}",
                    entityType.name(),
                    federatedEntityMetadataId,
                    e.getMessage()
            );
            resolvedName = constructUnresolvedFederatedEntityName(entityType, federatedEntityMetadataId.toString());
        }
        return resolvedName;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public FederationResolvedExternalMetadata extractFederatedAccountInfo(Long federatedEntityMetadataId) {
        try {
            FederationResolvedExternalMetadata federationResolvedExternalMetadata =
                    this.findExternalEntityMetadataById(federatedEntityMetadataId);
            // A missing record returns null, and an account record is returned as is. Any other
            // record is mapped through its config key to the friend account's record under the
            // same key.
            if (federationResolvedExternalMetadata == null || federationResolvedExternalMetadata.getEntityType() == EntityType.FEDERATED_ACCOUNT) {
                return federationResolvedExternalMetadata;
            }
            String federationConfigKey = federationResolvedExternalMetadata.getFederationConfigKey();
            FederatedFriendConfig federationConfig =
                    this.federationConfigManager.getFederatedFriendConfigsForConfigurationKey(federationConfigKey);
            // A missing config returns null after a warning. Any exception in this method is
            // logged and also returns null.
            if (federationConfig == null) {
                log.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                        "Failed to fetch federationConfig using configKey: {} - read from meta-data Id: {}.",
                        federationConfigKey,
                        federatedEntityMetadataId
                );
                return null;
            }
            String federatedAccountKey = federationConfig.getFriendAccountKey();
            FederationResolvedExternalMetadata federationResolvedExternalAccountMetadata =
                    this.findExternalEntityMetadata(federationConfigKey, federatedAccountKey, EntityType.FEDERATED_ACCOUNT);
            return federationResolvedExternalAccountMetadata;
        } catch (Exception e) {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Failed attempt to extract Federated Account Info for Id: {} - Exception: {}",
                    federatedEntityMetadataId,
                    e.getMessage()
            );
            return null;
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String constructFederatedEntityName(EntityType entityType, String federatedEntityMetadataIdStr) {
        Long federatedEntityMetadataId;
        try {
            // A non-numeric id skips the lookup and goes straight to the constructed name, for
            // example FEDERATED_APPLICATION with "x" gives "ExAppx".
            federatedEntityMetadataId = Long.parseLong(federatedEntityMetadataIdStr);
        } catch (NumberFormatException nfe) {
            repetitiveLogger.warn(ApmMarker.FEDERATION_ENTITY_METADATA_MANAGER.getMarker(),
                    "Failed attempt to parse external entity meta-data Id: {} - Exception: {}",
                    federatedEntityMetadataIdStr,
                    nfe.getMessage()
            );
            return constructUnresolvedFederatedEntityName(entityType, federatedEntityMetadataIdStr);
        }

        switch (entityType) {
            case FEDERATED_ACCOUNT:
            case FEDERATED_COMPONENT:
                return getResolvedNameForFederatedEntityId(entityType, federatedEntityMetadataId);
            case FEDERATED_APPLICATION:
                // Application names are shown as name@account. For example, application 12 named
                // "orders" under account "east" gives "orders@east". Without an account record the
                // result is "ExApp12", and a BT type falls to the default "UnknownExtEntity:"
                // form.
                FederationResolvedExternalMetadata federatedEntity = extractFederatedAccountInfo(federatedEntityMetadataId);
                if (federatedEntity == null) {
                    return constructUnresolvedFederatedEntityName(entityType, federatedEntityMetadataIdStr);
                }
                String federatedAccountName =
                        getResolvedNameForFederatedEntityId(EntityType.FEDERATED_ACCOUNT, federatedEntity.getId());
                federatedAccountName = (federatedAccountName == null) ? "" : federatedAccountName;
                String federatedApplicationName =
                        getResolvedNameForFederatedEntityId(entityType, federatedEntityMetadataId);
                return federatedApplicationName + "@" + federatedAccountName;
            default:
                return constructUnresolvedFederatedEntityName(entityType, federatedEntityMetadataIdStr);
        }
    }

    private Set<FederationEntityDefinition> getFederationEntityDefinitionsKeySet() {
        // ConcurrentHashMap.newKeySet gives a thread-safe set, so queue adds and drains can
        // overlap. The 300 is an initial capacity, not a limit on the set's size.
        return ConcurrentHashMap.newKeySet(300);
    }

}
