/*
 * Serves the config resource interface by passing each rule, scope, version and import call to one
 * of four injected collaborators, chosen per method rather than by subject. Two read paths,
 * getRulesDetailForScope and getDefaultRulesForAccount, take rule entities from a manager and
 * convert them through txMatchRuleEntityToDto, which resolves creator and modifier through
 * UserResource. The three map-based import methods first pack their arguments into a
 * TransactionConfigImportDataContainer with newImportDataContainer and then call the matching
 * handler method. All fields are final references set once by the injector, so instances keep no
 * per-call state of their own.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.dto.Model.Application;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.config.ConfigResource;
import com.appdynamics.platform.services.config.model.ConfigRuleNaturalKey;
import com.appdynamics.platform.services.config.model.TransactionConfigImportDataContainer;
import com.appdynamics.platform.services.configuration.impl.business.ConfigEntityChangeHandler;
import com.appdynamics.platform.services.configuration.impl.business.ScopesManager;
import com.appdynamics.platform.services.configuration.impl.business.TransactionConfigManager;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleMapper;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Resource facade that mostly forwards to the managers. Its own logic is mapping rule entities to
 * DTOs and filling in the creator and modifier names.
 */
public class ConfigResourceImpl implements ConfigResource {

    /**
     * Target of most rule calls, and also of scope updates, scope summaries, scopes-for-rule
     * reads, default rules and whole-app deletion.
     */
    private final TransactionConfigManager transactionConfigManager;
    /**
     * Target of scope create and delete, single-scope reads and the rule entities of a scope.
     */
    private final ScopesManager scopesManager;
    /**
     * Reads and bumps tier versions; no other method here uses it.
     */
    private final ConfigEntityChangeHandler configEntityChangeHandler;
    /**
     * Receives every import call; the container-based overload passes its container straight
     * through, and the other three build one first.
     */
    private final MdsTransactionConfigImportHandler mdsTransactionConfigImportHandler;

    /**
     * Field initializers run before the constructor body, but this lambda reads userResource only
     * when it is applied, so it sees the injected value.
     */
    private final Function<TxMatchRuleEntity, Config.Rule> txMatchRuleEntityToDto = ruleEntity -> {
        // Each mapped rule costs two user lookups, one for the creator and one for the modifier. A
        // list of 10 rules makes 20 getUserById calls.
        Optional<Model.User> createdBy = getUserEntity(ruleEntity.getCreatedBy(), ruleEntity.getAccountId());
        Optional<Model.User> modifiedBy = getUserEntity(ruleEntity.getModifiedBy(), ruleEntity.getAccountId());
        // A user that cannot be resolved leaves that summary name unset instead of failing the
        // whole mapping.
        return TxMatchRuleMapper.toDTO(ruleEntity, ruleBuilder -> {
            // Both user lookups have already run before toDTO is called, so this callback only
            // reads the resolved Optionals and never calls UserResource itself.
            createdBy.ifPresent(
                user -> ruleBuilder.getSummaryBuilder()
                    .setCreatedBy(user.getName()));
            modifiedBy.ifPresent(
                user -> ruleBuilder.getSummaryBuilder()
                    .setUpdatedBy(user.getName()));
        });
    };
    
    /**
     * Assigned in the constructor after the mapping lambda is created, so the lambda must only be
     * applied once construction has finished, as the public methods do.
     */
    private final UserResource userResource;

    /**
     * Private, so outside this class an instance can only come from the injector, which calls this
     * constructor with the five bound dependencies.
     */
    @Inject
    private ConfigResourceImpl(TransactionConfigManager transactionConfigManager, 
                               ScopesManager scopesManager,
                               ConfigEntityChangeHandler configEntityChangeHandler,
                               MdsTransactionConfigImportHandler mdsTransactionConfigImportHandler,
                               UserResource userResource) {
        this.transactionConfigManager = transactionConfigManager;
        this.scopesManager = scopesManager;
        this.configEntityChangeHandler = configEntityChangeHandler;
        this.mdsTransactionConfigImportHandler = mdsTransactionConfigImportHandler;
        this.userResource = userResource;
    }

    //Rules
    @Override
    public Config.OperationResult createRule(Config.Rule rule, ObjectReference scopeRef, ObjectReference appRef) {
        return transactionConfigManager.createRule(rule, scopeRef, appRef);
    }

    @Override
    public Config.OperationResult updateRule(Config.Rule rule, ObjectReference scopeRef, ObjectReference appRef) {
        return transactionConfigManager.updateRule(rule, scopeRef, appRef);
    }

    /**
     * Both delete variants forward the varargs array unchanged; a call with no references passes
     * an empty array, and any difference between the internal and public forms is left to the
     * manager.
     */
    @Override
    public Config.OperationResult deleteRulesInternal(ObjectReference... ruleRefs) {
        return transactionConfigManager.deleteRulesInternal(ruleRefs);
    }

    @Override
    public Config.OperationResult deleteRules(ObjectReference... ruleRefs) {
        return transactionConfigManager.deleteRules(ruleRefs);
    }

