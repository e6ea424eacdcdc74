/*
 * Provides one singleton EntityStoreFactory each for nodes by machine id, metric mapping type by
 * node id, agent by node id and account by account id. Each factory is a LoaderEntityStoreFactory
 * given a one-entry map from a cache name to a loader that takes a backend id and a key, plus the
 * caching flag from the constructor. The loaders call NodesView or AccountsView; the first two
 * wait for an asynchronous result, and the other two use view methods that already return an
 * Optional.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.caching.CacheName;
import com.appdynamics.dis.metrics.Agent;
import com.appdynamics.dis.metrics.MetricMappingType;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.metadata.AccountsView;
import com.appdynamics.dis.metrics.metadata.NodesView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.function.BiFunction;

/**
 * Binds the entity stores of node, agent, mapping strategy and account metadata, loaded through
 * the metadata views. The flag turns caching of loaded entities on.
 */
public class EntityStoreBindings extends AbstractModule {

    private final boolean cachingEnabled;

    public EntityStoreBindings(boolean cachingEnabled) {
        this.cachingEnabled = cachingEnabled;
    }

    /**
     * Empty because every binding in this module comes from the provider methods below.
     */
    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    EntityStoreFactory<Integer, Node> nodeStores(NodesView nodesView) {
        // toBlocking().single() makes the loading thread wait for the view's result and expects
        // exactly one emitted item.
        BiFunction<String, Integer, Optional<Node>> simNodeByMachine =
                (backendId, machineId) -> nodesView.findAssociatedSimNode(backendId, machineId).toBlocking().single();
        return new LoaderEntityStoreFactory<>(ImmutableMap.of(CacheName.SIM_NODE_BY_MACHINE_ID, simNodeByMachine), cachingEnabled);
    }

    @Provides
    @Singleton
    EntityStoreFactory<Integer, MetricMappingType> mappingTypeStores(NodesView nodesView) {
        BiFunction<String, Integer, Optional<MetricMappingType>> mappingByNode =
                (backendId, nodeId) -> nodesView.findMappingStrategy(backendId, nodeId).toBlocking().single();
        return new LoaderEntityStoreFactory<>(ImmutableMap.of(CacheName.METRIC_MAPPING_TYPE_BY_NODE_ID, mappingByNode), cachingEnabled);
    }

    @Provides
    @Singleton
    EntityStoreFactory<Integer, Agent> agentStores(NodesView nodesView) {
        // A method reference works here because findAgentForNodeId already takes a backend id and
        // a node id and returns an Optional.
        BiFunction<String, Integer, Optional<Agent>> agentByNode = nodesView::findAgentForNodeId;
        return new LoaderEntityStoreFactory<>(ImmutableMap.of(CacheName.AGENT_BY_NODE_ID, agentByNode), cachingEnabled);
    }

    @Provides
    @Singleton
    EntityStoreFactory<Integer, Account> accountStores(AccountsView accountsView) {
        BiFunction<String, Integer, Optional<Account>> accountById = accountsView::findById;
        return new LoaderEntityStoreFactory<>(ImmutableMap.of(CacheName.ACCOUNT_BY_ACCOUNT_ID, accountById), cachingEnabled);
    }
}
