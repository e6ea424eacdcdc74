/*
 * Converts versioned rule messages into the older transaction match point DTOs. getOldDTOs is the
 * entry point. It sorts the rules and uses the first automatic-discovery rule to build one
 * TransactionMatchPointConfig per entry point type. It groups include rules as
 * CustomMatchPointDefinitions and exclude rules as ExcludeRules by entry point type, then attaches
 * each group to the config of the same type. The per-type match criteria of custom rules are built
 * by one of five static translator instances, picked by the entry point type string and shared by
 * every call.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Translate4_3ToPre4_3 {
    /**
     * All warnings from this class go through LogWarning, which adds a fixed "Warning: " prefix
     * before logging at warn level.
     */
    private static final Logger logger = LoggerFactory.getLogger(Translate4_3ToPre4_3.class.getName());
    /**
     * These translator instances are created once and reused by every translation;
     * getMatchPointRuleForNewRuleDTO picks one of them per entry point type.
     */
    private static  final GenericPropertiesTranslator genericPropertiesTranslator = new GenericPropertiesTranslator();
    private static final MessagingTranslator messagingTranslator = new MessagingTranslator();
    private static final POJOTranslator pojoTranslator = new POJOTranslator();
    private static final ServletTranslator servletTranslator = new ServletTranslator();
    private static final EJBTranslator ejbTranslator = new EJBTranslator();

    /**
     * A null message is dropped without logging, so callers may pass any string without a check.
     */
    private static void LogWarning(String warning) {
        if (warning != null) {
            logger.warn("Warning: " + warning);
        }
    }

    /**
     * Returns null only when the rule is null or not a TX_MATCH_RULE; any other rule yields a
     * definition, even one whose nested rule is missing or is an exclude rule, in which case the
     * entry point type and match point rule stay unset.
     */
    public static CustomMatchPointDefinition getCustomMatchPointForRule(Config.Rule rule) {

        if (rule == null || !rule.hasType() || !rule.getType().equals(Config.Rule.Type.TX_MATCH_RULE)) {
            LogWarning("Rule is null when extracting Custom MPD");
            return null;
        }
        CustomMatchPointDefinition customMatchPointDefinition = new CustomMatchPointDefinition();
        if (rule.hasSummary()) {
            populateCustomMPDFromObjectSummary(customMatchPointDefinition, rule.getSummary());
        }
        if (rule.hasVersion()) {
            // The long version is narrowed to int by a plain cast, so a value outside the int
            // range wraps rather than failing.
            customMatchPointDefinition.setVersion((int)rule.getVersion());
        } else {
            LogWarning("Rule has no version for Custom MPD");
        }
        if (rule.hasAgentType()) {
            customMatchPointDefinition.setAgentType(AgentTypeMapper.getAgentType(rule.getAgentType()));
        } else {
            LogWarning("Rule has no agent type");
        }

        // This runs last because it also sets the definition's enabled flag from the finished
        // match point rule.
        populateMatchPointRuleInCustomMPD(customMatchPointDefinition, rule);
        return customMatchPointDefinition;
    }

    /**
     * Only the summary name is copied, and it becomes the business transaction name; other summary
     * fields are ignored.
     */
    private static void populateCustomMPDFromObjectSummary(CustomMatchPointDefinition customMatchPointDefinition, CommonModel.ObjectSummary summary) {
        if (customMatchPointDefinition == null || summary == null) {
            LogWarning("Custom MPD or summary is null");
            return;
        }
        if (summary.hasName()) {
            customMatchPointDefinition.setBusinessTransactionName(summary.getName());
        } else {
            LogWarning("Summry has no name for Custom MPD");
        }
    }

    /**
     * Walks Rule, then TxMatchRule (must be CUSTOM), then TxCustomRule (must be INCLUDE and carry
     * an entry point type). Any failed step logs and returns, leaving the definition without an
     * entry point type, so getOldDTOs will not group it.
     */
    private static void populateMatchPointRuleInCustomMPD(CustomMatchPointDefinition customMatchPointDefinition, Config.Rule rule) {
        if (customMatchPointDefinition == null || rule == null || !rule.hasTxMatchRule()) {
            LogWarning("Rule is null or does not have Tx match rule for Custom MPD");
            return;
        }

        Config.TxMatchRule txMatchRule = rule.getTxMatchRule();
        if (txMatchRule == null || !txMatchRule.hasType() || !txMatchRule.getType().equals(Config.TxMatchRule.Type.CUSTOM)
                || !txMatchRule.hasTxCustomRule()) {
            LogWarning("TxMatch Rule is null or not of type custom for Custom MPD");
            return;
        }

        Config.TxCustomRule txCustomRule = txMatchRule.getTxCustomRule();
        if (txCustomRule == null || !txCustomRule.hasType() || !txCustomRule.getType().equals(Config.TxCustomRule.Type.INCLUDE)
            || !txCustomRule.hasTxEntryPointType()) {
            LogWarning("TxCustomRule is null or not of type include for Custom MPD");
            return;
        }

        String transactionEntryPointType = txCustomRule.getTxEntryPointType();
        // The entry point type is set before translation, so the definition keeps its type even
        // when the translator returns null. For example, an unrecognized type such as "FOO" still
        // groups under "FOO" with a null match point rule.
        customMatchPointDefinition.setEntryPointTypeString(transactionEntryPointType);
        IMatchPointRule matchPointRule = getMatchPointRuleForNewRuleDTO(txCustomRule, transactionEntryPointType);

        // Rule-level priority and enabled values override whatever the translator produced. When
        // the rule has no enabled field, the translator's value is kept, and the definition's
        // enabled flag mirrors whichever value ends up on the match rule.
        if (matchPointRule != null) {
            if (rule.hasPriority()) {
                matchPointRule.setPriority(rule.getPriority());
            }
            if (rule.hasEnabled()) {
                matchPointRule.setEnabled(rule.getEnabled());
            }
            customMatchPointDefinition.setEnabled(matchPointRule.isEnabled());
        } else {
            LogWarning("Extracted null match point rule for Custom MPD");
        }
        // instanceof is false for null, so a null match rule skips the background-task step
        // without a separate check.
        if (matchPointRule instanceof POJOMatchRule) {
            populateBackgroundTaskInPOJO((POJOMatchRule) matchPointRule, txCustomRule);
        }
        // The match point rule is stored even when it is null.
        customMatchPointDefinition.setMatchPointRule(matchPointRule);
    }

    /**
     * Uses the first generic property named POJO_BACKUP_KEY that also has a boolean value, then
     * stops. A property with that name but no boolean value is passed over, so for [key without
     * value, key=true] the result is true. With no such property, the background-task flag keeps
     * its existing value.
     */
    private static void populateBackgroundTaskInPOJO(POJOMatchRule pojoMatchRule, Config.TxCustomRule txCustomRule) {
        if (pojoMatchRule == null || txCustomRule == null) {
            return;
        }
        List<Config.GenericProperty> properties = txCustomRule.getPropertiesList();
        if (properties == null || properties.isEmpty()) {
            return;
        }

        for (Config.GenericProperty property : properties) {
            if (property != null && property.hasName()) {
                String name = property.getName();
                if (name != null && name.equals(TranslationConstants.POJO_BACKUP_KEY) && property.hasBooleanValue()) {
                    pojoMatchRule.setBackgroundTask(property.getBooleanValue());
                    break;
                }
            }
        }
    }

    /**
     * Carries the entry point type next to the exclude rule so getOldDTOs can group exclude rules
     * by type without recomputing it.
     */
    public static class ExcludeRuleWrapper {
        private final ExcludeRule excludeRule;
        private final String transactionEntryPointType;

        public ExcludeRuleWrapper(ExcludeRule excludeRule, String transactionEntryPointType) {
            this.excludeRule = excludeRule;
            this.transactionEntryPointType = transactionEntryPointType;
        }

        public ExcludeRule getExcludeRule() {
            return excludeRule;
        }

        public String getTransactionEntryPointType() {
            return transactionEntryPointType;
        }
    }

    /**
     * Returns null only for a null or non-TX_MATCH_RULE rule; otherwise it always returns a
     * wrapper, whose type is null when the nested rule is not a CUSTOM EXCLUDE rule with an entry
     * point type. getOldDTOs drops wrappers with a null type.
     */
    public static ExcludeRuleWrapper getExcludeRuleForRule(Config.Rule rule) {

        if (rule == null || !rule.hasType() || !rule.getType().equals(Config.Rule.Type.TX_MATCH_RULE)) {
            return null;
        }
        ExcludeRule excludeRule = new ExcludeRule();
        if (rule.hasSummary()) {
            populateObjectSummaryInExcludeRule(excludeRule, rule.getSummary());
        }
        // The version is cast to int as in the include path. The agent type is not copied here,
        // unlike getCustomMatchPointForRule.
        if (rule.hasVersion()) {
            excludeRule.setVersion((int)rule.getVersion());
        }
        String entryPointType = populateMatchpointRuleInExcludeRule(excludeRule, rule);

        return new ExcludeRuleWrapper(excludeRule, entryPointType);

    }

    /**
     * Mirrors populateMatchPointRuleInCustomMPD, but requires an EXCLUDE custom rule and returns
     * the entry point type instead of storing it on the DTO. A null return means the rule could
     * not be placed under any type. Failures here are silent, with no warning logged.
     */
    private static String populateMatchpointRuleInExcludeRule(ExcludeRule excludeRule, Config.Rule rule) {
        if (excludeRule == null || rule == null || !rule.hasTxMatchRule()) {
            return null;
        }

        Config.TxMatchRule txMatchRule = rule.getTxMatchRule();
        if (txMatchRule == null || !txMatchRule.hasType() || !txMatchRule.getType().equals(Config.TxMatchRule.Type.CUSTOM)
                || !txMatchRule.hasTxCustomRule()) {
            return null;
        }

        Config.TxCustomRule txCustomRule = txMatchRule.getTxCustomRule();
        if (txCustomRule == null || !txCustomRule.hasType() || !txCustomRule.getType().equals(Config.TxCustomRule.Type.EXCLUDE)
                || !txCustomRule.hasTxEntryPointType()) {
            return null;
        }

        String transactionEntryPointType = txCustomRule.getTxEntryPointType();
        IMatchPointRule matchPointRule = getMatchPointRuleForNewRuleDTO(txCustomRule, transactionEntryPointType);

        // As with include rules, rule-level priority and enabled override the translator's values.
        // Nothing is mirrored onto the ExcludeRule itself.
        if (matchPointRule != null) {
            if (rule.hasPriority()) {
                matchPointRule.setPriority(rule.getPriority());
            }
            if (rule.hasEnabled()) {
                matchPointRule.setEnabled(rule.getEnabled());
            }
        }
        // The match point rule is stored even when it is null, and the type is still returned, so
        // an exclude rule with an untranslatable type is grouped with a null match point rule.
        excludeRule.setMatchPointRule(matchPointRule);
        if (matchPointRule instanceof POJOMatchRule) {
            populateBackgroundTaskInPOJO((POJOMatchRule) matchPointRule, txCustomRule);
        }

        return transactionEntryPointType;
    }

    /**
     * Copies only the summary name, used as the exclude rule's own name.
     */
    private static void populateObjectSummaryInExcludeRule(ExcludeRule excludeRule, CommonModel.ObjectSummary summary) {
        if (excludeRule == null || summary == null) {
            return;
        }

        if (summary.hasName()) {
            excludeRule.setName(summary.getName());
        }
    }

    /**
     * Picks a translator by entry point type and returns its result, or null with a warning for a
     * null rule, a null type or an unlisted type.
     */
    private static IMatchPointRule getMatchPointRuleForNewRuleDTO(Config.TxCustomRule txCustomRule, String transactionEntryPointType) {
        if (txCustomRule == null) {
            LogWarning("TxCustom Rule is null for entry point type: " + transactionEntryPointType);
            return null;
        }

        // This null check must stay before the switch, because a switch on a null String throws
        // NullPointerException.
        if (transactionEntryPointType == null) {
            LogWarning("Null entry match point type");
            return null;
        }

        IConfigTranslator translator = null;

        // Matching is exact and case-sensitive, so "web" falls to the default branch and yields
        // null. Each listed type maps to exactly one translator, and the translator also receives
        // the type string.
        switch (transactionEntryPointType) {
            case "WEB":
            case "PYTHON_WEB":
            case "PHP_WEB":
            case "NODEJS_WEB":
            case "ASP_DOTNET":
            case "SERVLET":
                translator = servletTranslator;
                break;

            case "POCO":
            case "DOTNET_REMOTING":
            case "BINARY_REMOTING":
            case "POJO":
                translator = pojoTranslator;
                break;

            case "EJB":
                translator = ejbTranslator;
                break;

            case "WCF":
            case "PHP_WEB_SERVICE":
            case "ASP_DOTNET_WEB_SERVICE":
            case "WEB_SERVICE":
            case "PHP_CLI":
            case "PHP_MVC":
            case "PHP_DRUPAL":
            case "STRUTS_ACTION":
            case "PHP_WORDPRESS":
            case "SPRING_BEAN":
                translator = genericPropertiesTranslator;
                break;

            case "JMS":
            case "DOTNET_JMS":
                translator = messagingTranslator;
                break;

            default:
                LogWarning("Un recognized entry match point type:  " + transactionEntryPointType);
                return null;
        }

        return translator.getMatchPointRule(txCustomRule, transactionEntryPointType);
    }

    /**
     * Returns null only for a null or non-TX_MATCH_RULE rule. A rule that is not automatic
     * discovery, or has no discovery configs, yields an empty list instead; getOldDTOs treats both
     * outcomes as no configs.
     */
    public static Collection<TransactionMatchPointConfig> getConfigsCollectionForRule(Config.Rule rule) {

        if (rule == null || !rule.hasType() || !rule.getType().equals(Config.Rule.Type.TX_MATCH_RULE)) {
            LogWarning("New rule DTO is null or of incorrect type");
            return null;
        }
        List<TransactionMatchPointConfig> transactionMatchPointConfigList = new LinkedList<TransactionMatchPointConfig>();
        // A missing version becomes 0 on every config produced from this rule.
        int version = 0;
        if (rule.hasVersion()) {
            version = (int)rule.getVersion();
        }

        if (!rule.hasTxMatchRule()) {
            LogWarning("TxMatch rule not found for ATD rule");
            return transactionMatchPointConfigList;
        }

        Config.TxMatchRule txMatchRule = rule.getTxMatchRule();
        if (txMatchRule == null || !txMatchRule.hasType() || !txMatchRule.getType().equals(Config.TxMatchRule.Type.AUTOMATIC_DISCOVERY)
                || !txMatchRule.hasTxAutoDiscoveryRule()) {
            LogWarning("TxMatch rule type is incorrect");
            return transactionMatchPointConfigList;
        }

        Config.TxAutoDiscoveryRule txAutoDiscoveryRule = txMatchRule.getTxAutoDiscoveryRule();
        if (txAutoDiscoveryRule == null) {
            LogWarning("Auto Discovery Rule is null");
            return transactionMatchPointConfigList;
        }

        List<Config.AutoDiscoveryConfig> autoDiscoveryConfigList = txAutoDiscoveryRule.getAutoDiscoveryConfigsList();
        if (autoDiscoveryConfigList == null || autoDiscoveryConfigList.isEmpty()) {
            return transactionMatchPointConfigList;
        }

        // Each discovery config becomes one match point config. Entries without an entry point
        // type come back null and are skipped with a warning. Every kept config gets the rule's
        // version and, when present, its mapped agent type.
        for (Config.AutoDiscoveryConfig autoDiscoveryConfig : autoDiscoveryConfigList) {
            TransactionMatchPointConfig transactionMatchPointConfig = getOOTBTransactionMatchPointConfig(autoDiscoveryConfig);
            if (transactionMatchPointConfig != null) {
                transactionMatchPointConfig.setVersion(version);
                if (rule.hasAgentType()) {
                    transactionMatchPointConfig.setAgentType(AgentTypeMapper.getAgentType(rule.getAgentType()));
                }
                transactionMatchPointConfigList.add(transactionMatchPointConfig);
            } else {
                LogWarning("Transaction Match point config returned null for ATD Rule");
            }
        }
        return transactionMatchPointConfigList;
    }

    /**
     * Returns null only when the entry point type is absent. The type string is used both as the
     * config name and as its entry point type. Each flag is copied only when present, so an absent
     * flag leaves the DTO's default.
     */
    private static TransactionMatchPointConfig getOOTBTransactionMatchPointConfig(Config.AutoDiscoveryConfig autoDiscoveryConfig) {
        if (autoDiscoveryConfig == null || !autoDiscoveryConfig.hasTxEntryPointType()) {
            return null;
        }

        String transactionEntryPointType = autoDiscoveryConfig.getTxEntryPointType();
        TransactionMatchPointConfig transactionMatchPointConfig = new TransactionMatchPointConfig();
        transactionMatchPointConfig.setName(transactionEntryPointType);
        transactionMatchPointConfig.setEntryPointTypeString(transactionEntryPointType);

        if (autoDiscoveryConfig.hasMonitoringEnabled()) {
            transactionMatchPointConfig.setEnabled(autoDiscoveryConfig.getMonitoringEnabled());
        }

        MatchPointDiscoveryConfig matchPointDiscoveryConfig = new MatchPointDiscoveryConfig();
        if (autoDiscoveryConfig.hasDiscoveryEnabled()) {
            matchPointDiscoveryConfig.setEnabled(autoDiscoveryConfig.getDiscoveryEnabled());
        }

        DiscoveryNamingConfig discoveryNamingConfig = new DiscoveryNamingConfig();
        if (autoDiscoveryConfig.hasNamingSchemeType()) {
            // The naming scheme is stored as the enum constant's name() string, not its numeric
            // value.
            discoveryNamingConfig.setNamingSchemeType(autoDiscoveryConfig.getNamingSchemeType().name());
        }

        // Properties are collected in a fixed order: part-URI segments, then naming-configuration
        // pairs, then the servlet-filter flag, then the virtual-host flag.
        List<NameValuePair> nameValuePairList = new LinkedList<NameValuePair>();

        if (autoDiscoveryConfig.hasHttpAutoDiscovery()) {
            Config.HttpAutoDiscovery httpAutoDiscovery = autoDiscoveryConfig.getHttpAutoDiscovery();
            if (httpAutoDiscovery != null) {
                // The three HTTP sources below are used only when full-URI naming is off, and an
                // absent useFullURI counts as off. With useFullURI=true none of them are added,
                // though the virtual-host flag below is still added.
                if (!httpAutoDiscovery.hasUseFullURI() || !httpAutoDiscovery.getUseFullURI()) {
                    if (httpAutoDiscovery.hasPartURISegments()) {
                        List<NameValuePair> nameValuePairsPartURI = TranslationUtils.getNVPsForSegments(
                                httpAutoDiscovery.getPartURISegments(), TranslationConstants.URI_LENGTH,TranslationConstants.SEGMENT_LENGTH);
                        if (nameValuePairsPartURI != null && !nameValuePairsPartURI.isEmpty()) {
                            nameValuePairList.addAll(nameValuePairsPartURI);
                        }
                    }

                    if (httpAutoDiscovery.hasNamingConfiguration()) {
                        Config.HttpSplitOnReqData httpSplitOnReqData = httpAutoDiscovery.getNamingConfiguration();
                        if (httpSplitOnReqData != null) {
                            // When the naming configuration has explicit segments, only those are
                            // translated and the rest of the split data is ignored. Without
                            // segments, the whole HttpSplitOnReqData is translated instead, so
                            // only one of the two helpers ever contributes.
                            if (httpSplitOnReqData.hasSegments()) {
                                List<NameValuePair> nameValuePairsSegs = TranslationUtils.getNVPsForSegments(httpSplitOnReqData.getSegments(), TranslationConstants.URI_SUFFIX_SCHEME,
                                        TranslationConstants.SUFFIX_KEY);
                                if (nameValuePairsSegs != null && !nameValuePairsSegs.isEmpty()) {
                                    nameValuePairList.addAll(nameValuePairsSegs);
                                }
                            } else {
                                List<NameValuePair> nameValuePairsNamingConfig = TranslationUtils.getNVPsForHttpSplitOnReqData(httpSplitOnReqData,
                                        TranslationConstants.URI_SUFFIX_SCHEME, TranslationConstants.SUFFIX_KEY);
                                if (nameValuePairsNamingConfig != null && !nameValuePairsNamingConfig.isEmpty()) {
                                    nameValuePairList.addAll(nameValuePairsNamingConfig);
                                }
                            }
                        }
                    }

                    // The servlet-filter pair is written only when the flag is present and true;
                    // false adds nothing.
                    if (httpAutoDiscovery.hasEnableServletFilterDetection() && httpAutoDiscovery.getEnableServletFilterDetection()) {
                        nameValuePairList.add(new NameValuePair(TranslationConstants.ENABLE_SERVLET_FILTER, "true"));
                    }
                }
            }
        }
        // Unlike the servlet-filter flag, this pair is added whenever the field is present, so
        // false is written as the string "false".
        if (autoDiscoveryConfig.hasUseVirtualHost()) {
            nameValuePairList.add(new NameValuePair(TranslationConstants.PHP_VIRTUAL_HOST_ENABLED, String.valueOf(autoDiscoveryConfig.getUseVirtualHost())));
        }

        // Properties are always set, and an empty array results when nothing was collected. The
        // naming config is then nested into the discovery config, which is nested into the match
        // point config.
        discoveryNamingConfig.setProperties(nameValuePairList.toArray(new NameValuePair[nameValuePairList.size()]));
        matchPointDiscoveryConfig.setNamingConfig(discoveryNamingConfig);
        transactionMatchPointConfig.setDiscoveryConfig(matchPointDiscoveryConfig);

        return transactionMatchPointConfig;
    }

    /**
     * Orders rules by ascending priority, and by ascending version when priorities are equal.
     */
    static class RulePriorityComparator<T> implements Comparator<Config.Rule> {

        @Override
        public int compare(Config.Rule lhs, Config.Rule rhs) {
            int priorityCompareResult = Integer.compare(lhs.getPriority(), rhs.getPriority());
            int versionCompare = Long.compare(lhs.getVersion(), rhs.getVersion());
            return priorityCompareResult != 0 ? priorityCompareResult : versionCompare;
        }
    }

    /**
     * Returns an immutable empty list for null or empty input; otherwise a new list with one
     * config per entry point type produced by the chosen automatic-discovery rule.
     */
    public static Collection<TransactionMatchPointConfig> getOldDTOs(List<Config.Rule> ruleNewDTOs) {
        if (ruleNewDTOs == null || ruleNewDTOs.isEmpty()) {
            return Collections.emptyList();
        }

        Map<String, TransactionMatchPointConfig> typeVsConfig = new HashMap<String, TransactionMatchPointConfig>();
        Map<String, Collection<ExcludeRule>> typeVsExcludeRule = new HashMap<String, Collection<ExcludeRule>>();
        Map<String, Collection<CustomMatchPointDefinition>> typeVsCustomMPD = new HashMap<String, Collection<CustomMatchPointDefinition>>();
        // Reversing the comparator puts the highest priority first and, within equal priority, the
        // highest version first; for example, (p5,v1), (p5,v2), (p3,v9) sort as (p5,v2), (p5,v1),
        // (p3,v9).
        Comparator<Config.Rule> reverseComparator = Collections.reverseOrder(new RulePriorityComparator<Config.Rule>());

        // The sort reorders the caller's list in place, so the list passed in must be modifiable.
        Collections.sort(ruleNewDTOs, reverseComparator);
        // Only the first automatic-discovery rule after sorting is used, so the highest-priority
        // one wins and every later one is skipped.
        boolean isAutoRuleSet = false;

        for (Config.Rule rule : ruleNewDTOs) {
            if (rule == null || !rule.hasType() || !rule.getType().equals(Config.Rule.Type.TX_MATCH_RULE) || !rule.hasTxMatchRule()) {
                LogWarning("Rule is not of type TX match rule");
                continue;
            }

            Config.TxMatchRule txMatchRule = rule.getTxMatchRule();
            if (txMatchRule == null || !txMatchRule.hasType()) {
                LogWarning("Tx match rule is null or of incorrect type");
                continue;
            }

            Config.TxMatchRule.Type type = txMatchRule.getType();
            switch (type) {

                case AUTOMATIC_DISCOVERY:
                    // continue here applies to the enclosing for loop, so the rule is skipped
                    // entirely.
                    if (!txMatchRule.hasTxAutoDiscoveryRule() || isAutoRuleSet) {
                        continue;
                    }
                    Collection<TransactionMatchPointConfig> configCollection = getConfigsCollectionForRule(rule);
                    if (configCollection != null && !configCollection.isEmpty()) {
                        for (TransactionMatchPointConfig config : configCollection) {
                            if (config != null) {
                                String entryPointType = config.getEntryPointTypeString();
                                if (entryPointType != null) {
                                    // If one discovery rule lists the same entry point type twice,
                                    // the later config replaces the earlier in the map.
                                    typeVsConfig.put(entryPointType, config);
                                }
                            }
                        }
                    }

                    // The flag is set even when the rule produced no configs, so a lower-priority
                    // discovery rule is never tried in its place.
                    isAutoRuleSet = true;
                    break;

                case CUSTOM:
                    if (!txMatchRule.hasTxCustomRule()) {
                        continue;
                    }

                    Config.TxCustomRule txCustomRule = txMatchRule.getTxCustomRule();
                    if (txCustomRule == null || !txCustomRule.hasType()) {
                        continue;
                    }
                    Config.TxCustomRule.Type customRuleType = txCustomRule.getType();

                    switch (customRuleType) {

                        case INCLUDE:
                            // Definitions are appended in sorted order, so each type's list runs
                            // from highest to lowest priority.
                            CustomMatchPointDefinition matchPointDefinition = getCustomMatchPointForRule(rule);
                            if (matchPointDefinition != null) {
                                String entryPointType = matchPointDefinition.getEntryPointTypeString();
                                if (entryPointType != null) {
                                    Collection<CustomMatchPointDefinition> customMatchPointDefinitions = typeVsCustomMPD.get(entryPointType);
                                    if (customMatchPointDefinitions == null) {
                                        customMatchPointDefinitions = new LinkedList<CustomMatchPointDefinition>();
                                        typeVsCustomMPD.put(entryPointType, customMatchPointDefinitions);
                                    }
                                    customMatchPointDefinitions.add(matchPointDefinition);
                                }
                            }

                            break;

                        case EXCLUDE:
                            // Exclude rules are grouped the same way as include rules, also in
                            // sorted priority order.
                            ExcludeRuleWrapper excludeRuleWrapper = getExcludeRuleForRule(rule);
                            if (excludeRuleWrapper != null) {
                                String entryPointType = excludeRuleWrapper.getTransactionEntryPointType();
                                if (entryPointType != null) {
                                    ExcludeRule excludeRule = excludeRuleWrapper.getExcludeRule();
                                    if (excludeRule != null) {
                                        Collection<ExcludeRule> excludeRules = typeVsExcludeRule.get(entryPointType);
                                        if (excludeRules == null) {
                                            excludeRules = new LinkedList<ExcludeRule>();
                                            typeVsExcludeRule.put(entryPointType, excludeRules);
                                        }
                                        excludeRules.add(excludeRule);
                                    }
                                }
                            }
                            break;

                        default:
                            LogWarning("Un recongnozed Custom rule type: " + customRuleType.name());
                            break;
                    }

                    break;

                default:
                    LogWarning("Un recognozed TxMatch rule type: " + type.name());
                    break;
            }
        }

        // Second pass: attaches grouped rules to the config of the same type. Custom or exclude
        // rules whose type has no discovery config have no map entry here, so they do not appear
        // in the output.
        Set<Map.Entry<String, TransactionMatchPointConfig>> configEntrySet = typeVsConfig.entrySet();
        for (Map.Entry<String, TransactionMatchPointConfig> entry : configEntrySet) {
            String transactionEntryPointType = entry.getKey();
            TransactionMatchPointConfig transactionMatchPointConfig = entry.getValue();
            if (transactionMatchPointConfig == null) {
                LogWarning("Transaction Match point config found null due to no OOTB rule");
                continue;
            }

            // Custom definitions are added before the discovery-config check, so they are attached
            // even when the config has no discovery config.
            Collection<CustomMatchPointDefinition> matchPointDefinitions = typeVsCustomMPD.get(transactionEntryPointType);
            if (matchPointDefinitions != null && !matchPointDefinitions.isEmpty()) {
                for (CustomMatchPointDefinition matchPointDefinition : matchPointDefinitions) {
                    transactionMatchPointConfig.addCustomMatchPointDefinition(matchPointDefinition);
                }
            }

            MatchPointDiscoveryConfig matchPointDiscoveryConfig = transactionMatchPointConfig.getDiscoveryConfig();
            // Excludes live on the discovery config, so without one they cannot be attached and
            // are dropped.
            if (matchPointDiscoveryConfig == null) {
                continue;
            }
            Collection<ExcludeRule> excludeRules = typeVsExcludeRule.get(transactionEntryPointType);
            if (excludeRules != null && !excludeRules.isEmpty()) {
                // The excludes are set as one array in priority order; the call uses a setter
                // rather than an add method.
                matchPointDiscoveryConfig.setExcludes(excludeRules.toArray(new ExcludeRule[excludeRules.size()]));
            }
        }

        // The result is a new ArrayList copied from the map's values, so its order follows HashMap
        // iteration and not rule or priority order.
        return new ArrayList<TransactionMatchPointConfig>(typeVsConfig.values());
    }
}
