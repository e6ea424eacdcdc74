/*
 * Imports transaction-configuration rules and scopes from an application import XML into the
 * target application as protobuf Rule and Scope messages. onConfigObjectBatchImport reads the
 * mds-config-enabled attribute, and importIntoApplication checks that the target application
 * accepts this data before it hands the mds-config-data element to onConfigObjectImport. That
 * method parses the rules, keyed by application id, name and description, and the scopes, keyed by
 * name, and reads which rules belong to which scope. It may filter them, then merges each scope's
 * existing rules into its rule keys and persists rules before scopes through the import/export
 * handler. Rules and scopes that match existing ones take over the existing id and version, which
 * lets the handler update them in place.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;
import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleScopeSummaryMapping;
import appdynamics.pb.Config.RuleScopeSummaryMappingArr;
import appdynamics.pb.Config.Scope;
import appdynamics.pb.Config.TxMatchRule;
import appdynamics.pb.Config.TxMatchRule.Type;

import org.w3c.dom.Element;
import com.appdynamics.platform.configuration.translation.TranslationConstants;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary;
import com.appdynamics.platform.services.config.model.ConfigRuleNaturalKey;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.hubspot.jackson.datatype.protobuf.ProtobufModule;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.beans.AppImportMDSData;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.config.xml.ConfigXmlTranslator.EntryPointType;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.util.StringUtil;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * This class is used for importing Rules and Scopes of MDS Config.
 */
public class MdsTransactionConfigDataReader implements IApplicationBatchReader {

    /**
     * Receives the progress messages and the per-item failures; when a rule or scope cannot be
     * parsed, the exception is logged here and that item is skipped.
     */
    private final ILoggerWrapper logger;
    /**
     * Supplies the application reference, the target application's existing rules and scopes, the
     * single-scope map, and the scope parsing that onConfigObjectImport actually uses.
     */
    private final MdsConfigDataReaderHelper mdsConfigDataReaderHelper;
    /**
     * Used to look up the target application by id and to ask whether this transaction
     * configuration is enabled for an existing application.
     */
    private final IApplicationManagerInternal applicationManager;
    /**
     * Provides the per-application import data, the existing rule-to-scope mappings, the setting
     * for new applications, and the actual persisting of rules and scopes.
     */
    private final MdsConfigImportExportHandler mdsConfigImportExportHandler;

    /**
     * Package-private, so instances are built inside this package with all four collaborators
     * supplied; none of them is null-checked here.
     */
    MdsTransactionConfigDataReader(ILoggerWrapper logger, IApplicationManagerInternal applicationManager,
                                   MdsConfigDataReaderHelper mdsConfigDataReaderHelper,
                                   MdsConfigImportExportHandler mdsConfigImportExportHandler) {
        this.logger = logger;
        this.applicationManager = applicationManager;
        this.mdsConfigDataReaderHelper = mdsConfigDataReaderHelper;
        this.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
    }

    /**
     * Each scope-rule-mapping element carries a scope-name attribute and child rule elements that
     * name the scope's rules by rule-name and rule-description.
     */
    public static final String SCOPE_RULE_MAPPING_LIST_ROOT_ELEMENT = "scope-rule-mapping-list";
    public static final String SCOPE_RULE_MAPPING_ROOT_ELEMENT = "scope-rule-mapping";

    /**
     * rule-list and scope-list are looked up as direct children of the mds-config-data element,
     * and each holds its rule or scope elements as direct children.
     */
    public static final String RULE_LIST_ELEMENT = "rule-list";
    public static final String RULE_ROOT_ELEMENT = "rule";
    public static final String SCOPE_LIST_ELEMENT = "scope-list";
    public static final String SCOPE_ROOT_ELEMENT = "scope";

    // Scope data mapping
    public static final String SCOPE_TYPE_ATTR = "scope-type";
    /**
     * scope-type must exactly match a Scope.Type constant name because it is passed to valueOf;
     * scope-name is the key that imported scopes are matched on against existing scopes.
     */
    public static final String SCOPE_NAME_ATTR = "scope-name";
    public static final String SCOPE_DESCRIPTION_ATTR = "scope-description";
    public static final String SCOPE_VERSION_ATTR = "scope-version";

    /**
     * included-tiers is read only for SELECTED_TIERS scopes and excluded-tiers only for
     * ALL_TIERS_IN_APP_EXCEPT scopes; each contains tier-name elements that are resolved to tier
     * ids.
     */
    public static final String INCLUDED_TIERS_ELEMENT = "included-tiers";
    public static final String EXCLUDED_TIERS_ELEMENT = "excluded-tiers";
    public static final String TIER_NAME_ELEMENT = "tier-name";

    // Rule data mapping
    public static final String RULE_TYPE_ATTR = "rule-type";
    /**
     * Rule name and description, together with the application id, form the natural key that
     * matches an imported rule to an existing one, so editing either value in the file produces a
     * new rule instead of an update.
     */
    public static final String RULE_NAME_ATTR = "rule-name";
    public static final String RULE_DESCRIPTION_ATTR = "rule-description";
    public static final String RULE_ENABLED_ATTR = "enabled";
    public static final String RULE_PRIORITY_ATTR = "priority";
    public static final String RULE_VERSION_ATTR = "version";
    public static final String RULE_AGENT_TYPE_ATTR = "agent-type";
    /**
     * The text of this element is JSON, not nested XML, and Jackson reads it into a TxMatchRule
     * message.
     */
    public static final String TX_MATCH_RULE_ELEMENT = "tx-match-rule";

