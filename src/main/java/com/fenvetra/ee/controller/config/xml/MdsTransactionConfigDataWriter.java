/*
 * Writes an application's transaction-matching rules, and the scopes they belong to, as XML under
 * a given DOM element. Rule summaries and scopes come from a shared import/export handler. The
 * export hook writes everything for an Application object under a new "mds-config-data" element.
 * addTransactionMatchConfig instead narrows the caller's mappings by rule name, entry point type,
 * match rule type and scope before writing. Both paths write a scope list, a rule list and a
 * scope-to-rule mapping list, except that filtering by scope writes only the rule list.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleScopeSummaryMapping;
import appdynamics.pb.Config.RuleScopeSummaryMappingArr;
import appdynamics.pb.Config.Scope;
import appdynamics.pb.Config.ScopeArr;
import appdynamics.pb.Config.TxMatchRule;

import org.w3c.dom.Element;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.hubspot.jackson.datatype.protobuf.ProtobufModule;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.beans.AppImportMDSData;
import com.fenvetra.ee.controller.config.xml.ConfigXmlTranslator.EntryPointType;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MdsTransactionConfigDataWriter {

    private static final String SCOPE_RULE_MAPPING_LIST_ROOT_ELEMENT = "scope-rule-mapping-list";
    private static final String RULE_LIST_ELEMENT = "rule-list";

    private static final String RULE_ROOT_ELEMENT = "rule";

    private static final String SCOPE_LIST_ELEMENT = "scope-list";

    /**
     * Attribute names that addRule sets on each "rule" element.
     */
    private static final String RULE_TYPE_ATTR = "rule-type";
    private static final String RULE_NAME_ATTR = "rule-name";
    private static final String RULE_DESCRIPTION_ATTR = "rule-description";
    private static final String RULE_ENABLED_ATTR = "enabled";
    private static final String RULE_PRIORITY_ATTR = "priority";
    private static final String RULE_VERSION_ATTR = "version";
    private static final String RULE_AGENT_TYPE_ATTR = "agent-type";
    private static final String TX_MATCH_RULE_ELEMENT = "tx-match-rule";

    private final XMLWriter xmlWriter;
    private final ILoggerWrapper logger;
    private final MdsConfigDataWriterHelper mdsConfigDataWriterHelper;

    /**
     * The handler is static, so every instance shares one reference; the four-argument constructor
     * replaces it for all instances, while the three-argument constructor leaves whatever was set
     * before.
     */
    @Inject
    private static MdsConfigImportExportHandler mdsConfigImportExportHandler;
    
    /**
     * Package-private; the factory in this package calls it with its single injected helper.
     */
    MdsTransactionConfigDataWriter(XMLWriter xmlWriter, ILoggerWrapper logger,
            MdsConfigDataWriterHelper mdsConfigDataWriterHelper) {
        this.xmlWriter = xmlWriter;
        this.logger = logger;
        this.mdsConfigDataWriterHelper = mdsConfigDataWriterHelper;
    }

    @VisibleForTesting
    MdsTransactionConfigDataWriter(XMLWriter xmlWriter, ILoggerWrapper logger,
            MdsConfigDataWriterHelper mdsConfigDataWriterHelper, MdsConfigImportExportHandler mdsConfigImportExportHandler) {
        this.xmlWriter = xmlWriter;
        this.logger = logger;
        this.mdsConfigDataWriterHelper = mdsConfigDataWriterHelper;
        MdsTransactionConfigDataWriter.mdsConfigImportExportHandler =  mdsConfigImportExportHandler;
    }
    /**
     * Only an object whose runtime class is exactly Application is written, because equals
     * compares classes rather than testing instanceof; any other object, including a subclass,
     * writes nothing.
     */
    public void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception {
        if (object.getClass().equals(Application.class)) {
            addAppLevelMDSConfig(parentEle, object.getId());
        }
    }

    /**
     * Returns before creating any element when the handler yields null or no mappings, so an
     * application without rules leaves the parent untouched.
     */
    private void addAppLevelMDSConfig(Element parent, long appId) throws Exception {
        RuleScopeSummaryMappingArr rulesAndScopes = mdsConfigImportExportHandler.getAllRulesSummary(appId);
        if (rulesAndScopes == null) {
            return;
        }

        List<RuleScopeSummaryMapping> mappings = rulesAndScopes.getRuleScopeSummaryMappingsList();
        if (mappings == null || mappings.isEmpty()) {
            return;
        }
        Element mdsConfigDataRootElement =
                xmlWriter.createElement("mds-config-data", parent);

        ScopeArr scopeArr = mdsConfigImportExportHandler.getAllScopes(appId);
        Map<String, Scope> scopeMap = mdsConfigDataWriterHelper.getScopeIdToScopeMap(scopeArr);
        // Starts empty and is handed to addAllScopes before generateScopeNamesToRulesMap reads it,
        // so the scope step must run first for scope ids in the mappings to resolve to names.
        Map<String, String> scopeIdToScopeNameMap = new HashMap<>();
        Element scopeListElement = xmlWriter.createElement(SCOPE_LIST_ELEMENT, mdsConfigDataRootElement);
        mdsConfigDataWriterHelper.addAllScopes(this.xmlWriter, scopeListElement, scopeMap, scopeIdToScopeNameMap);

        Element ruleListElement = xmlWriter.createElement(RULE_LIST_ELEMENT, mdsConfigDataRootElement);
        addAllRules(ruleListElement, mappings);

        Map<String, List<Rule>> scopeNameToRulesMap = generateScopeNamesToRulesMap(mappings, scopeIdToScopeNameMap);
        Element mappingListElement =
                xmlWriter.createElement(SCOPE_RULE_MAPPING_LIST_ROOT_ELEMENT, mdsConfigDataRootElement);
        mdsConfigDataWriterHelper.addScopeRuleMappings(this.xmlWriter, mappingListElement, scopeNameToRulesMap);
    }

    /**
     * Writes one "rule" element per mapping that carries a rule, in list order; mappings without a
     * rule are skipped, and a rule appearing in two mappings is written twice.
     */
    private void addAllRules(Element rulesElement, List<RuleScopeSummaryMapping> mappings) throws Exception {
        for (RuleScopeSummaryMapping mapping : mappings) {
            if (mapping.hasRule()) {
                Rule rule = mapping.getRule();
                if (rule != null) {
                    Element ruleRootElement = xmlWriter.createElement(RULE_ROOT_ELEMENT, rulesElement);
                    addRule(rule, ruleRootElement);
                }
            }
        }
    }



    /**
     * Each attribute is set only when its field is present on the message, so unset fields are
     * absent rather than written as defaults. Numeric and boolean fields go through
     * String.valueOf; for example, priority 5 becomes "5". The match rule becomes a child text
     * element holding JSON.
     */
    private void addRule(Rule rule, Element parent) throws Exception {
        if (rule.hasType()) {
            parent.setAttribute(RULE_TYPE_ATTR, rule.getType().name());
        }
        if (rule.hasSummary()) {
            ObjectSummary objectSummary = rule.getSummary();
            if (objectSummary != null) {
                if(objectSummary.hasName()) {
                    parent.setAttribute(RULE_NAME_ATTR, objectSummary.getName());
                }
                if(objectSummary.hasDescription()){
                    parent.setAttribute(RULE_DESCRIPTION_ATTR, objectSummary.getDescription());
                }
            }
        }

        if (rule.hasEnabled()) {
            parent.setAttribute(RULE_ENABLED_ATTR, String.valueOf(rule.getEnabled()));
        }
        if (rule.hasPriority()) {
            parent.setAttribute(RULE_PRIORITY_ATTR, String.valueOf(rule.getPriority()));
        }
        if (rule.hasVersion()) {
            parent.setAttribute(RULE_VERSION_ATTR, String.valueOf(rule.getVersion()));
        }
        if (rule.hasAgentType()) {
            parent.setAttribute(RULE_AGENT_TYPE_ATTR, rule.getAgentType());
        }
        if (rule.hasTxMatchRule()) {
            TxMatchRule txMatchRule = rule.getTxMatchRule();
            if(txMatchRule != null) {
                String jSonRuleString = "";
                // A new mapper is built for every rule that has a match rule.
                ObjectMapper mapper = new ObjectMapper();
                mapper.registerModule(new ProtobufModule()); // Without this TXCustomRule will not be serialized because it is a protobuf message
                jSonRuleString = mapper.writeValueAsString(txMatchRule);
                xmlWriter.addTextNode(parent, TX_MATCH_RULE_ELEMENT, jSonRuleString);
            }
        }
    }

    /**
     * Rules without a summary name are skipped, and scope ids with no entry in
     * scopeIdToScopeNameMap are dropped. For example, rule R listed under scope ids s1 and s2,
     * named A and B, yields A→[R] and B→[R]. The returned map is an immutable copy, but the lists
     * inside it are still the ArrayLists built here.
     */
    private Map<String, List<Rule>> generateScopeNamesToRulesMap(List<RuleScopeSummaryMapping> mappings,
                                                                 Map<String, String> scopeIdToScopeNameMap) {
        Map<String, List<Rule>> scopeNameToRulesMap = new HashMap<>();
        for (RuleScopeSummaryMapping mapping : mappings) {
            if (!mapping.hasRule()) continue;

            String ruleName = null;
            Rule rule = mapping.getRule();

            if (!rule.hasSummary()) continue;
            ObjectSummary ruleSummary = rule.getSummary();
            if (ruleSummary != null && ruleSummary.hasName()) {
                ruleName = ruleSummary.getName();
            }
            if (ruleName == null) continue;

            List<ObjectShortSummary> scopesSummaries = mapping.getScopeSummariesList();
            if (scopesSummaries != null) {
                for (ObjectShortSummary scopeSummary : scopesSummaries) {
                    if (scopeSummary == null || !scopeSummary.hasId()) continue;

                    String scopeName = scopeIdToScopeNameMap.get(scopeSummary.getId());
                    if (scopeName != null) {
                        List<Rule> ruleList = scopeNameToRulesMap.get(scopeName);
                        if (ruleList == null) {
                            ruleList = new ArrayList<>();
                            scopeNameToRulesMap.put(scopeName, ruleList);
                        }
                        ruleList.add(rule);
                    }
                }
            }
        }
        return ImmutableMap.copyOf(scopeNameToRulesMap);
    }

    /**
     * Filtering runs in a fixed order: rule name, then entry point type, then match rule type,
     * then scope. Each stage that empties the list throws an IllegalArgumentException that names
     * the failing filter. The match rule type is required, while the other filters apply only when
     * they are non-null.
     */
    public void addTransactionMatchConfig(Element rootElement, long appId, List<RuleScopeSummaryMapping> mappings,
                                          MDSConfigExportFilter mdsConfigExportFilter) throws Exception {

        String scopeName = mdsConfigExportFilter.getScopeName();
        TxMatchRule.Type transactionConfigType = mdsConfigExportFilter.getTransactionConfigType();
        EntryPointType entryPointType = mdsConfigExportFilter.getEntryPointType();
        String ruleName = mdsConfigExportFilter.getRuleName();
        Preconditions.checkArgument(mappings != null, "mappings is null");
        Preconditions.checkArgument(rootElement != null, "rootElement is null");
        Preconditions.checkArgument(transactionConfigType != null, "txMatchRuleType is null");

        // The returned data is used only as a presence check; when it is null, the method logs and
        // returns without writing anything or throwing, before the mappings are validated.
        AppImportMDSData appImportMDSData = mdsConfigImportExportHandler.getMdsAppImportData(appId);
        if (appImportMDSData == null) {
            this.logger.log("Could not get App Import MDS data for appId: " + appId);
            return;
        }
        if (mappings.isEmpty()) {
            throw new IllegalArgumentException("The are no rules for the given application: " + appId);
        }
        // If a rule name has been specified, then validate that only the rules having the specified names are present in the mappings
        if (ruleName != null) {
            mappings = filterRulesByRuleName(mappings, ruleName);
            if (mappings.isEmpty()) {
                throw new IllegalArgumentException("There are no rules that match ruleName: " + ruleName + "for the given application: " + appId + ". Please check the parameters in your command");
            }
        }
        // If an entry point type has been specified, then validate that only the rules having the specified types are present in the mappings
        if (entryPointType != null) {
            mappings = filterRulesByTxEntryPointType(mappings, entryPointType);
            if (mappings.isEmpty()) {
                throw new IllegalArgumentException("There are no rules that match entry point type: " + entryPointType + "for the given application: " + appId + ". Please check the parameters in your command");
            }
        }
        // Filter the rules matching the given transaction config type
        mappings = filterRulesByTxMatchRuleType(mappings, transactionConfigType);
        if (mappings.isEmpty()) {
            throw new IllegalArgumentException("There are no rules that match rule type: " + transactionConfigType + "for the given application: " + appId + ". Please check the parameters in your command");
        }
        // Generate the map from the scope names to the list of rules that belong to the scope
        Map<String, List<Rule>> scopeNameToRulesMap = generateScopeNamesToRulesMap(mappings, mdsConfigDataWriterHelper.getScopeIdToScopeNameMap(mappings));
        // Generate the map from the scope names to the scope objects
        Map<String, Scope> scopeMap = getScopesForScopeNamesMap(appId, scopeNameToRulesMap.keySet());

        // Filter the mappings so that only the ones in the specified scope are present
        if (scopeName != null) {
            // Both maps were built from the already filtered mappings, so a scope that holds only
            // filtered-out rules has no entry here; this filter then returns an empty list and the
            // exception below is thrown.
            mappings = filterRulesByScope(mappings, scopeName, scopeNameToRulesMap);
            if (mappings.isEmpty()) {
                throw new IllegalArgumentException("The are no rules in the scope: " + scopeName + " in the given application: " + appId);
            }
            // Add only the filtered rules (the scope will not be written in this case)
            Element ruleListElement = xmlWriter.createElement(RULE_LIST_ELEMENT, rootElement);
            // Only the rule elements are written in this branch, so the output carries neither
            // scope definitions nor scope membership.
            addAllRules(ruleListElement, mappings);
        } else {
            // Add all scopes
            Element scopeListElement =
                    xmlWriter.createElement(SCOPE_LIST_ELEMENT, rootElement);
            // Only scopes named by at least one remaining rule are written, because scopeMap was
            // restricted to the keys of scopeNameToRulesMap.
            mdsConfigDataWriterHelper.addAllScopes(this.xmlWriter, scopeListElement, scopeMap);

            // Add all rules
            Element ruleListElement =
                    xmlWriter.createElement(RULE_LIST_ELEMENT, rootElement);
            // The rule list and mapping list are written after the scope list, mirroring the
            // element order used by addAppLevelMDSConfig.
            addAllRules(ruleListElement, mappings);

            // Add the mappings between the rules and their scopes
            Element mappingListElement =
                    xmlWriter.createElement(SCOPE_RULE_MAPPING_LIST_ROOT_ELEMENT, rootElement);
            mdsConfigDataWriterHelper.addScopeRuleMappings(this.xmlWriter, mappingListElement, scopeNameToRulesMap);
        }
    }

    /**
     * Keeps mappings whose rule's match rule type is the requested enum constant, in their
     * original order, and collects them into a new list.
     */
    private List<RuleScopeSummaryMapping> filterRulesByTxMatchRuleType(List<RuleScopeSummaryMapping> mappings, TxMatchRule.Type txMatchRuleType) {
        return mappings.stream().filter(m -> m.getRule() != null && m.getRule().getTxMatchRule() != null && m.getRule().getTxMatchRule().getType() == txMatchRuleType).collect(Collectors.toList());
    }

    /**
     * Compares summary names with equals, so the match is exact and case-sensitive.
     */
    private List<RuleScopeSummaryMapping> filterRulesByRuleName(List<RuleScopeSummaryMapping> mappings, String ruleName) {
        return mappings.stream().filter(m -> m.getRule() != null && m.getRule().getTxMatchRule() != null && m.getRule().getSummary().getName().equals(ruleName)).collect(Collectors.toList());
    }

    /**
     * Matches when the custom rule's entry point type string equals entryPointType.toString(); any
     * difference in case or spelling excludes the rule.
     */
    private List<RuleScopeSummaryMapping> filterRulesByTxEntryPointType(List<RuleScopeSummaryMapping> mappings, EntryPointType entryPointType) {
        return mappings.stream().filter(m -> m.getRule() != null && m.getRule().getTxMatchRule() != null &&
                m.getRule().getTxMatchRule().getTxCustomRule().getTxEntryPointType().equals(entryPointType.toString()))
                .collect(Collectors.toList());
    }

    /**
     * Fetches all scopes for the application again and keeps those whose summary name is in
     * scopeNames; scopes without a summary are skipped. If two kept scopes share a name, the Guava
     * builder throws IllegalArgumentException on build for the duplicate key.
     */
    private Map<String, Scope> getScopesForScopeNamesMap(long appId, Set<String> scopeNames) {
        ImmutableMap.Builder<String, Scope> scopeMap = ImmutableMap.builder();
        ScopeArr scopeArr = mdsConfigImportExportHandler.getAllScopes(appId);
        if (scopeArr != null) {
            List<Scope> scopeList = scopeArr.getScopesList();
            if (scopeList != null) {
                for (Scope scope : scopeList) {
                    if (scope != null && scope.hasSummary()) {
                        String scopeName = scope.getSummary().getName();
                        if (scopeNames.contains(scopeName)) {
                            scopeMap.put(scopeName, scope);
                        }
                    }
                }
            }
        }
        return scopeMap.build();
    }

    /**
     * A scope name absent from the map yields an empty list, which the caller turns into an
     * exception. Otherwise a mapping is kept when its rule is contained in that scope's list.
     * Because protobuf messages compare by value, an identical rule in another mapping also
     * matches.
     */
    private List<RuleScopeSummaryMapping> filterRulesByScope(List<RuleScopeSummaryMapping> mappings, String scopeName, Map<String, List<Rule>> scopeNameToRulesMap) {
        List<Rule> ruleList = scopeNameToRulesMap.get(scopeName);
        if (ruleList == null) {
            return Collections.emptyList();
        }
        return mappings.stream().filter(m -> {
            if (ruleList.contains(m.getRule())) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());

    }

    /**
     * Returns the writer passed at construction, for code in this package.
     */
    XMLWriter getXmlWriter() {
        return xmlWriter;
    }

}
