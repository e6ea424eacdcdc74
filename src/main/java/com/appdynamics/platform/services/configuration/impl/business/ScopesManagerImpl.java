/*
 * Manages configuration scopes, which link transaction rules to a set of tiers in one application,
 * on top of an entity store. Creation checks the name, the app and the user's permissions, drops
 * given rules that break auto-discovery limits, then in one transaction writes the scope entity
 * and its app, tier and rule relationships. After that commit it notifies affected tiers and
 * updates their version. Deletion validates each scope's auto-discovery rules, clears the
 * relationships of passing scopes and deletes their rows in one transaction, then notifies their
 * tiers. Read paths resolve a scope's tiers from its type and its stored include and exclude
 * relationships, and map rule entities to DTOs with user names; createScope and deleteScopes
 * report errors through an OperationResult rather than throwing.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config.OperationResult;
import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleArr;
import appdynamics.pb.Config.Scope;
import appdynamics.pb.Config.ScopeTierInfo;

import com.appdynamics.modules.apm.topology.dto.Model.Application;
import com.appdynamics.modules.apm.topology.dto.Model.Tier;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.InvalidInputException;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.ConfigurationScopeDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleMapper;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only final injected collaborators and keeps no per-request state; the current user is read
 * from the session service at call time.
 */
public class ScopesManagerImpl implements ScopesManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(ScopesManagerImpl.class.getName());

  private final EntityStore entityStore;
  private final TierResource tierResource;
  private final UserResource userResource;
  private final EntityRelationshipManager entityRelationshipManager;
  private final EntityHelper entityHelper;
  private final EntityRelationshipHelper entityRelationshipHelper;
  private final ValidationManager validationManager;
  private final ScopeChangeHandler scopeChangeHandler;
  private final RuleChangeHandler ruleChangeHandler;
  private final RequestContextSessionService requestContextSessionService;
  private final TransactionConfigManager transactionConfigManager;
  private final BackendConfigRuleChangeHandler backendConfigRuleChangeHandler;

  /**
   * Converts a stored rule to its DTO, turning the creator and last modifier ids into user names
   * through the user resource; when a lookup returns null, that summary field is left unset. Each
   * rule costs two user lookups.
   */
  private final Function<TxMatchRuleEntity, Rule> txMatchRuleEntityToDto =
    (TxMatchRuleEntity ruleEntity) -> {

      Optional<Model.User> createdBy = getUserEntity(ruleEntity.getCreatedBy(),
        ruleEntity.getAccountId());
      Optional<Model.User> modifiedBy =
        getUserEntity(ruleEntity.getModifiedBy(),
          ruleEntity.getAccountId());

      return TxMatchRuleMapper.toDTO(ruleEntity, ruleBuilder -> {
        createdBy.ifPresent(user -> ruleBuilder.getSummaryBuilder().setCreatedBy(user.getName()));
        modifiedBy.ifPresent(user -> ruleBuilder.getSummaryBuilder().setUpdatedBy(user.getName()));
      });
    };

  /**
   * Constructed by Guice injection; every collaborator is stored as given.
   */
  @Inject
  public ScopesManagerImpl(EntityStore entityStore, TierResource tierResource,
    UserResource userResource,
    EntityRelationshipManager entityRelationshipManager, EntityHelper entityHelper,
    EntityRelationshipHelper entityRelationshipHelper, ValidationManager validationManager,
    ScopeChangeHandler scopeChangeHandler, RuleChangeHandler ruleChangeHandler,
    RequestContextSessionService requestContextSessionService,
    TransactionConfigManager transactionConfigManager,
    BackendConfigRuleChangeHandler backendConfigRuleChangeHandler) {
    this.entityStore = entityStore;
    this.tierResource = tierResource;
    this.userResource = userResource;
    this.entityRelationshipManager = entityRelationshipManager;
    this.entityHelper = entityHelper;
    this.entityRelationshipHelper = entityRelationshipHelper;
    this.validationManager = validationManager;
    this.scopeChangeHandler = scopeChangeHandler;
    this.ruleChangeHandler = ruleChangeHandler;
    this.requestContextSessionService = requestContextSessionService;
    this.transactionConfigManager = transactionConfigManager;
    this.backendConfigRuleChangeHandler = backendConfigRuleChangeHandler;
  }

  @Override
  public Collection<UUID> getScopesAffectingTier(UUID tierId, UUID accountId) {
    // Within one read-only transaction, collects the scopes that apply to the tier: the all-tiers
    // scopes of the tier's app that do not exclude it, plus the scopes that explicitly include it.
    EntityStoreTransactionCallback<Collection<UUID>> tx = txContext -> {
      /**Fetch the scopes that explicitly exclude the given tier*/
      List<EntityReference<UuidEntityId>> excludedScopes =
        entityRelationshipManager.getScopeTierExcludedScopes(tierId, accountId);

      /**Fetch the app's ALL_TIERS_IN_APP and ALL_TIERS_IN_APP_EXCEPT scopes, without the excluding ones*/
      CommonModel.ObjectReference tierObjectRef =
        ReferenceFactory.createTierObjectReference(tierId, accountId);
      // If the tier is not found, no app is known, and only the explicit includes are returned.
      Optional<CommonModel.ObjectReference> appObjectRef = getAppIdOfTier(tierObjectRef);
      Collection<String> scopesWithAllTiers = Collections.emptyList();
      if (appObjectRef.isPresent()) {

        ConfigurationScopeDao configScopeDao =
          (ConfigurationScopeDao) txContext.getDao(ConfigScopeEntity.class);
        // The excluding scopes are passed so the DAO can leave them out; the raw List cast only
        // widens the generic type to the one the DAO parameter takes.
        Collection<String> scopesWithAllTiersNullable = configScopeDao.getScopeIdsByTypes(
          Arrays.asList(Scope.Type.ALL_TIERS_IN_APP.name(),
            Scope.Type.ALL_TIERS_IN_APP_EXCEPT.name()),
          (List<EntityReference<?>>) (List) excludedScopes,
          ReferenceFactory.createApplicationEntityReference(
            appObjectRef.get().getId(), appObjectRef.get().getAccountId()));

        // A null answer from the DAO counts as no all-tiers scopes.
        if (scopesWithAllTiersNullable != null) {
          scopesWithAllTiers = Lists.newArrayList(scopesWithAllTiersNullable);
        }
      }

      /**Fetch the scopes that explicitly include the given tier*/
      Collection<EntityReference<UuidEntityId>> includedScopes =
        entityRelationshipManager.getScopeTierIncludedScopesRelationship(
          tierId,
          accountId);

      // Collecting into a set collapses a scope that is found both ways: an all-tiers scope that
      // also has an include relationship to this tier yields its id once.
      return Stream.concat(
        scopesWithAllTiers.stream().map(UUID::fromString),
        includedScopes.stream()
          .map(EntityReference::getId)
          .map(EntityId::getIdString)
          .map(UUID::fromString)
      ).collect(Collectors.toSet());
    };

    return entityStore.executeTransactionReadOnly(tx);
  }

  /**
   * Returns the tier's parent application reference, or empty when the tier resource returns null
   * for the tier.
   */
  private Optional<ObjectReference> getAppIdOfTier(ObjectReference tierRef) {
    Tier tier = tierResource.get(tierRef);
    if (tier != null) {
      return Optional.of(tier.getParentApplicationReference());
    }
    return Optional.empty();
  }

  @Override
  public ConfigScopeEntity createDefaultScope(String accountId, Application application,
    String appId) {

    // Builds an ALL_TIERS_IN_APP scope named Default Scope under the given account.
    Scope.Builder scope = Scope.newBuilder();
    scope.setType(Scope.Type.ALL_TIERS_IN_APP);
    ObjectSummary.Builder scopeSummary = ObjectSummary.newBuilder();

    /**default scope is built with a blank id*/
    scopeSummary.setId("");
    scopeSummary.setType(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString());

    scopeSummary.setAccountId(accountId);

    scopeSummary.setName("Default Scope");

    scope.setSummary(scopeSummary);

    /**creating the default scope*/
    createScope(scope.build(), application.getObjectReference());

    /**look up the created scope entity by its natural key*/
    EntityNaturalReference<ApplicationIdScopedNameNaturalKey> entityReference =
      new EntityNaturalReference<ApplicationIdScopedNameNaturalKey>(
        new ApplicationIdScopedNameNaturalKey(new UuidEntityId(appId), "Default Scope",
          new UuidEntityId(accountId)),
        ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID, new UuidEntityId(accountId));
    // The OperationResult from createScope is not inspected. The entity is read back by the
    // natural key of app id, scope name and account, so an existing scope with that name is
    // returned even when creation failed as a duplicate. appId is used only here, while creation
    // uses application's own reference, so both must name the same app.
    return entityHelper.getEntityByNaturalReference(entityReference, ConfigScopeEntity.class);
  }

  /**
   * Validation Checks
   * 1. Check that no scope with the same name exists in the app.
   * 2. Check if valid app.
   * 3. Check if validation is enabled on the app. If not, ignore validation.
   * Rule Set Validation (only for the given rules that exist)
   * 1. If its not an AutoRule, no validation.
   * 2. If it is an AutoRule, check that the rule set size stays valid.
   * 3. Check that the tiers of the scope pass the auto rule tier validation.
   * Rules that fail validation are not associated to the new scope.
   */
  @Override
  public OperationResult createScope(Scope scope, ObjectReference appRef,
    ObjectReference... ruleRefs) {

    // Every outcome, including a duplicate name or a missing app, ends in this builder; nothing is
    // thrown to the caller.
    OperationResult.Builder operationResult = OperationResult.newBuilder();
    try {
      /**check if scope already present*/
      checkIfScopeExistsByName(scope, appRef);

      validationManager.checkIfAppExists(appRef);

      /**Check if current User can create/edit transactionConfig for each tier of scope*/
      validationManager.validateTransactionConfigPermissionsOnAppOrAllTiers(
        getTierScopeInfo(scope, appRef), appRef);

      /**holds IDs of rules that failed validation rules during create operation, for use in transaction*/
      Set<String> rulesThatFailedValidation = new HashSet<>();

      // Stays null when no rule refs are given, which later skips the rule-scope relationship
      // step.
      List<String> existingRuleList = null;

      // When false, every existing given rule is linked with no limit or tier checks.
      boolean validationEnabled = validationManager.isValidationEnabledForApp(appRef);
      if (ruleRefs != null && ruleRefs.length > 0) {

        // Only ids returned by getExistingRules are validated and linked; other given ids are not
        // linked, and they do not fail the call.
        String[] ruleIds = IdHelper.getIdsFromRef(ruleRefs);
        existingRuleList = transactionConfigManager.getExistingRules(ruleIds);

        /**If validation is enabled, run validation checks on rules and make list of IDs of rules that fail*/
        if (validationEnabled) {

          /**1. get the count of auto discovery rules per AgentType*/
          Multiset<String> autoRuleCountByAgentType =
            transactionConfigManager.getCountOfAutoDiscoveryRulesByAgentType(appRef, null);

          // Rules are checked in list order against a running count. If the app already holds 3
          // auto rules of agent type JAVA and the first new JAVA auto rule passes, the second is
          // checked against 4. A rule that fails is skipped and not counted.
          for (String ruleId : existingRuleList) {

            /**2. get rule out from stored */
            Rule rule = transactionConfigManager.getRule(
              ReferenceFactory.getRuleRef(ruleId, appRef.getAccountId()));

            // Rules that are not auto-discovery rules pass with no checks.
            if (ruleChangeHandler.isAutoDiscoveryRule(rule)) {

              /**3. check if rule hits pool limit*/
              if (!ruleChangeHandler.isRuleSetSizeValid(autoRuleCountByAgentType, operationResult,
                ConfigEntityChangeHandler.OperationType.CREATE, rule.getAgentType())) {

                /**3.1. add to set for removal later*/
                rulesThatFailedValidation.add(ruleId);
                continue;

              } else {

                /**4. tier set validation */
                ScopeTierInfo tierScopeInfo = getTierScopeInfo(scope, appRef);
                // The map is fresh for each rule, so a rule's tier check sees no pending changes
                // from earlier rules in this loop; only the agent-type count carries over.
                Map<String, Multiset<String>> ongoingRuleChangesMap = new HashMap<>();
                if (!validationManager.validateTiersForAutoRules(ongoingRuleChangesMap,
                  tierScopeInfo, operationResult, appRef.getAccountId(),
                  ConfigEntityChangeHandler.OperationType.CREATE, rule.getAgentType())) {
                  rulesThatFailedValidation.add(ruleId);
                  continue;
                }

                /**5. count the rule, so the next rule in the loop is validated against it*/
                autoRuleCountByAgentType.add(rule.getAgentType());

              }
            }

          }

        }

      }

      /**get current user for transaction*/
      final Principal currentPrincipal = requestContextSessionService.getCurrentPrincipal();
      // Effectively-final copy, because the anonymous callback below cannot capture the reassigned
      // local.
      final List<String> existingRuleListFinal = existingRuleList;
      EntityStoreTransactionCallback<EntityId> tx =
        new EntityStoreTransactionCallback<EntityId>() {
          @Override
          public EntityId doTransaction(TransactionContext entityStore) {
            // Inside this callback the parameter named entityStore is the transaction context and
            // shadows the field of the same name.
            ConfigScopeEntity scopeEntity =
              ConfigScopeMapper.toEntity(scope, appRef.getId(), true,
                currentPrincipal.getName(), new UuidEntityId(currentPrincipal.getId()));
            // The saved entity is used from here on, so its stored id and reference are available
            // for the relationships.
            scopeEntity = entityHelper.createOrUpdateEntity(scopeEntity);
            entityRelationshipManager
              .createScopeAppER(scopeEntity.getEntityReference(), new UuidEntityId(appRef.getId()));

            // Tier relationships are added twice, and the calls differ only in the first flag;
            // both pass the operation result along.
            entityRelationshipManager.addScopeTierRelationship(scopeEntity, true, false,
              operationResult);
            entityRelationshipManager.addScopeTierRelationship(scopeEntity, false, false,
              operationResult);

            /** create rule/scope relationship here*/
            if (existingRuleListFinal != null && existingRuleListFinal.size() > 0) {
              for (String ruleId : existingRuleListFinal) {
                /**if rule had failed check, dont create ER*/
                boolean ruleFailedValidation = rulesThatFailedValidation.contains(ruleId);

                // Failed rules are still in the list, so this check is what keeps them unlinked;
                // the scope itself is created either way.
                if (!ruleFailedValidation) {
                  entityRelationshipManager.createRuleScopeER(new UuidEntityId(ruleId),
                    scopeEntity.getEntityReference());
                }
              }
            }

            return scopeEntity.getId();
          }

        };

      /**executes transaction or raises exception and calls catch block*/
      EntityId newScopeId = entityStore.executeTransaction(tx);

      /**notify the tiers affected by the new scope*/
      scopeChangeHandler.findAndNotifyAffectedTiers(ReferenceFactory
        .getScopeRef(newScopeId.getIdString(), appRef.getAccountId()));

      /**update the rule version of all tiers of the new scope*/
      ScopeTierInfo scopeTierInfo = getTiersForScope(ReferenceFactory
        .createScopeObjectReference(newScopeId.getIdString(), appRef.getAccountId()));

      // Tier summaries without an id are skipped, and the set keeps each included tier once.
      Collection<UUID> affectedTiers = scopeTierInfo.getIncludeTiersList().stream()
        .filter(ObjectShortSummary::hasId).map(ObjectShortSummary::getId)
        .map(UUID::fromString)
        .collect(Collectors.toSet());

      // The notification and version steps run after the commit; if one of them throws, the catch
      // reports failure although the scope is already stored.
      backendConfigRuleChangeHandler
        .updateVersionForAffectedTiers(affectedTiers, System.currentTimeMillis());

      /**If everything goes well, add success to operation result*/
      if (rulesThatFailedValidation.size() == 0) {
        // Success is set only when every given rule passed; otherwise the result holds only what
        // the validation calls recorded into it.
        OperationResultHelper.addMessageWrapperToOpResult(operationResult, newScopeId.getIdString(),
          appRef.getAccountId(), ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString(),
          OperationResult.ResultType.SUCCESS, null);

        OperationResultHelper.setSuccess(operationResult);
      }
    } catch (Exception ex) {
      // Any exception, including InvalidInputException from the name and app checks, is logged and
      // becomes a FAILURE result carrying the exception message.
      LOGGER.error("Exception while creating scope.", ex);
      OperationResultHelper.setStatus(OperationResult.ResultType.FAILURE,
        operationResult, "Exception while creating scope.", ex.getMessage());
    }
    return operationResult.build();
  }

  /**
   * Looks the scope up in a read-only transaction by the natural key of name, app id and account,
   * and throws when the name is null or a match exists.
   */
  private void checkIfScopeExistsByName(String scopeName, ObjectReference appRef)
    throws InvalidInputException {
    if (scopeName == null) {
      throw new InvalidInputException("Invalid Scope");
    }

    /**check if scope already exists*/
    ConfigScopeEntity scopeEntity = entityStore.executeTransactionReadOnly(
      new EntityStoreTransactionCallback<ConfigScopeEntity>() {

        @Override
        public ConfigScopeEntity doTransaction(TransactionContext entityStore) {
          ConfigurationScopeDao configScopeDao =
            (ConfigurationScopeDao) entityStore.getDao(ConfigScopeEntity.class);
          return configScopeDao.getByNaturalKey(ReferenceFactory
            .createScopeNaturalEntityRef(scopeName, appRef.getId(), appRef.getAccountId()));
        }
      });
    if (scopeEntity != null) {
      throw new InvalidInputException("Scope already exists");
    }

  }

  /**
   * Null-checks the scope and its summary, then delegates with the summary's name.
   */
  private void checkIfScopeExistsByName(Scope scope, ObjectReference appRef)
    throws InvalidInputException {
    if (scope == null || scope.getSummary() == null) {
      throw new InvalidInputException("Invalid Scope");
    }

    checkIfScopeExistsByName(scope.getSummary().getName(), appRef);
  }

  @Override
  public ScopeTierInfo getTiersForScope(ObjectReference scopeRef) {

    // Returns null when the scope is missing or its application no longer exists;
    // getTiersAffectedByScopes skips such scopes.
    final Scope scope = getScope(scopeRef);
    if (scope == null) {
      return null;
    }

    EntityStoreTransactionCallback<EntityReference<?>> tx =
      new EntityStoreTransactionCallback<EntityReference<?>>() {
        @Override
        public EntityReference<?> doTransaction(TransactionContext entityStore) {
          // Follows the scope-app relationship to the owning application reference.
          return entityRelationshipHelper
            .getRelationshipIds(ReferenceFactory.createScopeEntityRef(scope.getSummary()),
              ConfigMetadata.SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID).getRelatedReference();
        }
      };

    EntityReference<?> appEntityRef = entityStore.executeTransactionReadOnly(tx);

    // A missing application is logged and mapped to null rather than thrown.
    try {
      validationManager.checkIfAppExists(appEntityRef);
    } catch (InvalidInputException ex) {
      LOGGER.error("Invalid application while getting scope details for rule", ex);
      return null;
    }

    // Rebuilds an application ObjectReference from the entity reference, so tier resolution takes
    // the same path as in createScope.
    return getTierScopeInfo(scope,
      ObjectReference.newBuilder().setId(appEntityRef.getId().getIdString())
        .setAccountId(appEntityRef.getAccountId().getIdString())
        .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString()).build());
  }

  @Override
  public Scope getScope(ObjectReference scopeRef) {

    // Reads the scope row, then its include and exclude tier relationships, and resolves each list
    // to tier summaries, all inside one read-only transaction.
    Scope result = null;
    result = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<Scope>() {
      @Override
      public Scope doTransaction(TransactionContext entityStore) {
        ConfigurationScopeDao configScopeDao =
          (ConfigurationScopeDao) entityStore.getDao(ConfigScopeEntity.class);
        ConfigScopeEntity configScopeEntity = configScopeDao
          .get((ReferenceFactory.createScopeEntityRef(scopeRef.getId(), scopeRef.getAccountId())));

        List<EntityReference<?>> includedTiers = configScopeDao
          .getTierRefForScope(scopeRef.getId(),
            ConfigMetadata.SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID.getIdString());

        // Stored tier references are turned into object references under the scope's account
        // before the summary lookup.
        Collection<ObjectShortSummary> includedTiersSummary = ScopesManagerImpl.this.tierResource
          .getSelectedTiersSummary(ReferenceFactory
            .convertEntityRefToObjectRef(includedTiers, scopeRef.getAccountId()));

        List<EntityReference<?>> excludedTiers = configScopeDao
          .getTierRefForScope(scopeRef.getId(),
            ConfigMetadata.SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID.getIdString());

        Collection<ObjectShortSummary> excludedTiersSummary = ScopesManagerImpl.this.tierResource
          .getSelectedTiersSummary(ReferenceFactory
            .convertEntityRefToObjectRef(excludedTiers, scopeRef.getAccountId()));

        return ConfigScopeMapper.toDTO(configScopeEntity, includedTiersSummary,
          excludedTiersSummary);
      }
    });

    return result;
  }

  /**
   * Deletes the scopes without running validation.
   */
  @Override
  public OperationResult deleteScopesInternal(ObjectReference... scopeRefs) {
    // With skipValidation true, rule-limit and tier checks are skipped, but the per-scope
    // permission checks still run.
    return deleteScopes(true, scopeRefs);
  }

  @Override
  public OperationResult deleteScopes(ObjectReference... scopeRefs) {
    // Public delete path: validation runs when it is enabled for the app.
    return deleteScopes(false, scopeRefs);
  }

  /**
   * Validation
   * One or more rules(with same agent type) deleted by deleting the scope
   * Only autoDiscoveryRules will be validated
   */
  @Override
  public OperationResult deleteScopes(boolean skipValidation, ObjectReference... scopeRefs) {
    OperationResult.Builder operationResult = OperationResult.newBuilder();
    try {
      // A null or empty list returns SUCCESS at once, with no store access.
      if (scopeRefs == null || scopeRefs.length == 0) {
        operationResult.setResultType(OperationResult.ResultType.SUCCESS);
        return operationResult.build();
      }

      Preconditions.checkNotNull(scopeRefs[0], "Null scope passed in to be deleted.");
      // Only the first scope is loaded, to find the application. That app is used for the
      // permission check of every scope in the call, so all refs are expected to belong to it.
      ConfigScopeEntity configScopeEntity = getConfigScopeEntityWithoutTierResolution(scopeRefs[0]);

      ObjectReference appRef = ReferenceFactory.getObjectRefOfType(
        configScopeEntity.getApplicationId().getIdString(),
        TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString(),
        configScopeEntity.getAccountId().getIdString());

      /**Check if validation is enabled*/
      boolean isValidationEnabled =
        skipValidation ? false : validationManager.isValidationEnabledForApp(appRef);

      // Left null when validation is off; it is read only inside the validation branch.
      Multiset<String> autoRuleCountByAgentType = null;
      if (isValidationEnabled) {
        autoRuleCountByAgentType =
          transactionConfigManager.getCountOfAutoDiscoveryRulesByAgentType(appRef, null);
      }

      /**tier info of the scopes that passed validation, used to notify the affected tiers*/
      List<ScopeTierInfo> scopeTierInfoList = new ArrayList<>();

      /**map to track changes observed to spacecounter during validation*/
      Map<String, Multiset<String>> totalOngoingRuleChangesMap = new HashMap<>();
      /**holds scopes that failed validation rules during delete operation, for use in transaction*/
      Set<ObjectReference> scopesThatFailedValidation = new HashSet<>();
      // Each scope either passes, and its tiers are queued for notification, or is marked failed
      // and kept in the store.
      for (ObjectReference scopeRef : scopeRefs) {

        /**Check if current User can delete transactionConfig for each tier*/
        validationManager.validateTransactionConfigPermissionsOnAppOrAllTiers(scopeRef, appRef);

        /**flag to mark if any rule in scope fails validation check*/
        boolean scopeFailedValidation = false;
        RuleArr ruleArr = getRulesDetailDtoForScope(scopeRef);
        // A scope that getScope does not return gets no checks and no tier info, but it is not
        // marked failed, so the transaction still deletes by its id.
        Scope scope = getScope(scopeRef);
        if (scope != null) {
          // Only scopes that isScopeTypeAll accepts touch the app-wide auto rule count; other
          // scopes get only the tier check.
          boolean isScopeTypeAll = scopeChangeHandler.isScopeTypeAll(scope.getType());
          if (isValidationEnabled) {
            /**get the tier info for later use*/
            ScopeTierInfo tiersForScope = getTiersForScope(scopeRef);

            List<Rule> rulesList = ruleArr.getRulesList();

            // Works on a copy of the accumulated changes, so a scope that fails part way leaves
            // the total as it was. If scopes A and B pass and C fails, the total holds only the
            // changes of A and B. The copy is shallow, so the Multiset values are shared with the
            // total.
            Map<String, Multiset<String>> ongoingRuleChangesMapForEachScope = new HashMap<>();
            ongoingRuleChangesMapForEachScope.putAll(totalOngoingRuleChangesMap);

            for (Rule rule : rulesList) {
              if (!ruleChangeHandler.isAutoDiscoveryRule(rule)) {
                continue;
              }

              // Order per rule: size check, then tier check, then the count is lowered, so later
              // rules and scopes see the reduced count.
              if (isScopeTypeAll) {
                boolean canDeleteScope = ruleChangeHandler
                  .isRuleSetSizeValid(autoRuleCountByAgentType, operationResult,
                    ConfigEntityChangeHandler.OperationType.DELETE, rule.getAgentType());
                if (!canDeleteScope) {
                  /**delete scope failed*/
                  scopesThatFailedValidation.add(scopeRef);
                  scopeFailedValidation = true;
                  // One failing auto rule fails the whole scope, and the rest of its rules are not
                  // checked.
                  break;
                }
              }

              /**tier set validation for the tiers of the scope*/
              if (!validationManager.validateTiersForAutoRules(ongoingRuleChangesMapForEachScope,
                tiersForScope, operationResult, scopeRef.getAccountId(),
                ConfigEntityChangeHandler.OperationType.DELETE, rule.getAgentType())) {
                scopesThatFailedValidation.add(scopeRef);
                scopeFailedValidation = true;
                break;
              }

              if (isScopeTypeAll) {
                ruleChangeHandler.computeAutoRulesCount(rule, autoRuleCountByAgentType,
                  rule.getAgentType(), ConfigEntityChangeHandler.OperationType.DELETE);
              }

            }

            // Adopting the copy carries this scope's tier changes into the checks for the scopes
            // after it.
            if (!scopeFailedValidation) {
              scopeTierInfoList.add(tiersForScope);
              totalOngoingRuleChangesMap = ongoingRuleChangesMapForEachScope;
            }

          } else {
            // Without validation, the tiers of every found scope are queued for notification.
            scopeTierInfoList.add(getTiersForScope(scopeRef));
          }
        }
      }

      /**IDs of the scopes to be deleted*/
      List<String> scopeIds = new ArrayList<>();
      // Clears each passing scope's relationships and then deletes the rows, all within one
      // transaction call; scopeIds is filled here for the bulk delete.
      EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {

        @Override
        public Void doTransaction(TransactionContext entityStore) {

          for (ObjectReference scopeRef : scopeRefs) {
            // Failed scopes are matched by ObjectReference equality and are left untouched.
            if (!scopesThatFailedValidation.contains(scopeRef)) {
              scopeIds.add(scopeRef.getId());
              EntityReference<UuidEntityId> scopeEntityRef =
                ReferenceFactory.createScopeEntityRef(scopeRef.getId(), scopeRef.getAccountId());
              // The scope is the left side of its app and tier relationships and the right side of
              // rule-scope relationships, matching how createScope links rules to scopes.
              entityRelationshipHelper.clearLhsRelatedEntities(scopeEntityRef,
                ConfigMetadata.SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID);

              entityRelationshipHelper.clearRhsRelatedEntities(scopeEntityRef,
                ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);

              entityRelationshipHelper.clearLhsRelatedEntities(scopeEntityRef,
                ConfigMetadata.SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID);

              entityRelationshipHelper.clearLhsRelatedEntities(scopeEntityRef,
                ConfigMetadata.SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID);
            }

          }

          /**Remove the scopes that passed validation*/
          if (scopeIds.size() > 0) {
            // One bulk delete covers all passing ids; it is skipped when every scope failed.
            ConfigurationScopeDao configScopeDao =
              (ConfigurationScopeDao) entityStore.getDao(ConfigScopeEntity.class);
            configScopeDao.delete(scopeIds);
          }

          return (Void) null;

        }

      };

      entityStore.executeTransaction(tx);

      /**notify the tiers affected by the deleted scopes*/
      if (scopeRefs.length > 0) {
        // Notification uses the first ref's account for every scope and runs only after the
        // transaction returns.
        String accountId = scopeRefs[0].getAccountId();

        scopeChangeHandler.notifyAffectedTiersForScopes(scopeTierInfoList, accountId);
      }

      // If everything goes well, add success to operation result
      if (scopesThatFailedValidation.size() == 0) {
        // With any failed scope, success is not set, even though the passing scopes were deleted.
        OperationResultHelper.setSuccess(operationResult);
      }
    } catch (Exception ex) {
      // Exceptions, including those from permission checks, are logged and reported as FAILURE;
      // when one is thrown before the transaction, nothing was deleted.
      LOGGER.error("Exception while deleting scope", ex);
      OperationResultHelper.setStatus(OperationResult.ResultType.FAILURE,
        operationResult, "Exception while deleting scope:", ex.getMessage());
    }
    return operationResult.build();
  }

  @Override
  public ScopeTierInfo getTierScopeInfo(Scope scope, ObjectReference appRef) {
    // Resolves a scope to concrete tiers by its type. The all-tiers types ask the tier resource
    // for the app's tiers minus the excluded list, and SELECTED_TIERS resolves only its included
    // list. Excluded tiers are copied into the result as given, not resolved.
    ScopeTierInfo.Builder scopeTierInfo = ScopeTierInfo.newBuilder();

    List<ObjectShortSummary> includedTiers = null;
    List<ObjectShortSummary> excludedTiers = null;
    boolean getAllTiers = false;

    switch (scope.getType()) {
      case ALL_TIERS_IN_APP:
        getAllTiers = true;
        break;

      case SELECTED_TIERS:
        includedTiers = scope.getIncludedTiersList();
        excludedTiers = scope.getExcludedTiersList();
        break;

      case ALL_TIERS_IN_APP_EXCEPT:
        getAllTiers = true;
        excludedTiers = scope.getExcludedTiersList();
        break;
      // Any other type leaves both lists null and falls through to the selected-tiers lookup.
      default:
    }

    Collection<ObjectShortSummary> includedTierSummaryList;
    if (getAllTiers) {
      /**get summaries of all tiers of the app except the excluded ones*/
      includedTierSummaryList = tierResource.getAllTiersSummaryButExclusions(appRef,
        ReferenceFactory.convertObjectSSToObjectRef(excludedTiers));
    } else {
      includedTierSummaryList = tierResource.getSelectedTiersSummary(ReferenceFactory
        .convertObjectSSToObjectRef(includedTiers));
    }

    // A null or empty lookup leaves includeTiers empty instead of failing.
    if (includedTierSummaryList != null && includedTierSummaryList.size() > 0) {
      scopeTierInfo.addAllIncludeTiers(includedTierSummaryList);
    }

    if (excludedTiers != null && excludedTiers.size() > 0) {
      scopeTierInfo.addAllExcludedTiers(excludedTiers);
    }

    return scopeTierInfo.build();
  }

  @Override
  public RuleArr getRulesDetailDtoForScope(ObjectReference scopeRef) {
    // Keeps the relationship's entity order; each rule costs two user lookups through
    // txMatchRuleEntityToDto.
    return RuleArr.newBuilder().addAllRules(getRulesDetailForScope(scopeRef).stream()
      .map(txMatchRuleEntityToDto)
      .collect(Collectors.toList())).build();
  }

  @Override
  public List<TxMatchRuleEntity> getRulesDetailForScope(ObjectReference scopeRef) {

    EntityStoreTransactionCallback<List<TxMatchRuleEntity>> tx = txContext -> {

      Relationship<ConfigRuleEntity, UuidEntityId> configRuleEntityRelationship = entityRelationshipHelper
        .getRelationship(ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID,
          ReferenceFactory.createScopeEntityRef(scopeRef.getId(), scopeRef.getAccountId()));
      // A missing rule-scope relationship and a null entity list both mean no rules.
      if (configRuleEntityRelationship == null) {
        return Collections.emptyList();
      }

      List<ConfigRuleEntity> configRuleEntityList = configRuleEntityRelationship
        .getRelatedEntities();
      if (configRuleEntityList == null) {
        return Collections.emptyList();
      }

      List<TxMatchRuleEntity> txMatchRuleEntities = new ArrayList<>(configRuleEntityList.size());
      configRuleEntityList.forEach(configRuleEntity -> {

        // Only TxMatchRuleEntity is handled. Any other rule type aborts the whole read with
        // UnsupportedOperationException, which deleteScopes turns into a FAILURE result.
        if (configRuleEntity instanceof TxMatchRuleEntity) {
          txMatchRuleEntities.add((TxMatchRuleEntity) configRuleEntity);
        } else {
          throw new UnsupportedOperationException(
            "Rule type not supported. " + configRuleEntity.getClass());
        }

      });
      return txMatchRuleEntities;
    };
    return entityStore.executeTransactionReadOnly(tx);
  }

  /**
   * Only used within this class so not in interface.
   */
  private ConfigScopeEntity getConfigScopeEntityWithoutTierResolution(ObjectReference scopeRef) {
    // A plain DAO read with no tier relationship lookups, unlike getScope; deleteScopes needs only
    // its application and account ids.
    ConfigScopeEntity scopeEntity = entityStore
      .executeTransactionReadOnly(new EntityStoreTransactionCallback<ConfigScopeEntity>() {

        @Override
        public ConfigScopeEntity doTransaction(TransactionContext entityStore) {
          ConfigurationScopeDao configScopeDao =
            (ConfigurationScopeDao) entityStore.getDao(ConfigScopeEntity.class);
          return configScopeDao.get((ReferenceFactory
            .createScopeEntityRef(scopeRef.getId(), scopeRef.getAccountId())));
        }
      });

    return scopeEntity;
  }

  /**
   * Gets scopes of a app with types as ALL_TIERS_IN_APP AND ALL_TIERS_IN_APP_EXCEPT
   */
  @Override
  public List<ConfigScopeEntity> getScopesRefsOfTypeAll(ObjectReference appObjectRef) {

    // Passes null as the exclusion list, unlike getScopesAffectingTier, so the DAO applies no
    // scope exclusions.
    List<ConfigScopeEntity> scopeEntityList = entityStore
      .executeTransactionReadOnly(new EntityStoreTransactionCallback<List<ConfigScopeEntity>>() {

        @Override
        public List<ConfigScopeEntity> doTransaction(TransactionContext entityStore) {
          ConfigurationScopeDao configScopeDao =
            (ConfigurationScopeDao) entityStore.getDao(ConfigScopeEntity.class);

          List<ConfigScopeEntity> scopeEntities = configScopeDao.getScopesByTypes(
            Arrays.asList(Scope.Type.ALL_TIERS_IN_APP.name(),
              Scope.Type.ALL_TIERS_IN_APP_EXCEPT.name()), null,
            ReferenceFactory.createApplicationEntityRef(appObjectRef.getId(),
              appObjectRef.getAccountId()));

          return scopeEntities;
        }
      });

    return scopeEntityList;

  }

  /**
   * Gets all affected tiers by given scopeIds, without repeats
   */
  @Override
  public Collection<UUID> getTiersAffectedByScopes(Collection<UUID> scopeIds, UUID accountId) {
    // Unions the included tiers of all scopes into a set, so a tier covered twice appears once:
    // scope A with T1 and T2 and scope B with T2 and T3 give {T1, T2, T3}.
    Collection<UUID> affectedTiers = new HashSet<>();
    scopeIds.forEach((id) -> {
      /**get the tier info for each scope*/
      ScopeTierInfo scopeTierInfo =
        getTiersForScope(ReferenceFactory.createScopeObjectReference(id, accountId));
      if (scopeTierInfo == null) {
        // This return ends only the current lambda call, and the loop moves to the next scope id.
        return;
      }
      Collection<ObjectShortSummary> tiers = scopeTierInfo.getIncludeTiersList();

      Collection<UUID> affectedTiersForScope = tiers.stream()
        .filter(ObjectShortSummary::hasId).map(ObjectShortSummary::getId)
        .map(UUID::fromString)
        .collect(Collectors.toSet());

      affectedTiers.addAll(affectedTiersForScope);
    });

    return affectedTiers;
  }

  /**
   * Wraps the user resource's possibly null result in an Optional; the account id is passed first.
   */
  private Optional<Model.User> getUserEntity(UuidEntityId userId, UuidEntityId accountId) {
    return Optional.ofNullable(userResource.getUserById(accountId, userId));
  }


}