    /**
     * Builds one Rule from a rule element. When the natural key is already in the existing map,
     * the existing id and version are copied; otherwise the version comes from the file when
     * present. Optional attributes are set only when non-blank, so missing ones keep the protobuf
     * defaults. An unknown rule type, a non-numeric priority or version, or malformed match JSON
     * throws, and parseRulesFromXml then drops just this rule.
     */
    private Rule extractRuleFromXml(Element ruleRootElement, String accountId,
                                    Map<ConfigRuleNaturalKey, Rule> existingConfigRuleKeyToRuleMap,
                                    ConfigRuleNaturalKey ruleConfigKey)
            throws Exception {

        String ruleName = ruleRootElement.getAttribute(RULE_NAME_ATTR);
        String description = ruleRootElement.getAttribute(RULE_DESCRIPTION_ATTR);

        Rule.Builder builder = Rule.newBuilder();
        ObjectSummary.Builder builderSummary = ObjectSummary.newBuilder();

        // Reusing the stored id and version makes the persisted rule an update of the existing one
        // rather than a second rule with the same name and description.
        if (existingConfigRuleKeyToRuleMap.containsKey(ruleConfigKey)) {
            Rule ruleToBeUpdated = existingConfigRuleKeyToRuleMap.get(ruleConfigKey);
            builderSummary.setId(ruleToBeUpdated.getSummary().getId());
            // version needs to be specified for an existing rule
            builder.setVersion(ruleToBeUpdated.getVersion());
        } else {
            builderSummary.setId("");
            // version may be specified with null value
            String versionString = ruleRootElement.getAttribute(RULE_VERSION_ATTR);
            // The check is isEmpty, not isBlank, so a whitespace-only version still reaches
            // parseInt; that throws NumberFormatException and the rule is skipped.
            if (!StringUtils.isEmpty(versionString)) {
                builder.setVersion(Integer.parseInt(versionString));
            }
        }

        builderSummary.setType(TranslationConstants.RULE_TYPE);
        builderSummary.setName(ruleName);
        // Account id is set only when non-blank, unlike scopes, where extractScopeFromXml sets it
        // unconditionally.
        if (!StringUtils.isBlank(accountId))
            builderSummary.setAccountId(accountId);

        if (!StringUtils.isBlank(description))
            builderSummary.setDescription(description);

        builder.setSummary(builderSummary);

        String ruleTypeString = ruleRootElement.getAttribute(RULE_TYPE_ATTR);
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not a
        // Config.Rule.Type constant.
        if (!StringUtils.isBlank(ruleTypeString))
            builder.setType(Config.Rule.Type.valueOf(ruleTypeString));

        String enabledString = ruleRootElement.getAttribute(RULE_ENABLED_ATTR);
        // Boolean.parseBoolean returns true only for "true" in any case, so any other non-blank
        // value, such as "yes", explicitly sets enabled to false.
        if (!StringUtils.isBlank(enabledString))
            builder.setEnabled(Boolean.parseBoolean(enabledString));

        String priorityString = ruleRootElement.getAttribute(RULE_PRIORITY_ATTR);
        // A numeric string such as "10" gives priority 10; a value like "high" throws
        // NumberFormatException and the whole rule is skipped.
        if (!StringUtils.isBlank(priorityString))
            builder.setPriority(Integer.parseInt(priorityString));

        String agentTypeString = ruleRootElement.getAttribute(RULE_AGENT_TYPE_ATTR);
        if (!StringUtils.isBlank(agentTypeString))
            builder.setAgentType(agentTypeString);

        // Only the first direct tx-match-rule child is read; without one, the rule is built with
        // no match rule set.
        Element txMatchRuleElement = XMLParseUtility.getFirstDirectChildUnderWithName(ruleRootElement, TX_MATCH_RULE_ELEMENT);

        if (txMatchRuleElement!=null) {

            String jSonString = XMLParseUtility.getElementValue(txMatchRuleElement);
            // A fresh ObjectMapper is created for each rule, and it needs the protobuf module
            // registered so that Jackson can construct the TxMatchRule message from JSON.
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new ProtobufModule());

            TxMatchRule txMatchRule = mapper.readValue(jSonString, TxMatchRule.class);
            builder.setTxMatchRule(txMatchRule);
        }

