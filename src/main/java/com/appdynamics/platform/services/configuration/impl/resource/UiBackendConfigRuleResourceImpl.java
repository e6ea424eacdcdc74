/*
 * Serves backend config rules for the UI by checking arguments with Guava Preconditions, mapping
 * between BackendConfig DTOs and BackendConfigEntity objects, and delegating storage to
 * BackendConfigManager. Null arguments fail fast with NullPointerException and an id mismatch with
 * IllegalArgumentException before the manager is called. Each single-item method wraps its
 * argument in a singleton list and reuses the matching many-item method, so validation and mapping
 * live in one place.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import com.appdynamics.platform.services.config.ui.model.BackendConfig;
import com.appdynamics.platform.services.config.ui.resource.UiBackendConfigRuleResource;
import com.appdynamics.platform.services.configuration.impl.business.BackendConfigManager;
import com.appdynamics.platform.services.configuration.impl.business.mappers.ui.BackendConfigDtoToEntityMapper;
import com.appdynamics.platform.services.configuration.impl.business.mappers.ui.BackendConfigEntityToDtoMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.stream.Collectors;

public class UiBackendConfigRuleResourceImpl implements UiBackendConfigRuleResource {
  private final BackendConfigManager backendConfigManager;

  @Inject
  public UiBackendConfigRuleResourceImpl(final BackendConfigManager backendConfigManager) {
    this.backendConfigManager = backendConfigManager;
  }

  @Override
  public Collection<BackendConfig> getByApplicationId(final UUID applicationId, final UUID accountId) {
    // checkNotNull throws NullPointerException with this message, so the manager never receives a
    // null id.
    Preconditions.checkNotNull(applicationId, "ApplicationId is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    final Collection<BackendConfigEntity> entities = this.backendConfigManager
        .getByApplicationId(applicationId, accountId);
    // Each entity maps to one DTO, in the order the manager returned them.
    return entities.stream().map(BackendConfigEntityToDtoMapper::map).collect(Collectors.toList());
  }

  @Override
  public Collection<BackendConfig> getByTierId(final UUID tierId, final UUID accountId) {
    Preconditions.checkNotNull(tierId, "TierId is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    final Collection<BackendConfigEntity> entities = this.backendConfigManager.getByTierId(tierId, accountId);
    return entities.stream().map(BackendConfigEntityToDtoMapper::map).collect(Collectors.toList());
  }

  @Override
  public void createOrUpdateMany(final Collection<BackendConfig> dtos, final UUID applicationId, final UUID accountId) {
    Preconditions.checkNotNull(dtos, "BackendConfigRules are null.");
    Preconditions.checkNotNull(applicationId, "ApplicationId is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    // The account id is applied to every entity during mapping, while the application id is only
    // passed to the manager.
    final Collection<BackendConfigEntity> backendConfigEntities = dtos.stream()
        .map(dto -> BackendConfigDtoToEntityMapper.map(dto, accountId)).collect(Collectors.toList());
    this.backendConfigManager.createOrUpdate(backendConfigEntities, applicationId, accountId);
  }

  @Override
  public void createOrUpdateOne(final BackendConfig dto, final UUID backendConfigId, final UUID applicationId, final UUID accountId) {
    Preconditions.checkNotNull(dto, "BackendConfigRule is null.");
    // The body id must equal the path id. A null DTO id throws NullPointerException here instead
    // of the formatted IllegalArgumentException.
    Preconditions
        .checkArgument(dto.getId().equals(backendConfigId), "Id mismatch between BackendConfigRule: %s, and path: %s.", dto.getId(), backendConfigId);

    // Application and account ids are null-checked inside createOrUpdateMany.
    this.createOrUpdateMany(Collections.singletonList(dto), applicationId, accountId);
  }

  @Override
  public Collection<BackendConfig> getByScopes(final Collection<UUID> scopeIds, final UUID accountId) {
    Preconditions.checkNotNull(scopeIds, "Ids are null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    final Collection<BackendConfigEntity> entities = this.backendConfigManager.getByScope(scopeIds, accountId);
    return entities.stream().map(BackendConfigEntityToDtoMapper::map).collect(Collectors.toList());
  }

  @Override
  public Collection<BackendConfig> getByScope(final UUID scopeId, final UUID accountId) {
    Preconditions.checkNotNull(scopeId, "Id is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    // A single scope is looked up as a one-element collection through getByScopes.
    return this.getByScopes(Collections.singletonList(scopeId), accountId);
  }

  @Override
  public void deleteMany(final Collection<UUID> ids, final UUID accountId) {
    Preconditions.checkNotNull(ids, "Ids are null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    this.backendConfigManager.delete(ids, accountId);
  }

  @Override
  public void deleteOne(final UUID id, final UUID accountId) {
    Preconditions.checkNotNull(id, "Id is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    // Deletes through the batch path, so single and bulk deletes behave the same.
    this.deleteMany(Collections.singletonList(id), accountId);
  }
}
