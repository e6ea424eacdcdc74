/*
 * Manages transaction-detection rules and the scopes that attach them to tiers, all stored as
 * entities and relationships in an entity store. Each write (create, update or delete a rule,
 * update a scope, reorder a tier's rules, seed account or application defaults) checks existence
 * and permissions through ValidationManager. When validation is enabled for the app, it also
 * checks the limits on auto-discovery rules. It then writes inside an entityStore transaction
 * callback and notifies affected tiers through the change handlers after that call returns. Writes
 * report outcomes in an OperationResult builder rather than throwing, and reads run read-only
 * transactions that convert entities into protobuf DTOs with user names added.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;
import appdynamics.pb.Config.MsgWrapper;
import appdynamics.pb.Config.OperationResult;
import appdynamics.pb.Config.OperationResult.ResultType;
import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleArr;
import appdynamics.pb.Config.RuleScopeSummaryMapping;
import appdynamics.pb.Config.RuleScopeSummaryMappingArr;
import appdynamics.pb.Config.Scope;
import appdynamics.pb.Config.ScopeArr;
import appdynamics.pb.Config.ScopeTierInfo;
import appdynamics.pb.Config.TierAndScopeSummary;
import appdynamics.pb.Config.TierAndScopeSummaryArr;
import appdynamics.pb.Config.TxCustomRule;
import appdynamics.pb.Config.TxMatchRule;

import com.appdynamics.modules.apm.topology.dto.Model.Application;
import com.appdynamics.modules.apm.topology.dto.Model.Tier;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary;
import com.appdynamics.platform.services.configuration.impl.business.ConfigEntityChangeHandler.OperationType;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.InvalidInputException;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.PermissionException;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.ConfigRuleDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.ConfigurationScopeDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleMapper;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithEntityRef;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithShortSummary;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.protobuf.TextFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import org.skife.jdbi.v2.exceptions.UnableToExecuteStatementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.appdynamics.modules.apm.topology.model.TopologyMetadata.APPLICATION_ENTITY_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.DEFAULT_SCOPE_ACCOUNT_ENTITY_RELATIONSHIP_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.TIER_RULE_ENTITY_RELATIONSHIP_TYPE_ID;
import static com.appdynamics.platform.services.configuration.impl.business.ConfigEntityChangeHandler.OperationType.CREATE;
import static com.appdynamics.platform.services.configuration.impl.business.ConfigEntityChangeHandler.OperationType.DELETE;
import static com.appdynamics.platform.services.configuration.impl.business.ReferenceFactory.convertEntityRefToObjectRef;
import static com.appdynamics.platform.services.configuration.impl.business.ReferenceFactory.createRuleEntityRef;
import static com.appdynamics.platform.services.configuration.impl.business.ReferenceFactory.createScopeEntityRef;
import static com.google.common.collect.Sets.newHashSet;

/**
 * Business operation manager for configuration service
 * Define list of basic operations for configuration on entities like Config.Rule, Config.Scope
 */
public class TransactionConfigManagerImpl implements TransactionConfigManager {

    private static final Logger logger = LoggerFactory.getLogger(TransactionConfigManagerImpl.class.getName());

    private final TierResource tierResource;
    private final AccountResource accountResource;
    private final UserResource userResource;
    private final ScopeChangeHandler scopeChangeHandler;
    private final RuleChangeHandler ruleChangeHandler;
    private final EntityHelper entityHelper;
    private final EntityRelationshipHelper relationshipHelper;
    private final ScopesManager scopesManager;
    private final ValidationManager validationManager;
    private final EntityRelationshipManager entityRelationshipManager;

    /**
     * All persistence goes through executeTransaction or executeTransactionReadOnly callbacks;
     * inside those callbacks the TransactionContext parameter is also named entityStore and
     * shadows this field.
     */
    private final EntityStore entityStore;
    private final RequestContextSessionService requestContextSessionService;

    /**
     * Static so the static helpers (getRuleScopeMappingArr, convertRuleEntitiesToDTO) can convert
     * entities too, which is why the UserResource is passed in rather than read from the instance
     * field. Creator and modifier ids are looked up in the rule's own account, and a user who
     * cannot be found leaves the matching summary field unset instead of failing the conversion.
     */
    private static final BiFunction<UserResource, TxMatchRuleEntity, Config.Rule> txMatchRuleEntityToDto =
            (userResource, ruleEntity) -> {


                //decorate the response with additional user details
                Optional<Model.User> createdBy = getUserEntity(userResource, ruleEntity.getCreatedBy(), ruleEntity.getAccountId());
                Optional<Model.User> modifiedBy = getUserEntity(userResource, ruleEntity.getModifiedBy(), ruleEntity.getAccountId());
                // The customizer runs against the builder produced by the mapper, so the user
                // names overwrite whatever createdBy and updatedBy the mapper itself set.
                return TxMatchRuleMapper.toDTO(ruleEntity, ruleBuilder -> {
                    createdBy.ifPresent(user -> ruleBuilder.getSummaryBuilder().setCreatedBy(user.getName()));
                    modifiedBy.ifPresent(user -> ruleBuilder.getSummaryBuilder().setUpdatedBy(user.getName()));
                });
            };

    /**
     * Guice can call this private constructor, so instances are obtained through the injector and
     * every collaborator is fixed for the object's lifetime.
     */
    @Inject
    private TransactionConfigManagerImpl(
            TierResource tierResource,
            AccountResource accountResource,
            UserResource userResource,
            ScopeChangeHandler scopeChangeHandler,
            RuleChangeHandler ruleChangeHandler,
            EntityStore entityStore, EntityHelper entityHelper,
            EntityRelationshipHelper relationshipHelper,
            RequestContextSessionService requestContextService,
            ScopesManager scopesManager,
            ValidationManager validationManager,
            EntityRelationshipManager entityRelationshipManager) {
        this.tierResource = tierResource;
        this.accountResource = accountResource;
        this.userResource = userResource;

        this.scopeChangeHandler = scopeChangeHandler;
        this.ruleChangeHandler = ruleChangeHandler;

        this.entityStore = entityStore;
        this.requestContextSessionService = requestContextService;
        this.entityHelper = entityHelper;
        this.relationshipHelper = relationshipHelper;
        this.scopesManager = scopesManager;
        this.validationManager = validationManager;
        this.entityRelationshipManager = entityRelationshipManager;
    }

    /**
     * Set form of getExistingRules, used in updateTierRuleMapping for constant-time membership
     * checks while walking the ordered rule references.
     */
    private Set<String> getExistingRulesAsSet(final String... ruleIds) {
        return new HashSet<>(getExistingRules(ruleIds));
    }

