/*
 * Agent-facing entry point. It passes the call unchanged to AgentBackendConfigManager, which
 * returns an empty Optional when the agent's timestamp equals the tier's current version and
 * otherwise returns all rules of the tier together with that version.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.config.agent.resource.AgentBackendConfigRuleResource;
import com.appdynamics.platform.services.configuration.impl.business.AgentBackendConfigManager;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Optional;
import java.util.UUID;

/**
 * Agent resource for backend config rules. It checks its arguments, then delegates to
 * AgentBackendConfigManager.
 */
public class AgentBackendConfigRuleResourceImpl implements AgentBackendConfigRuleResource {
  private final AgentBackendConfigManager agentBackendConfigManager;

  @Inject
  public AgentBackendConfigRuleResourceImpl(final AgentBackendConfigManager agentBackendConfigManager) {
    this.agentBackendConfigManager = agentBackendConfigManager;
  }

  @Override
  public Optional<Config.AutoDiscoveryBackendConfigsHolder> getRulesByTierIdIfChanged(final UUID tierId,
                                                                                      final UUID accountId,
                                                                                      final long lastModifiedTimestamp) {
    // checkNotNull throws NullPointerException with this message. lastModifiedTimestamp is a
    // primitive long, so it needs no check.
    Preconditions.checkNotNull(tierId, "TierId is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    // An agent that sends back the timestamp from its last answer keeps getting an empty Optional
    // until a rule change reaches the tier.
    return this.agentBackendConfigManager.getRulesByTierIdIfChanged(tierId, accountId, lastModifiedTimestamp);
  }
}
