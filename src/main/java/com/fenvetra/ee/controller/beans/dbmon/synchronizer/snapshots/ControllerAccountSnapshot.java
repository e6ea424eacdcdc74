/*
 * Captures the controller-side view of one application and compares it with a DB monitoring
 * snapshot to list cleanup events. createInstance copies the app's tiers, groups its nodes by
 * tier, and records the entity ids that have DB server metrics. validate first asks the DB
 * monitoring snapshot for its node-update events. It then adds metric deletion for entity ids with
 * no matching server, and node deletion for nodes under the "Database Monitoring" tier or under
 * other tiers that are no longer referenced. Every collection held is immutable, so one instance
 * can be validated repeatedly.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer.snapshots;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.dbmon.DBMonNamingHelper;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.SyncEvent;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;

import java.util.Set;

public final class ControllerAccountSnapshot {
    /**
     * Nodes are looked up one by one from the cache and grouped by their tier id in an
     * ArrayListMultimap, then frozen. A tier with no nodes still appears in tiers but yields an
     * empty group.
     */
    public static ControllerAccountSnapshot createInstance(final long appId,
                                                           final IMetadataCache metadataCache, final IDBServerMetricQueryManagerInternal dbMetricMgr)
            throws ServerException {
        final ImmutableMap<Long, TierProto.Tier> tiers = ImmutableMap.copyOf(metadataCache.getTiersByAppId(appId));
        final Multimap<Long, NodeProto.Node> tmpNodeByTier = ArrayListMultimap.create();

        // The double cast through the raw Set type lets the returned ids be iterated as Long.
        for (final Long nodeId : (Set<Long>) (Set) metadataCache.getNodeIdsByAppId(appId)) {
            final NodeProto.Node node = metadataCache.getNodeById(nodeId);
            tmpNodeByTier.put(node.getTier(), node);
        }

        final ImmutableMultimap<Long, NodeProto.Node> nodeByTier = ImmutableMultimap.copyOf(tmpNodeByTier);
        return new ControllerAccountSnapshot(tiers, nodeByTier,
                ImmutableSet.copyOf(dbMetricMgr.findDistinctDBServerEntityIds(appId)));
    }

    private final ImmutableMap<Long, TierProto.Tier> tiers;
    private final ImmutableMultimap<Long, NodeProto.Node> nodeByTier;
    private final ImmutableSet<Long> dbServerConfigEntityIds;

    private ControllerAccountSnapshot(ImmutableMap<Long, TierProto.Tier> tiers,
                                      ImmutableMultimap<Long, NodeProto.Node> nodeByTier,
                                      ImmutableSet<Long> dbServerConfigEntityIds) {
        this.tiers = tiers;
        this.nodeByTier = nodeByTier;
        this.dbServerConfigEntityIds = dbServerConfigEntityIds;
    }

    public ImmutableList<SyncEvent> validate(final DBMonAccountSnapshot dbMonSnapshot) throws ServerException {
        ImmutableList.Builder<SyncEvent> builder = ImmutableList.builder();
        // The DB monitoring snapshot's node-update events go into the list first, ahead of any
        // deletion events added below.
        dbMonSnapshot.validate(builder);

        // delete orphan metrics
        final Sets.SetView<Long> orphanIds =
                Sets.difference(dbServerConfigEntityIds, dbMonSnapshot.getServers().keySet());
        // The set difference is a view over two immutable sets, so its content is fixed. For
        // example, metric entity ids {1,2,3} against server ids {2,3} yield DeleteMetrics({1}).
        if (!orphanIds.isEmpty()) {
            builder.add(new SyncEvent.DeleteMetrics(orphanIds));
        }

        // delete orphan nodes and tiers
        final ImmutableSet<Long> referredNodes = dbMonSnapshot.getServersByNode().keySet();
        // The labelled loop lets a non-DB tier be abandoned as soon as one of its nodes is found
        // to be referenced.
        next_tier: for (TierProto.Tier tier : tiers.values()) {
            final long tierId = tier.getId();
            if ("Database Monitoring".equals(tier.getName())) {
                for (NodeProto.Node node : nodeByTier.get(tierId)) {
                    if (!referredNodes.contains(node.getId())) {
                        // An unreferenced node is kept only if its name matches an existing config;
                        // otherwise it is deleted.

                        final String configName = node.getName();
                        // For example, unreferenced nodes "orders" and "old" with only a config
                        // named "orders" present keep "orders" and queue deletion of "old". A null
                        // or empty node name is always deleted.
                        if (Strings.isNullOrEmpty(configName) ||
                                !Iterables.tryFind(dbMonSnapshot.getConfigs().values(), new Predicate<DBMonitorConfig>() {
                                    @Override
                                    public boolean apply(DBMonitorConfig input) {
                                        return configName.equals(input.getName());
                                    }
                                }).isPresent()) {
                            builder.add(new SyncEvent.DeleteNodeThenTierIfNecessary(node.getId()));
                        }
                    }
                }
            } else { // non DB monitoring tiers
                // A single referenced node keeps the whole tier and all its nodes, so deletion
                // happens only when none of the tier's nodes is referenced.
                for (NodeProto.Node node : nodeByTier.get(tierId)) {
                    if (referredNodes.contains(node.getId())) { // tier is still referenced; validation complete.
                        continue next_tier;
                    }
                }

                // If tier name can be resolved to a config ID, see if it is absent in the DB mon snapshot; and if so,
                // place tier and nodes for deletion.
                final long configId = DBMonNamingHelper.getConfigIdByTierName(tier.getName());
                // Only a positive id resolved from the tier name that has no matching config
                // causes deletion. Every node of the tier is then queued, each carrying its node
                // id.
                if (configId > 0 && !dbMonSnapshot.getConfigs().containsKey(configId)) {
                    // no config referenced by this tier, delete all nodes then tier
                    for (final NodeProto.Node node : nodeByTier.get(tierId)) {
                        builder.add(new SyncEvent.DeleteNodeThenTierIfNecessary(node.getId()));
                    }
                }
            }
        }

        return builder.build();
    }

}
