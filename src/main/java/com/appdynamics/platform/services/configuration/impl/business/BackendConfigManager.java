/*
 * Enforces backend detection permissions and runs backend config rule reads and writes as entity
 * store transactions. Reads go by application, through rule-to-application relationships, or by
 * tier, through the scopes that affect it. Writes validate first, then change rules and
 * relationships in one transaction. After that transaction returns, they stamp every tier reached
 * by the touched scopes with the current time in the shared rule change handler.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.BackendConfigDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class BackendConfigManager {

	private final EntityStore entityStore;
	private final ScopesManager scopesManager;
	private final EntityRelationshipManager entityRelationshipManager;
	private final BackendConfigRuleChangeHandler backendConfigRuleChangeHandler;
	private final BackendValidationManager validationManager;

	@Inject
	BackendConfigManager(final EntityStore entityStore, final ScopesManager scopesManager,
						 final EntityRelationshipManager entityRelationshipManager,
						 final BackendConfigRuleChangeHandler backendConfigRuleChangeHandler,
						 final BackendValidationManager validationManager) {
		this.entityStore = entityStore;
		this.scopesManager=scopesManager;
		this.entityRelationshipManager = entityRelationshipManager;
		this.backendConfigRuleChangeHandler=backendConfigRuleChangeHandler;
		this.validationManager=validationManager;
	}

	/**
	 * Permission on the application is checked before the transaction opens, so a refused caller
	 * never reaches the store. The rule ids come from the relationships that createOrUpdate
	 * records.
	 */
	public Collection<BackendConfigEntity> getByApplicationId(UUID applicationId, UUID accountId) {
		validationManager.validateConfigureBackendDetectionConfigOnApp(applicationId, accountId);

		EntityStoreTransactionCallback<Collection<BackendConfigEntity>> tx = txContext  -> {
			Collection<UUID> ruleIds = entityRelationshipManager.getBackendConfigRulesRelatedToApplication(applicationId,
					accountId);
			BackendConfigDao dao = txContext.getDao(BackendConfigEntity.class);
			return dao.getAll(ruleIds, accountId);
		};

		return entityStore.executeTransaction(tx);
	}

	/**
	 * The tier's affecting scopes are resolved first. getByScope then checks permission on every
	 * tier those scopes reach, not only on this one.
	 */
	public Collection<BackendConfigEntity> getByTierId(UUID tierId, UUID accountId) {
		validationManager.validateConfigureBackendDetectionConfigOnTier(tierId, accountId);

		EntityStoreTransactionCallback<Collection<BackendConfigEntity>> tx = txContext  -> {
			Collection<UUID> scopeIds = scopesManager.getScopesAffectingTier(tierId, accountId);
			return getByScope(scopeIds, accountId);
		};

		return entityStore.executeTransaction(tx);
	}

	public void createOrUpdate(Collection<BackendConfigEntity> entities, UUID applicationId, UUID accountId) {
		validationManager.validateConfigureBackendDetectionConfigOnApp(applicationId, accountId);

		EntityStoreTransactionCallback<Void> tx = txContext  -> {
			BackendConfigDao dao = txContext.getDao(BackendConfigEntity.class);

			// Each entity is linked to the given application before saving; getByApplicationId
			// later reads these links back to find the rules.
			for (BackendConfigEntity entity : entities) {
				entityRelationshipManager.createBackendConfigRuleApplicationEntityRelationship(entity.getId(), entity.getAccountId(), applicationId);
			}
			dao.createOrUpdate(entities);
			return null;
		};

		entityStore.executeTransaction(tx);
		// Version stamping runs only after the transaction returns without throwing, so a failed
		// write leaves tier versions unchanged.
		Collection<UUID> scopeIds = getScopeIds(entities);
		Collection<UUID> affectTiersIds= scopesManager.getTiersAffectedByScopes(scopeIds,accountId);
		backendConfigRuleChangeHandler.updateVersionForAffectedTiers(affectTiersIds,System.currentTimeMillis());
	}

	/**
	 * Entities without a scope are dropped, and the set collapses repeats: entities with scopes A,
	 * A and none give just {A}.
	 */
	private Collection<UUID> getScopeIds(Collection<BackendConfigEntity> entities) {
		return
				entities.stream()
						.map(BackendConfigEntity::getScopeId)
						.filter(Optional::isPresent)
						.map(Optional::get)
						.collect(Collectors.toCollection(HashSet::new));

	}

	public Collection<BackendConfigEntity> getByScope(Collection<UUID> scopeIds, UUID accountId) {
		validationManager.validateConfigureBackendDetectionOnAllTiersOfAllScopes(scopeIds,accountId);

		EntityStoreTransactionCallback<Collection<BackendConfigEntity>> tx = txContext  -> {
			BackendConfigDao dao = txContext.getDao(BackendConfigEntity.class);
			return dao.getByScopeId(scopeIds, accountId);
		};

		return entityStore.executeTransaction(tx);
	}

	/**
	 * Deletion takes two transactions. The first loads the rules only to learn their scopes, so
	 * that permission can be checked on every affected tier before anything is removed.
	 */
	public void delete(Collection<UUID> ids, UUID accountId) {
		EntityStoreTransactionCallback<Collection<BackendConfigEntity>> tx = txContext  -> {
			BackendConfigDao dao = txContext.getDao(BackendConfigEntity.class);
			return dao.getAll(ids,accountId);
		};
		Collection<BackendConfigEntity> rules = entityStore.executeTransaction(tx);
		Collection<UUID> scopeIds = getScopeIds(rules);
		// Ids that match no rule contribute no scopes. With an empty scope set the shown
		// implementation returns without a check.
		validationManager.validateConfigureBackendDetectionOnAllTiersOfAllScopes(scopeIds,accountId);

		 tx = txContext  -> {
			BackendConfigDao dao = txContext.getDao(BackendConfigEntity.class);
			dao.delete(ids, accountId);
			for (UUID id : ids) {
				entityRelationshipManager.deleteBackendConfigRuleApplicationEntityRelationship(id, accountId);
			}
			return null;
		};

		entityStore.executeTransaction(tx);

		// scopeIds was captured before the deletion, so tiers whose rules were just removed still
		// get a new version.
		Collection<UUID> affectTiersIds= scopesManager.getTiersAffectedByScopes(scopeIds,accountId);
		backendConfigRuleChangeHandler.updateVersionForAffectedTiers(affectTiersIds,System.currentTimeMillis());
	}
}