        return builder.build();
    }

    /**
     * Map put semantics apply: if two rule elements share a name and description, the one later in
     * the file replaces the earlier.
     */
    private void writeToRuleConfigKeyToRuleMap(Map<ConfigRuleNaturalKey, Rule> configRuleKeyToRuleMap, ConfigRuleNaturalKey ruleConfigKey, Rule rule) {
        configRuleKeyToRuleMap.put(ruleConfigKey, rule);
    }

    /**
     * Mapping entries in getScopeNameToRuleConfigKeyMap and existing rules in
     * addExistingRulesToScopeNameToRuleConfigKeyMap build their keys from the same three values,
     * which is how a scope's rule list lines up with the parsed rules.
     */
    private ConfigRuleNaturalKey getConfigRuleNaturalKey(Element ruleRootElement, String appId) {

        String ruleName = ruleRootElement.getAttribute(RULE_NAME_ATTR);
        String description = ruleRootElement.getAttribute(RULE_DESCRIPTION_ATTR);
        return new ConfigRuleNaturalKey(UuidEntityId.safeGetUUIDEntityId(appId), ruleName, description);
    }

    /**
     * Builds one Scope from a scope element, returning null when the name or type is blank. An
     * existing scope of the same name contributes its id and version; a new scope gets a random
     * UUID id, so it is identifiable before it is persisted. Tier names are turned into tier
     * references through tierNameToTierIdMap, and only for the two tier-list scope types.
     */
    private Scope extractScopeFromXml(Element scopeRootElement, String accountId,
                                      Map<String, Scope> existingScopeNameToScopeMap,
                                      Map<String, String> tierNameToTierIdMap) {

        final String scopeName = scopeRootElement.getAttribute(SCOPE_NAME_ATTR);

        if (StringUtils.isBlank(scopeName))
            return null;

        final Scope.Builder builder = Scope.newBuilder();

        String scopeTypeString = scopeRootElement.getAttribute(SCOPE_TYPE_ATTR);
        if (StringUtils.isBlank(scopeTypeString))
            return null;

        // An unrecognised type name throws IllegalArgumentException, which parseScopesFromXml
        // catches and logs.
        final Scope.Type scopeType = Scope.Type.valueOf(scopeTypeString);
        builder.setType(scopeType);

        ObjectSummary.Builder builderSummary = ObjectSummary.newBuilder();
        builderSummary.setName(scopeName);


        if (existingScopeNameToScopeMap.containsKey(scopeName)) {
            Scope scopeToBeUpdated = existingScopeNameToScopeMap.get(scopeName);
            builderSummary.setId(scopeToBeUpdated.getSummary().getId());
            // version needs to be specified for an existing scope
            builder.setVersion(scopeToBeUpdated.getVersion());
        } else {
            // A random UUID id is assigned here, whereas a new rule gets an empty id; the version
            // is read only when the scope is new.
            builderSummary.setId(UUID.randomUUID().toString());
            // version may be specified with null value
            String versionString = scopeRootElement.getAttribute(SCOPE_VERSION_ATTR);
            if (!StringUtils.isBlank(versionString))
                builder.setVersion(Integer.parseInt(versionString));
        }
        builderSummary.setAccountId(accountId);
        String description = scopeRootElement.getAttribute(SCOPE_DESCRIPTION_ATTR);
        if (!StringUtils.isBlank(description))
            builderSummary.setDescription(description);

        builderSummary.setType(TranslationConstants.SCOPE_TYPE);
        builder.setSummary(builderSummary);

        // Types other than SELECTED_TIERS and ALL_TIERS_IN_APP_EXCEPT take no tier list, even if
        // the element contains included-tiers or excluded-tiers.
        switch (scopeType) {
            case SELECTED_TIERS:
                final Element includedTiersRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(scopeRootElement, INCLUDED_TIERS_ELEMENT);
                if (includedTiersRootElement != null) {
                    builder.addAllIncludedTiers(getTierShortSummaries(includedTiersRootElement, tierNameToTierIdMap, accountId));
                }
                break;

            case ALL_TIERS_IN_APP_EXCEPT:
                final Element excludedTiersRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(scopeRootElement, EXCLUDED_TIERS_ELEMENT);
                if (excludedTiersRootElement != null) {
                    builder.addAllExcludedTiers(getTierShortSummaries(excludedTiersRootElement, tierNameToTierIdMap, accountId));
                }
                break;

            default:
                break;
        }

        return builder.build();
    }

    /**
     * Keyed by the scope-name attribute read again from the element; a later scope element with
     * the same name replaces an earlier one.
     */
    private void writeScopeNameToScopeMap(Element scopeRootElement, Map<String, Scope> scopeNameToScopeMap, Scope scope) {
        final String scopeName = scopeRootElement.getAttribute(SCOPE_NAME_ATTR);
        if (scopeName == null)
            return;

        scopeNameToScopeMap.put(scopeName, scope);
    }

    /**
     * Turns each tier-name under the list element into a tier short summary, in file order. Blank
     * names and names missing from the map are dropped without a message. For example, names A and
     * B with the map {A: t1} produce one summary, for A with id t1.
     */
    private List<ObjectShortSummary> getTierShortSummaries(Element listRootElement, Map<String, String> tierNameToIdMap, String accountId) {
        final List<ObjectShortSummary> shortSummaryList = new LinkedList<ObjectShortSummary>();

        final List<Element> tierNameElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(listRootElement, TIER_NAME_ELEMENT);
        if (tierNameElements != null && !tierNameElements.isEmpty()) {
            for (Element tierNameElement : tierNameElements) {
                String tierName = XMLParseUtility.getElementValue(tierNameElement);
                if (StringUtils.isBlank(tierName))
                    continue;

                String tierId = tierNameToIdMap.get(tierName);
                if (StringUtils.isBlank(tierId))
                    continue;

                ObjectShortSummary.Builder builder = ObjectShortSummary.newBuilder();
                builder.setAccountId(accountId);
                builder.setName(tierName);
                builder.setId(tierId);
                builder.setType(TranslationConstants.TIER_TYPE);

                shortSummaryList.add(builder.build());
            }
        }

        return shortSummaryList;
    }

    /**
     * Does nothing unless the source application had the configuration enabled. For an existing
     * target, the target application must have it enabled; for a new target, the handler's
     * new-application setting must allow it; otherwise an info message is appended to errorLogs
     * and logged, and nothing is imported. The existing rule-to-scope mappings are fetched before
     * the XML is searched for mds-data.
     */
    public void importIntoApplication(Element rootElement,
                                      boolean isMdsEnabledAtSource,
                                      long applicationId,
                                      String applicationName,
                                      boolean importIntoExistingApplication,
                                      StringBuilder errorLogs)
            throws Exception {
        if (isMdsEnabledAtSource) {
            if (importIntoExistingApplication) {
                // check whether MDSConfig is enabled for existing application
                boolean mdsEnabledAtExistingApp = applicationManager.isMdsTransactionConfigEnabledForApp(applicationId);
                if (!mdsEnabledAtExistingApp) {
                    // don't import MDS Config data
                    String warningMgs = "\n MDS CONFIG IMPORT INFO : MDS Config is not enabled for existing application : " + applicationName + " . Not importing MDS config";
                    errorLogs.append(warningMgs);

                    logger.log("APPLICATION_BATCH_IMPORT_LOG:<INFO>:  " + warningMgs);
                    return;
                }
            } else {
                // import MDS Config data if MDS is enabled for new application
                if (!mdsConfigImportExportHandler.isMdsConfigEnabledForNewApps()) {
                    // don't import MDS Config data
                    String warningMgs = "\n MDS CONFIG IMPORT INFO : MDS Config is disabled for new applications  . Not importing MDS config for new application: " + applicationName;
                    errorLogs.append(warningMgs);

                    logger.log("APPLICATION_BATCH_IMPORT_LOG:<INFO>:  " + warningMgs);
                    return;
                }
            }

            // The path mds-data then mds-config-data is the same one checkIfElementExists tests
            // when it reports this import type.
            Element mdsDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "mds-data");

            // Fetched before the mds-data element is checked, so the call happens even when the
            // file has no such element; the result is later used to keep existing rules attached
            // to their scopes.
            RuleScopeSummaryMappingArr rulesAndScopes = mdsConfigImportExportHandler.getAllRulesSummary(applicationId);

            if (mdsDataRootElement != null) {
                Element mdsConfigDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(mdsDataRootElement, "mds-config-data");

                if (mdsConfigDataRootElement != null) {
                    // An empty filter is passed, so onConfigObjectImport takes its whole-file path
                    // instead of a single-scope or filtered import.
                    onConfigObjectImport(mdsConfigDataRootElement, applicationId, MDSConfigImportFilter.empty(), rulesAndScopes, errorLogs);
                }
            }
        }
    }

    /**
     * Runs the import for one application. It returns after logging when the handler has no import
     * data for the id. Existing rules are loaded before parsing, so parsed rules can reuse their
     * ids. Scopes and their rule keys come either from the filter's single scope name or from the
     * file. Filtering may then shrink both rules and scopes, existing rules are merged into each
     * scope's keys, and rules are persisted before the scopes that refer to them.
     */
    public void onConfigObjectImport(Element parentEle,
                                     long legacyAppId,
                                     MDSConfigImportFilter mdsConfigImportFilter,
                                     RuleScopeSummaryMappingArr ruleScopeSummaryMappingArr,
                                     StringBuilder errorLogs) {
        AppImportMDSData appImportMDSData = mdsConfigImportExportHandler.getMdsAppImportData(legacyAppId);
        if (appImportMDSData == null) {
            logger.log("Could not get App Import MDS data for appId: " + legacyAppId);
            return;
        }
        ObjectReference appRef = mdsConfigDataReaderHelper.generateMdsApplicationRef(appImportMDSData.getMdsAppId(), appImportMDSData.getMdsAccountId());
        // The account id of the application reference is stamped onto every parsed rule, scope and
        // tier summary.
        String accountId = appRef.getAccountId();

        // Tier-name to tier-id lookup used to resolve the tier names listed in scopes; a name
        // missing here drops that tier from the scope.
        final Map<String, String> tierNameToTierIdMap = appImportMDSData.getTierNametoMdsTierIdMap();
        // Must be loaded before parseRulesFromXml, because extractRuleFromXml looks up each
        // natural key in this map to decide between update and create.
        final Map<ConfigRuleNaturalKey, Rule> existingConfigRuleKeyToRulesMap = mdsConfigDataReaderHelper.getExistingRules(legacyAppId, appRef.getId());
        Map<ConfigRuleNaturalKey, Rule> configRuleKeyToRuleMap = parseRulesFromXml(parentEle, accountId, appRef.getId(), existingConfigRuleKeyToRulesMap);
        Map<String, Scope> existingScopeNameToScopeMap = mdsConfigDataReaderHelper.getExistingScopes(legacyAppId);

        Map<String, Scope> scopeNameToScopeMap;
        Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap;

        final String scopeName = mdsConfigImportFilter.getScopeName();
        // With a scope name in the filter, the scope comes from the helper's getScopeMap and every
        // parsed rule is assigned to it, bypassing the file's scope-list and mapping list.
        if (scopeName != null) {
            scopeNameToScopeMap = mdsConfigDataReaderHelper.getScopeMap(scopeName, accountId, existingScopeNameToScopeMap);
            scopeNameToRuleConfigKeyMap = buildScopeNameToRuleConfigKeyMap(scopeName, configRuleKeyToRuleMap);
        } else {
            scopeNameToScopeMap = mdsConfigDataReaderHelper.parseScopesFromXml(parentEle, accountId, existingScopeNameToScopeMap, tierNameToTierIdMap, logger);
            scopeNameToRuleConfigKeyMap = getScopeNameToRuleConfigKeyMap(parentEle, appRef.getId());
        }

        // When the filter is enabled, rules are narrowed by transaction type and entry point. If
        // none match, the method returns before persisting anything, scopes included; otherwise
        // only scopes that still hold a matching rule are kept.
        if (mdsConfigImportFilter.isEnabled()) {
            Map<ConfigRuleNaturalKey, Rule> filteredConfigRuleKeyToRuleMap = filterRules(mdsConfigImportFilter, configRuleKeyToRuleMap);
            if (filteredConfigRuleKeyToRuleMap.isEmpty()) {
                return;
            }
            scopeNameToScopeMap = filterScopeNameToScopeMap(scopeNameToScopeMap, filteredConfigRuleKeyToRuleMap, scopeNameToRuleConfigKeyMap);
            configRuleKeyToRuleMap = filteredConfigRuleKeyToRuleMap;
        }

        // For example, an existing scope S already holding rule R1 with the file mapping S to [R2]
        // becomes S to {R1, R2}, so persisting S does not detach R1.
        scopeNameToRuleConfigKeyMap = getScopeNameToRuleKeysIncludingExistingRules(scopeNameToRuleConfigKeyMap,
                existingScopeNameToScopeMap,
                ruleScopeSummaryMappingArr,
                appRef.getId());

        // Rules are persisted first, because the scopes persisted next refer to rules through
        // these natural keys.
        persistRules(accountId, appRef, configRuleKeyToRuleMap, existingConfigRuleKeyToRulesMap, errorLogs);
        persistScopes(accountId, appRef, scopeNameToScopeMap, existingConfigRuleKeyToRulesMap, scopeNameToRuleConfigKeyMap, existingScopeNameToScopeMap, errorLogs);
    }


    /**
     * Returns a <em>single</em> element map wherein the passed in scope name maps to all the rule config keys
     *
     * @param scopeName               the scope name
     * @param configRuleKeyToRuleMap  the rules belonging to the scope
     * @return a <em>single</em> element map wherein the passed in scope name maps to all the rule config keys
     */
    private Map<String, Collection<ConfigRuleNaturalKey>> buildScopeNameToRuleConfigKeyMap(String scopeName, Map<ConfigRuleNaturalKey, Rule> configRuleKeyToRuleMap) {
        // The value is the key set of the passed map, so it lists every rule parsed from the file,
        // before any filtering.
        final ImmutableMap.Builder<String, Collection<ConfigRuleNaturalKey>> resultMap = ImmutableMap.builder();

        resultMap.put(scopeName, configRuleKeyToRuleMap.keySet());
        return resultMap.build();
    }

    /**
     * Filters and returns those rules matching the passed in transaction config type and entry point type
     * @param mdsConfigImportFilter an encapsulation of the filtering criteria
     * @param configRuleKeyToRuleMap the imported rules keyed by their config rule natural keys
     * @return those rules in the configRuleKeyToRuleMap which match the passed in transaction config type and entry point type
     */
    @VisibleForTesting
    Map<ConfigRuleNaturalKey, Rule> filterRules(MDSConfigImportFilter mdsConfigImportFilter, Map<ConfigRuleNaturalKey, Rule> configRuleKeyToRuleMap) {

        // The entry point type may be null, in which case only the transaction config type is
        // compared.
        Type transactionConfigType = mdsConfigImportFilter.getTransactionConfigType();
        EntryPointType entryPointType = mdsConfigImportFilter.getEntryPointType();
        Map<ConfigRuleNaturalKey, Rule> filteredConfigRuleKeyToRuleMapWithRules = filterConfigRuleKeyToRuleMap(
                configRuleKeyToRuleMap,
                transactionConfigType,
                entryPointType
        );
        return filteredConfigRuleKeyToRuleMapWithRules;
    }

    /**
     * Returns the rule keys in the passed in <em>scopeNameToRuleConfigKeyMap</em>
     * combined with all the previously existing rules.
     *
     * @param scopeNameToRuleConfigKeyMap         the rules from the import file
     * @param existingScopeNameToScopeMap         scope name to the scope the rule belongs to from the application that matches the import file
     * @param ruleScopeSummaryMappingArr          a mapping of existing scopes to rules obtained from a backend call
     * @param appId                               the application GUID for the application that matches the import file
     * @return imported rule keys for a scope combined with all previously existing rule keys for that scope
     *
     */
    @VisibleForTesting
    Map<String, Collection<ConfigRuleNaturalKey>> getScopeNameToRuleKeysIncludingExistingRules(Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                                                                                               Map<String, Scope> existingScopeNameToScopeMap,
                                                                                               RuleScopeSummaryMappingArr ruleScopeSummaryMappingArr,
                                                                                               String appId
    ) {
        // Backend mappings refer to scopes by id while the import works by scope name, so existing
        // scopes are indexed from id to name.
        final Map<String, String> scopeIdToScopeNameMap = new HashMap<String, String>();
        for (Map.Entry<String, Scope> entry : existingScopeNameToScopeMap.entrySet()) {
            String scopeName = entry.getKey();
            Scope scope = entry.getValue();

            String scopeId = scope.getSummary().getId();
            scopeIdToScopeNameMap.put(scopeId, scopeName);
        }

        List<RuleScopeSummaryMapping> ruleScopeSummaryMapping = ruleScopeSummaryMappingArr.getRuleScopeSummaryMappingsList();
        // Only mappings whose scope ids are known existing scopes contribute, so existing rules
        // are grouped under names that can match the import's scope names.
        final Map<String, List<Rule>> existingScopeNameToRulesMap = generateScopeNamesToRulesMap(ruleScopeSummaryMapping, scopeIdToScopeNameMap);
        final Map<String, Collection<ConfigRuleNaturalKey>> resultMap = addExistingRulesToScopeNameToRuleConfigKeyMap(appId, scopeNameToRuleConfigKeyMap, existingScopeNameToRulesMap);
        return resultMap;
    }

    /**
     * Combines the scopes from an imported file with all pre-existing rules.
     * If a new scope is being introduced, then only the imported rules are included.
     * If an existing scope, then include the previously existing rules combined with the imported rules.
     *
     * @param scopeNameToRuleKeysMap                  the rules from the import file
     * @param existingScopeNameToRulesMap             the previously existing rules for each scope if any
     * @param appId                         the application GUID for the application that matches the import file
     * @return combines the scopes from an imported file with all pre-existing rules
     */
    private Map<String, Collection<ConfigRuleNaturalKey>> addExistingRulesToScopeNameToRuleConfigKeyMap(String appId,
                                                                                                        Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleKeysMap,
                                                                                                        Map<String, List<Rule>> existingScopeNameToRulesMap) {
        // Only scope names present in scopeNameToRuleKeysMap appear in the result; existing scopes
        // that the import does not touch are left out.
        ImmutableMap.Builder<String, Collection<ConfigRuleNaturalKey>> resultMap = ImmutableMap.builder();

        for (Map.Entry<String, Collection<ConfigRuleNaturalKey>> scopeNameAndRuleKeys : scopeNameToRuleKeysMap.entrySet()) {
            String currentScopeName = scopeNameAndRuleKeys.getKey();
            Collection<ConfigRuleNaturalKey> configRuleNaturalKeyList = scopeNameAndRuleKeys.getValue();

            // Combine the existing rules and the current rules
            Set<ConfigRuleNaturalKey> combinedRuleNameToNaturalKeySet = new HashSet<>();
            // A HashSet, so a rule that appears both in the file and among the scope's existing
            // rules, under the same key, is counted once.
            combinedRuleNameToNaturalKeySet.addAll(configRuleNaturalKeyList);

            List<Rule> existingRuleListForExistingScope = existingScopeNameToRulesMap.get(currentScopeName);

            if (existingRuleListForExistingScope != null) {
                for (Rule rule : existingRuleListForExistingScope) {
                    // Existing rules are keyed by application id, name and description in the same
                    // way as parsed rules, so they can coincide with imported keys.
                    combinedRuleNameToNaturalKeySet.add(new ConfigRuleNaturalKey(UuidEntityId.safeGetUUIDEntityId(appId), rule.getSummary().getName(), rule.getSummary().getDescription()));
                }
            }
            resultMap.put(currentScopeName, combinedRuleNameToNaturalKeySet);
        }
        return resultMap.build();
    }

    /**
     * Returns rules associated with each scope based on the passed in mappings
     * @param mappings the rule scope mappings from the backend.
     * @param scopeIdToScopeNameMap the existing scope ids to scope names from the backend.
     * @return rules associated with each scope based on the passed in mappings
     */
    private Map<String, List<Rule>> generateScopeNamesToRulesMap(List<RuleScopeSummaryMapping> mappings,
                                                                 Map<String, String> scopeIdToScopeNameMap) {
        Map<String, List<Rule>> scopeNameToRulesMap = new HashMap<>();
        for (RuleScopeSummaryMapping mapping : mappings) {
            // Mappings without a rule, a rule summary or a rule name are skipped, because a key
            // cannot be formed without the name.
            if (!mapping.hasRule()) {
                continue;
            }

            String ruleName = null;

            Rule rule = mapping.getRule();
            if (!rule.hasSummary()) {
                continue;
            }

            ObjectSummary ruleSummary = rule.getSummary();
            if (ruleSummary != null && ruleSummary.hasName()) {
                ruleName = ruleSummary.getName();
            }

            if (ruleName == null) {
                continue;
            }

            List<ObjectShortSummary> scopesSummaries = mapping.getScopeSummariesList();
            if (scopesSummaries != null) {
                for (ObjectShortSummary scopeSummary : scopesSummaries) {
                    if (scopeSummary == null || !scopeSummary.hasId()) {
                        continue;
                    }

                    // Scope ids that do not belong to an existing scope are ignored. A rule in
                    // several scopes is added to each list; for example, rule R with scopes [id1,
                    // id2] and the map {id1: S1} gives S1 to [R].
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
        // Returns an immutable copy, so callers cannot change the grouping afterwards.
        return ImmutableMap.copyOf(scopeNameToRulesMap);
    }

    /**
     * Returns the entries of configRuleKeyToRuleMap whose {@link TxMatchRule} has the {@link Type} transactionConfigType
     * and, when entryPointType is given, whose custom rule has that {@link EntryPointType}.
     */
    private Map<ConfigRuleNaturalKey, Rule> filterConfigRuleKeyToRuleMap(Map<ConfigRuleNaturalKey, Rule> configRuleKeyToRuleMap, Type transactionConfigType, EntryPointType entryPointType) {
        // The comparison uses ==, which works for these enum values; for example, a filter type X
        // keeps only rules whose TxMatchRule type is X.
        if (entryPointType == null) {
            return configRuleKeyToRuleMap.entrySet()
                    .stream()
                    .filter((m) -> m.getValue().getTxMatchRule().getType() == transactionConfigType)
                    .collect(Collectors.toMap(m -> m.getKey(), m -> m.getValue()));
        } else {
            // The custom rule's entry point is stored as a string and compared with the enum
            // constant's toString, so both type and entry point have to match.
            return configRuleKeyToRuleMap.entrySet()
                    .stream()
                    .filter((m) -> m.getValue().getTxMatchRule().getType() == transactionConfigType && m.getValue().getTxMatchRule().getTxCustomRule().getTxEntryPointType().equals(entryPointType.toString()))
                    .collect(Collectors.toMap(m -> m.getKey(), m -> m.getValue()));
        }

    }

    /**
     * Keeps only those scopes from the import XML file that have at least one associated rule
     * remaining in the filtered rules map.
     *
     * @param scopeNameToScopeMap the scope name to scope imported from the import file.
     * @param filteredConfigRuleKeyToRuleMap the rule config key to rule map remaining after filtering.
     * @param scopeNameToRuleConfigKeyMap the scope name to the keys of the rules associated with the scope.
     * @return scopes from the import file which have associated rules that remain after filtering the rules
     */
    @VisibleForTesting
    Map<String, Scope> filterScopeNameToScopeMap(Map<String, Scope> scopeNameToScopeMap, Map<ConfigRuleNaturalKey, Rule> filteredConfigRuleKeyToRuleMap, Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap) {
        // A scope counts once its first rule key is found in the filtered map; the inner loop then
        // breaks, so each scope name is added at most once.
        List<String> scopeList = new ArrayList<>();
        // Collect the scopes that have at least one rule left after filtering.
        for (String scopeName : scopeNameToRuleConfigKeyMap.keySet()) {
            Collection<ConfigRuleNaturalKey> configRuleNaturalKeysCollection = scopeNameToRuleConfigKeyMap.get(scopeName);
            for (ConfigRuleNaturalKey configRuleNaturalKey : configRuleNaturalKeysCollection) {
                if (filteredConfigRuleKeyToRuleMap.containsKey(configRuleNaturalKey)) {
                    scopeList.add(scopeName);
                    break;
                }
            }
        }

        // Scopes with no mapping entry, or whose mapped rules were all filtered out, are dropped;
        // scopes that appear only in the mapping are not added.
        return scopeNameToScopeMap.entrySet()
                .stream()
                .filter((m) -> scopeList.contains(m.getKey()))
                .collect(Collectors.toMap(m -> m.getKey(), m -> m.getValue()));
    }

    /**
     * Reads the scope to rule mappings from the scope-rule-mapping-list element of the import XML.
     */
    @VisibleForTesting
    Map<String, Collection<ConfigRuleNaturalKey>> getScopeNameToRuleConfigKeyMap(Element parentElement, String appId) {
        // A missing mapping list, or an empty one, gives an empty map, so no scope receives rule
        // keys from the file.
        Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap = new HashMap<>();

        final Element scopeRuleMappingElementsList = XMLParseUtility.getFirstDirectChildUnderWithName(parentElement, SCOPE_RULE_MAPPING_LIST_ROOT_ELEMENT);
        if (scopeRuleMappingElementsList == null) {
            return scopeNameToRuleConfigKeyMap;
        }
        final List<Element> scopeRuleMppingElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(scopeRuleMappingElementsList, SCOPE_RULE_MAPPING_ROOT_ELEMENT);
        if (scopeRuleMppingElements == null || scopeRuleMppingElements.isEmpty()) {
            return scopeNameToRuleConfigKeyMap;
        }

        for (Element scopeRuleMppingElement : scopeRuleMppingElements) {
            if (scopeRuleMppingElement == null) {
                continue;
            }
            // Mapping elements with a blank scope name are skipped; a later mapping with the same
            // scope name replaces the earlier one's rule list.
            final String scopeName = scopeRuleMppingElement.getAttribute(SCOPE_NAME_ATTR);
            if (StringUtil.isBlank(scopeName)) {
                continue;
            }

            final List<Element> rulesForScopeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(scopeRuleMppingElement, RULE_ROOT_ELEMENT);
            List<ConfigRuleNaturalKey> ruleConfigKeysBelongingToScope = new ArrayList<>();
            if (rulesForScopeElements != null && rulesForScopeElements.size() > 0) {
                for (Element rule : rulesForScopeElements) {
                    String ruleName = rule.getAttribute(RULE_NAME_ATTR);
                    String ruleDescription = rule.getAttribute(RULE_DESCRIPTION_ATTR);
                    // Rules with a blank name are skipped, but the scope is still stored, possibly
                    // with an empty list.
                    if (StringUtil.isBlank(ruleName)) {
                        continue;
                    }
                    // The key is built from the same values as getConfigRuleNaturalKey, so it
                    // lines up with the rules parsed from rule-list.
                    ruleConfigKeysBelongingToScope.add(new ConfigRuleNaturalKey(UuidEntityId.safeGetUUIDEntityId(appId), ruleName, ruleDescription));

                }
            }
            scopeNameToRuleConfigKeyMap.put(scopeName, ruleConfigKeysBelongingToScope);
        }

        return scopeNameToRuleConfigKeyMap;
    }

    @VisibleForTesting
    Map<ConfigRuleNaturalKey, Rule> parseRulesFromXml(Element parentEle, String accountId, String appId, Map<ConfigRuleNaturalKey, Rule> existingRulesMap) {
        Map<ConfigRuleNaturalKey, Rule> ruleConfigKeyToRuleMap = new HashMap<>();

        Element mappingListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, RULE_LIST_ELEMENT);
        if (mappingListElement == null) {
            return ruleConfigKeyToRuleMap;
        }
        List<Element> ruleElementsList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(mappingListElement, RULE_ROOT_ELEMENT);
        for (Element ruleRootElement : ruleElementsList) {
            if (ruleRootElement == null) {
                continue;
            }
            try {
                ConfigRuleNaturalKey configRuleNaturalKey = getConfigRuleNaturalKey(ruleRootElement, appId);
                Rule rule = extractRuleFromXml(ruleRootElement, accountId, existingRulesMap, configRuleNaturalKey);
                writeToRuleConfigKeyToRuleMap(ruleConfigKeyToRuleMap, configRuleNaturalKey, rule);
            } catch (Exception ex) {
                logger.log("Exception: " + ex.getMessage() + " while extracting rule. Rule ignored", ex);
            }
        }

        return ruleConfigKeyToRuleMap;
    }

    @VisibleForTesting
    Map<String, Scope> parseScopesFromXml(Element parentEle, String accountId, Map<String, Scope> existingScopeNameToScopeMap, Map<String, String> tierNameToTierIdMap) {
        Map<String, Scope> scopeNameToScopeMap = new HashMap<>();

        Element scopeListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, SCOPE_LIST_ELEMENT);
        if (scopeListElement == null) {
            return scopeNameToScopeMap;
        }
        List<Element> scopeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(scopeListElement, SCOPE_ROOT_ELEMENT);
        for (Element scopeRootElement : scopeElements) {
            if (scopeRootElement == null) {
                continue;
            }
            try {
                Scope scope = extractScopeFromXml(scopeRootElement, accountId, existingScopeNameToScopeMap, tierNameToTierIdMap);
                writeScopeNameToScopeMap(scopeRootElement, scopeNameToScopeMap, scope);
            } catch (Exception ex) {
                logger.log("Exception: " + ex.getMessage() + " while extracting scope", ex);
            }
        }

        return scopeNameToScopeMap;
    }

    @VisibleForTesting
    void persistRules(String accountId,
                      ObjectReference appRef,
                      Map<ConfigRuleNaturalKey, Rule> configRuleKeyToRuleMap,
                      Map<ConfigRuleNaturalKey, Rule> existingConfigRuleKeyToRulesMap,
                      StringBuilder errorLogs) {

        mdsConfigImportExportHandler.persistRules(accountId, appRef, configRuleKeyToRuleMap,
                existingConfigRuleKeyToRulesMap, errorLogs);
    }

    @VisibleForTesting
    void persistScopes(String accountId,
                       ObjectReference appRef,
                       Map<String, Scope> scopeNameToScopeMap,
                       Map<ConfigRuleNaturalKey, Rule> existingConfigRuleKeyToRulesMap,
                       Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                       Map<String, Scope> existingScopeNameToScopeMap,

                       StringBuilder errorLogs) {

        mdsConfigImportExportHandler.persistScopes(accountId, appRef, scopeNameToScopeMap,
                existingConfigRuleKeyToRulesMap, scopeNameToRuleConfigKeyMap, existingScopeNameToScopeMap, errorLogs);
    }

    /**
     * A missing or blank attribute gives false; "true" in any case gives true, and any other value
     * gives false.
     */
    public Boolean getMDSEnabledAtSource(Element appEle) {
        Boolean enabled = false;

        String enabledString = appEle.getAttribute("mds-config-enabled");
        if (!StringUtils.isBlank(enabledString))
            enabled = Boolean.parseBoolean(enabledString);
        return enabled;
    }

    @Override
    public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element parentEle, MySQLBatchImportData data) throws Exception {
        boolean isMdsEnabled = getMDSEnabledAtSource(parentEle);

        Application application = applicationManager.getApplicationById(data.getApplicationId());

        if (isMdsEnabled) {
            StringBuilder errorLogs = new StringBuilder();
            importIntoApplication(parentEle, isMdsEnabled, application.getId(), application.getName(), data.isImportIntoExistingApplication(), errorLogs);

            if (errorLogs.length() > 0) {
                logger.log("There are error messages: " + errorLogs.toString() + " in the file: " + data.getFileToken());
            }

        }
        // Rules and scopes are persisted directly, so no batch wrappers are returned.
        return null;
    }


    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
        if (getMDSEnabledAtSource(rootElement)) {
            Element mdsDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "mds-data");
            if (mdsDataRootElement != null) {
                Element mdsConfigDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(mdsDataRootElement, "mds-config-data");
                if (mdsConfigDataRootElement != null) {
                    return Optional.of(ConfigurationBatchImportType.MDS_CONFIG);
                }
            }
        }
        return Optional.absent();
    }

    @Override
    public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {
    }
}
