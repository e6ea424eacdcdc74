/*
 * Bundles the state of one transaction-configuration import into an application: rules keyed by
 * natural key, scopes by name, the rule keys each scope lists, the rules and scopes that already
 * exist, a tier name lookup and a log. The constructor creates empty HashMaps for the five rule
 * and scope maps, so their getters return non-null maps unless a setter replaces them. Getters
 * hand out the live maps and builder, so callers fill them in place and the import reads them
 * directly.
 */
package com.appdynamics.platform.services.config.model;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TransactionConfigImportDataContainer {

    /**
     * Stays 0 until set.
     */
    private long legacyAppId;
    private CommonModel.ObjectReference appRef;
    /**
     * Not created by the constructor, so it stays null until a setter assigns it.
     */
    private Map<String , String > tierNameToTierIdMap;
    private Map<ConfigRuleNaturalKey, Config.Rule> ruleConfigKeyToRuleMap;
    private Map<String , Config.Scope> scopeNameToScopeMap;
    /**
     * Each scope name maps to a collection of rule keys, and one key may appear under several
     * scopes.
     */
    private Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap;
    private Map<ConfigRuleNaturalKey, Config.Rule> existingRulesMap;
    private Map<String, Config.Scope> existingScopeNameToScopeMap;

    /**
     * The same instance is given to the import as its error log, so its text afterwards includes
     * what the import appended.
     */
    private StringBuilder logMessage = new StringBuilder();


    public TransactionConfigImportDataContainer(CommonModel.ObjectReference appRef) {
        this.ruleConfigKeyToRuleMap = new HashMap<>();
        this.scopeNameToScopeMap = new HashMap<String, Config.Scope>();
        this.scopeNameToRuleConfigKeyMap = new HashMap<String, Collection<ConfigRuleNaturalKey>>();
        this.existingRulesMap = new HashMap<ConfigRuleNaturalKey, Config.Rule>();
        this.existingScopeNameToScopeMap = new HashMap<>();
        this.appRef = appRef;
    }

    public long getLegacyAppId() {
        return legacyAppId;
    }

    public void setLegacyAppId(long legacyAppId) {
        this.legacyAppId = legacyAppId;
    }

    public CommonModel.ObjectReference getAppRef() {
        return appRef;
    }

    public void setAppRef(CommonModel.ObjectReference appRef) {
        this.appRef = appRef;
    }

    public Map<String , String > getTierNameToTierIdMap() {
        return tierNameToTierIdMap;
    }

    public void setTierNameToTierIdMap(Map<String , String > tierNameToTierIdMap) {
        this.tierNameToTierIdMap = tierNameToTierIdMap;
    }

    public Map<ConfigRuleNaturalKey, Config.Rule> getRuleConfigKeyToRuleMap() {
        return ruleConfigKeyToRuleMap;
    }

    /**
     * Setters store the given reference without copying, so later changes made through the
     * caller's map show up here.
     */
    public void setRuleConfigKeyToRuleMap(Map<ConfigRuleNaturalKey, Config.Rule> ruleConfigKeyToRuleMap) {
        this.ruleConfigKeyToRuleMap = ruleConfigKeyToRuleMap;
    }

    public Map<String , Config.Scope> getScopeNameToScopeMap() {
        return scopeNameToScopeMap;
    }

    public void setScopeNameToScopeMap(Map<String , Config.Scope> scopeNameToScopeMap) {
        this.scopeNameToScopeMap = scopeNameToScopeMap;
    }

    public Map<ConfigRuleNaturalKey, Config.Rule> getExistingRulesMap() {
        return existingRulesMap;
    }

    public void setExistingRulesMap(Map<ConfigRuleNaturalKey, Config.Rule> existingRulesMap) {
        this.existingRulesMap = existingRulesMap;
    }

    public Map<String, Config.Scope> getExistingScopeNameToScopeMap() {
        return existingScopeNameToScopeMap;
    }

    public void setExistingScopeNameToScopeMap(Map<String, Config.Scope> existingScopeNameToScopeIdMap) {
        this.existingScopeNameToScopeMap = existingScopeNameToScopeIdMap;
    }

    public Map<String, Collection<ConfigRuleNaturalKey>> getScopeNameToRuleConfigKeyMap() {
        return scopeNameToRuleConfigKeyMap;
    }

    public void setScopeNameToRuleConfigKeyMap(Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap) {
        this.scopeNameToRuleConfigKeyMap = scopeNameToRuleConfigKeyMap;
    }

    public StringBuilder getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(StringBuilder logMessage) {
        this.logMessage = logMessage;
    }
}
