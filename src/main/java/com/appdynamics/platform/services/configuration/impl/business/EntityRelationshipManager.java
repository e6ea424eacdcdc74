/*
 * Reads and writes entity-store relationships for configuration data: backend config rule to
 * application links, scope to tier include and exclude links, and links among tiers, rules,
 * scopes, applications and accounts. Every method hands its work to the injected
 * EntityRelationshipHelper. It builds references through ReferenceFactory or the EntityReference
 * constructor and takes the relationship type from ConfigMetadata or InternalMetadata. Read
 * methods return an empty collection when no relationship exists. addScopeTierRelationship also
 * records per-tier outcomes in a builder that the caller passes in.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class EntityRelationshipManager {

  /**
   * The only dependency. Every read, write and clear of a relationship goes through it, so the
   * class keeps no state of its own.
   */
  private final EntityRelationshipHelper entityRelationshipHelper;

  @Inject
  EntityRelationshipManager(EntityRelationshipHelper entityRelationshipHelper) {
    this.entityRelationshipHelper = entityRelationshipHelper;
  }

  /**
   * Looks up the configRuleApp relationship from the application's reference and parses each
   * referenced id string as a UUID. An id string that is not a UUID makes UUID.fromString throw
   * IllegalArgumentException.
   */
  Collection<UUID> getBackendConfigRulesRelatedToApplication(UUID applicationId, UUID accountId)
  {
    Relationship<Entity<UuidEntityId, ?>, UuidEntityId> relationship =
        entityRelationshipHelper.getRelationshipIds(InternalMetadata.BACKEND_CONFIG_RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID,
            ReferenceFactory.createApplicationEntityReference(applicationId, accountId));

    // A null relationship means no record exists, so callers get an empty immutable list.
    if (relationship == null) {
      return Collections.emptyList();
    }

    return relationship.getReferences().stream().map(EntityReference::getId).map(EntityId::getIdString)
        .map(UUID::fromString).collect(Collectors.toList());
  }

  /**
   * Finds scopes that exclude the tier through the tier-exclude relationship. It returns the
   * relationship's references, or an empty immutable list when there is none.
   */
  List<EntityReference<UuidEntityId>> getScopeTierExcludedScopes(UUID tierId, UUID accountId)
  {
    EntityReference<UuidEntityId> tierReference = ReferenceFactory.createTierEntityReference(tierId, accountId);
    Relationship<ConfigScopeEntity, UuidEntityId> excludedScopesRelationship =
        entityRelationshipHelper.getRelationshipIds(
            ConfigMetadata.SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID, tierReference);

    return (excludedScopesRelationship == null) ?
        Collections.emptyList() : excludedScopesRelationship.getReferences();
  }

  /**
   * Same lookup as getScopeTierExcludedScopes, but with the tier-include relationship type.
   */
  Collection<EntityReference<UuidEntityId>> getScopeTierIncludedScopesRelationship(UUID tierId, UUID accountId)
  {
    EntityReference<UuidEntityId> tierReference = ReferenceFactory.createTierEntityReference(tierId, accountId);
    Relationship<ConfigScopeEntity, UuidEntityId> includedScopesRelationship =
        entityRelationshipHelper.getRelationshipIds(
            ConfigMetadata.SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID, tierReference);

    return (includedScopesRelationship == null) ?
        Collections.emptyList() :  includedScopesRelationship.getReferences();
  }

  /**
   * Clears every application linked to the rule under the configRuleApp type, with the rule on the
   * left-hand side.
   */
  void deleteBackendConfigRuleApplicationEntityRelationship(UUID backendConfigRuleId, UUID accountId)
  {
    entityRelationshipHelper.clearLhsRelatedEntities(
        ReferenceFactory.createBackendConfigEntityReference(backendConfigRuleId, accountId),
        InternalMetadata.BACKEND_CONFIG_RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID);
  }

  /**
   * Links the rule (left) to the application (right) under configRuleApp. Both references are
   * built with the same account id.
   */
  void createBackendConfigRuleApplicationEntityRelationship(UUID backendConfigRuleId, UUID accountId, UUID applicationId)
  {
    entityRelationshipHelper.setRelatedEntities(
        ReferenceFactory.createBackendConfigEntityReference(backendConfigRuleId, accountId),
        ReferenceFactory.createApplicationEntityReference(applicationId, accountId),
        InternalMetadata.BACKEND_CONFIG_RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID);
  }

  void addScopeTierRelationship(ConfigScopeEntity scopeEntity, boolean include, boolean update, Config.OperationResult.Builder operationResult) {
    // include selects the relationship type here and the matching entity list below, so include
    // links and exclude links never mix.
    NameEntityId entityRelationshipId = include ? ConfigMetadata.SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID : ConfigMetadata.SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID;
    // On update, the scope's existing links of this type are cleared first so the stored set
    // follows the new list; without update, existing links are left. Clearing still happens when
    // the new list is null or empty, which leaves no links of this type.
    if (update) {
      entityRelationshipHelper.clearLhsRelatedEntities(scopeEntity.getEntityReference(), entityRelationshipId);
    }
    List<EntityReference<?>> tierRefList = include ? scopeEntity.getIncludedEntities() : scopeEntity.getExcludedEntities();
    if (tierRefList != null && tierRefList.size() > 0) {
      // valueList holds one flag per reference, in the same order, so counter indexes it in step
      // with the loop. For example, with two tiers, counter reads index 0 and then index 1.
      List<Boolean> valueList = checkIfTiersExist(tierRefList);
      int counter = 0;
      for (EntityReference<?> tierRef : tierRefList) {
        // Checking whether the tier exists or not
        if (valueList.get(counter++)) {
          entityRelationshipHelper.setRelatedEntities(scopeEntity.getEntityReference(), tierRef,
              entityRelationshipId);
        } else
        {
          // A tier that fails the check does not stop the loop. The result is marked PARTIAL and a
          // failure naming the tier id is added, while the remaining tiers are still linked.
          operationResult.setResultType(Config.OperationResult.ResultType.PARTIAL);
          operationResult.addFailures(Config.MsgWrapper.newBuilder().addMessages("Invalid tier:" + tierRef.getId()));
        }
      }
    }
  }

  // Every tier is currently treated as existing
  private static List<Boolean> checkIfTiersExist(List<EntityReference<?>> tierIdList) {
    // Sized to the input so that the caller's index-based lookup finds one entry per tier
    // reference.
    List<Boolean> existList = new ArrayList<Boolean>(tierIdList.size());
    for (EntityReference<?> tierId : tierIdList) {
      existList.add(true);
    }
    return existList;
  }

  /**
   * Wraps tierId as a tier reference in the rule's account and links it (left) to the rule under
   * the tier-rule type, passing ordinal to the helper with the pair.
   */
  public void createTierRuleER(UuidEntityId tierId, EntityReference<UuidEntityId> ruleRef, int ordinal) {
    entityRelationshipHelper.setRelatedEntities(
        new EntityReference<UuidEntityId>(tierId, TopologyMetadata.TIER_ENTITY_TYPE_ID, ruleRef.getAccountId()),
        ordinal, ruleRef, ConfigMetadata.TIER_RULE_ENTITY_RELATIONSHIP_TYPE_ID);
  }

  /**
   * The three createRuleScopeER overloads differ only in which side arrives as a bare id. A bare
   * id is wrapped with its entity type and the account id of the other reference, and then the
   * rule is linked (left) to the scope under the rule-scope type.
   */
  public void createRuleScopeER(UuidEntityId ruleId, EntityReference<UuidEntityId> scopeRef) {
    entityRelationshipHelper.setRelatedEntities(
        new EntityReference<UuidEntityId>(ruleId, ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID, scopeRef.getAccountId()),
        scopeRef, ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
  }

  public void createRuleScopeER(EntityReference<UuidEntityId> ruleRef, EntityReference<UuidEntityId> scopeRef) {
    entityRelationshipHelper.setRelatedEntities(ruleRef, scopeRef, ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
  }

  public void createRuleScopeER(EntityReference<UuidEntityId> ruleRef, UuidEntityId scopeId) {
    entityRelationshipHelper.setRelatedEntities(ruleRef,
        new EntityReference<UuidEntityId>(scopeId, ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID, ruleRef.getAccountId()),
        ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
  }

  /**
   * Both references come from the caller, and their account ids are not compared here.
   */
  public void createScopeAccountER(EntityReference<UuidEntityId> scopeRef, EntityReference<UuidEntityId> accountRef) {
    entityRelationshipHelper.setRelatedEntities(scopeRef, accountRef, ConfigMetadata.DEFAULT_SCOPE_ACCOUNT_ENTITY_RELATIONSHIP_TYPE_ID);
  }

   /**
    * Wraps appId as an application reference in the rule's account and links it under the rule-app
    * type. This type is not the configRuleApp type used for backend config rules.
    */
   public void createRuleAppER(EntityReference<UuidEntityId> ruleRef, UuidEntityId appId) {
    entityRelationshipHelper.setRelatedEntities(ruleRef,
        new EntityReference<>(appId, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, ruleRef.getAccountId()),
        ConfigMetadata.RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID);
  }

  /**
   * scopeId is a full reference; its account id is reused for the application reference.
   */
  public void createScopeAppER(EntityReference<UuidEntityId> scopeId, UuidEntityId appId) {
    entityRelationshipHelper.setRelatedEntities(scopeId,
        new EntityReference<>(appId, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, scopeId.getAccountId()),
        ConfigMetadata.SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID);
  }
}
