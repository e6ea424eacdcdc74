/*
 * Manages async transaction configs through JPA: it creates, updates and deletes them, links them
 * to business transactions and serves them to agents. An agent request goes from the node in the
 * metadata cache to its application, then to that application's latest config change time. The
 * configs are loaded only when that time is past the agent's. findConfig and
 * findBusinessTransaction are the shared lookups, and both turn a missing row into
 * IllegalArgumentException. onBeforeDelete reacts to application and tier deletions so that no
 * config is left pointing at them.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.db.AsyncTransactionConfigDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AsyncTransactionConfigEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.rest.controller.request.AsyncTransactionConfigs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Keeps async transaction configs in the async_transaction_config table and the business
 * transactions that use them.
 */
public class AsyncTransactionConfigServiceImpl implements AsyncTransactionConfigService {

    /**
     * Ordered by id so repeated calls return the configs in the same order;
     * getConfigsForApplication binds the applicationId parameter.
     */
    private static final String GET_CONFIGS_FOR_APPLICATION =
            "select e from AsyncTransactionConfigEntity e where e.application.id = :applicationId order by e.id";

    /**
     * Fetched anew on each getEntityManager call rather than held as one EntityManager.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final AsyncTransactionConfigDao asyncTransactionConfigDao;
    private final DeleteEntitiesHelper deleteEntitiesHelper;
    private final IMetadataCache metadataCache;

    @Inject
    public AsyncTransactionConfigServiceImpl(Provider<EntityManager> entityManagerProvider,
                                             AsyncTransactionConfigDao asyncTransactionConfigDao,
                                             DeleteEntitiesHelper deleteEntitiesHelper,
                                             IMetadataCache metadataCache) {
        this.entityManagerProvider = entityManagerProvider;
        this.asyncTransactionConfigDao = asyncTransactionConfigDao;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.metadataCache = metadataCache;
    }

    /**
     * Deleted applications take their configs with them; configs of deleted tiers lose their tier.
     */
    @Override
    public void onBeforeDelete(Class<?> clazz, Set<Long> entityIds) throws ServerException {
        // Null or empty ids mean there is nothing to clean up, so no DAO query runs.
        if (entityIds == null || entityIds.isEmpty()) {
            return;
        }
        // Compares against the DTO classes by identity, so a subclass or any other type is
        // ignored.
        if (Application.class == clazz) {
            // All config ids of the deleted applications are collected first and removed in one
            // helper call that uses this service's EntityManager.
            List<Long> ids = asyncTransactionConfigDao.getAllIdsForApplications(entityIds);
            deleteEntitiesHelper.deleteEntities(AsyncTransactionConfigEntity.class, ids, getEntityManager());
        } else if (ApplicationComponent.class == clazz) {
            // Configs of a deleted tier are kept and only marked through markComponentDeleted,
            // because their application still exists.
            for (AsyncTransactionConfigEntity entity : asyncTransactionConfigDao.getAsyncTransactionConfigsForTiers(entityIds)) {
                entity.markComponentDeleted();
            }
        }
    }

    /**
     * Returns the configs of the application when one changed after the given timestamp, or null
     * when nothing changed.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AsyncTransactionConfigs getLatestAsyncTransactionConfigsForApp(long appId, long lastUpdatedTimestamp) {
        // A null here means the application has no recorded config change, and that returns null
        // just like an unchanged state.
        Long latestTimestamp = asyncTransactionConfigDao.getLatestAsyncTranasctionConfigChangeTimestampForApp(appId);
        // Only a strictly newer time counts. With a latest time of 1500, an agent sending 1500 or
        // 2000 gets null, while one sending 1000 gets every config of the application stamped
        // 1500.
        if (latestTimestamp == null || latestTimestamp <= lastUpdatedTimestamp) {
            return null;
        }
        AsyncTransactionConfigs configs = new AsyncTransactionConfigs();
        configs.setTimestamp(latestTimestamp);
        // Copied into an ArrayList so the DTO holds a resizable list rather than the fixed-size
        // view that Arrays.asList returns.
        configs.setAsyncTransactionConfigs(new ArrayList<>(Arrays.asList(getConfigsForApplication(appId))));
        return configs;
    }

    /**
     * A node gets the configs of its application; an unknown node gets none.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AsyncTransactionConfigs getLatestAsyncTransactionConfigsForNode(long componentNodeId, long lastUpdatedTimestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        // A node missing from the metadata cache, or one with no application, gets null, the same
        // answer as nothing changed.
        if (node == null || !node.hasApplication()) {
            return null;
        }
        return getLatestAsyncTransactionConfigsForApp(node.getApplication(), lastUpdatedTimestamp);
    }

    @Override
    public AsyncTransactionConfig createAsyncTransactionConfig(AsyncTransactionConfig object, long[] btIds) throws ServerException {
        if (object == null) {
            throw new IllegalArgumentException("Async transaction config is not specified");
        }
        EntityManager entityManager = getEntityManager();
        AsyncTransactionConfigEntity entity = new AsyncTransactionConfigEntity();
        // fromDTO fills the entity before persist, so the persisted entity already carries the
        // DTO's values.
        entity.fromDTO(object, entityManager);
        entityManager.persist(entity);
        // Links are made after persist. An unknown id throws from findBusinessTransaction after
        // the config was persisted and the earlier ids were linked.
        if (btIds != null) {
            for (long btId : btIds) {
                findBusinessTransaction(btId, entityManager).addAsyncTransactionConfig(entity);
            }
        }
        // The returned DTO is built from the persisted entity, so it shows what fromDTO stored.
        return entity.toDTO();
    }

    /**
     * The given business transactions become the only ones that use the config.
     */
    @Override
    public void setBtsUsingAsyncTransactionConfig(long asyncTransactionConfigId, long[] btIds) {
        EntityManager entityManager = getEntityManager();
        AsyncTransactionConfigEntity entity = findConfig(asyncTransactionConfigId, entityManager);
        Set<Long> newBtIds = new HashSet<>();
        // Null btIds leave the set empty, which unlinks every business transaction from the
        // config.
        if (btIds != null) {
            for (long btId : btIds) {
                // The set drops duplicate ids, so each business transaction is linked once.
                newBtIds.add(btId);
            }
        }
        // Walks a copy so the loop is unaffected if unlinking changes the config's collection.
        // Each kept id is taken out of newBtIds: with current {1, 2} and btIds {2, 3}, 1 is
        // unlinked, 2 stays, and 3 is left to be added below.
        for (BusinessTransactionEntity bt : new ArrayList<>(entity.getBusinessTransactions())) {
            if (!newBtIds.remove(bt.getId())) {
                bt.removeAsyncTransactionConfig(entity);
            }
        }
        // Only ids not already linked remain here; an unknown one throws part way through.
        for (Long btId : newBtIds) {
            findBusinessTransaction(btId, entityManager).addAsyncTransactionConfig(entity);
        }
    }