    @Override
    public Config.RuleScopeSummaryMapping getRuleMapping(ObjectReference ruleRef) {
        return transactionConfigManager.getRuleMapping(ruleRef);
    }

    @Override
    public Config.RuleScopeSummaryMappingArr getAllRulesSummary(ObjectReference appRef) {
        return transactionConfigManager.getAllRulesSummary(appRef);
    }

    @Override
    public Config.OperationResult updateTierRuleMapping(ObjectReference tierRef, ObjectReference... orderedRuleRefs) {
        // orderedRuleRefs is forwarded as the same array, so the caller's order reaches the
        // manager unchanged.
        return transactionConfigManager.updateTierRuleMapping(tierRef, orderedRuleRefs);
    }

    @Override
    public Config.RuleScopeSummaryMappingArr getRulesForTier(ObjectReference tierObjectRef) {
        return transactionConfigManager.getRulesForTier(tierObjectRef);
    }

    //Rules-End

    //Scopes
    @Override
    public Config.OperationResult createScope(Config.Scope scope, ObjectReference appRef, ObjectReference... ruleRefs) {
        // ruleRefs may be empty; the scope is then passed to the manager with an empty array.
        return scopesManager.createScope(scope, appRef, ruleRefs);
    }

    /**
     * Updates go through transactionConfigManager, while create, delete and the single-scope reads
     * go through scopesManager. Keep this routing when moving logic between the managers.
     */
    @Override
    public Config.OperationResult updateScope(Config.Scope scope,ObjectReference appRef,  ObjectReference... ruleRefs) {
        return transactionConfigManager.updateScope(scope, appRef, ruleRefs);
    }

    @Override
    public Config.OperationResult deleteScopesInternal(ObjectReference... scopeRefs) {
        return scopesManager.deleteScopesInternal(scopeRefs);
    }

    @Override
    public Config.OperationResult deleteScopes(ObjectReference... scopeRefs) {
        return scopesManager.deleteScopes(scopeRefs);
    }

    @Override
    public Config.Scope getScope(ObjectReference scopeRef) {
        return scopesManager.getScope(scopeRef);
    }

    @Override
    public Config.ScopeTierInfo getTiersForScope(ObjectReference scopeRef) {
        return scopesManager.getTiersForScope(scopeRef);
    }

    @Override
    public Config.ScopeArr getAllScopesSummary(ObjectReference appRef) {
        // Like updateScope, this scope read goes to transactionConfigManager rather than
        // scopesManager.
        return transactionConfigManager.getAllScopesSummary(appRef);
    }
    //Scopes-End

    //Rules and Scopes
    @Override
    public Config.RuleArr getRulesDetailForScope(ObjectReference scopeRef) {
        // Unlike most methods here, this one maps the entities itself so that user names are added
        // to each rule.
        List<TxMatchRuleEntity> configRuleEntities = scopesManager.getRulesDetailForScope(scopeRef);
        // Output order matches the entity list order because the sequential stream keeps encounter
        // order; an empty list yields a RuleArr with no rules and makes no user lookups.
        return Config.RuleArr.newBuilder()
            .addAllRules(configRuleEntities.stream()
                .map(txMatchRuleEntityToDto)
                .collect(Collectors.toList()))
            .build();
    }

    @Override
    public Config.TierAndScopeSummaryArr getScopesDetailForRule(ObjectReference ruleRef) {
        // Served by transactionConfigManager, while the opposite direction, the rules of a scope,
        // comes from scopesManager.
        return transactionConfigManager.getScopesDetailForRule(ruleRef);
    }

    //Rules and Scopes-End

    //Generic
    @Override
    public List<Config.Rule> getDefaultRulesForAccount(ObjectReference accountRef) {
        // A null account returns an empty list before the manager is called.
        if (accountRef == null) {
            // Collections.emptyList is immutable, so callers must not add to the returned list in
            // this case.
            return Collections.emptyList();
        }
        List<TxMatchRuleEntity> configRuleEntities = transactionConfigManager.getDefaultRulesForAccount(accountRef);
        // The result is a list built by the collector, one Config.Rule per entity in manager
        // order, unlike the immutable empty list above.
        return configRuleEntities.stream()
            .map(txMatchRuleEntityToDto)
            .collect(Collectors.toList());
    }

    @Override
    public Config.OperationResult updateVersionForTiers(List<ObjectReference> tierRefs) {
        // Version bumps and version reads share configEntityChangeHandler.
        return configEntityChangeHandler.updateVersionForTiers(tierRefs);
    }

    @Override
    public Long getVersionForTier(ObjectReference tierRef) {
        return configEntityChangeHandler.getVersionForTier(tierRef);
    }

    @Override
    public Config.OperationResult createDefaultRulesForApplication(Application application) {
        return transactionConfigManager.createDefaultRulesForApplication(application);
    }

