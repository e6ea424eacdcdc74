package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.rest.controller.request.BTConfiguration;
import com.fenvetra.ee.rest.controller.request.BTConfigurations;
import com.fenvetra.ee.rest.controller.request.LatestConfigChangeInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business transaction settings sent to app agents: the configurations (SLA, snapshot policy, data
 * gatherers, thresholds) of the business transactions that start on the agent's tier, kept in a
 * cache per tier, those of the other tiers of the application, the tier's business transactions
 * changed since the agent's last request, and the tier's limit of discovered business transactions.
 * Each answer carries the time of the latest change; an agent that already has it gets null.
 * Reads that walk the business transactions' lazy associations run REQUIRED, inside a transaction.
 */
@Singleton
public class AgentBtConfigServiceImpl implements AgentBtConfigService {

    private static final Logger log = LoggerFactory.getLogger(AgentBtConfigServiceImpl.class);

    /** Stands for "no business transaction yet", so an agent's first request gets an (empty) answer. */
    private static final long NO_TIMESTAMP = -22L;

    private static final String FIND_TIER_BTS_CHANGED_AFTER =
            "select e from BusinessTransactionEntity e where e.component.id = :componentId"
                    + " and e.configuration.configChangeTimestamp > :timestamp";

    private final Provider<EntityManager> entityManagerProvider;
    private final BusinessTransactionDao btDao;
    private final IMetadataCacheFacade metadataCache;

    private final ConcurrentMap<Long, TimestampedObject<BTConfigurations>> btConfigsByTierId = new ConcurrentHashMap<>();

    @Inject
    public AgentBtConfigServiceImpl(Provider<EntityManager> entityManagerProvider,
                                    BusinessTransactionDao btDao,
                                    IMetadataCacheFacade metadataCache) {
        this.entityManagerProvider = entityManagerProvider;
        this.btDao = btDao;
        this.metadataCache = metadataCache;
    }

    /**
     * Deleted applications and tiers leave the cache.
     */
    @Override
    public void onBeforeDelete(Class<?> clazz, Set<Long> ids) {
        if (ids == null) {
            return;
        }
        if (Application.class == clazz) {
            for (Long applicationId : ids) {
                for (Long tierId : metadataCache.getTierIdsByAppId(applicationId)) {
                    btConfigsByTierId.remove(tierId);
                }
            }
        } else if (ApplicationComponent.class == clazz) {
            for (Long tierId : ids) {
                btConfigsByTierId.remove(tierId);
            }
        }
    }

    /**
     * The tier's own limit, from the metadata cache; null when the tier sets none (no limit).
     */
    @Override
    public Integer getEffectiveDiscoveredBtLimitForComponent(ApplicationMachine appMachine) {
        TierProto.Tier tier = metadataCache.getTierById(appMachine.getApplicationComponentId());
        return tier != null && tier.hasDiscoveredBTLimit() ? tier.getDiscoveredBTLimit() : null;
    }

