/*
 * Holds an immutable picture of one account's DB monitoring configs and servers, indexed by config
 * id, server id, owning config and node id. Two snapshots are compared with difference: the
 * receiver is the older state and the argument the latest. The comparison produces metric-tree
 * add, delete and update events plus metric, node and tier follow-up events. validate emits a
 * node-update event for every config that owns exactly one server. ControllerAccountSnapshot reads
 * the getters and calls validate.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer.snapshots;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.SyncEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class DBMonAccountSnapshot {
    /**
     * An empty snapshot to compare against, so every server in a later snapshot shows up as added.
     */
    public static DBMonAccountSnapshot createInstance() {
        return new DBMonAccountSnapshot(ImmutableMap.<Long, DBMonitorConfig> of(),
                ImmutableMap.<Long, DBServer> of(), ImmutableListMultimap.<Long, DBServer> of(),
                ImmutableMap.<Long, DBServer> of());
    }

    /**
     * Reads configs and servers from the account's stores once. uniqueIndex throws if two configs
     * share an id, or two servers share an id or a node id. Multimaps.index allows many servers
     * per config.
     */
    public static DBMonAccountSnapshot createInstance(final long accountId, final IDBMonService dbMonService) {
        final ImmutableMap<Long, DBMonitorConfig> configs =
                Maps.uniqueIndex(dbMonService.dbMonitorConfigStore(accountId).getAll(),
                        new Function<DBMonitorConfig, Long>() {
                            @Override
                            public Long apply(DBMonitorConfig config) {
                                return config.getId();
                            }
                        });
        final Collection<DBServer> dbServers = dbMonService.dbServerStore(accountId).getAll();
        final ImmutableMap<Long, DBServer> servers =
                Maps.uniqueIndex(dbServers, new Function<DBServer, Long>() {
                    @Override
                    public Long apply(final DBServer config) {
                        return config.getId();
                    }
                });
        final ImmutableMultimap<Long, DBServer> serversByConfig =
                Multimaps.index(dbServers, new Function<DBServer, Long>() {
                    @Override
                    public Long apply(final DBServer config) {
                        return config.getConfigId();
                    }
                });
        final ImmutableMap<Long, DBServer> serversByNode =
                Maps.uniqueIndex(dbServers, new Function<DBServer, Long>() {
                    @Override
                    public Long apply(final DBServer config) {
                        return config.getNodeId();
                    }
                });
        return new DBMonAccountSnapshot(configs, servers, serversByConfig, serversByNode);
    }

    private final ImmutableMap<Long, DBMonitorConfig> configs;
    private final ImmutableMap<Long, DBServer> servers;
    private final ImmutableMultimap<Long, DBServer> serversByConfig;
    private final ImmutableMap<Long, DBServer> serversByNode;

    private DBMonAccountSnapshot(final ImmutableMap<Long, DBMonitorConfig> configs,
            final ImmutableMap<Long, DBServer> servers,
            final ImmutableMultimap<Long, DBServer> serversByConfig,
            final ImmutableMap<Long, DBServer> serversByNode) {
        this.configs = configs;
        this.servers = servers;
        this.serversByConfig = serversByConfig;
        this.serversByNode = serversByNode;
    }

    public ImmutableMap<Long, DBMonitorConfig> getConfigs() {
        return configs;
    }

    public ImmutableMap<Long, DBServer> getServers() {
        return servers;
    }

    public ImmutableMap<Long, DBServer> getServersByNode() {
        return serversByNode;
    }

    public ImmutableMultimap<Long, DBServer> getServersByConfig() {
        return serversByConfig;
    }

    /**
     * Server changes are appended before config changes. Both compare this snapshot's maps with
     * those of latest.
     */
    public ImmutableList<SyncEvent> difference(final long appId, final DBMonAccountSnapshot latest) {
        ImmutableList.Builder<SyncEvent> builder = ImmutableList.builder();
        differenceDBServers(appId, latest.servers, builder);
        differenceDBMonConfigs(appId, latest.configs, latest.serversByConfig, builder);
        return builder.build();
    }

    private void differenceDBServers(final long appId, final ImmutableMap<Long, DBServer> latest,
            ImmutableList.Builder<SyncEvent> builder) {
        // Compared by map key and value equality. For example, old ids {1,2} against new ids {2,3}
        // give 3 added, 1 deleted, and 2 as updated only if its two values are not equal.
        final MapDifference<Long, DBServer> difference = Maps.difference(this.servers, latest);
        final Map<Long, DBServer> added = difference.entriesOnlyOnRight();
        if (!added.isEmpty()) {
            builder.add(new SyncEvent.DBMonMetricTree(appId, ApplicationMetricTreeEventType.ADD, added.values()));
        }
        // A deleted server produces a tree DELETE, a DeleteMetrics event keyed by server ids, and
        // one node deletion per server carrying its node id.
        final Map<Long, DBServer> deleted = difference.entriesOnlyOnLeft();
        if (!deleted.isEmpty()) {
            builder.add(new SyncEvent.DBMonMetricTree(appId, ApplicationMetricTreeEventType.DELETE, deleted.values()));
            // delete metric summary and metric handles too
            builder.add(new SyncEvent.DeleteMetrics(deleted.keySet()));

            // delete corresponding nodes and tiers
            for (DBServer dbServer : deleted.values()) {
                builder.add(new SyncEvent.DeleteNodeThenTierIfNecessary(dbServer.getNodeId()));
            }
        }
        // Only the new value of each changed server is sent with the UPDATE event.
        final Map<Long, MapDifference.ValueDifference<DBServer>> updated = difference.entriesDiffering();
        if (!updated.isEmpty()) {
            final Collection<DBServer> updatedDBServers = new ArrayList<DBServer>(updated.size());
            for (final MapDifference.ValueDifference<DBServer> pair : updated.values()) {
                updatedDBServers.add(pair.rightValue());
            }
            builder.add(new SyncEvent.DBMonMetricTree(appId, ApplicationMetricTreeEventType.UPDATE, updatedDBServers));
        }
    }

    private void differenceDBMonConfigs(final long appId,
            final ImmutableMap<Long, DBMonitorConfig> latest,
            final ImmutableMultimap<Long, DBServer> serversByConfig, ImmutableList.Builder<SyncEvent> builder) {
        // Added or removed configs are ignored here; only configs present in both snapshots with
        // unequal values are examined.
        final Map<Long, MapDifference.ValueDifference<DBMonitorConfig>> difference =
                Maps.difference(configs, latest).entriesDiffering();
        for (final MapDifference.ValueDifference<DBMonitorConfig> pair : difference.values()) {
            final DBMonitorConfig left = pair.leftValue();
            final DBMonitorConfig right = pair.rightValue();
            // Hostname, custom connection string or port changes require the node itself to be
            // updated. A change to name or OS monitor flag alone only refreshes the metric tree. A
            // change in any other field is skipped.
            final boolean updateNode =
                    !Objects.equal(left.getHostname(), right.getHostname()) ||
                            !Objects.equal(left.getCustomConnectionString(), right.getCustomConnectionString()) ||
                            !Objects.equal(left.getPort(), right.getPort());
            if (Objects.equal(left.getName(), right.getName()) && Objects.equal(left.isEnableOSMonitor(), right.isEnableOSMonitor())
                    && !updateNode) {
                continue;
            }
            // Servers are looked up in the latest snapshot's index, so a config without servers
            // there emits nothing.
            final long configId = right.getId();
            final Collection<DBServer> dbServers = serversByConfig.get(configId);
            if (dbServers != null && !dbServers.isEmpty()) {
                builder.add(
                        new SyncEvent.DBMonMetricTree(appId, ApplicationMetricTreeEventType.UPDATE, dbServers));
                // The node update needs one unambiguous server, so it is sent only when the config
                // owns exactly one.
                if (updateNode && dbServers.size() == 1) {
                    builder.add(
                            new SyncEvent.UpdateNodeThenTier(Maps.immutableEntry(right, dbServers.iterator().next())));
                }
            }
        }
    }

    /**
     * Appends to the given builder and returns it so the caller can keep adding. Configs with zero
     * servers or with more than one server get no event.
     */
    public ImmutableList.Builder<SyncEvent> validate(ImmutableList.Builder<SyncEvent> builder) {
        for (DBMonitorConfig config : configs.values()) {
            final Collection<DBServer> dbServers = serversByConfig.get(config.getId());
            if (dbServers != null && dbServers.size() == 1) {
                builder.add(new SyncEvent.UpdateNodeThenTier(Maps.immutableEntry(config, dbServers.iterator().next())));
            }
        }
        return builder;
    }
}
