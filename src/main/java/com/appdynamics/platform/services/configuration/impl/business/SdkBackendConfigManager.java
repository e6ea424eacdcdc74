package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.UUID;

/**
 * Scopes that the SDK backend config rules of an application are stored under: the default scope
 * of the application (all its tiers), and the named scopes that a migration of legacy rules
 * creates.
 */
public class SdkBackendConfigManager {

	private final ScopesManager scopesManager;

	@Inject
	SdkBackendConfigManager(final ScopesManager scopesManager) {
		this.scopesManager = scopesManager;
	}

	/**
	 * The id of the default scope of the application, which is created when it does not exist yet.
	 */
	public UUID getOrCreateDefaultScope(UUID applicationId, UUID accountId) {
		Model.Application application = Model.Application.newBuilder()
				.setObjectReference(createApplicationReference(applicationId, accountId))
				.build();
		ConfigScopeEntity scopeEntity = scopesManager.createDefaultScope(accountId.toString(), application,
				applicationId.toString());
		if (scopeEntity == null) {
			throw new IllegalStateException("Cannot create the default scope of application " + applicationId);
		}
		return UUID.fromString(scopeEntity.getId().getIdString());
	}

	/**
	 * Creates a scope of the application with the given name. It covers the given tiers, or every
	 * tier of the application when no tier is given. Fails when the scope cannot be created, for
	 * example when the application already has a scope of that name.
	 */
	public UUID createScope(String scopeName, Collection<UUID> tierIds, UUID applicationId, UUID accountId) {
		Config.Scope.Builder scope = Config.Scope.newBuilder()
				.setSummary(CommonModel.ObjectSummary.newBuilder()
						.setId("")
						.setType(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString())
						.setAccountId(accountId.toString())
						.setName(scopeName));
		if (tierIds == null || tierIds.isEmpty()) {
			scope.setType(Config.Scope.Type.ALL_TIERS_IN_APP);
		} else {
			scope.setType(Config.Scope.Type.SELECTED_TIERS);
			for (UUID tierId : tierIds) {
				scope.addIncludedTiers(CommonModel.ObjectShortSummary.newBuilder()
						.setId(tierId.toString())
						.setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
						.setAccountId(accountId.toString()));
			}
		}
		Config.OperationResult result = scopesManager.createScope(scope.build(),
				createApplicationReference(applicationId, accountId));
		if (result.getResultType() != Config.OperationResult.ResultType.SUCCESS || result.getSuccessesCount() == 0) {
			throw new IllegalStateException("Cannot create scope " + scopeName + " of application " + applicationId
					+ ": " + result.getMessagesList());
		}
		return UUID.fromString(result.getSuccesses(0).getSummary().getId());
	}

	private static CommonModel.ObjectReference createApplicationReference(UUID applicationId, UUID accountId) {
		return ReferenceFactory.createObjectRef(applicationId.toString(), accountId.toString(),
				TopologyMetadata.APPLICATION_ENTITY_TYPE_ID);
	}
}
