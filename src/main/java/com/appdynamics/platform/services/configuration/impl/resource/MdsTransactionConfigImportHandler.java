/*
 * Imports transaction rules and scopes held in a TransactionConfigImportDataContainer through the
 * inherited configResource. The full path first loads the application's current rules (keyed by
 * natural key) and scopes (keyed by name) into the container's existing maps. It then deletes
 * existing entries that clash with incoming ones, creates the incoming rules and finally creates
 * the scopes. Rules must be created before scopes, because each new rule's generated id is written
 * into the existing-rules map, and scope creation reads rule ids from there. Failed creations are
 * logged and appended to the container's log message instead of being thrown, so one bad entry
 * does not stop the rest.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.config.model.ConfigRuleNaturalKey;
import com.appdynamics.platform.services.config.model.TransactionConfigImportDataContainer;
import com.appdynamics.platform.services.configuration.impl.business.ConfigEntityChangeHandler;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MdsTransactionConfigImportHandler extends ConfigEntityChangeHandler {
    private static final Logger logger = LoggerFactory.getLogger(MdsTransactionConfigImportHandler.class.getName());



    /**
     * The order matters: reading first fills the existing maps that clash detection needs, and
     * creating rules before scopes lets each scope find the new ids of its rules.
     */
    public void persistImportedMDSConfigData(TransactionConfigImportDataContainer configData){
        readExistingScopeAndRuleConfigNames(configData);
        deleteClashingRulesAndScopes(configData);
        createRules(configData);
        createScopes(configData);
    }

    /**
     * Like persistImportedMDSConfigData, but the container already holds the existing rules and
     * scopes, so they are not read again.
     */
    public void persistImportedMDSConfigDataWithExisting(TransactionConfigImportDataContainer configData) {
        deleteClashingRulesAndScopes(configData);
        createRules(configData);
        createScopes(configData);
    }

    /**
     * Replaces clashing rules and creates the incoming rules of the container.
     */
    public void persistRules(TransactionConfigImportDataContainer configData) {
        // The shared delete step also removes existing scopes whose names match incoming scopes in
        // the container, not only clashing rules.
        deleteClashingRulesAndScopes(configData);
        createRules(configData);
    }

    /**
     * Replaces clashing scopes and creates the incoming scopes of the container.
     */
    public void persistScopes(TransactionConfigImportDataContainer configData) {
        // Scopes created here can only link rules that are already in the container's
        // existing-rules map. Any other rule key of a scope is dropped.
        deleteClashingRulesAndScopes(configData);
        createScopes(configData);
    }

    /**
     * Collects the ids of existing rules whose natural key matches an incoming rule, and of
     * existing scopes whose name matches an incoming scope, then deletes each kind in one batch
     * call. For example, an existing rule with key K and id "r1" plus an incoming rule with key K
     * sends a delete for "r1". The existing maps themselves are left unchanged here.
     */
    private void deleteClashingRulesAndScopes(TransactionConfigImportDataContainer dataContainer) {
        List<String> ruleIdsToBeDeleted = new ArrayList<>();
        List<String> scopeIdsToBeDeleted = new ArrayList<>();

        // With no existing rules nothing can clash, so both the lookup loop and the delete call
        // are skipped.
        if (dataContainer.getExistingRulesMap().size() > 0) {
            for(ConfigRuleNaturalKey ruleNaturalKeyToBeImported : dataContainer.getRuleConfigKeyToRuleMap().keySet()) {
                //check if natural key exists among the existing rules
                Config.Rule existingRuleToBeDeleted = dataContainer.getExistingRulesMap().get(ruleNaturalKeyToBeImported);
                if(existingRuleToBeDeleted != null) {
                    ruleIdsToBeDeleted.add(existingRuleToBeDeleted.getSummary().getId());
                }
            }
            if(ruleIdsToBeDeleted.size() > 0){
                // Refs carry the account id of the container's application ref and the rule entity
                // type.
                this.configResource.deleteRulesInternal(getRuleRefs(ruleIdsToBeDeleted, dataContainer.getAppRef().getAccountId()));
            }
        }

        //delete existing scopes whose names clash with imported scopes
        if(dataContainer.getExistingScopeNameToScopeMap().size() > 0) {
            // The loop walks the incoming scope names and looks each one up among the existing
            // scopes.
            for(String existingScopeName : dataContainer.getScopeNameToScopeMap().keySet()) {
                Config.Scope existingScopeToBeDeleted = dataContainer.getExistingScopeNameToScopeMap().get(existingScopeName);
                if(existingScopeToBeDeleted != null) {
                    scopeIdsToBeDeleted.add(existingScopeToBeDeleted.getSummary().getId());
                }
            }

            if(scopeIdsToBeDeleted.size() > 0){
                this.configResource.deleteScopesInternal(getScopeRefs(scopeIdsToBeDeleted, dataContainer.getAppRef().getAccountId()));
            }
        }

    }

    //Persist the naturalKeys of all existing rules and scopes in container
    // we need this to check for uniqueness while importing mds config
    private void readExistingScopeAndRuleConfigNames(TransactionConfigImportDataContainer dataContainer) {
        //rules
        Config.RuleScopeSummaryMappingArr rulesAndScopes = this.configResource.getAllRulesSummary(dataContainer.getAppRef());
        // A null summary result or an empty mapping list leaves the existing-rules map untouched.
        if(rulesAndScopes != null) {
            List<Config.RuleScopeSummaryMapping> mappings = rulesAndScopes.getRuleScopeSummaryMappingsList();
            if(mappings != null && !mappings.isEmpty()) {
                for(Config.RuleScopeSummaryMapping mapping : mappings) {
                    // The name defaults to blank, so a mapping whose rule has no summary or no
                    // name is skipped by the blank check below. The description stays null in that
                    // case.
                    String ruleName = "";
                    String ruleDescription = null;
                    if(mapping.hasRule()) {
                        Config.Rule rule = mapping.getRule();
                        if(rule.hasSummary() && rule.getSummary().hasName()) {
                            ruleName = rule.getSummary().getName();
                            ruleDescription = rule.getSummary().getDescription();
                        }
                        if(!StringUtils.isBlank(ruleName)) {
                            //add rule to rules map based on key
                            dataContainer.getExistingRulesMap().put(new ConfigRuleNaturalKey(UuidEntityId.safeGetUUIDEntityId(dataContainer.getAppRef().getId()), ruleName, ruleDescription), rule);
                        }
                    }
                }
            }
        }

        //scope
        Config.ScopeArr scopeArr = this.configResource.getAllScopesSummary(dataContainer.getAppRef());
        if(scopeArr != null) {
            for(Config.Scope scope : scopeArr.getScopesList()) {
                // Scopes are keyed by summary name alone. A later scope with the same name
                // replaces an earlier one in the map.
                dataContainer.getExistingScopeNameToScopeMap().put(scope.getSummary().getName(), scope);
            }
        }

    }


    /**
     * Creates each incoming scope with refs to its rules, skipping entries with a blank name or a
     * null scope. Each scope is recorded in the existing-scope map, and non-success results are
     * logged and appended to the container's log message.
     */
    private void createScopes(TransactionConfigImportDataContainer container) {
        String errorMessage = "";
        for (Map.Entry<String, Config.Scope> entry : container.getScopeNameToScopeMap().entrySet()) {
            String scopeName = entry.getKey();
            if (StringUtils.isBlank(scopeName)) {
                continue;
            }

            Config.Scope scope = entry.getValue();
            if (scope == null) {
                continue;
            }

            //compute the list of rule ids
            List<String> ruleIdsForScope = new LinkedList<>();
            // Rule keys are resolved through the existing-rules map, which after createRules holds
            // the newly generated ids. Keys with a blank name, or with no rule in the map, add
            // nothing, so the scope is created with fewer rule refs.
            Collection<ConfigRuleNaturalKey> ruleNamesForScope = container.getScopeNameToRuleConfigKeyMap().get(scopeName);
            if (ruleNamesForScope != null && !ruleNamesForScope.isEmpty()) {
                for (ConfigRuleNaturalKey ruleForScope : ruleNamesForScope) {
                    if (StringUtils.isBlank(ruleForScope.getName())) {
                        continue;
                    } else {
                        Config.Rule rule = container.getExistingRulesMap().get(ruleForScope);
                        String ruleIdForScope = rule != null ? rule.getSummary().getId() : "";
                        if (!StringUtils.isBlank(ruleIdForScope)) {
                            ruleIdsForScope.add(ruleIdForScope); // if rule was not created then this is empty string
                        }
                    }
                }
            }

            Config.OperationResult result = null;
            // An empty rule-id list yields an empty ref array, so the scope is still created, just
            // with no rules.
            result = this.configResource.createScope(scope, container.getAppRef(), getRuleRefs(ruleIdsForScope, container.getAppRef().getAccountId()));

            copySystemGeneratedIdIntoScope(scope, result);
            if (scope != null) {
                container.getExistingScopeNameToScopeMap().put(scopeName, scope);
            }
            //update log message
            if (result != null && result.hasResultType()) {
                // A typed but non-success result is logged with its warning and error details, and
                // the loop goes on to the next scope.
                if (!result.getResultType().equals(Config.OperationResult.ResultType.SUCCESS)) {
                    errorMessage = "Scope: " + scopeName + " creation is not success " + getResultStringForLogging(result);
                    logger.error(errorMessage);
                    container.getLogMessage().append("\n").append(errorMessage);
                }
            } else {
                // A null result, or one without a result type, gets a generic message because
                // there are no details to report.
                errorMessage = "Result when creating scope: " + scopeName + " is null or empty";
                logger.error(errorMessage);
                container.getLogMessage().append("\n").append(errorMessage);
            }
        }
    }


    /**
     * Creates each incoming rule, skipping blank names and null rules. On success it stores a rule
     * carrying the generated id under the same natural key, replacing the entry that was read
     * before the delete.
     */
    private void createRules(TransactionConfigImportDataContainer container) {
        String errorMessage = "";
        for(Map.Entry<ConfigRuleNaturalKey, Config.Rule> entry : container.getRuleConfigKeyToRuleMap().entrySet()) {
            ConfigRuleNaturalKey ruleConfigKey = entry.getKey();
            String ruleName = ruleConfigKey.getName();

            if(StringUtils.isBlank(ruleName)) {
                continue;
            }

            Config.Rule rule = entry.getValue();
            if(rule == null) {
                continue;
            }

            Config.OperationResult result = null;
            result = this.configResource.createRule(rule, null, container.getAppRef());
            //update container with new id of the created rule if success
            Config.Rule ruleWithGeneratedId = copySystemGeneratedIdIntoRule(rule, result);
            // Only a success whose first summary has the rule type and an id produces a rule, so
            // failed creations leave the map as it was.
            if(ruleWithGeneratedId != null) {
                container.getExistingRulesMap().put(ruleConfigKey, ruleWithGeneratedId);
            }

            //update log message
            if(result != null && result.hasResultType()) {
                // Failures are only logged and appended. Later rules and the scope step still run.
                if (!result.getResultType().equals(Config.OperationResult.ResultType.SUCCESS)) {
                    errorMessage = "Rule: " + ruleName + " creation result is not success: " + getResultStringForLogging(result);
                    logger.error(errorMessage);
                    container.getLogMessage().append("\n").append(errorMessage);
                }
            }
            else {
                errorMessage = "Rule: " + ruleName + " creation result is null or does not have type";
                logger.error(errorMessage);

                container.getLogMessage().append("\n").append(errorMessage);
            }
        }
    }

    //Copies the rule id generated by the system into a new rule protobuf
    //if rule creation fails, return null
    private Config.Rule copySystemGeneratedIdIntoRule(Config.Rule rule, Config.OperationResult result){
        // Only the first success entry is checked. The returned rule holds just a summary with the
        // incoming name plus the id, type and account id from the success, and no other rule
        // fields are copied.
        if(result != null && result.hasResultType() && result.getResultType().equals(Config.OperationResult.ResultType.SUCCESS)) {
            List<Config.MsgWrapper> successes = result.getSuccessesList();
            if(successes == null || successes.isEmpty()) return null;

            Config.MsgWrapper success = successes.get(0);
            if(success == null || !success.hasSummary() || !success.getSummary().hasType() || !success.getSummary().getType().equals(ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID.getIdString())
                    || !success.getSummary().hasId()) {
                return null;
            }
            //copy into new object
            Config.Rule.Builder ruleBuilder = Config.Rule.newBuilder();
            CommonModel.ObjectSummary.Builder builderSummary = CommonModel.ObjectSummary.newBuilder();
            builderSummary.setName(rule.getSummary().getName());
            builderSummary.setId(success.getSummary().getId());
            builderSummary.setType(success.getSummary().getType());
            builderSummary.setAccountId(success.getSummary().getAccountId());
            ruleBuilder.setSummary(builderSummary.build());
            return ruleBuilder.build();
        }

        return null;
    }

    //Copies the scope id generated by the system into a new scope protobuf
    //if scope creation fails, return null
    private Config.Scope copySystemGeneratedIdIntoScope(Config.Scope scope, Config.OperationResult result){
        // Mirrors the rule version but requires the scope entity type. The result holds only a
        // summary with the incoming name and the generated id, type and account id.
        if(result != null && result.hasResultType() && result.getResultType().equals(Config.OperationResult.ResultType.SUCCESS)) {
            List<Config.MsgWrapper> successes = result.getSuccessesList();
            if(successes == null || successes.isEmpty()) return null;

            //only the first success is used
            Config.MsgWrapper success = successes.get(0);
            if(success == null || !success.hasSummary() || !success.getSummary().hasType() || !success.getSummary().getType().equals(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString())
                    || !success.getSummary().hasId()) {
                return null;
            }

            // The builder holds a scope despite its name.
            Config.Scope.Builder ruleBuilder = Config.Scope.newBuilder();
            CommonModel.ObjectSummary.Builder builderSummary = CommonModel.ObjectSummary.newBuilder();
            builderSummary.setName(scope.getSummary().getName());
            builderSummary.setId(success.getSummary().getId());
            builderSummary.setType(success.getSummary().getType());
            builderSummary.setAccountId(success.getSummary().getAccountId());
            ruleBuilder.setSummary(builderSummary.build());
            return ruleBuilder.build();
        }

        return null;
    }

    /**
     * Builds a scope whose summary carries only the given name and the success's id. Type and
     * account id are not set.
     */
    private Config.Scope copyNewIdIntoScope(Config.Scope scope, Config.MsgWrapper success){
        Config.Scope.Builder scopeBuilder = Config.Scope.newBuilder();
        CommonModel.ObjectSummary.Builder builderSummary = CommonModel.ObjectSummary.newBuilder();
        builderSummary.setName(scope.getSummary().getName());
        builderSummary.setId(success.getSummary().getId());
        scopeBuilder.setSummary(builderSummary.build());
        return scopeBuilder.build();
    }

    /**
     * Concatenates warnings first, then errors. Either part is empty when its list is empty.
     */
    private String getResultStringForLogging(Config.OperationResult result) {
        if(result == null) return "";

        return getErrorOrWarningString(result.getWarningsList(), "Warning") + getErrorOrWarningString(result.getFailuresList(), "Error");
    }

    /**
     * Prefixes the type, then adds per entry an optional summary name, each message and a closing
     * ";". For example, a warning named "x" with message "m" gives "WarningSummary=x :Message=m
     * ;".
     */
    private String getErrorOrWarningString(List<Config.MsgWrapper> errorsOrWarnings, String type){
        if(errorsOrWarnings == null || errorsOrWarnings.isEmpty()) return "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(type);
        for(Config.MsgWrapper errorOrWarning : errorsOrWarnings) {
            if(errorOrWarning.hasSummary() && errorOrWarning.getSummary().hasName()) {
                stringBuilder.append("Summary=" + errorOrWarning.getSummary().getName() + " :");
            }
            List<String> messages =errorOrWarning.getMessagesList();
            if(messages != null && !messages.isEmpty()) {
                for(String message : messages) {
                    stringBuilder.append("Message=" + message + " ");
                }
            }
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }

    /**
     * Null or empty input gives an empty array. Null ids are skipped, and every ref gets the rule
     * entity type and the given account id.
     */
    private CommonModel.ObjectReference[] getRuleRefs(List<String> ruleIds, String accountId) {
        if(ruleIds == null || ruleIds.size() < 1)
            return new CommonModel.ObjectReference[0];
        List<CommonModel.ObjectReference> ruleRefs = new LinkedList<>();
        for(String ruleId : ruleIds) {
            if(ruleId != null){
                ruleRefs.add(CommonModel.ObjectReference.newBuilder().setId(ruleId).setType(ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID.getIdString()).setAccountId(accountId).build());
            }
        }
        return ruleRefs.toArray(new CommonModel.ObjectReference[ruleRefs.size()]);
    }

    /**
     * Same as getRuleRefs but typed with the scope entity type id.
     */
    private CommonModel.ObjectReference[] getScopeRefs(List<String> scopeIds, String accountId) {
        if(scopeIds == null || scopeIds.size() < 1)
            return new CommonModel.ObjectReference[0];
        List<CommonModel.ObjectReference> scopeRefs = new LinkedList<>();
        for(String scopeId : scopeIds) {
            if(scopeId != null){
                scopeRefs.add(CommonModel.ObjectReference.newBuilder().setId(scopeId).setType(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString()).setAccountId(accountId).build());
            }
        }
        return scopeRefs.toArray(new CommonModel.ObjectReference[scopeRefs.size()]);
    }


}
