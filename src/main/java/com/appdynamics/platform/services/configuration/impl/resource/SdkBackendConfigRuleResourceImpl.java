/*
 * Implements the SDK rule resource on top of UiBackendConfigRuleResource. Reads call the UI
 * resource and convert each UI BackendConfig back to the SDK type, writes convert the SDK DTOs to
 * UI DTOs first, and deletes pass the ids straight through. The two extra operations build rules
 * and store them through this class's own createOrUpdateMany: default rules go into the
 * application's default scope, and migrated rules go into scopes that SdkBackendConfigManager
 * creates for them, one scope per name.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import com.appdynamics.platform.configuration.translation.backend.BackendDiscoveryConfigToBackendConfigRuleMapper;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.appdynamics.platform.services.config.sdk.model.BackendConfigsMigrationDataContainer;
import com.appdynamics.platform.services.config.sdk.resource.SdkBackendConfigRuleResource;
import com.appdynamics.platform.services.config.ui.resource.UiBackendConfigRuleResource;
import com.appdynamics.platform.services.configuration.impl.business.SdkBackendConfigManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.DefaultBackendDiscoveryConfigs;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * SDK resource for backend config rules. The SDK rule DTOs have the same JSON form as the UI ones,
 * so the rules are read and written through the UI resource, converting the DTOs on the way.
 */
