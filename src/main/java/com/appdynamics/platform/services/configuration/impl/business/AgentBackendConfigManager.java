package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.configuration.impl.business.mappers.agent.BackendConfigEntityToAgentDtoMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * Backend config rules of a tier in the form its agents receive them. The version of a tier is the
 * time of the last rule change that reached it (BackendConfigRuleChangeHandler), or the start of
 * this service when no rule reached it since; the agents' side hands back the version it holds, so
 * the rules are only read again when the version differs.
 */
@Singleton
public class AgentBackendConfigManager {

	private final BackendConfigManager backendConfigManager;
	private final BackendConfigRuleChangeHandler backendConfigRuleChangeHandler;
	private final long startTime = System.currentTimeMillis();

	@Inject
	AgentBackendConfigManager(final BackendConfigManager backendConfigManager,
							  final BackendConfigRuleChangeHandler backendConfigRuleChangeHandler) {
		this.backendConfigManager = backendConfigManager;
		this.backendConfigRuleChangeHandler = backendConfigRuleChangeHandler;
	}

	public Optional<Config.AutoDiscoveryBackendConfigsHolder> getRulesByTierIdIfChanged(UUID tierId, UUID accountId,
																						 long lastModifiedTimestamp) {
		long version = backendConfigRuleChangeHandler.get(tierId).orElse(startTime);
		if (version == lastModifiedTimestamp) {
			return Optional.empty();
		}
		Collection<BackendConfigEntity> entities = backendConfigManager.getByTierId(tierId, accountId);
		Config.AutoDiscoveryBackendConfigsHolder.Builder holder = Config.AutoDiscoveryBackendConfigsHolder.newBuilder()
				.setLastModifiedTimestamp(version);
		for (BackendConfigEntity entity : entities) {
			holder.addBackendConfigs(toConfigBackendConfig(entity));
		}
		return Optional.of(holder.build());
	}

	/**
	 * Config.BackendConfig has the same fields, with the same numbers and types, as the agent
	 * message Instrumentation.BackendConfig, so the agent mapping is read back as a
	 * Config.BackendConfig.
	 */
	private static Config.BackendConfig toConfigBackendConfig(BackendConfigEntity entity) {
		try {
			return Config.BackendConfig.parseFrom(BackendConfigEntityToAgentDtoMapper.map(entity).toByteString());
		} catch (InvalidProtocolBufferException e) {
			throw new IllegalStateException("Cannot convert backend config rule " + entity.getId(), e);
		}
	}
}
