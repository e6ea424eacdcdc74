/*
 * Declares a lookup of a tier's auto-discovery backend configs by numeric tier id, returning them
 * only when they changed after the given timestamp.
 */
package com.appdynamics.controller.mds.config.backend;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.MdsIntercepted;

import java.util.Optional;

public interface AgentBackendConfigRuleResourcePassThrough extends MdsIntercepted {
    Optional<Config.AutoDiscoveryBackendConfigsHolder> getRulesIfChanged(long tierId, long lastModifiedTimestamp);
    
}
