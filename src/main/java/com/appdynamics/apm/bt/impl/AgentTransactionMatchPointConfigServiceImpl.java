/*
 * Caches each tier's match point holder in a concurrent map that is filled lazily and refreshed on
 * request. Both read paths call getEntry, which returns the cached entry or loads one through
 * loadIfChanged and publishes it with putIfAbsent. loadIfChanged reads the metadata service's
 * rules when the application's flag is on. Otherwise it compares a native max-timestamp query with
 * the given time and loads through the entry match point manager. refreshCache revisits only tiers
 * already cached and swaps their holder under the entry lock, and onBeforeDelete evicts deleted
 * tiers and the tiers of deleted applications.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.config.TransientRulesHolder;
import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The transaction match point (entry point detection) configurations that app agents receive for
 * their tier, kept in a cache per tier with the time of their latest change: the tier's own
 * entry_match_point_config or, without an override, its application's. For an application whose
 * transaction configuration the metadata service keeps, the tier's rules come from there, in both
 * formats, with the tier's version there as their time of change.
 */
@Singleton
public class AgentTransactionMatchPointConfigServiceImpl implements AgentTransactionMatchPointConfigService {

    private static final Logger log = LoggerFactory.getLogger(AgentTransactionMatchPointConfigServiceImpl.class);

    /** Stands for "no configuration change recorded", so an agent's first request gets the configs. */
    private static final long NO_TIMESTAMP = -22L;

    /**
     * Takes the newest change time across the tier's own rows and its application's rows for the
     * tier's agent type, so a change at either level moves the tier's timestamp. A max over no
     * rows gives null.
     */
    private static final String GET_LATEST_ENTRY_MATCH_POINT_CONFIG_TIMESTAMP_FOR_TIER =
            "select max(e.config_change_timestamp) from entry_match_point_config e where e.agent_type = :agentType and "
                    + "((e.entity_type = 'APPLICATION_COMPONENT' and e.entity_id = :tierId) "
                    + "or (e.entity_type = 'APPLICATION' and e.entity_id = :applicationId))";

    private final Provider<EntityManager> entityManagerProvider;
    private final IMetadataCacheFacade metadataCache;
    // Provider: the entry match point bean is an EJB looked up on use.
    private final Provider<IEntryMatchPointConfigManagerInternal> entryMatchPointConfigManager;
    /**
     * Chooses, per application, between the metadata service and the database inside
     * loadIfChanged.
     */
    private final MdsFlags mdsFlags;
    private final Provider<MdsConfigResource> mdsConfigResource;
    private final SecurityContextHelper securityContextHelper;

    /**
     * Maps tier id to holder. An entry's last-modified timestamp is the change time of the holder
     * it carries, both set in one setObject call, and agents' timestamps are compared with it.
     */
    private final ConcurrentMap<Long, TimestampedObject<TxConfigHolder>> txConfigsByTierId = new ConcurrentHashMap<>();

    @Inject
    public AgentTransactionMatchPointConfigServiceImpl(Provider<EntityManager> entityManagerProvider,
                                                       IMetadataCacheFacade metadataCache,
                                                       Provider<IEntryMatchPointConfigManagerInternal> entryMatchPointConfigManager,
                                                       MdsFlags mdsFlags, Provider<MdsConfigResource> mdsConfigResource,
                                                       SecurityContextHelper securityContextHelper) {
        this.entityManagerProvider = entityManagerProvider;
        this.metadataCache = metadataCache;
        this.entryMatchPointConfigManager = entryMatchPointConfigManager;
        this.mdsFlags = mdsFlags;
        this.mdsConfigResource = mdsConfigResource;
        this.securityContextHelper = securityContextHelper;
    }

    @Override
    public void reportMetrics() {
        // Reports the number of cached tiers as an average metric.
        AgentReportingHelper.reportAverageMetric("JVM|Caches|Transaction Match Point Configurations|Cache Size",
                txConfigsByTierId.size());
    }

    @Override
    public void onBeforeDelete(Class<?> clazz, Set<Long> ids) {
        if (ids == null) {
            return;
        }
        if (ApplicationComponent.class == clazz) {
            for (Long tierId : ids) {
                txConfigsByTierId.remove(tierId);
            }
        } else if (Application.class == clazz) {
            for (Long applicationId : ids) {
                // Eviction relies on the metadata cache still listing the application's tiers; a
                // tier it no longer lists keeps its map entry.
                for (Long tierId : metadataCache.getTierIdsByAppId(applicationId)) {
                    txConfigsByTierId.remove(tierId);
                }
            }
        }
    }