    @Override
    public long[] getBtsUsingAsyncTransactionConfig(long transactionConfigId) {
        // A missing config throws IllegalArgumentException instead of giving an empty array.
        AsyncTransactionConfigEntity entity = findConfig(transactionConfigId, getEntityManager());
        return AEntity.getIds(entity.getBusinessTransactions());
    }

    @Override
    public AsyncTransactionConfig getConfigById(long id) {
        // Unlike the other lookups, a missing id returns null here instead of throwing.
        AsyncTransactionConfigEntity entity = getEntityManager().find(AsyncTransactionConfigEntity.class, id);
        return entity == null ? null : entity.toDTO();
    }

    @Override
    public AsyncTransactionConfig[] getConfigsForApplication(long id) {
        TypedQuery<AsyncTransactionConfigEntity> query =
                getEntityManager().createQuery(GET_CONFIGS_FOR_APPLICATION, AsyncTransactionConfigEntity.class);
        query.setParameter("applicationId", id);
        return AEntity.toDTOs(query.getResultList(), AsyncTransactionConfig.class);
    }

    @Override
    public AsyncTransactionConfig updateConfig(AsyncTransactionConfig object) throws ServerException {
        if (object == null) {
            throw new IllegalArgumentException("Async transaction config is not specified");
        }
        EntityManager entityManager = getEntityManager();
        // The id comes from the DTO, so a DTO with an unknown id throws before any field is
        // copied.
        AsyncTransactionConfigEntity entity = findConfig(object.getId(), entityManager);
        // Copies the DTO onto the entity that find returned; no merge or persist is called.
        entity.fromDTO(object, entityManager);
        return entity.toDTO();
    }

    /**
     * The config is first taken off every business transaction that uses it.
     */
    @Override
    public void deleteAsyncTransactionConfig(long id) {
        EntityManager entityManager = getEntityManager();
        AsyncTransactionConfigEntity entity = findConfig(id, entityManager);
        // Unlinking first, on a copy of the collection, leaves no business transaction pointing at
        // the removed config.
        for (BusinessTransactionEntity bt : new ArrayList<>(entity.getBusinessTransactions())) {
            bt.removeAsyncTransactionConfig(entity);
        }
        entityManager.remove(entity);
    }

    /**
     * Shared lookup that turns a missing config into IllegalArgumentException naming the id.
     */
    private AsyncTransactionConfigEntity findConfig(long id, EntityManager entityManager) {
        AsyncTransactionConfigEntity entity = entityManager.find(AsyncTransactionConfigEntity.class, id);
        if (entity == null) {
            throw new IllegalArgumentException("Async transaction config id: " + id + " does not exist");
        }
        return entity;
    }

    /**
     * Same pattern for business transactions, used by both create and relink.
     */
    private BusinessTransactionEntity findBusinessTransaction(long id, EntityManager entityManager) {
        BusinessTransactionEntity bt = entityManager.find(BusinessTransactionEntity.class, id);
        if (bt == null) {
            throw new IllegalArgumentException("Business transaction id: " + id + " does not exist");
        }
        return bt;
    }

    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }
}