    /**
     * The tier's business transactions whose configuration changed after the given time (excluded
     * ones too, so the agent learns of the exclusion); with a negative time all its non-excluded ones.
     * Null when nothing changed.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public LatestConfigChangeInfo<Set<BusinessTransaction>> getBtsForComponentAfterTimestamp(long machineId, long componentNodeId,
                                                                                            long oldTimestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        Collection<BusinessTransactionEntity> bts;
        if (oldTimestamp < 0) {
            bts = btDao.getNonExcludedBtsByComponentId(node.getTier());
        } else {
            TypedQuery<BusinessTransactionEntity> query =
                    getEntityManager().createQuery(FIND_TIER_BTS_CHANGED_AFTER, BusinessTransactionEntity.class);
            query.setFlushMode(FlushModeType.COMMIT);
            query.setParameter("componentId", node.getTier());
            query.setParameter("timestamp", oldTimestamp);
            bts = query.getResultList();
        }
        if (bts.isEmpty()) {
            return null;
        }
        long latest = oldTimestamp;
        Set<BusinessTransaction> dtos = new LinkedHashSet<>();
        for (BusinessTransactionEntity bt : bts) {
            dtos.add(bt.toDTO());
            latest = Math.max(latest, bt.getConfiguration().getConfigChangeTimestamp());
        }
        return new LatestConfigChangeInfo<>(dtos, latest);
    }

    @Override
    public void reportMetrics() {
        AgentReportingHelper.reportAverageMetric("JVM|Caches|BT Configurations|Cache Size", btConfigsByTierId.size());
    }

    /**
     * Configurations of the business transactions that start on the node's tier, from the cache.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTConfigurations getBtConfigAfterTimestamp(long machineId, long componentNodeId, long timestamp) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        long tierId = node.getTier();
        TimestampedObject<BTConfigurations> entry = btConfigsByTierId.get(tierId);
        if (entry == null) {
            TimestampedObject<BTConfigurations> created = new TimestampedObject<>();
            created.lock();
            try {
                entry = btConfigsByTierId.putIfAbsent(tierId, created);
                if (entry == null) {
                    entry = created;
                    BTConfigurations configs = loadConfigs(btDao.getNonExcludedBtsByComponentId(tierId),
                            latestTimestamp(Collections.singleton(tierId)));
                    created.setObject(configs, configs.getTimestamp());
                }
            } catch (RuntimeException e) {
                btConfigsByTierId.remove(tierId, created);
                throw e;
            } finally {
                created.unlock();
            }
        }
        entry.lock();
        try {
            return entry.getLastModifiedTimestamp() == timestamp ? null : entry.getObject();
        } finally {
            entry.unlock();
        }
    }

    /**
     * Configurations of the application's business transactions that start on its other tiers, which
     * the node sees as continuing transactions.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTConfigurations getNonOriginatingBtConfigAfterTimestamp(long machineId, long componentNodeId, long timestamp,
                                                                    long applicationId) {
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        Set<Long> otherTierIds = new HashSet<>(metadataCache.getTierIdsByAppId(applicationId));
        otherTierIds.remove(node.getTier());
        long latest = latestTimestamp(otherTierIds);
        if (latest == timestamp) {
            return null;
        }
        return loadConfigs(btDao.getNonOriginatingNonExcludedBtsByAppIdAndComponentId(applicationId, node.getTier()), latest);
    }

    /**
     * Reloads the cached tiers of the application whose latest configuration change moved.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshCache(long applicationId) {
        try {
            for (Long tierId : metadataCache.getTierIdsByAppId(applicationId)) {
                TimestampedObject<BTConfigurations> entry = btConfigsByTierId.get(tierId);
                if (entry == null) {
                    continue;   // loaded on first request
                }
                long latest = latestTimestamp(Collections.singleton(tierId));
                entry.lock();
                try {
                    if (entry.getLastModifiedTimestamp() != latest) {
                        entry.setObject(loadConfigs(btDao.getNonExcludedBtsByComponentId(tierId), latest), latest);
                    }
                } finally {
                    entry.unlock();
                }
            }
        } catch (RuntimeException e) {
            log.warn("Failed to refresh the business transaction configurations of application {}", applicationId, e);
        }
    }

    private static BTConfigurations loadConfigs(Collection<BusinessTransactionEntity> bts, long timestamp) {
        Map<Long, BTConfiguration> configs = new HashMap<>();
        for (BusinessTransactionEntity bt : bts) {
            configs.put(bt.getId(), bt.getConfigForAgent());
        }
        return new BTConfigurations(timestamp, configs);
    }

    /**
     * Latest configuration change of the non-excluded business transactions of the tiers.
     */
    private long latestTimestamp(Set<Long> tierIds) {
        List<Object[]> rows = btDao.getOrderedLatestBtSLAChangeTimestampForTiers(tierIds);
        if (rows.isEmpty() || rows.get(0)[1] == null) {
            return NO_TIMESTAMP;
        }
        return ((Number) rows.get(0)[1]).longValue();
    }

    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }
}