    /**
     * Keyed by tier name, one entry per tier of the application: its configurations, or null when
     * the agent's timestamp for the tier is already the latest.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<String, TransactionMatchPointConfigurations> getTransactionMatchPointConfigsForTiersAfterTimestamps(
            long applicationId, Map<String, Long> timeStamps) throws ServerException {
        Map<String, TransactionMatchPointConfigurations> configs = new HashMap<>();
        // Iterates the application's tiers from the metadata cache rather than the agent's map, so
        // every tier gets a key even when the agent sent no timestamp for it.
        for (TierProto.Tier tier : metadataCache.getTiersByAppId(applicationId).values()) {
            // May load and cache the tier on first use; a null entry means nothing could be
            // loaded, and the tier maps to null.
            TimestampedObject<TxConfigHolder> entry = getEntry(tier.getId());
            // A missing map, or no timestamp under the tier's name, counts as never received, so
            // the configs are sent.
            Long timestamp = timeStamps == null ? null : timeStamps.get(tier.getName());
            // Uses exact inequality on the unboxed value: an agent at 100 against a cached 100
            // gets null, and an agent at 90 against 100 gets the configs.
            if (entry != null && (timestamp == null || timestamp != entry.getLastModifiedTimestamp())) {
                // Only the pre-4.3 format goes out from this method, whichever path built the
                // holder.
                configs.put(tier.getName(), entry.getObject().getTxConfigInPre4Dot3Format());
            } else {
                configs.put(tier.getName(), null);
            }
        }
        return configs;
    }

    /**
     * The configurations of the node's tier, or null when the agent already has the latest.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TxConfigHolder getTransactionMatchPointConfigForNodeAfterTimestamp(long machineId, long componentNodeId,
                                                                              long timestamp) throws ServerException {
        // A node unknown to the metadata cache gets null, the same answer an up-to-date agent
        // gets.
        NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        TimestampedObject<TxConfigHolder> entry = getEntry(node.getTier());
        // Uses equality, not ordering: any timestamp that differs from the cached one, older or
        // newer, gets the holder.
        if (entry == null || entry.getLastModifiedTimestamp() == timestamp) {
            return null;
        }
        return entry.getObject();
    }

    /**
     * Reloads the cached tiers of the application whose configuration changed.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long applicationId) {
        for (TierProto.Tier tier : metadataCache.getTiersByAppId(applicationId).values()) {
            TimestampedObject<TxConfigHolder> entry = txConfigsByTierId.get(tier.getId());
            if (entry == null) {
                continue;   // loaded on first request
            }
            // The lock spans the load, so refreshes of one tier run one at a time; the read paths
            // do not take this lock.
            entry.lock();
            try {
                // Compares against the entry's own timestamp, so an unchanged tier keeps its
                // holder; for example, cached 100 against latest 100 gives null.
                TxConfigHolder changed = loadIfChanged(tier, entry.getLastModifiedTimestamp());
                if (changed != null) {
                    // Holder and timestamp are set in one call, so the entry keeps them paired.
                    entry.setObject(changed, changed.getLastChangeTimestamp());
                }
            } catch (ServerException | RuntimeException e) {
                log.warn("Failed to refresh the transaction match point configurations of tier {}", tier.getId(), e);
            } finally {
                entry.unlock();
            }
        }
    }

    private TimestampedObject<TxConfigHolder> getEntry(long tierId) throws ServerException {
        TimestampedObject<TxConfigHolder> entry = txConfigsByTierId.get(tierId);
        if (entry != null) {
            return entry;
        }
        // The tier record supplies the application id and agent type that the loaders need; an
        // unknown tier yields null and nothing is cached.
        TierProto.Tier tier = metadataCache.getTierById(tierId);
        if (tier == null) {
            return null;
        }
        // No configuration was loaded before, so any time of change is newer.
        TxConfigHolder holder = loadIfChanged(tier, Long.MIN_VALUE);
        // A null holder leaves the tier uncached, so each later request tries to load it again. On
        // the database path a tier with no rows gets NO_TIMESTAMP, which differs from
        // Long.MIN_VALUE, so it still loads an empty list cached under that value.
        if (holder == null) {
            return null;
        }
        entry = new TimestampedObject<>();
        entry.setObject(holder, holder.getLastChangeTimestamp());
        // The entry is built outside any lock and published with putIfAbsent. When two callers
        // race, both load, the first stored entry wins, and the loser returns that entry and drops
        // its own.
        TimestampedObject<TxConfigHolder> previous = txConfigsByTierId.putIfAbsent(tierId, entry);
        return previous != null ? previous : entry;
    }

    /**
     * The tier's configurations when they changed after the given time, null when they did not.
     */
    private TxConfigHolder loadIfChanged(TierProto.Tier tier, long timestamp) throws ServerException {
        // The flag is checked on every load, so a switch of source takes effect at the next load
        // or refresh of a tier.
        if (mdsFlags.isMdsTransactionConfigEnabledForApp(tier.getAppId())) {
            // Runs the rules call under the system security context. A null result becomes a null
            // holder, which callers treat as no change.
            TransientRulesHolder rules = securityContextHelper.runAsSystem(
                    () -> mdsConfigResource.get().getRulesIfChanged(tier.getId(), timestamp, true));
            if (rules == null) {
                return null;
            }
            // Copies the old-format list into a fresh TransactionMatchPointConfigurations whose
            // timestamp matches the holder's.
            TransactionMatchPointConfigurations pre4Dot3 = new TransactionMatchPointConfigurations();
            pre4Dot3.setTimestamp(rules.getLastChangedTimestamp());
            pre4Dot3.getConfigurations().addAll(rules.getRulesInOldFormat().getConfigurations());
            TxConfigHolder holder = new TxConfigHolder();
            holder.setTxConfigInPre4Dot3Format(pre4Dot3);
            // Only this path fills the 4.3-format rules; database-built holders carry the pre-4.3
            // format alone.
            holder.setTxConfigIn4Dot3Format(rules.getRulesInNewFormat().getRuleList());
            holder.setLastChangeTimestamp(rules.getLastChangedTimestamp());
            return holder;
        }
        // On the database path the max query decides: cached 100 with latest 120 loads and stamps
        // 120, while latest 100 returns null.
        long latest = latestTimestamp(tier);
        return latest == timestamp ? null : load(tier, latest);
    }

