package com.fenvetra.ee.controller.beans.model;

import appdynamics.pb.Config;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Optional;

/**
 * Looks up autodiscovery backend configs for one node at a given timestamp.
 */
public interface AutoDiscoveryRulesService {
    /**
     * Returns the cached autodiscovery backend configs for a node.
     * This method also checks for feature flags.
     *
     * @param  machineId a machine id of a node the returned configs are for
     * @param  componentNodeId a node id of a node the returned configs are for
     * @param timestamp for which the configuration is requested.
     * @return an autodiscovery Configs DTO if present or empty otherwise.
     */
    Optional<Config.AutoDiscoveryBackendConfigsHolder> getCachedBackendConfig(long machineId, long componentNodeId, long timestamp) throws ServerException;
}