    @Override
    public Config.OperationResult createDefaultRulesForAccount(Model.Account account, List<Config.Rule> ruleList){
        // The default rules are supplied by the caller here, whereas the application variant above
        // takes none.
        return transactionConfigManager.createDefaultRulesForAccount(account, ruleList);
    }

    //Generic-End

    @Override
    public void persistImportedMDSConfigData(TransactionConfigImportDataContainer dataContainer) {
        // Passes the caller's container unchanged, while the map-based overload below calls
        // persistImportedMDSConfigDataWithExisting instead.
        mdsTransactionConfigImportHandler.persistImportedMDSConfigData(dataContainer);
    }

    @Override
    public void persistImportedMDSConfigData(ObjectReference appRef,
                                             Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRuleMap,
                                             Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                                             Map<String, Config.Scope> scopeNameToScopeMap,
                                             Map<String, Config.Scope> existingScopeNameToScopeMap,
                                             Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                                             StringBuilder errorLogs) {
        // All five maps and the log are supplied here, so with non-null inputs every setter in
        // newImportDataContainer runs.
        TransactionConfigImportDataContainer dataContainer = newImportDataContainer(appRef, configRuleKeyToRuleMap,
                existingConfigRuleKeyToRulesMap, scopeNameToScopeMap, existingScopeNameToScopeMap,
                scopeNameToRuleConfigKeyMap, errorLogs);
        mdsTransactionConfigImportHandler.persistImportedMDSConfigDataWithExisting(dataContainer);
    }

    @Override
    public void persistRules(String accountId, ObjectReference appRef,
                             Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRulesMap,
                             Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                             StringBuilder errorLogs) {
        // The account comes from appRef; no scopes are given, so only rules are written.
        TransactionConfigImportDataContainer dataContainer = newImportDataContainer(appRef, configRuleKeyToRulesMap,
                existingConfigRuleKeyToRulesMap, null, null, null, errorLogs);
        // The three scope setters are skipped for this container, leaving only the two rule maps
        // and the log set.
        mdsTransactionConfigImportHandler.persistRules(dataContainer);
    }

    @Override
    public void persistScopes(String accountId, ObjectReference appRef,
                              Map<String, Config.Scope> scopeNameToScopeMap,
                              Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                              Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                              Map<String, Config.Scope> existingScopeNameToScopeMap,
                              StringBuilder errorLogs) {
        // No incoming rules are given, so only clashing scopes are replaced.
        TransactionConfigImportDataContainer dataContainer = newImportDataContainer(appRef, null,
                existingConfigRuleKeyToRulesMap, scopeNameToScopeMap, existingScopeNameToScopeMap,
                scopeNameToRuleConfigKeyMap, errorLogs);
        // Four of the five maps and the log are set; only the incoming rule map is skipped.
        mdsTransactionConfigImportHandler.persistScopes(dataContainer);
    }

    /**
     * Null maps are left as the container's own empty maps. The given maps are shared, so ids of
     * created rules and scopes are seen by the caller.
     */
    private static TransactionConfigImportDataContainer newImportDataContainer(ObjectReference appRef,
            Map<ConfigRuleNaturalKey, Config.Rule> ruleMap, Map<ConfigRuleNaturalKey, Config.Rule> existingRuleMap,
            Map<String, Config.Scope> scopeMap, Map<String, Config.Scope> existingScopeMap,
            Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleKeyMap, StringBuilder errorLogs) {
        // The container starts from appRef alone, and each later setter runs only for a non-null
        // argument. For persistScopes, ruleMap is null, so setRuleConfigKeyToRuleMap is skipped
        // while the other four map setters and setLogMessage run.
        TransactionConfigImportDataContainer dataContainer = new TransactionConfigImportDataContainer(appRef);
        if (ruleMap != null) {
            dataContainer.setRuleConfigKeyToRuleMap(ruleMap);
        }
        if (existingRuleMap != null) {
            dataContainer.setExistingRulesMap(existingRuleMap);
        }
        if (scopeMap != null) {
            dataContainer.setScopeNameToScopeMap(scopeMap);
        }
        if (existingScopeMap != null) {
            dataContainer.setExistingScopeNameToScopeMap(existingScopeMap);
        }
        if (scopeNameToRuleKeyMap != null) {
            dataContainer.setScopeNameToRuleConfigKeyMap(scopeNameToRuleKeyMap);
        }
        // A null errorLogs leaves the container's log as its constructor created it.
        if (errorLogs != null) {
            dataContainer.setLogMessage(errorLogs);
        }
        return dataContainer;
    }

    @Override
    public void deleteAllDataOfApp(ObjectReference appRef) {
        // Only transactionConfigManager is called here; scopesManager takes no part in whole-app
        // deletion.
        transactionConfigManager.deleteAllDataOfApp(appRef);
    }

    /**
     * A null from getUserById becomes an empty Optional, so callers never see null.
     */
    private Optional<Model.User> getUserEntity(UuidEntityId userId, UuidEntityId accountId) {
        // getUserById takes the account id first and the user id second, the reverse of this
        // method's parameter order.
        return Optional.ofNullable(userResource.getUserById(accountId, userId));
    }
}