    private TxConfigHolder load(TierProto.Tier tier, long timestamp) throws ServerException {
        // The key is the tier plus its agent type. The tier's agent type string must name an
        // AgentType constant, or valueOf throws IllegalArgumentException.
        HierarchicalConfigKey key = new HierarchicalConfigKey(
                new EntityDefinition(EntityType.APPLICATION_COMPONENT, tier.getId()), AgentType.valueOf(tier.getAgentType()));
        // The manager bean is fetched through its provider on each load. A null result leaves the
        // configuration list empty below.
        TransactionMatchPointConfig[] configs = entryMatchPointConfigManager.get().getTransactionMatchPointConfigsInternal(key, true);

        TransactionMatchPointConfigurations pre4Dot3 = new TransactionMatchPointConfigurations();
        // Stamped with the time the caller passed, which is the result of the max query rather
        // than anything read from the loaded configs.
        pre4Dot3.setTimestamp(timestamp);
        if (configs != null) {
            pre4Dot3.getConfigurations().addAll(Arrays.asList(configs));
        }
        TxConfigHolder holder = new TxConfigHolder();
        holder.setTxConfigInPre4Dot3Format(pre4Dot3);
        holder.setLastChangeTimestamp(timestamp);
        return holder;
    }

    private long latestTimestamp(TierProto.Tier tier) {
        Query query = entityManagerProvider.get().createNativeQuery(GET_LATEST_ENTRY_MATCH_POINT_CONFIG_TIMESTAMP_FOR_TIER);
        // COMMIT flush mode keeps this query from flushing pending changes of the current
        // persistence context before it runs.
        query.setFlushMode(FlushModeType.COMMIT);
        // Bound as the enum constant's name after valueOf has accepted the tier's agent type
        // string.
        query.setParameter("agentType", AgentType.valueOf(tier.getAgentType()).name());
        query.setParameter("tierId", tier.getId());
        query.setParameter("applicationId", tier.getAppId());
        Object result = query.getSingleResult();
        // A null max, meaning no rows at either level, maps to NO_TIMESTAMP.
        return result == null ? NO_TIMESTAMP : ((Number) result).longValue();
    }
}