    /**
     * Returns the subset of the given ids that the DAO reports as existing, read in its own
     * read-only transaction. The varargs array is wrapped with Arrays.asList, so an empty call
     * passes an empty list to the DAO.
     */
    @Override
    public List<String> getExistingRules(final String... ruleIds) {
        return entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<List<String>>() {
            public List<String> doTransaction(TransactionContext entityStore) {
                ConfigRuleDao configRuleDao = entityStore.getDao(ConfigRuleEntity.class);
                return configRuleDao.getExistingRules(Arrays.asList(ruleIds));
            }
        });
    }

    /**
     * Creates one rule in an application and optionally links it to a scope. The order is: app
     * exists, no rule with the same natural key, scope exists plus a permission check, then the
     * optional auto-discovery limit checks, then the write, then tier notification. Any exception,
     * including validation exceptions, is caught and turned into a FAILURE result, so callers must
     * inspect the returned result.
     */
    @Override
    public OperationResult createRule(final Rule rule, final ObjectReference scopeRef, final ObjectReference appRef) {
        final OperationResult.Builder operationResult = OperationResult.newBuilder();
        try {
            boolean hasScope = false;
            validationManager.checkIfAppExists(appRef);
            // The duplicate check uses the name and description from the rule summary together
            // with the app, so creating a rule with an existing name and description in the same
            // app fails here with "Rule already exists" before any write.
            checkIfRuleExistsByName(rule, appRef);
            // A scope reference with a non-empty id means a scoped rule. The scope must exist, and
            // the caller needs permission on the app or on every tier the scope covers. Without a
            // scope, app-level permission is required instead.
            if (scopeRef != null && scopeRef.getId().length() > 0) {
                getScopeIfExistsElseThrowException(scopeRef.getId(), scopeRef.getAccountId());
                validationManager.validateTransactionConfigPermissionsOnAppOrAllTiers(scopeRef, appRef);
                hasScope = true;
            } else {
                validationManager.validateTransactionConfigPermissionOnApp(appRef);
            }

            // Limit checks apply only when the app has validation enabled. With it disabled, the
            // rule is written after the existence and permission checks alone.
            boolean validationEnabled = validationManager.isValidationEnabledForApp(appRef);
            if (validationEnabled) {
                boolean autoDiscoveryRule = ruleChangeHandler.isAutoDiscoveryRule(rule);
                // Only an auto-discovery rule that is being attached to a scope is limit-checked.
                // A custom rule, or an unscoped auto-discovery rule, skips both checks below.
                if (hasScope && autoDiscoveryRule) {
                    if (!validateScopesOfTypeAll(appRef, operationResult, ConfigEntityChangeHandler.OperationType.CREATE,
                            rule.getAgentType())) {
                        // The validator has already written its failure details into
                        // operationResult, so returning here reports them without creating
                        // anything.
                        return operationResult.build();
                    }
                    final ScopeTierInfo tiersForScope = scopesManager.getTiersForScope(scopeRef);
                    // A fresh, empty map for this single rule; deleteRules and updateScope instead
                    // share one map across all the rules they check.
                    final Map<String, Multiset<String>> ongoingRuleChangesMap = new HashMap<>();

                    if (!validationManager.validateTiersForAutoRules(
                            ongoingRuleChangesMap,
                            tiersForScope,
                            operationResult,
                            appRef.getAccountId(),
                            CREATE,
                            rule.getAgentType()
                    )) {
                        return operationResult.build();
                    }
                }
            }

            // The principal is read from the request context before the callback runs and is
            // recorded on the new entity as its creator id.
            final Principal currentPrincipal = requestContextSessionService.getCurrentPrincipal();
            // Copied into an effectively final local so the anonymous callback can read it.
            final boolean hasScopeFinal = hasScope;
            EntityStoreTransactionCallback<EntityId> tx = new EntityStoreTransactionCallback<EntityId>() {
                public EntityId doTransaction(TransactionContext entityStore) {
                    ConfigRuleEntity ruleEntity = TxMatchRuleMapper.toEntity(rule, true, appRef.getId(),
                            new UuidEntityId(currentPrincipal.getId()));
                    // The saved entity returned by createOrUpdateEntity replaces the local one,
                    // because its entity reference is needed for the relationships created next.
                    ruleEntity = entityHelper.createOrUpdateEntity(ruleEntity);
                    // Every new rule is linked to its application, and the rule-scope link is
                    // added in the same callback only when a scope was given.
                    entityRelationshipManager.createRuleAppER(ruleEntity.getEntityReference(),
                            EntityId.createEntityId(appRef.getId(), UuidEntityId.class));
                    if (hasScopeFinal) {
                        entityRelationshipManager.createRuleScopeER(ruleEntity.getEntityReference(),
                                new UuidEntityId(scopeRef.getId()));
                    }
                    return ruleEntity.getId();
                }
            };
            // Notification happens after executeTransaction returns. If the write throws, control
            // jumps to the catch block and no tiers are notified.
            EntityId newRuleId = entityStore.executeTransaction(tx);
            if (hasScope) {
                scopeChangeHandler.findAndNotifyAffectedTiers(scopeRef);
            }
            // The success message carries the new rule id and the rule entity type so the caller
            // can address the created rule.
            OperationResultHelper.addMessageWrapperToOpResult(operationResult, newRuleId.getIdString(), appRef.getAccountId(),
                    CONFIG_RULE_ENTITY_TYPE_ID.getIdString(), ResultType.SUCCESS, null);
            OperationResultHelper.setSuccess(operationResult);
        } catch (Exception ex) {
            logger.error("Exception while creating rule", ex);
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Exception while creating rule:", ex.getMessage()
            );
        }
        return operationResult.build();
    }

    /**
     * Resolves a scope by id within an account using a read-only transaction. A null id and an
     * unknown scope both raise InvalidInputException with the same "Invalid Scope" message, so
     * callers cannot tell the two cases apart.
     */
    private ConfigScopeEntity getScopeIfExistsElseThrowException(final String scopeId, final String accountId)
            throws InvalidInputException {

        if (scopeId == null) {
            throw new InvalidInputException("Invalid Scope");
        }

        ConfigScopeEntity scopeEntity = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<ConfigScopeEntity>() {
            public ConfigScopeEntity doTransaction(TransactionContext entityStore) {
                ConfigurationScopeDao configScopeDao = entityStore.getDao(ConfigScopeEntity.class);
                return configScopeDao.get(ReferenceFactory.createScopeEntityRef(scopeId, accountId));
            }
        });
        if (scopeEntity == null) {
            throw new InvalidInputException("Invalid Scope");
        }
        return scopeEntity;
    }

    /**
     * Validates a scope DTO by looking up the id and account id from its summary, and throws
     * InvalidInputException if the scope is not stored.
     */
    private void checkIfScopeExists(Config.Scope scope) throws InvalidInputException {
        if (scope == null || scope.getSummary() == null) {
            throw new InvalidInputException("Invalid Scope");
        }
        getScopeIfExistsElseThrowException(scope.getSummary().getId(), scope.getSummary().getAccountId());
    }

    /**
     * Returns null for a null reference without touching the store; otherwise it returns whatever
     * the DAO gives back for the rule's entity reference. Callers such as deleteRules and
     * updateScope use the result directly.
     */
    private ConfigRuleEntity getConfigRuleEntity(final ObjectReference ruleRef) {

        if (ruleRef == null) {
            return null;
        }
        ConfigRuleEntity ruleEntity = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<ConfigRuleEntity>() {
            public ConfigRuleEntity doTransaction(TransactionContext entityStore) {
                ConfigRuleDao configRuleDao = entityStore.getDao(ConfigRuleEntity.class);
                return configRuleDao.get(ReferenceFactory.createRuleEntityRef(ruleRef.getId(), ruleRef.getAccountId()));
            }
        });
        return ruleEntity;
    }

    /**
     * Fails if any rule already matches the natural key built from name, description, app id and
     * account id. A null name is rejected before the lookup.
     */
    private void checkIfRuleExistsByName(final String ruleName, final String ruleDescription, final ObjectReference appRef) throws InvalidInputException {
        if (ruleName == null) {
            throw new InvalidInputException("Invalid Rule");
        }
        ConfigRuleEntity ruleEntity = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<ConfigRuleEntity>() {
            public ConfigRuleEntity doTransaction(TransactionContext entityStore) {
                ConfigRuleDao configRuleDao = entityStore.getDao(ConfigRuleEntity.class);
                return configRuleDao.getByNaturalKey(ReferenceFactory.createRuleNaturalEntityRef(ruleName, ruleDescription, appRef.getId(),
                        appRef.getAccountId()));
            }
        });
        if (ruleEntity != null) {
            throw new InvalidInputException("Rule already exists");
        }
    }

    /**
     * Unpacks name and description from the rule summary and delegates to the string overload.
     */
    private void checkIfRuleExistsByName(Config.Rule rule, final ObjectReference appRef) throws InvalidInputException {
        if (rule == null || rule.getSummary() == null) {
            throw new InvalidInputException("Invalid Rule");
        }
        checkIfRuleExistsByName(rule.getSummary().getName(), rule.getSummary().getDescription(), appRef);
    }

    /**
     * Throws "Invalid Tier" both for a null reference and for a tier that TierResource cannot
     * find.
     */
    private void checkIfTierExists(ObjectReference tierRef) throws InvalidInputException {
        if (tierRef == null) {
            throw new InvalidInputException("Invalid Tier");
        }
        Tier tier = tierResource.get(tierRef);
        if (tier == null) {
            throw new InvalidInputException("Invalid Tier");
        }
    }

    /**
     * Returns the tier's parent application reference, or null when the tier cannot be found;
     * getRulesForTier turns that null into "Invalid App". Only a null reference throws here.
     */
    private ObjectReference getAppIdOfTier(ObjectReference tierRef) throws InvalidInputException {
        if (tierRef == null) {
            throw new InvalidInputException("Invalid Tier");
        }
        Tier tier = tierResource.get(tierRef);
        if (tier != null) {
            return tier.getParentApplicationReference();
        }
        return null;
    }

    /**
     * failIfExists selects the rule: true means the account must not exist yet, false means it
     * must exist. For example, calling with false for an unknown account throws "Invalid Account",
     * and calling with true for a known account throws "Account already exists".
     */
    private void checkIfAccountExists(ObjectReference accountRef, boolean failIfExists) throws InvalidInputException {
        if (accountRef == null) {
            throw new InvalidInputException("Invalid Account");
        }
        Model.Account account = accountResource.getAccount(accountRef);
        if (failIfExists) {
            if (account != null) {
                throw new InvalidInputException("Account already exists");
            }
        } else {
            if (account == null) {
                throw new InvalidInputException("Invalid Account");
            }
        }
    }

    /**
     * Builds an account ObjectReference from the id and applies the same rule; a null id throws
     * before any lookup.
     */
    private void checkIfAccountExists(String accountId, boolean failIfExists) throws InvalidInputException {
        if (accountId == null) {
            throw new InvalidInputException("Invalid Account");
        }
        checkIfAccountExists(ReferenceFactory.createAccountObjectRef(accountId), failIfExists);
    }

    /**
     * Variant used for internal cleanup. It turns off the app-level auto-discovery limit checks,
     * but the per-scope permission checks inside deleteRules still run.
     */
    @Override
    public OperationResult deleteRulesInternal(ObjectReference... ruleRefs) {
        return deleteRules(true, ruleRefs);
    }

    /**
     * Public variant; the limit checks run whenever validation is enabled for the rule's
     * application.
     */
    @Override
    public OperationResult deleteRules(ObjectReference... ruleRefs) {
        return deleteRules(false, ruleRefs);
    }

    /**
     * Deletes a batch of rules in three phases. First it validates each rule and collects the
     * tiers to notify. Then one transaction removes the rule-app and rule-scope links and the rule
     * rows for every rule that passed. Finally it notifies the collected tiers. Rules that fail
     * validation are left in place while the rest are still deleted, and the result is marked
     * successful only when none failed.
     */
    private OperationResult deleteRules(boolean skipValidation, final ObjectReference... ruleRefs) {
        final OperationResult.Builder operationResult = OperationResult.newBuilder();

        try {
            // An empty or null batch is a no-op success and never opens a transaction.
            if (ruleRefs == null || ruleRefs.length == 0) {
                operationResult.setResultType(ResultType.SUCCESS);
                return operationResult.build();
            }

            Multiset<String> autoRuleCountByAgentType = null;
            // The application used for validation and counting comes from the first rule alone, so
            // the whole batch is checked against that rule's application.
            final ConfigRuleEntity configRuleEntity = getConfigRuleEntity(ruleRefs[0]);
            final ObjectReference appRef = ReferenceFactory.getObjectRefOfType(configRuleEntity.getApplicationId().getIdString(),
                    APPLICATION_ENTITY_TYPE_ID.getIdString(),
                    configRuleEntity.getAccountId().getIdString());

            // skipValidation forces validation off regardless of the application's own setting.
            boolean validationEnabled = skipValidation ? false : validationManager.isValidationEnabledForApp(appRef);
            final List<String> affectedTiers = new ArrayList<>();
            final Set<ObjectReference> rulesThatFailedValidation = new HashSet<>();

            if (validationEnabled) {
                // Running tally of auto-discovery rules per agent type across the app's scopes of
                // the "all" types. It is decremented as rules in the batch pass, so later rules
                // are checked against the reduced count.
                autoRuleCountByAgentType = getCountOfAutoDiscoveryRulesByAgentType(appRef, null);
            }

            // One map is shared by every validateTiersForAutoRules call in this batch, so each
            // check receives the state left by the earlier rules' checks.
            Map<String, Multiset<String>> ongoingRuleChangesMap = new HashMap<>();

            for (ObjectReference ruleRef : ruleRefs) {
                // The rule's scopes and affected tiers are read before the delete transaction,
                // because that transaction removes the relationships these lookups depend on.
                RuleScopeSummaryMapping ruleScopeSummaryMapping = getRuleMapping(ruleRef);
                List<String> affectedTiersForEachRule = ruleChangeHandler.findAffectedTiers(ruleRef);

                Rule rule = ruleScopeSummaryMapping.getRule();
                boolean autoDiscoveryRule = ruleChangeHandler.isAutoDiscoveryRule(rule);
                List<ObjectShortSummary> scopeSummaries = ruleScopeSummaryMapping.getScopeSummariesList();
                for (ObjectShortSummary scopeSummary : scopeSummaries) {
                    // Each scope the rule belongs to is resolved to its tiers and checked for
                    // transaction-detection permission, whether or not validation is enabled.
                    validationManager.checkTxDetectionPermissionForScopeTierInfo(
                            scopesManager.getTiersForScope(ObjectReference.newBuilder().setId(scopeSummary.getId())
                                    .setAccountId(scopeSummary.getAccountId()).setType(CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString()).build()));
                    if (validationEnabled) {
                        Scope scope = scopesManager.getScope(ReferenceFactory.convertObjectSSToObjectRef(scopeSummary));
                        // A scope that can no longer be loaded is skipped for the limit check
                        // only; the permission check above has already run for it.
                        if (scope == null) {
                            continue;
                        }

                        boolean isScopeTypeAll = scopeChangeHandler.isScopeTypeAll(scope.getType());
                        // The rule-set size check applies only when an auto-discovery rule is
                        // removed from a scope of an "all" type. A failure marks the rule but
                        // keeps looping, and the Set keeps a rule marked once even if several
                        // scopes fail.
                        if (autoDiscoveryRule && isScopeTypeAll) {
                            boolean ruleSetSizeValid = ruleChangeHandler.isRuleSetSizeValid(autoRuleCountByAgentType, operationResult,
                                    DELETE, rule.getAgentType());
                            if (!ruleSetSizeValid) {
                                rulesThatFailedValidation.add(ruleRef);
                            }
                        }
                    }
                }

                // A tier-level failure marks the rule and skips the rest of this iteration, so its
                // tiers are not added to the notification list and the tally is not reduced.
                if (validationEnabled && autoDiscoveryRule) {
                    boolean valid = validationManager.validateTiersForAutoRules(
                            ongoingRuleChangesMap,
                            affectedTiersForEachRule,
                            operationResult,
                            ruleRef.getAccountId(),
                            DELETE,
                            rule.getAgentType()
                    );
                    if (!valid) {
                        rulesThatFailedValidation.add(ruleRef);
                        continue;
                    }
                    // Multiset.remove drops a single occurrence. For example, a count of 3 for an
                    // agent type becomes 2, which is the count the next auto-discovery rule of
                    // that type is checked against.
                    autoRuleCountByAgentType.remove(rule.getAgentType());
                }
                // findAffectedTiers may return null, which is skipped rather than added.
                if (affectedTiersForEachRule != null) {
                    affectedTiers.addAll(affectedTiersForEachRule);
                }
            }

            // Runs as one transaction. For each rule that passed, the links where the rule is on
            // the left side are cleared first, and then all surviving ids are deleted in a single
            // DAO call.
            EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
                @Override
                public Void doTransaction(TransactionContext entityStore) {

                    List<String> ruleIds = new ArrayList<>();
                    for (ObjectReference ruleRef : ruleRefs) {
                        // Rules that failed validation keep their rows and relationships.
                        if (rulesThatFailedValidation.contains(ruleRef)) {
                            continue;
                        }
                        String ruleId = ruleRef.getId();
                        ruleIds.add(ruleId);

                        EntityReference<UuidEntityId> ruleEntityRef = ReferenceFactory.createRuleEntityRef(ruleId, ruleRef.getAccountId());

                        relationshipHelper.clearLhsRelatedEntities(ruleEntityRef, RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID);
                        relationshipHelper.clearLhsRelatedEntities(ruleEntityRef, RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
                    }


                    // Skips the DAO call when every rule in the batch failed validation.
                    if (ruleIds.size() > 0) {
                        ConfigRuleDao configRuleDao = entityStore.getDao(ConfigRuleEntity.class);
                        configRuleDao.delete(ruleIds);
                    }
                    return null;
                }
            };

            entityStore.executeTransaction(tx);

            if (ruleRefs.length > 0) {
                String accountId = ruleRefs[0].getAccountId();
                // Tiers are notified with the first rule's account id, so the batch is treated as
                // one account. The list may repeat a tier when several deleted rules touched it.
                ruleChangeHandler.notifyTiers(affectedTiers, accountId);
            }
            // When any rule failed, the result type is left as the validators set it while the
            // other rules are still deleted, which lets a caller see a mixed outcome.
            if (rulesThatFailedValidation.size() == 0) {
                OperationResultHelper.setSuccess(operationResult);
            }
        } catch (Exception ex) {
            logger.error("Exception while deleting rules", ex);
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Exception while deleting rules:", ex.getMessage()
            );
        }

        return operationResult.build();
    }

    /**
     * Loads one rule as a DTO together with the short summaries of every scope linked to it, in a
     * single read-only transaction. The stored entity is cast to TxMatchRuleEntity, so the rule
     * must be of that type.
     */
    @Override
    public RuleScopeSummaryMapping getRuleMapping(final ObjectReference ruleRef) {
        RuleScopeSummaryMapping result = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<RuleScopeSummaryMapping>() {
            @Override
            public RuleScopeSummaryMapping doTransaction(TransactionContext entityStore) {

                ConfigRuleDao configRuleDao = entityStore.getDao(ConfigRuleEntity.class);

                final TxMatchRuleEntity ruleEntity = (TxMatchRuleEntity) configRuleDao.get(ReferenceFactory.createRuleEntityRef(ruleRef.getId(), ruleRef.getAccountId()));
                Rule rule = txMatchRuleEntityToDto.apply(userResource, ruleEntity);
                RuleScopeSummaryMapping.Builder mapping = RuleScopeSummaryMapping.newBuilder();
                mapping.setRule(rule);

                ConfigurationScopeDao configScopeDao = entityStore.getDao(ConfigScopeEntity.class);
                List<EntityShortSummary> scopeIds = configScopeDao.getScopeSummaryForRule(ruleRef.getId());
                // Scope summaries are stamped with the scope entity type and the rule's account
                // id, because the DAO returns bare summaries.
                mapping.addAllScopeSummaries(ObjectShortSummaryFactory.convertEntitySSToObjectSS(scopeIds,
                        CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString(), ruleRef.getAccountId()));
                return mapping.build();
            }
        });
        return result;
    }

    /**
     * Optional.ofNullable turns a user that UserResource cannot find into an empty Optional, so a
     * deleted user leaves the name unset instead of failing the read.
     */
    private static Optional<Model.User> getUserEntity(UserResource userResource, UuidEntityId userId, UuidEntityId accountId) {
        return Optional.ofNullable(userResource.getUserById(accountId, userId));
    }


    /**
     * Returns every rule related to the application through the rule-app relationship, each with
     * its scope summaries. An app with no such relationship yields the empty default instance.
     */
    @Override
    public RuleScopeSummaryMappingArr getAllRulesSummary(final ObjectReference appRef) {
        RuleScopeSummaryMappingArr result = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<RuleScopeSummaryMappingArr>() {
            @Override
            public RuleScopeSummaryMappingArr doTransaction(TransactionContext entityStore) {

                ConfigurationScopeDao configScopeDao = entityStore.getDao(ConfigScopeEntity.class);

                final Relationship<ConfigRuleEntity, UuidEntityId> configRuleEntityRelationship =
                        relationshipHelper.getRelationship(RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID,
                                ReferenceFactory.createApplicationEntityRef(appRef.getId(), appRef.getAccountId()));
                if (configRuleEntityRelationship == null) {
                    return RuleScopeSummaryMappingArr.getDefaultInstance();
                }
                return getRuleScopeMappingArr(configRuleEntityRelationship.getRelatedEntities(),
                        configScopeDao,
                        appRef.getAccountId(),
                        userResource);

            }
        });
        return result;
    }

    /**
     * Returns only the entity references on the far side of the given app relationship, without
     * loading the entities. deleteAllDataOfApp calls it with both the rule-app and the scope-app
     * relationship ids; the element type on the relationship does not affect which references are
     * returned.
     */
    private List<EntityReference<UuidEntityId>> getAllEntityRefsOfApp(final ObjectReference appRef, final NameEntityId relationshipId) {
        List<EntityReference<UuidEntityId>> result = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<List<EntityReference<UuidEntityId>>>() {
            @Override
            public List<EntityReference<UuidEntityId>> doTransaction(TransactionContext entityStore) {

                final Relationship<ConfigRuleEntity, UuidEntityId> configRuleEntityRelationship =
                        relationshipHelper.getRelationship(relationshipId,
                                ReferenceFactory.createApplicationEntityRef(appRef.getId(), appRef.getAccountId()));
                if (configRuleEntityRelationship == null) {
                    return Collections.emptyList();
                }
                return configRuleEntityRelationship.getReferences();
            }
        });
        return result;
    }

    /**
     * Converts rule entities into mappings while keeping the input order, which getRulesForTier
     * relies on after sorting. All scope summaries are fetched in one batched DAO call and grouped
     * by rule id. A rule without scopes gets an empty list, because a multimap returns an empty
     * collection for a missing key.
     */
    private static RuleScopeSummaryMappingArr getRuleScopeMappingArr(List<ConfigRuleEntity> configRuleEntityList,
                                                                     ConfigurationScopeDao configScopeDao,
                                                                     String accountId,
                                                                     UserResource userResource) {

        RuleScopeSummaryMappingArr.Builder ruleScopeMappingArr = RuleScopeSummaryMappingArr.newBuilder();

        if (configRuleEntityList != null && configRuleEntityList.size() > 0) {
            List<String> ruleIds = constructIdListFromEntityList(configRuleEntityList);
            List<EntityRelMappingWithShortSummary> entityRelMappingWithShortSummaries = configScopeDao.getScopeSummaryForRules(ruleIds);
            Multimap<String, EntityShortSummary> ruleScopeMap = constructERMapWithEntityShortSummary(entityRelMappingWithShortSummaries);

            for (ConfigRuleEntity ruleEntity : configRuleEntityList) {
                RuleScopeSummaryMapping.Builder ruleScopeMapping = RuleScopeSummaryMapping.newBuilder();

                if (ruleEntity instanceof TxMatchRuleEntity) {
                    ruleScopeMapping.setRule(txMatchRuleEntityToDto.apply(userResource, (TxMatchRuleEntity) ruleEntity));
                } else {
                    // Any rule entity that is not a TxMatchRuleEntity aborts the whole conversion
                    // with UnsupportedOperationException rather than skipping that rule.
                    throw new UnsupportedOperationException("Rule type not supported. " + ruleEntity.getClass());
                }
                Collection<ObjectShortSummary> scopeSummaries = ObjectShortSummaryFactory.convertEntitySSToObjectSS(ruleScopeMap.get(
                        ruleEntity.getId().getIdString()),
                        CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString(), accountId);
                ruleScopeMapping.addAllScopeSummaries(scopeSummaries);
                ruleScopeMappingArr.addRuleScopeSummaryMappings(ruleScopeMapping);
            }
        }

        return ruleScopeMappingArr.build();
    }

    /**
     * Single-rule read; only TxMatchRuleEntity can be converted, and any other entity type raises
     * UnsupportedOperationException.
     */
    @Override
    public Rule getRule(ObjectReference ruleRef) {
        ConfigRuleEntity ruleEntity = getConfigRuleEntity(ruleRef);
        if (ruleEntity instanceof TxMatchRuleEntity) {
            return txMatchRuleEntityToDto.apply(userResource, (TxMatchRuleEntity) ruleEntity);
        } else {
            throw new UnsupportedOperationException("Rule type not supported. " + ruleEntity.getClass());
        }
    }

    /**
     * Null or empty input gives an empty list; otherwise every entity must be a TxMatchRuleEntity,
     * or the whole call throws.
     */
    private static List<Rule> convertRuleEntitiesToDTO(List<ConfigRuleEntity> configRuleEntityList, UserResource userResource) {
        List<Rule> ruleList = new ArrayList<>();
        if (configRuleEntityList != null && configRuleEntityList.size() > 0) {
            for (ConfigRuleEntity ruleEntity : configRuleEntityList) {
                if (ruleEntity instanceof TxMatchRuleEntity) {
                    ruleList.add(txMatchRuleEntityToDto.apply(userResource, (TxMatchRuleEntity) ruleEntity));
                } else {
                    throw new UnsupportedOperationException("Rule type not supported. " + ruleEntity.getClass());
                }
            }
        }
        return ruleList;
    }

    /**
     * Same type rule as convertRuleEntitiesToDTO, but returns the cast entities without user
     * decoration.
     */
    private static List<TxMatchRuleEntity> convertRuleEntitiesToSpecificEntities(List<ConfigRuleEntity> configRuleEntityList) {
        List<TxMatchRuleEntity> ruleList = new ArrayList<>();
        if (configRuleEntityList != null && configRuleEntityList.size() > 0) {
            for (ConfigRuleEntity ruleEntity : configRuleEntityList) {
                if (ruleEntity instanceof TxMatchRuleEntity) {
                    ruleList.add((TxMatchRuleEntity) ruleEntity);
                } else {
                    throw new UnsupportedOperationException("Rule type not supported. " + ruleEntity.getClass());
                }
            }
        }
        return ruleList;
    }

    /**
     * Replaces a tier's explicit rule order. The tier must exist and the caller needs
     * transaction-detection permission on it. Inside the transaction the old tier-rule links are
     * cleared and one link per existing rule is created with a running ordinal. For example, refs
     * [A, X, B] where X does not exist give A ordinal 1 and B ordinal 2, plus a PARTIAL message
     * naming X.
     */
    @Override
    public OperationResult updateTierRuleMapping(final ObjectReference tierRef, final ObjectReference... orderedRuleRefs) {
        final OperationResult.Builder operationResult = OperationResult.newBuilder();
        try {
            checkIfTierExists(tierRef);
            final EntityReference<UuidEntityId> tierEntityRef = ReferenceFactory.createTierEntityRef(tierRef.getId(),
                    tierRef.getAccountId());
            validationManager.checkTransactionDetectionPermissionForTier(tierRef);
            EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
                public Void doTransaction(TransactionContext entityStore) {
                    // A null or empty list leaves the current tier-rule links untouched instead of
                    // clearing them.
                    if (orderedRuleRefs != null && orderedRuleRefs.length > 0) {
                        relationshipHelper.clearLhsRelatedEntities(tierEntityRef, TIER_RULE_ENTITY_RELATIONSHIP_TYPE_ID);
                        UuidEntityId tierEntityId = new UuidEntityId(tierRef.getId());
                        String[] orderedRuleIds = IdHelper.getIdsFromRef(orderedRuleRefs);
                        // Existence is checked once for the whole list, so each reference in the
                        // loop costs one set lookup.
                        Set<String> existingRuleSet = getExistingRulesAsSet(orderedRuleIds);
                        // Ordinals start at 1 and advance only for rules that exist, so missing
                        // rules leave no gaps in the stored order.
                        int ordinal = 1;
                        for (ObjectReference ruleRef : orderedRuleRefs) {
                            if (existingRuleSet.contains(ruleRef.getId())) {
                                entityRelationshipManager.createTierRuleER(tierEntityId,
                                        new EntityReference<UuidEntityId>(EntityId.createEntityId(ruleRef.getId(), UuidEntityId.class),
                                                CONFIG_RULE_ENTITY_TYPE_ID, EntityId.createEntityId(ruleRef.getAccountId(), UuidEntityId.class)),
                                        ordinal++);
                            } else {
                                operationResult.setResultType(ResultType.PARTIAL);
                                operationResult.addMessages("Update tier rule mapping not successful.");
                                operationResult.addFailures(MsgWrapper.newBuilder().addMessages("Rule does not exist:" + ruleRef.getId()));
                            }
                        }
                    }
                    return null;
                }
            };
            entityStore.executeTransaction(tx);
            OperationResultHelper.setSuccess(operationResult);
        } catch (Exception ex) {
            logger.error("Exception while updating tier rule mapping", ex);
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Exception while updating tier rule mapping:", ex.getMessage()
            );
        }
        return operationResult.build();
    }

    /**
     * Collects every rule that applies to a tier. These come from scopes that include the tier
     * explicitly and from the app's ALL_TIERS_IN_APP and ALL_TIERS_IN_APP_EXCEPT scopes that do
     * not exclude it, filtered by the tier's type and ordered by sortRules. Any exception,
     * including an unknown tier or app, is logged and turned into an empty result, so callers
     * cannot tell an error from a tier with no rules.
     */
    @Override
    public RuleScopeSummaryMappingArr getRulesForTier(final ObjectReference tierObjectRef) {
        try {
            checkIfTierExists(tierObjectRef);
            // The application is needed to find the app-wide scopes of the "all" types.
            final ObjectReference appObjectRef = getAppIdOfTier(tierObjectRef);
            if (appObjectRef == null) {
                throw new InvalidInputException("Invalid App");
            }

            RuleScopeSummaryMappingArr result = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<RuleScopeSummaryMappingArr>() {
                @Override
                public RuleScopeSummaryMappingArr doTransaction(TransactionContext entityStore) {

                    final EntityReference<UuidEntityId> tierRef = ReferenceFactory.createTierEntityRef(tierObjectRef.getId(),
                            tierObjectRef.getAccountId());

                    final Tier tier = tierResource.get(tierObjectRef);
                    // The tier type's enum name is the string the DAO filters rules by in both
                    // getRules calls below.
                    String tierType = tier.getType().name();

                    Relationship<ConfigScopeEntity, UuidEntityId> includedScopesRel = relationshipHelper.getRelationship(
                            SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID, tierRef);
                    Relationship<ConfigScopeEntity, UuidEntityId> excludedScopesRel = relationshipHelper.getRelationship(
                            SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID, tierRef);

                    // Raw casts widen the typed reference lists to List<EntityReference<?>>; a
                    // missing relationship becomes an empty list.
                    List<EntityReference<?>> includedScopes = includedScopesRel == null ? new ArrayList<>() :
                            (List<EntityReference<?>>) (List) includedScopesRel.getReferences();
                    List<EntityReference<?>> excludedScopes = excludedScopesRel == null ? new ArrayList<>() :
                            (List<EntityReference<?>>) (List) excludedScopesRel.getReferences();

                    // 1. All scopes with type array containing tier type, and not containing exclude tier
                    //              or
                    // 2. belongs in includedScopes

                    List<ConfigRuleEntity> configRuleEntityList = new ArrayList<>();
                    ConfigRuleDao configRuleDao = entityStore.getDao(ConfigRuleEntity.class);
                    // A rule linked to both an explicit scope and an app-wide scope appears twice
                    // in this list; the duplicates collapse later when sortRules keys the rules by
                    // id.
                    configRuleEntityList.addAll(configRuleDao.getRules(tierType, constructIdListFromEntityRefList(includedScopes)));

                    ConfigurationScopeDao configScopeDao = entityStore.getDao(ConfigScopeEntity.class);
                    // The tier's exclude-scope references are passed along with the app so that
                    // app-wide scopes excluding this tier are left out of the id list.
                    List<String> scopesWithAllTiers = configScopeDao.getScopeIdsByTypes(Arrays.asList(Scope.Type.ALL_TIERS_IN_APP.name(),
                            Scope.Type.ALL_TIERS_IN_APP_EXCEPT.name()), excludedScopes, ReferenceFactory.createApplicationEntityRef(appObjectRef.getId(), appObjectRef.getAccountId()));

                    configRuleEntityList.addAll(configRuleDao.getRules(tierType, scopesWithAllTiers));
                    List<ConfigRuleEntity> sortedRuleList = sortRules(tierRef, configRuleEntityList);
                    return getRuleScopeMappingArr(
                            sortedRuleList,
                            configScopeDao,
                            appObjectRef.getAccountId(),
                            userResource
                    );
                }
            });
            // Guards against a null transaction result so callers always receive a non-null array.
            return (result != null) ? result : RuleScopeSummaryMappingArr.getDefaultInstance();
        } catch (Exception ex) {
            logger.error("Error while getting rules for tier:" + (tierObjectRef != null ? tierObjectRef.getId() : null), ex);
        }

        return RuleScopeSummaryMappingArr.getDefaultInstance();
    }

    /**
     * Orders the candidate rules. Rules named in the tier's explicit tier-rule relationship come
     * first, in the order that relationship returns them. Any remaining candidates follow, sorted
     * by the reversed RuleComparator. Explicitly ordered rules that are not among the candidates
     * are skipped.
     */
    private List<ConfigRuleEntity> sortRules(final EntityReference<UuidEntityId> tierRef, List<ConfigRuleEntity> configRuleEntityList) {
        final Map<String, ConfigRuleEntity> configRuleEntityMap = constructMapWithId(configRuleEntityList);
        List<ConfigRuleEntity> orderedRuleList = new ArrayList<>(configRuleEntityList.size());
        final Relationship<ConfigRuleEntity, UuidEntityId> rel = relationshipHelper.getRelationship(tierRef, TIER_RULE_ENTITY_RELATIONSHIP_TYPE_ID);

        final List<ConfigRuleEntity> orderedRulesRef = (rel == null) ? new ArrayList<>() : rel.getRelatedEntities();
        for (ConfigRuleEntity ruleRef : orderedRulesRef) {
            // Removing from the map places each explicitly ordered rule once and leaves only the
            // unordered rules in the map.
            ConfigRuleEntity orderedRule = configRuleEntityMap.remove(ruleRef.getId().getIdString());
            if (orderedRule != null) {
                orderedRuleList.add(orderedRule);
            }
        }
        List<ConfigRuleEntity> ruleEntityList = new ArrayList<ConfigRuleEntity>(configRuleEntityMap.values());
        // Reversing the comparator sorts higher values first. Custom include (2) comes before
        // custom exclude (1), which comes before auto-discovery (0). Within one type, the higher
        // rule priority comes first, and on equal priority the earlier createdOn comes first. For
        // example, rules created at 100 and 200 with equal priority end up as 100 then 200.
        Comparator<ConfigRuleEntity>
                comparator =
                Collections.reverseOrder(new RuleComparator());
        Collections.sort(ruleEntityList, comparator);
        orderedRuleList.addAll(ruleEntityList);
        return orderedRuleList;
    }

    /**
     * Maps a rule's match type to a TxMatchRuleTypePriority value: AUTOMATIC_DISCOVERY gives 0,
     * CUSTOM with INCLUDE gives 2, and CUSTOM with EXCLUDE gives 1. Any other match or custom type
     * throws a checked Exception after logging. A CUSTOM rule whose custom part yields no type
     * breaks out of the switch and reaches the final throw.
     */
    private static int getTxMatchRuleTypePriority(TxMatchRuleEntity txMatchRuleEntity) throws Exception {
        TxMatchRule txMatchRule = txMatchRuleEntity.getTxMatchRule();
        if (txMatchRule != null) {
            switch (txMatchRule.getType()) {
                case AUTOMATIC_DISCOVERY:
                    return TxMatchRuleTypePriority.AUTO_DISCOVERY_RULE.getPriority();
                case CUSTOM:
                    TxCustomRule txCustomRule = txMatchRule.getTxCustomRule();
                    if (txCustomRule != null && txCustomRule.getType() != null) {
                        switch (txCustomRule.getType()) {
                            case INCLUDE:
                                return TxMatchRuleTypePriority.CUSTOM_INCLUDE.getPriority();
                            case EXCLUDE:
                                return TxMatchRuleTypePriority.CUSTOM_EXCLUDE.getPriority();
                            default:
                                String msg = "Unknown txMatchRule type " + txMatchRule.getType();
                                logger.error(msg);
                                throw new Exception(msg);
                        }
                    }
                    break;
                default:
                    String msg = "Unknown txMatchRule type " + txMatchRule.getType();
                    logger.error(msg);
                    throw new Exception(msg);
            }
        }
        String msg = "Could not determine txMatchRule priority for "
                + TextFormat.printToString(txMatchRule);
        logger.error(msg);
        throw new Exception(msg);
    }

    /**
     * Sort same types of tx match rule by type priority.
     * e.g., auto-discovery < custom-exclusion < custom-inclusion.
     * <p>
     * This method allows extension to sort same types of rules by rule priority too.
     */
    public static class RuleComparator<T> implements Comparator<ConfigRuleEntity> {

        /**
         * Nulls sort before non-null values, and the same reference compares equal. Two match
         * rules with different type priorities compare by that priority alone. Otherwise the rule
         * priority decides, and on a tie the newer createdOn sorts first in ascending order. A
         * failure to compute a type priority is rethrown as RuntimeException, which aborts the
         * sort; in getRulesForTier that surfaces as an empty result.
         */
        @Override
        public int compare(ConfigRuleEntity lhs, ConfigRuleEntity rhs) {
            // Base cases
            if (lhs == null && rhs == null) return 0;
            if (lhs == rhs) return 0; // references match
            // One of the references is null
            if (lhs == null) return -1;
            if (rhs == null) return 1;
            // Compare based upon types of rules - if both rules are of the same type
            if (lhs instanceof TxMatchRuleEntity && rhs instanceof TxMatchRuleEntity) {
                try {
                    int lhsPriority = getTxMatchRuleTypePriority((TxMatchRuleEntity) lhs);
                    int rhsPriority = getTxMatchRuleTypePriority((TxMatchRuleEntity) rhs);
                    if (lhsPriority != rhsPriority) {
                        return Integer.compare(lhsPriority, rhsPriority);
                    }
                } catch (Exception e) {
                    String msg = e.getMessage() != null ?
                            "Exception while comparing rules" + e.getMessage() :
                            "Exception while comparing rules";
                    logger.error(msg, e);
                    throw new RuntimeException(msg);
                }
            }

            // Compare based upon priority of rules
            int priorityComparison = Integer.compare(lhs.getPriority(), rhs.getPriority());
            if (priorityComparison == 0) {
                // The arguments are swapped so that a larger createdOn compares lower. For
                // example, lhs at 100 and rhs at 200 returns 1, placing the newer rhs first before
                // the caller reverses the order.
                return Long.compare(rhs.getCreatedOn(), lhs.getCreatedOn());
            } else {
                return priorityComparison;
            }
        }
    }

    /**
     * Keys rules by id string in a HashMap, which drops iteration order, so sortRules has to sort
     * the leftovers explicitly. Entities with the same id collapse into one entry, and the later
     * one in the list wins.
     */
    private Map<String, ConfigRuleEntity> constructMapWithId(List<ConfigRuleEntity> configRuleEntityList) {
        Map<String, ConfigRuleEntity> configRuleEntityMap = new HashMap<>(configRuleEntityList.size());
        for (ConfigRuleEntity configRuleEntity : configRuleEntityList) {
            configRuleEntityMap.put(configRuleEntity.getId().getIdString(), configRuleEntity);
        }
        return configRuleEntityMap;
    }

    /**
     * Updates a scope's summary and tiers and optionally replaces the set of rules linked to it.
     * The order is: existence, limit checks on the scope-type change, permissions for metadata
     * changes and for changed tiers, re-validation of the scope's current auto-discovery rules,
     * and validation of the incoming rules. Then one transaction merges the entity, refreshes the
     * tier and rule links, and afterwards the affected tiers are notified. Rules that fail
     * validation are dropped from the scope while the rest of the update is still written.
     */
    @Override
    public OperationResult updateScope(final Scope scope, final ObjectReference appRef, final ObjectReference... ruleRefs) {
        final OperationResult.Builder operationResult = OperationResult.newBuilder();
        try {
            checkIfScopeExists(scope);
            validationManager.checkIfAppExists(appRef);

            boolean validationEnabled = validationManager.isValidationEnabledForApp(appRef);
            // The stored version is loaded before any change; it supplies the old tier set and the
            // scope's current rules for the checks below.
            Scope currentScope = scopesManager.getScope(ReferenceFactory.convertObjectSummaryToObjectRef(scope.getSummary()));

            if (validationEnabled) {
                // Checks the change of scope type against the app's scopes of the "all" types; a
                // failure stops the update before any write.
                if (!validateScopeUpdateOfTypeAll(appRef, currentScope, scope, operationResult)) {
                    return operationResult.build();
                }
            }

            ScopeTierInfo tiersForOldScope = scopesManager.getTierScopeInfo(currentScope, appRef);
            ScopeTierInfo tiersForNewScope = scopesManager.getTierScopeInfo(scope, appRef);

            // A change of name or description needs permission on the app or on every tier of the
            // new scope, not just on the tiers that changed.
            boolean isMetadataChange = isMetadataChange(scope, currentScope);
            if (isMetadataChange) {
                validationManager.validateTransactionConfigPermissionsOnAppOrAllTiers(tiersForNewScope, appRef);
            }

            // The symmetric difference holds the tiers gained or lost. For example, old {T1, T2}
            // and new {T2, T3} give {T1, T3}, and permission is checked on that set alone.
            Collection<ObjectShortSummary> deltaOfAffectedTiers = Sets.symmetricDifference(newHashSet(
                    tiersForOldScope.getIncludeTiersList()),
                    newHashSet(tiersForNewScope.getIncludeTiersList()));
            validationManager.validateTransactionConfigPermissionsOnAppOrAllTiers(
                    ScopeTierInfo.newBuilder().addAllIncludeTiers(deltaOfAffectedTiers).build(), appRef);

            // Map from a string key to the operation (CREATE or DELETE) each affected tier
            // undergoes; its keys are the tiers notified at the end.
            Map<String, ConfigEntityChangeHandler.OperationType> affectedTiersMap = scopeChangeHandler.findAffectedTiers(tiersForOldScope,
                    tiersForNewScope);

            // Every auto-discovery rule already on the scope is checked against the tier changes,
            // and the first failure aborts the whole update without writing.
            if (validationEnabled) {
                RuleArr rules = scopesManager.getRulesDetailDtoForScope(ReferenceFactory.convertObjectSummaryToObjectRef(
                        currentScope.getSummary()));
                if (rules.getRulesCount() > 0) {
                    List<Rule> rulesList = rules.getRulesList();
                    Map<String, Multiset<String>> ongoingRuleChangesMap = new HashMap<>();

                    for (Rule rule : rulesList) {
                        if (!ruleChangeHandler.isAutoDiscoveryRule(rule)) {
                            continue;
                        }

                        boolean valid = validationManager.validateTiersForAutoRules(ongoingRuleChangesMap, affectedTiersMap,
                                operationResult, appRef.getAccountId(), rule.getAgentType());
                        if (!valid) {
                            return operationResult.build();
                        }
                    }
                }
            }

            Set<String> rulesThatFailedValidation = new HashSet<>();

            List<String> existingRuleList = null;
            // Incoming rule ids are narrowed to those that exist, and only these can be linked to
            // the scope.
            if (ruleRefs != null && ruleRefs.length > 0) {
                String[] ruleIds = IdHelper.getIdsFromRef(ruleRefs);
                existingRuleList = getExistingRules(ruleIds);

                if (validationEnabled) {
                    // Each auto-discovery rule being attached is checked as a CREATE against a
                    // running tally. A rule that passes is added to the tally, so the next rule of
                    // the same agent type is checked against a count one higher.
                    Multiset<String> autoRuleCountByAgentType = getCountOfAutoDiscoveryRulesByAgentType(appRef, null);
                    Map<String, Multiset<String>> ongoingRuleChangesMap = new HashMap<>();

                    for (String ruleId : existingRuleList) {
                        ConfigRuleEntity configRuleEntity = getConfigRuleEntity(ReferenceFactory.getRuleRef(ruleId, appRef.getAccountId()));
                        if (ruleChangeHandler.isAutoDiscoveryRule(configRuleEntity)) {
                            boolean ruleSetSizeValid = ruleChangeHandler.isRuleSetSizeValid(autoRuleCountByAgentType, operationResult,
                                    CREATE, configRuleEntity.getAgentType());

                            if (!ruleSetSizeValid) {
                                rulesThatFailedValidation.add(ruleId);
                                continue;
                            }

                            boolean valid = validationManager.validateTiersForAutoRules(ongoingRuleChangesMap, affectedTiersMap,
                                    operationResult, appRef.getAccountId(), configRuleEntity.getAgentType());
                            if (!valid) {
                                rulesThatFailedValidation.add(ruleId);
                                continue;
                            }

                            autoRuleCountByAgentType.add(configRuleEntity.getAgentType());
                        }
                    }
                }
            }

            // The principal's name and id are recorded on the merged scope entity.
            final Principal currentPrincipal = requestContextSessionService.getCurrentPrincipal();
            final List<String> existingRuleListFinal = existingRuleList;

            final EntityReference<UuidEntityId> scopeEntityRef = createScopeEntityRef(scope.getSummary());
            EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
                public Void doTransaction(TransactionContext entityStore) {
                    // The scope is re-read for write inside the transaction; if it has
                    // disappeared, the builder gets a FAILURE message and nothing is written.
                    ConfigScopeEntity currentEntity = entityHelper.getEntityByReferenceForWrite(scopeEntityRef, ConfigScopeEntity.class);
                    if (currentEntity == null) {
                        operationResult.addMessages("Scope doesn't exist");
                        operationResult.setResultType(ResultType.FAILURE);
                        return null;
                    }
                    ConfigScopeEntity updatedEntity = ConfigScopeMapper.mergeEntity(currentEntity, scope,
                            appRef.getId(), currentPrincipal.getName(), new UuidEntityId(currentPrincipal.getId()));
                    entityHelper.updateEntity(updatedEntity);

                    // Called twice with the second argument true and then false, updating the
                    // scope-tier relationships for both values of that flag from the merged
                    // entity.
                    entityRelationshipManager.addScopeTierRelationship(updatedEntity, true, true, operationResult);
                    entityRelationshipManager.addScopeTierRelationship(updatedEntity, false, true, operationResult);

                    // The rule links are replaced only when at least one named rule exists. All
                    // rule-scope links pointing at this scope are cleared, and only rules that
                    // passed validation are linked again, so a failing rule also loses any link it
                    // already had to this scope.
                    if (existingRuleListFinal != null && existingRuleListFinal.size() > 0) {
                        relationshipHelper.clearRhsRelatedEntities(scopeEntityRef, RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
                        for (String ruleId : existingRuleListFinal) {
                            boolean ruleFailedValidation = rulesThatFailedValidation.contains(ruleId);
                            if (!ruleFailedValidation) {
                                entityRelationshipManager.createRuleScopeER(new UuidEntityId(ruleId), updatedEntity.getEntityReference());
                            }
                        }
                    }
                    return null;
                }
            };
            entityStore.executeTransaction(tx);

            // Notification runs after the transaction returns and covers every tier in the
            // affected map.
            scopeChangeHandler.notifyAffectedTiers(affectedTiersMap.keySet(), scope.getSummary().getAccountId());
            // Success is set only when no incoming rule failed validation; otherwise the
            // validators' messages stand.
            if (rulesThatFailedValidation.size() == 0) {
                OperationResultHelper.setSuccess(operationResult);
            }
        } catch (Exception ex) {
            logger.error("Exception while updating scope", ex);
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Exception while updating scope:", ex.getMessage()
            );
        }
        return operationResult.build();
    }

    /**
     * Only the name and description count as metadata; a change to type or tiers alone is not a
     * metadata change here.
     */
    private boolean isMetadataChange(Scope proposedScope, Scope originalScope) {
        return isMetadataChange(proposedScope.getSummary(), originalScope.getSummary());
    }

    private boolean isMetadataChange(ObjectSummary proposedScopeSummary, ObjectSummary originalScopeSummary) {
        if (!proposedScopeSummary.getName().equals(originalScopeSummary.getName())) {
            return true;
        }
        if (!proposedScopeSummary.getDescription().equals(originalScopeSummary.getDescription())) {
            return true;
        }
        return false;
    }

    /**
     * Returns every scope related to the application through the scope-app relationship, with
     * included and excluded tier summaries resolved. An app without that relationship yields the
     * empty default instance.
     */
    @Override
    public ScopeArr getAllScopesSummary(final ObjectReference appRef) {
        ScopeArr result = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<ScopeArr>() {
            @Override
            public ScopeArr doTransaction(TransactionContext entityStore) {

                final Relationship<ConfigScopeEntity, UuidEntityId> configScopeEntityRelationship =
                        relationshipHelper.getRelationship(SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID,
                                ReferenceFactory.createApplicationEntityRef(appRef.getId(), appRef.getAccountId()));
                if (configScopeEntityRelationship == null) {
                    return ScopeArr.getDefaultInstance();
                }
                ConfigurationScopeDao configScopeDao = entityStore.getDao(ConfigScopeEntity.class);
                return getScopeArr(configScopeEntityRelationship.getRelatedEntities(),
                        configScopeDao,
                        tierResource,
                        appRef.getAccountId());
            }
        });
        return result;
    }

    /**
     * Two batched DAO queries fetch the included and excluded tier references for all scopes,
     * grouped by scope id. Each scope's tiers are then resolved to summaries through TierResource
     * and mapped to a DTO. A scope with no tiers of a kind gets an empty list from the multimap
     * rather than null.
     */
    private static Config.ScopeArr getScopeArr(List<ConfigScopeEntity> configScopeEntityList,
                                               ConfigurationScopeDao configScopeDao,
                                               TierResource tierResource,
                                               String accountId) {

        Config.ScopeArr.Builder scopeArr = Config.ScopeArr.newBuilder();
        if (configScopeEntityList != null && configScopeEntityList.size() > 0) {
            List<String> scopeIds = constructIdListFromEntityList(configScopeEntityList);
            List<EntityRelMappingWithEntityRef> scopeTierIncludeMappings = configScopeDao.getTierRefForScopes(scopeIds,
                    SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID.getIdString());
            ListMultimap<String, EntityReference<?>> scopeTierIncludeMap = constructERMapWithEntityRef(scopeTierIncludeMappings);

            List<EntityRelMappingWithEntityRef> scopeTierExcludeMappings = configScopeDao.getTierRefForScopes(scopeIds,
                    SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID.getIdString());
            ListMultimap<String, EntityReference<?>> scopeTierExcludeMap = constructERMapWithEntityRef(scopeTierExcludeMappings);

            for (ConfigScopeEntity configScopeEntity : configScopeEntityList) {
                final List<EntityReference<?>> includedTiers = scopeTierIncludeMap.get(configScopeEntity.getId().getIdString());

                Collection<ObjectShortSummary> includedTiersSummary = tierResource.getSelectedTiersSummary(
                        ReferenceFactory.convertEntityRefToObjectRef(includedTiers, accountId));

                final List<EntityReference<?>> excludedTiers = scopeTierExcludeMap.get(configScopeEntity.getId().getIdString());

                Collection<ObjectShortSummary> excludedTiersSummary = tierResource.getSelectedTiersSummary(
                        ReferenceFactory.convertEntityRefToObjectRef(excludedTiers, accountId));

                Scope scope = ConfigScopeMapper.toDTO(configScopeEntity, includedTiersSummary, excludedTiersSummary);
                scopeArr.addScopes(scope);
            }
        }

        return scopeArr.build();
    }

    /**
     * Flattens a rule's scopes into (scope, tier) pairs. ALL_TIERS_IN_APP expands to every tier of
     * the rule's agent type, and ALL_TIERS_IN_APP_EXCEPT to the same set minus its exclusions.
     * SELECTED_TIERS uses its included tiers. For example, an EXCEPT scope that excludes T3 in an
     * app with T1, T2 and T3 yields (S, T1) and (S, T2). A rule that does not exist yields an
     * empty array.
     */
    @Override
    public TierAndScopeSummaryArr getScopesDetailForRule(final ObjectReference ruleRef) {
        TierAndScopeSummaryArr result = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<TierAndScopeSummaryArr>() {
            @Override
            public TierAndScopeSummaryArr doTransaction(TransactionContext entityStore) {

                final TierAndScopeSummaryArr.Builder tierAndScopeSummaryArr = TierAndScopeSummaryArr.newBuilder();
                final EntityReference<?> ruleEntityRef = ReferenceFactory.createRuleEntityRef(ruleRef.getId(), ruleRef.getAccountId());
                ConfigRuleEntity ruleEntity = (ConfigRuleEntity) entityHelper.getEntityByReference(ruleEntityRef);

                if (ruleEntity != null) {
                    final Relationship<ConfigScopeEntity, UuidEntityId> configScopeEntityRelationship =
                            relationshipHelper.getRelationship(createRuleEntityRef(ruleRef.getId(), ruleRef.getAccountId()),
                                    RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
                    if (configScopeEntityRelationship == null) {
                        return tierAndScopeSummaryArr.build();
                    }
                    List<ConfigScopeEntity> configScopeEntityList = configScopeEntityRelationship.getRelatedEntities();
                    ConfigurationScopeDao configScopeDao = entityStore.getDao(ConfigScopeEntity.class);
                    Config.ScopeArr scopeArr = getScopeArr(configScopeEntityRelationship.getRelatedEntities(),
                            configScopeDao,
                            tierResource,
                            ruleRef.getAccountId());

                    // The application comes from the rule-app relationship. If it no longer
                    // exists, the error is logged and an empty default instance is returned
                    // instead of partial data.
                    EntityReference<?> appEntityRef = relationshipHelper.getRelationshipIds(ruleEntityRef, RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID).getRelatedReference();
                    try {
                        validationManager.checkIfAppExists(appEntityRef);
                    } catch (InvalidInputException ex) {
                        logger.error("Invalid application while getting scope details for rule", ex);
                        return TierAndScopeSummaryArr.getDefaultInstance();
                    }

                    ObjectReference appRef = ReferenceFactory.convertEntityRefToObjectRef(appEntityRef, ruleRef.getAccountId());

                    if (configScopeEntityList != null && configScopeEntityList.size() > 0) {
                        for (Scope scope : scopeArr.getScopesList()) {
                            List<ObjectShortSummary> includedTiers = null;
                            List<ObjectShortSummary> excludedTiers = null;
                            // SELECTED_TIERS also reads the excluded tiers, but the lookup below
                            // uses only the included list when getAllTiers is false.
                            boolean getAllTiers = false;
                            switch (scope.getType()) {
                                case ALL_TIERS_IN_APP: {
                                    getAllTiers = true;
                                    break;
                                }
                                case SELECTED_TIERS: {
                                    includedTiers = scope.getIncludedTiersList();
                                    excludedTiers = scope.getExcludedTiersList();
                                    break;
                                }
                                case ALL_TIERS_IN_APP_EXCEPT: {
                                    getAllTiers = true;
                                    excludedTiers = scope.getExcludedTiersList();
                                    break;
                                }
                            }
                            Collection<ObjectShortSummary> tierSummaryList;
                            if (getAllTiers) {
                                // Tier.TierType.valueOf requires the rule's agent type string to
                                // name a TierType constant exactly; Enum.valueOf throws
                                // IllegalArgumentException otherwise.
                                tierSummaryList = tierResource.getAllTiersSummaryButExclusions(Tier.TierType.valueOf(ruleEntity.getAgentType()), appRef, ReferenceFactory.convertObjectSSToObjectRef(excludedTiers));
                            } else {
                                tierSummaryList = tierResource.getSelectedTiersSummary(ReferenceFactory.convertObjectSSToObjectRef(includedTiers));
                            }

                            ObjectShortSummary scopeShortSummary = ObjectShortSummaryFactory.convertObjectSummaryToObjectSS(scope.getSummary());
                            // A scope that resolves to no tiers still produces one entry carrying
                            // just the scope summary, so it remains visible to the caller.
                            if (tierSummaryList != null && tierSummaryList.size() > 0) {
                                for (ObjectShortSummary tierSummary : tierSummaryList) {
                                    TierAndScopeSummary.Builder tierAndScopeSummary = TierAndScopeSummary.newBuilder();
                                    tierAndScopeSummary.setScopeSummary(scopeShortSummary);
                                    tierAndScopeSummary.setTierSummary(tierSummary);
                                    tierAndScopeSummaryArr.addTierAndScopeSummary(tierAndScopeSummary);
                                }
                            } else {
                                tierAndScopeSummaryArr.addTierAndScopeSummary(TierAndScopeSummary.newBuilder().setScopeSummary(scopeShortSummary));
                            }
                        }
                    }
                }
                return tierAndScopeSummaryArr.build();
            }
        });
        return result;
    }

    /**
     * Returns the account's default rules as DTOs. The default scope is the first scope related to
     * the account through the default-scope relationship, and its rules come from the rule-scope
     * relationship. Any failure, including an unknown account, is logged and returns an empty
     * list.
     */
    @Override
    public List<Rule> getDefaultRulesForAccountDeprecated(final ObjectReference accountRef) {
        List<Rule> ruleList;
        try {

            final String accountId = accountRef.getId();

            checkIfAccountExists(accountId, false);

            EntityStoreTransactionCallback<List<ConfigRuleEntity>> tx = new EntityStoreTransactionCallback<List<ConfigRuleEntity>>() {
                public List<ConfigRuleEntity> doTransaction(TransactionContext entityStore) {
                    final Relationship<ConfigScopeEntity, UuidEntityId> configScopeER =
                            relationshipHelper.getRelationship(DEFAULT_SCOPE_ACCOUNT_ENTITY_RELATIONSHIP_TYPE_ID,
                                    ReferenceFactory.createAccountEntityRef(new UuidEntityId(accountId)));
                    if (configScopeER == null) {
                        return Collections.emptyList();
                    }
                    List<ConfigScopeEntity> scopeEntityList = configScopeER.getRelatedEntities();
                    if (scopeEntityList.size() > 0) {
                        ConfigScopeEntity scopeEntity = scopeEntityList.get(0);
                        final Relationship<ConfigRuleEntity, UuidEntityId> configRuleScopeER =
                                relationshipHelper.getRelationship(RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID, scopeEntity.getEntityReference());
                        if (configRuleScopeER == null) {
                            return Collections.emptyList();
                        }
                        return configRuleScopeER.getRelatedEntities();
                    }
                    return Collections.emptyList();
                }
            };
            List<ConfigRuleEntity> configRuleEntityList = entityStore.executeTransactionReadOnly(tx);
            ruleList = convertRuleEntitiesToDTO(configRuleEntityList, userResource);
            return ruleList;
        } catch (Exception ex) {
            logger.error("Exception while creating default rules for account", ex);
        }
        return Collections.emptyList();
    }

    /**
     * Same lookup as the deprecated variant, but returns the stored entities cast to
     * TxMatchRuleEntity instead of user-decorated DTOs.
     */
    @Override
    public List<TxMatchRuleEntity> getDefaultRulesForAccount(ObjectReference accountRef) {
        try {
            String accountId = accountRef.getId();
            checkIfAccountExists(accountId, false);

            EntityStoreTransactionCallback<List<ConfigRuleEntity>> tx = entityStore -> {
                final Relationship<ConfigScopeEntity, UuidEntityId> configScopeER =
                        relationshipHelper.getRelationship(DEFAULT_SCOPE_ACCOUNT_ENTITY_RELATIONSHIP_TYPE_ID,
                                ReferenceFactory.createAccountEntityRef(new UuidEntityId(accountId)));
                if (configScopeER == null) {
                    return Collections.emptyList();
                }
                List<ConfigScopeEntity> scopeEntityList = configScopeER.getRelatedEntities();
                if (scopeEntityList.size() == 0) {
                    return Collections.emptyList();
                }
                ConfigScopeEntity scopeEntity = scopeEntityList.get(0);
                final Relationship<ConfigRuleEntity, UuidEntityId> configRuleScopeER =
                        relationshipHelper.getRelationship(RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID, scopeEntity.getEntityReference());
                if (configRuleScopeER == null) {
                    return Collections.emptyList();
                }
                return configRuleScopeER.getRelatedEntities();
            };

            List<ConfigRuleEntity> configRuleEntityList = entityStore.executeTransactionReadOnly(tx);
            return convertRuleEntitiesToSpecificEntities(configRuleEntityList);
        } catch (Exception ex) {
            logger.error("Exception while creating default rules for account", ex);
        }
        return Collections.emptyList();
    }

    /**
     * Seeds a new application with copies of its account's default rules. The account defaults are
     * read first, then one transaction callback creates the application's default scope and calls
     * createRule for each default rule. createRule catches its own errors into its own result,
     * which this loop does not inspect, so a default rule that fails does not change this method's
     * outcome.
     */
    @Override
    public OperationResult createDefaultRulesForApplication(final Application application) {
        final OperationResult.Builder operationResult = OperationResult.newBuilder();

        if (application == null) {
            operationResult.setResultType(ResultType.FAILURE);
            operationResult.addMessages("Application is null");
            return operationResult.build();
        }

        try {
            validationManager.checkIfAppExists(application.getObjectReference());

            final String accountId = application.getObjectReference().getAccountId();
            final String appId = application.getObjectReference().getId();

            // The account reference uses the account id as both its id and its account id,
            // matching how getDefaultRulesForAccountDeprecated reads accountRef.getId().
            List<Rule> defaultRulesForAccount = getDefaultRulesForAccountDeprecated(ObjectReference.newBuilder()
                    .setAccountId(accountId).setId(accountId).setType(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString())
                    .build());

            EntityStoreTransactionCallback<Void> tx = entityStore -> {
                ConfigScopeEntity scopeEntity = scopesManager.createDefaultScope(accountId, application, appId);
                associateDefaultTransactionConfigRules(scopeEntity, defaultRulesForAccount, accountId, application);
                return null;
            };
            entityStore.executeTransaction(tx);
            OperationResultHelper.setSuccess(operationResult);
        } catch (Exception ex) {
            logger.error("Exception while creating default rules for account", ex);

            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Exception while creating default rules for account", ex.getMessage()
            );
        }
        return operationResult.build();
    }

    /**
     * Every rule goes through the full createRule path, including its existence, permission and
     * limit checks, against the new default scope.
     */
    private void associateDefaultTransactionConfigRules(
            ConfigScopeEntity scopeEntity,
            List<Rule> defaultRulesForAccount,
            String accountId,
            Application application) {
        for (Rule rule : defaultRulesForAccount) {
            createRule(rule,
                    ReferenceFactory.getScopeRef(scopeEntity.getId().getIdString(), accountId),
                    application.getObjectReference());
        }
    }

    /**
     * Creates the account-level default scope of type ALL_APPS_IN_ACCOUNT, named "Default Scope",
     * links it to the account, then creates each given rule with no application and links it to
     * that scope, all in one transaction callback. The account must already exist. A null ruleList
     * fails inside the loop and is reported as FAILURE.
     */
    @Override
    public OperationResult createDefaultRulesForAccount(final Model.Account account, final List<Rule> ruleList) {
        final OperationResult.Builder operationResult = OperationResult.newBuilder();
        if (account == null) {
            operationResult.setResultType(ResultType.FAILURE);
            operationResult.addMessages("Account is null");
            return operationResult.build();
        }

        try {
            final Principal principal = requestContextSessionService.getCurrentPrincipal();
            checkIfAccountExists(account.getObjectReference(), false);

            EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
                public Void doTransaction(TransactionContext entityStore) {
                    Scope.Builder scope = Scope.newBuilder();
                    scope.setType(Scope.Type.ALL_APPS_IN_ACCOUNT);

                    ObjectSummary.Builder scopeSummary = ObjectSummary.newBuilder();
                    scopeSummary.setType(CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString());
                    scopeSummary.setAccountId(account.getObjectReference().getId());
                    scopeSummary.setName("Default Scope");
                    scopeSummary.setId("");
                    scope.setSummary(scopeSummary);

                    ConfigScopeEntity scopeEntity = ConfigScopeMapper.toEntity(scope.build(), null, true, principal.getName(),
                            new UuidEntityId(principal.getId()));
                    entityHelper.createOrUpdateEntity(scopeEntity);
                    // The account relationship uses the account id carried by the scope entity,
                    // which was set from the account's reference id above.
                    entityRelationshipManager.createScopeAccountER(scopeEntity.getEntityReference(),
                            ReferenceFactory.createAccountEntityRef(scopeEntity.getAccountId()));

                    for (Rule rule : ruleList) {
                        ConfigRuleEntity ruleEntity = TxMatchRuleMapper.toEntity(rule, true, null, new UuidEntityId(principal.getId()));
                        entityHelper.createOrUpdateEntity(ruleEntity);
                        entityRelationshipManager.createRuleScopeER(ruleEntity.getEntityReference(), scopeEntity.getEntityReference());
                    }
                    return null;
                }
            };
            entityStore.executeTransaction(tx);
            OperationResultHelper.setSuccess(operationResult);
        } catch (Exception ex) {
            logger.error("Exception while creating default rules for account", ex);
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Exception while creating default rules for account", ex.getMessage()
            );
        }
        return operationResult.build();
    }

    /**
     * Removes an application's configuration: rules first, through the internal delete path that
     * turns off the limit checks, then the app's scopes. Deleting rules first clears their
     * rule-scope links before the scopes go. The results of both deletes are not returned to the
     * caller.
     */
    @Override
    public void deleteAllDataOfApp(final ObjectReference appRef) {
        List<EntityReference<UuidEntityId>> ruleRefsOfApp = getAllEntityRefsOfApp(appRef, RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID);
        if (ruleRefsOfApp.size() > 0) {
            List<ObjectReference> ruleObjectRefs = ReferenceFactory.convertEntityRefToObjectRef(
                    (List<EntityReference<?>>) (List) ruleRefsOfApp, appRef.getAccountId());
            deleteRules(true, ruleObjectRefs.toArray(new ObjectReference[]{}));
        }

        List<EntityReference<UuidEntityId>> scopeRefsOfApp = getAllEntityRefsOfApp(appRef, SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID);
        if (scopeRefsOfApp.size() > 0) {
            List<ObjectReference> scopeObjectRefs = ReferenceFactory.convertEntityRefToObjectRef(
                    (List<EntityReference<?>>) (List) scopeRefsOfApp, appRef.getAccountId());
            scopesManager.deleteScopes(true, scopeObjectRefs.toArray(new ObjectReference[]{}));
        }

    }

    /**
     * Protected so a subclass can change it. It loads the app's scopes of the "all" types and lets
     * ScopeChangeHandler decide whether the operation on a rule of this agent type fits their
     * limits, writing details into operationResult.
     */
    protected boolean validateScopesOfTypeAll(ObjectReference appRef, OperationResult.Builder operationResult,
                                              ConfigEntityChangeHandler.OperationType operationType, String agentType) {

        List<ConfigScopeEntity> scopeEntityList = scopesManager.getScopesRefsOfTypeAll(appRef);
        return scopeChangeHandler.validateScopesOfTypeAll(scopeEntityList, operationResult, operationType, agentType);
    }

    /**
     * Same pattern as validateScopesOfTypeAll, but checks a scope's own change from currentScope
     * to updatedScope against the app's scopes of the "all" types.
     */
    private boolean validateScopeUpdateOfTypeAll(ObjectReference appRef, Scope currentScope, Scope updatedScope,
                                                 OperationResult.Builder operationResult) {
        List<ConfigScopeEntity> scopeEntityList = scopesManager.getScopesRefsOfTypeAll(appRef);
        return scopeChangeHandler.validateScopeUpdateOfTypeAll(scopeEntityList, currentScope, updatedScope, operationResult);
    }

    /**
     * Updates a rule's content and optionally moves it to another scope. It validates existence
     * and permissions, works out whether the scope link changes, and runs limit checks for
     * auto-discovery rules when validation is enabled. One transaction then merges the rule and
     * rewrites its scope link, after which the tiers of the old and new scopes are notified.
     * Exceptions are sorted into result types in the catch blocks below.
     */
    @Override
    public OperationResult updateRule(final Rule rule, final ObjectReference scopeRef, final ObjectReference appRef) {
        final OperationResult.Builder operationResult = OperationResult.newBuilder();
        try {
            boolean hasNewScope = false;
            // The rule must already exist before scope or permission checks run.
            validationManager.validateRuleExists(rule);
            ConfigScopeEntity newScopeEntity = null;
            if (scopeRef != null && scopeRef.getId().length() > 0) {
                newScopeEntity = getScopeIfExistsElseThrowException(scopeRef.getId(), scopeRef.getAccountId());
                validationManager.validateTransactionConfigPermissionsOnAppOrAllTiers(scopeRef, appRef);
                hasNewScope = true;
            } else {
                validationManager.validateTransactionConfigPermissionOnApp(appRef);
            }
            validationManager.checkIfAppExists(appRef);

            final EntityReference<UuidEntityId> ruleEntityRef = ReferenceFactory.createRuleEntityRef(rule.getSummary());

            // The rule's current scope is read from the rule-scope relationship; a missing
            // relationship or related entity both mean the rule has no scope.
            final Relationship<ConfigScopeEntity, UuidEntityId> currentScopeRelationship =
                    relationshipHelper.getRelationship(ruleEntityRef, RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
            ConfigScopeEntity currentScopeEntity = null;
            boolean hasCurrentScope;
            if (currentScopeRelationship != null) {
                currentScopeEntity = currentScopeRelationship.getRelatedEntity();
                hasCurrentScope = (currentScopeEntity != null);
            } else {
                hasCurrentScope = false;
            }

            // Both scopes present: changed only if the ids differ. One present: always a change,
            // either adding or removing the scope. Neither: no change. For example, current S1
            // with new S1 gives false, and current S1 with no new scope gives true.
            boolean hasScopeChanged;
            if (hasCurrentScope && hasNewScope) {
                hasScopeChanged = !currentScopeEntity.getId().getIdString().equals(scopeRef.getId());
            } else {
                hasScopeChanged = hasCurrentScope || hasNewScope;
            }

            // Moving a rule away from a scope requires transaction-detection permission on every
            // tier of the scope it leaves.
            if (hasScopeChanged && hasCurrentScope) {
                ScopeTierInfo tiersForCurrentScope = scopesManager.getTiersForScope(
                        ReferenceFactory.createScopeObjectReference(currentScopeEntity));
                validationManager.checkTxDetectionPermissionForScopeTierInfo(tiersForCurrentScope);
            }

            boolean validationEnabled = validationManager.isValidationEnabledForApp(appRef);
            if (validationEnabled) {
                boolean autoDiscoveryRule = ruleChangeHandler.isAutoDiscoveryRule(rule);
                if (hasScopeChanged && autoDiscoveryRule) {
                    // Moving between an "all"-type scope and a non-"all" scope changes the count
                    // of app-wide auto rules: all to non-all counts as DELETE, non-all to all as
                    // CREATE, and a move within the same class needs no size check.
                    if (hasCurrentScope && hasNewScope) {
                        OperationType operationType = null;
                        if (scopeChangeHandler.isScopeTypeAll(currentScopeEntity.getType()) &&
                                !scopeChangeHandler.isScopeTypeAll(newScopeEntity.getType())) {
                            operationType = DELETE;
                        } else if (!scopeChangeHandler.isScopeTypeAll(currentScopeEntity.getType()) &&
                                scopeChangeHandler.isScopeTypeAll(newScopeEntity.getType())) {
                            operationType = CREATE;
                        }

                        if (operationType != null) {
                            // Unlike deleteRules, the count here is requested for this rule's
                            // agent type.
                            Multiset<String> autoRulesByAgentType = getCountOfAutoDiscoveryRulesByAgentType(appRef, rule.getAgentType());
                            boolean ruleSetSizeValid = ruleChangeHandler.isRuleSetSizeValid(autoRulesByAgentType, operationResult,
                                    operationType, rule.getAgentType());
                            if (!ruleSetSizeValid) {
                                return operationResult.build();
                            }
                        }
                    }
                    // The affected tiers are the difference between the current scope's tiers
                    // (null when the rule had no scope) and the new scope's tiers, validated as
                    // one batch for this agent type.
                    ScopeTierInfo tiersForNewScope = scopesManager.getTiersForScope(scopeRef);
                    ScopeTierInfo tiersForCurrentScope = currentScopeEntity != null ?
                            scopesManager.getTiersForScope(convertEntityRefToObjectRef(currentScopeEntity.getEntityReference())) : null;
                    Map<String, OperationType> affectedTiersMap = scopeChangeHandler.findAffectedTiers(tiersForCurrentScope,
                            tiersForNewScope);
                    Map<String, Multiset<String>> ongoingRuleChangesMap = new HashMap<>();

                    boolean valid = validationManager.validateTiersForAutoRules(
                            ongoingRuleChangesMap,
                            affectedTiersMap,
                            operationResult,
                            appRef.getAccountId(),
                            rule.getAgentType()
                    );
                    if (!valid) {
                        return operationResult.build();
                    }
                }
            }

            // Tiers reached through the old scope are captured before the transaction, because the
            // transaction replaces the rule-scope link these are derived from.
            List<String> affectedTiersFromOldScope = null;
            if (hasScopeChanged) {
                affectedTiersFromOldScope = ruleChangeHandler.findAffectedTiers(ReferenceFactory.getRuleRef(rule.getSummary().getId(),
                        rule.getSummary().getAccountId()));
            }

            final boolean hasNewScopeFinal = hasNewScope;
            final Principal currentPrincipal = requestContextSessionService.getCurrentPrincipal();

            EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
                public Void doTransaction(TransactionContext entityStore) {
                    // The rule is re-read for write inside the transaction; if it is gone, the
                    // builder gets a FAILURE message and nothing is written.
                    ConfigRuleEntity currentEntity = entityHelper.getEntityByReferenceForWrite(ruleEntityRef, ConfigRuleEntity.class);
                    if (currentEntity == null) {
                        operationResult.addMessages("Config Rule doesn't exist");
                        operationResult.setResultType(ResultType.FAILURE);
                        return null;
                    }
                    ConfigRuleEntity updatedEntity = TxMatchRuleMapper.mergeEntity(
                            currentEntity, rule, appRef.getId(), new UuidEntityId(currentPrincipal.getId()));
                    entityHelper.updateEntity(updatedEntity);
                    //if scope changed then update the scope rel for this rule
                    if (hasScopeChanged) {
                        // Clears the rule's existing scope links before adding the new one, so the
                        // rule ends with at most the one new link; with no new scope it is left
                        // unscoped.
                        relationshipHelper.clearLhsRelatedEntities(ruleEntityRef, RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID);
                        if (hasNewScopeFinal) {
                            entityRelationshipManager.createRuleScopeER(updatedEntity.getEntityReference(),
                                    new UuidEntityId(scopeRef.getId()));
                        }
                    }
                    return null;
                }
            };
            entityStore.executeTransaction(tx);

            // Old-scope tiers are notified first, then the new scope's tiers; a tier in both
            // scopes can be notified twice.
            if (affectedTiersFromOldScope != null) {
                ruleChangeHandler.notifyTiers(affectedTiersFromOldScope, appRef.getAccountId());
            }
            if (hasNewScope) {
                scopeChangeHandler.findAndNotifyAffectedTiers(scopeRef);
            }

            OperationResultHelper.setSuccess(operationResult);
        } catch (PermissionException pex) {
            logger.error("Permission Exception while updating rule", pex);
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Permission Exception while updating rule:", pex.getMessage()
            );
        } catch (EntityStoreException esx) {
            logger.error("Entity Store Exception while updating rule", esx);
            OperationResultHelper.setStatus(
                    ResultType.CONFLICT,
                    operationResult,
                    "Entity Store Exception while updating rule:", esx.getMessage()
            );
        } catch (UnableToExecuteStatementException uex) {
            logger.error("Statement Exception while updating rule", uex);
            String exMessage = uex.getMessage();
            // A message containing "Duplicate entry" is replaced with a readable one saying an
            // identical rule already exists; other statement errors keep their original message.
            if (uex.getMessage().contains("Duplicate entry")) {
                exMessage = "A Transaction detection rule with the same configuration already exists.";
            }
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Statement Exception while updating rule:", exMessage
            );
        } catch (Exception ex) {
            logger.error("Exception while updating rule", ex);
            OperationResultHelper.setStatus(
                    ResultType.FAILURE,
                    operationResult,
                    "Exception while updating rule:", ex.getMessage()
            );
        }
        return operationResult.build();
    }

    /**
     * Type priorities used by RuleComparator; because sortRules reverses the comparator, a higher
     * number sorts earlier.
     */
    public enum TxMatchRuleTypePriority {
        AUTO_DISCOVERY_RULE(0), CUSTOM_EXCLUDE(1), CUSTOM_INCLUDE(2);

        private int priority;

        TxMatchRuleTypePriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Loads the app's scopes of the "all" types and counts auto-discovery rules per agent type
     * through RuleChangeHandler. deleteRules and updateScope pass null for agentType, while
     * updateRule passes the rule's own type.
     */
    @Override
    public Multiset<String> getCountOfAutoDiscoveryRulesByAgentType(ObjectReference appObjectRef, String agentType) {
        List<ConfigScopeEntity> scopeEntityList = scopesManager.getScopesRefsOfTypeAll(appObjectRef);
        return ruleChangeHandler.getCountOfAutoDiscoveryRulesByAgentType(scopeEntityList, agentType);
    }

    /**
     * Groups right-hand entity references by left-hand id string. ArrayListMultimap keeps each
     * key's values in input order and keeps duplicates.
     */
    private static ListMultimap<String, EntityReference<?>> constructERMapWithEntityRef(List<EntityRelMappingWithEntityRef> entityRefMappings) {
        ListMultimap<String, EntityReference<?>> map = ArrayListMultimap.create();
        for (EntityRelMappingWithEntityRef mapping : entityRefMappings) {
            map.put(mapping.getLhsEntityId().getIdString(), mapping.getRhsEntityRef());
        }
        return map;
    }

    /**
     * A null list gives an empty list; otherwise the ids come back in the entities' order.
     */
    private static List<String> constructIdListFromEntityList(List<? extends Entity<?, ?>> entityList) {
        if (entityList == null) {
            return Collections.emptyList();
        }
        List<String> returnList = new ArrayList<>(entityList.size());
        for (Entity<?, ?> entity : entityList) {
            returnList.add(entity.getId().getIdString());
        }
        return returnList;
    }

    /**
     * Groups right-hand short summaries by left-hand id string, keeping duplicates and per-key
     * order, so a rule in several scopes maps to all of them.
     */
    private static ListMultimap<String, EntityShortSummary> constructERMapWithEntityShortSummary(List<EntityRelMappingWithShortSummary> entityRelMappingWithShortSummaries) {
        ListMultimap<String, EntityShortSummary> map = ArrayListMultimap.create();
        for (EntityRelMappingWithShortSummary mapping : entityRelMappingWithShortSummaries) {
            map.put(mapping.getLhsEntityId().getIdString(), mapping.getRhsEntityShortSummary());
        }
        return map;
    }

    /**
     * A null list gives an empty list; otherwise the ids come back in the references' order.
     */
    private static List<String> constructIdListFromEntityRefList(List<? extends EntityReference<?>> entityRefList) {
        if (entityRefList == null) {
            return Collections.emptyList();
        }
        List<String> returnList = new ArrayList<>(entityRefList.size());
        for (EntityReference<?> entityRef : entityRefList) {
            returnList.add(entityRef.getId().getIdString());
        }
        return returnList;
    }
}