public class SdkBackendConfigRuleResourceImpl implements SdkBackendConfigRuleResource {
  /**
   * One default ObjectMapper shared by toUi and toSdk and never reconfigured. convertValue writes
   * the source to a JSON tree and reads that tree as the target type, so the two DTO types must
   * agree on property names and shapes.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final UiBackendConfigRuleResource uiBackendConfigRuleResource;
  private final SdkBackendConfigManager sdkBackendConfigManager;
  private final RequestContextSessionService requestContextSessionService;

  @Inject
  public SdkBackendConfigRuleResourceImpl(final UiBackendConfigRuleResource uiBackendConfigRuleResource,
                                          final SdkBackendConfigManager sdkBackendConfigManager,
                                          final RequestContextSessionService requestContextSessionService) {
    this.uiBackendConfigRuleResource = uiBackendConfigRuleResource;
    this.sdkBackendConfigManager = sdkBackendConfigManager;
    this.requestContextSessionService = requestContextSessionService;
  }

  @Override
  public Collection<BackendConfig> getByApplicationId(final UUID applicationId, final UUID accountId) {
    return toSdk(this.uiBackendConfigRuleResource.getByApplicationId(applicationId, accountId));
  }

  @Override
  public Collection<BackendConfig> getByTierId(final UUID tierId, final UUID accountId) {
    return toSdk(this.uiBackendConfigRuleResource.getByTierId(tierId, accountId));
  }

  @Override
  public void createOrUpdateMany(final Collection<BackendConfig> dtos, final UUID applicationId, final UUID accountId) {
    // Checked before mapping, since streaming a null collection would fail without a message.
    Preconditions.checkNotNull(dtos, "BackendConfigRules are null.");

    // Each SDK DTO is converted on its own, and the UI resource gets a List in the same order.
    this.uiBackendConfigRuleResource.createOrUpdateMany(
        dtos.stream().map(SdkBackendConfigRuleResourceImpl::toUi).collect(Collectors.toList()), applicationId, accountId);
  }

  @Override
  public void createOrUpdateOne(final BackendConfig dto, final UUID backendConfigId, final UUID applicationId,
                                final UUID accountId) {
    Preconditions.checkNotNull(dto, "BackendConfigRule is null.");

    // The path ids pass through unchanged; only the body is converted.
    this.uiBackendConfigRuleResource.createOrUpdateOne(toUi(dto), backendConfigId, applicationId, accountId);
  }

  @Override
  public Collection<BackendConfig> getByScopes(final Collection<UUID> scopeIds, final UUID accountId) {
    return toSdk(this.uiBackendConfigRuleResource.getByScopes(scopeIds, accountId));
  }

  @Override
  public Collection<BackendConfig> getByScope(final UUID scopeId, final UUID accountId) {
    return toSdk(this.uiBackendConfigRuleResource.getByScope(scopeId, accountId));
  }

  @Override
  public void deleteMany(final Collection<UUID> ids, final UUID accountId) {
    // Ids need no conversion, so both delete methods forward their arguments as they are.
    this.uiBackendConfigRuleResource.deleteMany(ids, accountId);
  }

  @Override
  public void deleteOne(final UUID id, final UUID accountId) {
    this.uiBackendConfigRuleResource.deleteOne(id, accountId);
  }

  /**
   * Stores the default rules of the SDK-based agents (DefaultBackendDiscoveryConfigs) in the
   * default scope of the application, created by the current user.
   */
  @Override
  public void createDefaultBackendConfigsForApplication(final UUID applicationId, final UUID accountId) {
    Preconditions.checkNotNull(applicationId, "ApplicationId is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    // The scope comes first because every default rule gets its id. getOrCreateDefaultScope throws
    // IllegalStateException when it cannot create the scope, and then no rule is stored.
    final UUID scopeId = this.sdkBackendConfigManager.getOrCreateDefaultScope(applicationId, accountId);
    // The principal is read once, and its name is handed to the mapper for every default rule.
    final String userName = this.requestContextSessionService.getCurrentPrincipal().getName();
    final List<BackendConfig> dtos = new ArrayList<>();
    for (BackendDiscoveryConfig defaultConfig : DefaultBackendDiscoveryConfigs.getDefaultConfigs()) {
      dtos.add(withScope(BackendDiscoveryConfigToBackendConfigRuleMapper.map(defaultConfig, userName), scopeId));
    }
    // Going through this class's createOrUpdateMany applies its null check and the SDK-to-UI
    // conversion before the UI resource stores the rules.
    this.createOrUpdateMany(dtos, applicationId, accountId);
  }

  /**
   * Creates one scope of the application per scope name of the container, over the tiers the
   * container names for it (every tier of the application when it names none), and stores the
   * scope's rules under it.
   */
  @Override
  public void migrateAutodiscoveryBackendConfig(final BackendConfigsMigrationDataContainer container, final UUID accountId) {
    Preconditions.checkNotNull(container, "BackendConfigsMigrationDataContainer is null.");
    Preconditions.checkNotNull(accountId, "AccountId is null.");

    // UUID.fromString throws IllegalArgumentException when the container's app id is not in UUID
    // form, and this happens before any scope is created.
    final UUID applicationId = UUID.fromString(container.getAppId());
    final Map<String, String> tierNameToTierId = container.getTierNameToTierIdMap();
    for (Map.Entry<String, Collection<BackendConfig>> entry : container.getScopeNameToAutoDiscoveryBackendRulesMaps().entrySet()) {
      final String scopeName = entry.getKey();
      // A scope name missing from the tiers map gets an empty list, and createScope then covers
      // every tier of the application. For example, tier names [web, db], both present in
      // tierNameToTierId, give two tier ids and a scope of just those tiers.
      final Collection<UUID> tierIds = container.getScopeNameToRespectiveTiersMaps()
          .getOrDefault(scopeName, Collections.emptyList()).stream()
          .map(tierName -> UUID.fromString(Preconditions.checkNotNull(tierNameToTierId.get(tierName),
              "No tier id for tier %s of scope %s.", tierName, scopeName)))
          .collect(Collectors.toList());
      // The scope is created before its rules so that each rule can carry its id. createScope
      // throws IllegalStateException when the scope cannot be made.
      final UUID scopeId = this.sdkBackendConfigManager.createScope(scopeName, tierIds, applicationId, accountId);
      final List<BackendConfig> dtos = entry.getValue().stream()
          .map(dto -> withScope(dto, scopeId)).collect(Collectors.toList());
      this.createOrUpdateMany(dtos, applicationId, accountId);
    }
  }

  /**
   * Builds a new DTO equal to the given one except that the scope id is replaced. The argument
   * order must follow the SDK BackendConfig constructor, and values such as the lists are passed
   * on, not copied.
   */
  private static BackendConfig withScope(final BackendConfig dto, final UUID scopeId) {
    return new BackendConfig(dto.getId(), dto.getMatchConditions(), dto.getNamingConfigs(), dto.getPriority(),
        dto.getBackendType(), dto.isEnabled(), dto.isCorrelationEnabled(), dto.getName(), scopeId,
        dto.getCreatedBy(), dto.getCreatedOnTimeInMilliSeconds(), dto.getModifiedBy(),
        dto.getModifiedOnTimeInMilliSeconds());
  }

  private static com.appdynamics.platform.services.config.ui.model.BackendConfig toUi(final BackendConfig dto) {
    return MAPPER.convertValue(dto, com.appdynamics.platform.services.config.ui.model.BackendConfig.class);
  }

  private static Collection<BackendConfig> toSdk(
      final Collection<com.appdynamics.platform.services.config.ui.model.BackendConfig> dtos) {
    // Collects into a new list in the order the UI resource returned.
    return dtos.stream().map(dto -> MAPPER.convertValue(dto, BackendConfig.class)).collect(Collectors.toList());
  }
}
