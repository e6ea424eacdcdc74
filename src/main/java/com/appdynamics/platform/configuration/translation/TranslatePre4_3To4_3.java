/*
 * Translates the controller's business-transaction configuration objects into `Config.Rule`
 * protobuf messages, one `TX_MATCH_RULE` rule per source item. `getNewDTORulesForEntity` is the
 * main entry point and makes three passes. First it groups `TransactionMatchPointConfig`s by agent
 * type and builds one automatic-discovery rule per group. Then it turns the exclude rules and
 * nested custom definitions inside each config into EXCLUDE and INCLUDE custom rules. Last it does
 * the same for standalone custom definitions. The public builders hand off to private helpers that
 * each fill one nested message (summary, `TxMatchRule`, `TxCustomRule`, discovery config). When an
 * input piece is null the helpers mostly leave that field unset and log a warning rather than
 * failing. The only shared state is a set of translator instances, which the match-condition and
 * action helpers pick by the concrete match-rule class.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Config;
import appdynamics.pb.Instrumentation;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.cli.PHPCLIScriptInvocationMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.drupal.PHPDrupalPageCallbackMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.wordpress.PHPWordpressPageTemplateMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.spring.beans.SpringBeanMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.struts.StrutsActionMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only utility; the class holds no per-call state, so its methods can be called in any
 * order and repeated calls are independent apart from the random ids they generate.
 */
public class TranslatePre4_3To4_3 {

    private static final Logger logger = LoggerFactory
            .getLogger(TranslatePre4_3To4_3.class.getName());

    /**
     * Translators shared by all calls; the dispatch helpers below pick one of these by the
     * concrete match-rule class, so they must not keep per-call state.
     */
    private static final GenericPropertiesTranslator genericPropertiesTranslator = new GenericPropertiesTranslator();
    private static final MessagingTranslator messagingTranslator = new MessagingTranslator();
    private static final POJOTranslator pojoTranslator = new POJOTranslator();
    private static final ServletTranslator servletTranslator = new ServletTranslator();
    private static final EJBTranslator ejbTranslator = new EJBTranslator();

    /**
     * Prefixes every message with "Warning: " and drops null messages; missing input pieces are
     * reported through this method and never thrown.
     */
    private static void LogWarning(String message) {
        if (message != null) {
            logger.warn("Warning: " + message);
        }
    }

    /**
     * Builds an INCLUDE custom rule from a custom match point definition, or returns null only
     * when the definition itself is null. Each other missing piece (summary name, agent type,
     * match rule, transaction match rule) leaves that field unset and logs a warning, so a partly
     * filled rule can still be returned.
     */
    public static Config.Rule getRuleFromCustomMatchPointDefinition(
            CustomMatchPointDefinition customMatchPointDefinition, String accountId, String descriptionSuffix) {

        if (customMatchPointDefinition == null) {
            LogWarning("Custom MPD passed is NULL");
            return null;
        }

        Config.Rule.Builder builder = Config.Rule.newBuilder();

        //Rule - from CustomMatchPointDefinition
        //Type
        builder.setType(Config.Rule.Type.TX_MATCH_RULE);

        //Summary
        CommonModel.ObjectSummary objectSummary = getObjectSummaryForCustomMPD(customMatchPointDefinition, accountId, descriptionSuffix);
        if (objectSummary != null) {
            builder.setSummary(objectSummary);
        } else {
            LogWarning("Object Summary is NULL");
        }

        //Version
        builder.setVersion(customMatchPointDefinition.getVersion());

        //Agent Type
        AgentType agentType = customMatchPointDefinition.getAgentType();
        if (agentType != null) {
            builder.setAgentType(AgentTypeMapper.getNewDTOAgentString(agentType));
        } else {
            LogWarning("Agent Type is NULL");
        }

        // Enabled & Priority
        boolean enabled = false;
        // Defaults used when the definition has no match rule: the rule is disabled and gets
        // priority -1.
        long priority = -1;
        IMatchPointRule matchPointRule = customMatchPointDefinition.getMatchPointRule();
        if (matchPointRule != null) {
            enabled = matchPointRule.isEnabled();
            priority = matchPointRule.getPriority();
        } else {
            LogWarning("Match Point Rule in Custom MPD is NULL");
        }
        builder.setEnabled(enabled);
        // The narrowing cast keeps only the low 32 bits, so a priority outside the int range
        // changes value, e.g. 4294967297 becomes 1.
        builder.setPriority((int) priority);

        //TxMatchRule
        Config.TxMatchRule txMatchRule = getTxMatchPointRuleForCustomMPD(customMatchPointDefinition);
        if (txMatchRule != null) {
            builder.setTxMatchRule(txMatchRule);
        } else {
            LogWarning("TxMatchRule retuned for Custom MPD is NULL");
        }

        return builder.build();
    }
    
    private static CommonModel.ObjectSummary getObjectSummaryForCustomMPD(
    		CustomMatchPointDefinition customMatchPointDefinition, String accountId, String descriptionSuffix) {

        if (customMatchPointDefinition == null) {
            LogWarning("Custom MPD is NULL");
            return null;
        }

        // The id is a fresh random UUID on every call, so translating the same definition twice
        // gives two summaries with different ids.
        CommonModel.ObjectSummary.Builder builder = CommonModel.ObjectSummary.newBuilder();
        
        //id
        builder.setId(UUID.randomUUID().toString());
        
        //type
        builder.setType(TranslationConstants.RULE_TYPE);
        
        //name & description
        String btName = customMatchPointDefinition.getBusinessTransactionName();
        // Name and description are both derived from the business transaction name; without it the
        // summary has neither.
        if (btName != null) {
            builder.setName(btName);
            builder.setDescription(appendSuffixIfNeeded(btName, descriptionSuffix));
        } else {
            LogWarning("Custom MPD BT Name is NULL");
        }
        
        //account id
        if (accountId != null) {
            builder.setAccountId(accountId);
        } else {
            LogWarning("Account Id is NULL");
        }
        
        return builder.build();
    }
    
    /**
     * Joins with one space when a suffix is given, e.g. name "Checkout" and suffix "copy" give
     * "Checkout copy"; a null suffix returns the name unchanged. An empty suffix still adds the
     * trailing space.
     */
    private static String appendSuffixIfNeeded(String name, String descriptionSuffix) {
        if (descriptionSuffix != null) {
            return new StringBuilder(name).append(" ").append(descriptionSuffix).toString();
        }

        return name;
    }
    
    private static Config.TxMatchRule getTxMatchPointRuleForCustomMPD(CustomMatchPointDefinition customMatchPointDefinition) {
        if (customMatchPointDefinition == null) {
            return null;
        }

        // The wrapper is always CUSTOM; whether the inner custom rule includes or excludes is
        // decided by its own type, INCLUDE here and EXCLUDE for exclude rules.
        Config.TxMatchRule.Builder builder = Config.TxMatchRule.newBuilder();

        //type
        builder.setType(Config.TxMatchRule.Type.CUSTOM);
        
        //Agent Type
        AgentType agentType = customMatchPointDefinition.getAgentType();
        if (agentType != null) {
            builder.setAgentType(AgentTypeMapper.getNewDTOAgentString(agentType));
        } else {
            LogWarning("Agent Type for CUstom MPD is NULL");
        }
        
        //TxCustomRule
        Config.TxCustomRule txCustomRule = getTxCustomRuleForCustomMPD(customMatchPointDefinition);
        if (txCustomRule != null) {
            builder.setTxCustomRule(txCustomRule);
        } else {
            LogWarning("TxCustomRule for Custom MPD returned NULL");
        }
        
        return builder.build();
    }
    
    /**
     * Custom-definition rules take their entry point type from the definition itself, unlike
     * exclude rules, which get it from the enclosing config.
     */
    private static Config.TxCustomRule getTxCustomRuleForCustomMPD(CustomMatchPointDefinition customMatchPointDefinition) {
        if (customMatchPointDefinition == null) {
            LogWarning("Custom MPD passed is NULL");
            return null;
        }

        Config.TxCustomRule.Builder builder = Config.TxCustomRule.newBuilder();

        //txCustomRule type
        builder.setType(Config.TxCustomRule.Type.INCLUDE);

        //Entry point type
        String transactionEntryPointType = customMatchPointDefinition.getEntryPointTypeString();
        if (transactionEntryPointType != null) {
            builder.setTxEntryPointType(transactionEntryPointType);
        } else {
            LogWarning("Transaction Entry point type is NULL");
        }

        // The match rule may be null; both helpers below then return empty lists, and the POJO
        // property step does nothing.
        IMatchPointRule matchPointRule = customMatchPointDefinition.getMatchPointRule();
        
        //Match Conditions
        Collection<Config.MatchCondition> matchConditions = getMatchConditionsForTxCustomRule(matchPointRule);
        // Match conditions and actions are added only when non-empty, so an unknown or null match
        // rule yields a custom rule with no conditions instead of an error.
        if (matchConditions != null && !matchConditions.isEmpty()) {
            builder.addAllMatchConditions(matchConditions);
        } 

        //Actions
        Collection<Config.Action> actions = getActionsForTxCustomRule(matchPointRule);
        if (actions != null && !actions.isEmpty()) {
           builder.addAllActions(actions);
        }

        // Runs after conditions and actions so that a POJO rule also carries its background-task
        // flag as a property.
        addPropertyForPOJORule(builder, matchPointRule);
        
        return builder.build();
    }
    
    /**
     * Adds one BOOLEAN property, named `POJO_BACKUP_KEY`, that holds `isBackgroundTask()`; for any
     * match rule that is not a `POJOMatchRule` the builder is left untouched.
     */
    private static void addPropertyForPOJORule(Config.TxCustomRule.Builder builder, IMatchPointRule matchPointRule) {
        if ((builder != null) && (matchPointRule != null) && (matchPointRule instanceof POJOMatchRule)) {
            POJOMatchRule pojoMatchRule = (POJOMatchRule) matchPointRule;

            Config.GenericProperty.Builder builderProp = Config.GenericProperty.newBuilder();
            builderProp.setType(Config.GenericProperty.Type.BOOLEAN);
            builderProp.setName(TranslationConstants.POJO_BACKUP_KEY);
            builderProp.setBooleanValue(pojoMatchRule.isBackgroundTask());
            builder.addAllProperties(Arrays.asList(builderProp.build()));
        }
    }
    
    /**
     * Picks a translator from the match rule's runtime class and delegates to it. The six
     * web-service, PHP, Struts and Spring types all share the generic properties translator. The
     * messaging, POJO, servlet and EJB types each have their own.
     */
    private static Collection<Config.MatchCondition> getMatchConditionsForTxCustomRule(IMatchPointRule matchPointRule) {
        if (matchPointRule == null) {
            LogWarning("Match Point Rule passed is NULL");
            return Collections.emptyList();
        }

        // The instanceof chain is checked top-down, so if one of these types ever extends another,
        // the first branch it matches decides the translator.
        IConfigTranslator translator = null;

        //generic properties similar for all
        if ((matchPointRule instanceof WebServiceMatchRule) ||
        		(matchPointRule instanceof PHPCLIScriptInvocationMatchRule) ||
        		(matchPointRule instanceof PHPDrupalPageCallbackMatchRule) ||
        		(matchPointRule instanceof StrutsActionMatchRule) ||
        		(matchPointRule instanceof PHPWordpressPageTemplateMatchRule) ||
        		(matchPointRule instanceof SpringBeanMatchRule)) {
        	
        	translator = genericPropertiesTranslator;
        } else if (matchPointRule instanceof MessageMatchRule) {
        	translator = messagingTranslator;
        } else if (matchPointRule instanceof POJOMatchRule) {
        	translator = pojoTranslator;
        } else if (matchPointRule instanceof ServletMatchRule) {
        	translator = servletTranslator;
        } else if (matchPointRule instanceof EJBMatchRule) {
        	translator = ejbTranslator;
        }
        
        if (translator != null) {
        	return translator.getMatchConditions(matchPointRule);
        } else {
        	// An unlisted match rule class produces no conditions; only the warning shows it was
        	// skipped.
        	LogWarning("Un Recognized class for match point rule: "
                    + matchPointRule.getClass().getName());
            return Collections.emptyList();
        }
    }
    
    /**
     * Only servlet and POJO rules yield actions; every other type, including the ones that get
     * conditions, returns an empty list here without a warning.
     */
    private static Collection<Config.Action> getActionsForTxCustomRule(IMatchPointRule matchPointRule) {
        if (matchPointRule == null) {
            LogWarning("Match point rule is null");
            return Collections.emptyList();
        }

        IConfigTranslator translator = null;
        
        if (matchPointRule instanceof ServletMatchRule) {
            translator = servletTranslator;
        } else if (matchPointRule instanceof POJOMatchRule) {
            translator = pojoTranslator;
        }

        if (translator != null) {
            return translator.getActions(matchPointRule);
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Builds an EXCLUDE custom rule. Agent type and entry point type come from the caller because
     * they belong to the config that holds the exclude rule. Returns null only for a null exclude
     * rule.
     */
    public static Config.Rule getRuleFromExcludeRule(ExcludeRule excludeRule, AgentType agentType,
    		String transactionEntryPointType, String accountId, String descriptionSuffix) {
        if (excludeRule == null) {
            LogWarning("Exclude Rule is null");
            return null;
        }

        Config.Rule.Builder builder = Config.Rule.newBuilder();

        //Type
        builder.setType(Config.Rule.Type.TX_MATCH_RULE);

        //Summary
        CommonModel.ObjectSummary objectSummary = getEntitySummaryForExcludeRule(excludeRule, accountId, descriptionSuffix);
        if (objectSummary != null) {
            builder.setSummary(objectSummary);
        } else {
            LogWarning("Object Summry for exculde rule is null");
        }

        //Version
        builder.setVersion(excludeRule.getVersion());

        //Agent Type
        if (agentType != null) {
            builder.setAgentType(AgentTypeMapper.getNewDTOAgentString(agentType));
        } else {
            LogWarning("Agent Type is null");
        }

        // Enabled & Priority
        boolean enabled = false;
        // As for custom definitions, no match rule means disabled with priority -1, but here no
        // warning is logged for it.
        long priority = -1;
        IMatchPointRule matchPointRule = excludeRule.getMatchPointRule();
        if (matchPointRule != null) {
            enabled = matchPointRule.isEnabled();
            priority = matchPointRule.getPriority();
        }
        builder.setEnabled(enabled);
        builder.setPriority((int) priority);

        //TxMatchRule
        Config.TxMatchRule txMatchRule = getTxMatchRuleForExcludeRule(excludeRule, transactionEntryPointType, agentType);
        if (txMatchRule != null) {
            builder.setTxMatchRule(txMatchRule);
        } else {
            LogWarning("TxMatch Rule for exclude rule is null");
        }

        return builder.build();
    }
    
    /**
     * Same shape as the custom-definition summary: random UUID id, and name and description taken
     * from the exclude rule's name plus the optional suffix.
     */
    private static CommonModel.ObjectSummary getEntitySummaryForExcludeRule(ExcludeRule excludeRule, String accountId, String descriptionSuffix) {
        if (excludeRule == null) {
            LogWarning("Exclude Rule is null");
            return null;
        }

        CommonModel.ObjectSummary.Builder builder = CommonModel.ObjectSummary.newBuilder();
        
        //id
        builder.setId(UUID.randomUUID().toString());
        
        //type
        builder.setType(TranslationConstants.RULE_TYPE);
        
        //name & description
        String name = excludeRule.getName();
        if (name != null) {
            builder.setName(name);
            builder.setDescription(appendSuffixIfNeeded(name, descriptionSuffix));
        } else {
            LogWarning("Exclude rule name is null");
        }
        
        //account id
        if (accountId != null) {
            builder.setAccountId(accountId);
        } else {
            LogWarning("Exclude Rule account id is null");
        }
        
        return builder.build();
    }

    /**
     * The caller's agent type is mapped to the new agent string here as well, so the outer rule
     * and the inner match rule carry the same agent type.
     */
    private static Config.TxMatchRule getTxMatchRuleForExcludeRule(ExcludeRule excludeRule,
                                                                   String transactionEntryPointType, AgentType agentType) {
        if (excludeRule == null) {
            LogWarning("Exclude Rule is null");
            return null;
        }

        Config.TxMatchRule.Builder builder = Config.TxMatchRule.newBuilder();

        //type
        builder.setType(Config.TxMatchRule.Type.CUSTOM);
        
        //Agent Type

        if (agentType != null) {
            builder.setAgentType(AgentTypeMapper.getNewDTOAgentString(agentType));
        } else {
            LogWarning("Agent Type is null for exclude rule");
        }

        //TxCustomRule
        Config.TxCustomRule txCustomRule = getTxCustomRuleForExcludeRule(excludeRule, transactionEntryPointType);
        if (txCustomRule != null) {
            builder.setTxCustomRule(txCustomRule);
        } else {
            LogWarning("TxCustom Rule for exclude rule is null");
        }

        return builder.build();
    }

    private static Config.TxCustomRule getTxCustomRuleForExcludeRule(ExcludeRule excludeRule, String transactionEntryPointType) {
        if (excludeRule == null) {
            LogWarning("Exclude rule is null");
            return null;
        }

        // Apart from the EXCLUDE type and the caller-supplied entry point type, this mirrors the
        // INCLUDE path, with the same condition, action and POJO property steps.
        Config.TxCustomRule.Builder builder = Config.TxCustomRule.newBuilder();

        //txCustomRule type
        builder.setType(Config.TxCustomRule.Type.EXCLUDE);

        //Entry point type
        if (transactionEntryPointType != null) {
            builder.setTxEntryPointType(transactionEntryPointType);
        } else {
            LogWarning("Entry point type for exclude rule is null");
        }

        IMatchPointRule matchPointRule = excludeRule.getMatchPointRule();

        //Match Conditions
        Collection<Config.MatchCondition> matchConditions = getMatchConditionsForTxCustomRule(matchPointRule);
        if (matchConditions != null && !matchConditions.isEmpty()) {
            builder.addAllMatchConditions(matchConditions);
        }

        //Actions
        Collection<Config.Action> actions = getActionsForTxCustomRule(matchPointRule);
        if (actions != null && !actions.isEmpty()) {
            builder.addAllActions(actions);
        }

        addPropertyForPOJORule(builder, matchPointRule);

        return builder.build();
    }

    /**
     * Summary for an automatic-discovery rule, named after the agent type's user-friendly name
     * because these rules have no name of their own. Returns null when the agent type is null, so
     * a group keyed by a null agent type gets a rule without a summary.
     */
    private static CommonModel.ObjectSummary getSummaryForAutoDiscoveryRule(AgentType agentType, String accountId,
            String descriptionSuffix) {
        if (agentType == null) {
            LogWarning("Object Summry for Auto discovery rule is null");
            return null;
        }

        CommonModel.ObjectSummary.Builder builder = CommonModel.ObjectSummary.newBuilder();

        //type
        builder.setType(TranslationConstants.RULE_TYPE);
        
        //id
        builder.setId(UUID.randomUUID().toString());

        //name & description
        String name = AgentTypeMapper.getUserFriendlyName(agentType);
        builder.setName(name);
        builder.setDescription(appendSuffixIfNeeded(name, descriptionSuffix));

        //account id
        if (accountId != null) {
            builder.setAccountId(accountId);
        } else {
            LogWarning("Account Id for auto discovery rule is null");
        }

        return builder.build();
    }

    /**
     * Builds one automatic-discovery rule covering every config in the collection, always enabled.
     * Returns null for a null or empty collection, which the entity translator then leaves out.
     */
    public static Config.Rule getRuleForTransactionMatchPointConfigs(AgentType agentType,
    		Collection<TransactionMatchPointConfig> configCollection, String accountId, String desciptionSuffix) {
        if (configCollection == null || configCollection.isEmpty()) {
            LogWarning("Collection for Auto discovery rule is null or empty");
            return null;
        }

        Config.Rule.Builder builder = Config.Rule.newBuilder();

        // Type
        builder.setType(Config.Rule.Type.TX_MATCH_RULE);

        // Enabled
        builder.setEnabled(true);

        //Agent Type
        String mdsAgentType = null;
        // The mapped agent string is kept so that the inner `TxMatchRule` can reuse it without
        // mapping again.
        if (agentType != null) {
             mdsAgentType = AgentTypeMapper.getNewDTOAgentString(agentType);
            builder.setAgentType(mdsAgentType);
        } else {
            LogWarning("Agent type for auto discovery rule is null");
        }

        //Object Summary
        CommonModel.ObjectSummary objectSummary = getSummaryForAutoDiscoveryRule(agentType, accountId, desciptionSuffix);
        if (objectSummary != null) {
            builder.setSummary(objectSummary);
        } else {
            LogWarning("Object summry for auto discovery rule is null");
        }

        //MatchPoint Rule
        Config.TxMatchRule txMatchRule = getTxMatchRuleForTransactionMatchPointConfig(configCollection, mdsAgentType);
        if (txMatchRule != null) {
            builder.setTxMatchRule(txMatchRule);
        } else {
            LogWarning("TxMatch Rule for auto discovery rule is null");
        }

        return builder.build();
    }

    /**
     * Wraps the per-entry-point discovery configs in an AUTOMATIC_DISCOVERY match rule; agent type
     * is set only when the caller could map one.
     */
    private static Config.TxMatchRule getTxMatchRuleForTransactionMatchPointConfig(
    		Collection<TransactionMatchPointConfig> configCollection, String mdsAgentType) {
        if (configCollection == null || configCollection.isEmpty()) {
            LogWarning("Config collection is null for ATD rule");
            return null;
        }

        Config.TxMatchRule.Builder builder = Config.TxMatchRule.newBuilder();

        //type
        builder.setType(Config.TxMatchRule.Type.AUTOMATIC_DISCOVERY);

        //Agent type
        if (mdsAgentType != null) {
            builder.setAgentType(mdsAgentType);
        }

        //TxAutoDiscoveryRule
        Config.TxAutoDiscoveryRule rule = getTxAutoDiscoveryRuleForTransactionMatchPointConfig(configCollection);
        if (rule != null) {
            builder.setTxAutoDiscoveryRule(rule);
        } else {
            LogWarning("TxAutoDiscoveryRule is null");
        }

        return builder.build();
    }

    /**
     * Adds one `AutoDiscoveryConfig` per collection entry, in iteration order. Each entry must be
     * non-null, because `getAutoDiscoveryConfig` reads from it directly.
     */
    private static Config.TxAutoDiscoveryRule getTxAutoDiscoveryRuleForTransactionMatchPointConfig(
    		Collection<TransactionMatchPointConfig> configCollection) {
        if (configCollection == null || configCollection.isEmpty()) {
            LogWarning("Config collection for ATD rule is null or empty");
            return null;
        }

        Config.TxAutoDiscoveryRule.Builder builder = Config.TxAutoDiscoveryRule.newBuilder();

        //auto discovery configs
        for (TransactionMatchPointConfig config : configCollection) {
            Config.AutoDiscoveryConfig autoDiscoveryConfig = getAutoDiscoveryConfig(config);
            if (autoDiscoveryConfig != null) {
                builder.addAutoDiscoveryConfigs(autoDiscoveryConfig);
            } else {
                LogWarning("AutoDiscoveryConfig is null for entry point type: " + config.getEntryPointTypeString());
            }
        }

        return builder.build();
    }

    /**
     * Sets the monitoring flag from the config's own enabled flag. The discovery flag, HTTP
     * settings, virtual-host flag and naming scheme are filled only when a discovery config, and
     * for the last three a naming config, is present.
     */
    private static Config.AutoDiscoveryConfig getAutoDiscoveryConfig(TransactionMatchPointConfig transactionMatchPointConfig) {
        Config.AutoDiscoveryConfig.Builder builder = Config.AutoDiscoveryConfig.newBuilder();

        //Entry point type
        String entryPointType = transactionMatchPointConfig.getEntryPointTypeString();
        if (entryPointType != null) {
            builder.setTxEntryPointType(entryPointType);
        }

        //Monitoring Enabled
        builder.setMonitoringEnabled(transactionMatchPointConfig.isEnabled());

        MatchPointDiscoveryConfig matchPointDiscoveryConfig = transactionMatchPointConfig.getDiscoveryConfig();
        if (matchPointDiscoveryConfig != null) {
            //discovery enabled
            builder.setDiscoveryEnabled(matchPointDiscoveryConfig.isEnabled());

            DiscoveryNamingConfig discoveryNamingConfig = matchPointDiscoveryConfig.getNamingConfig();
            if (discoveryNamingConfig != null) {
                //HttpAutoDiscovery
                builder.setHttpAutoDiscovery(getHTTPAutoDiscovery(discoveryNamingConfig.getProperties()));

                //enable use virtual host
                addUseVirtualHost(builder, discoveryNamingConfig.getProperties());

                //NamingSchemeType
                String namingSchemeType = discoveryNamingConfig.getNamingSchemeType();
                if (namingSchemeType != null) {
                    // The naming scheme string must match a `NamingSchemeType` constant name
                    // exactly; any other non-null value makes `valueOf` throw
                    // `IllegalArgumentException`, which is not caught here.
                    builder.setNamingSchemeType(
                            Config.NamingSchemeType.valueOf(namingSchemeType)
                    );
                }
            }
        }

        return builder.build();
    }

    /**
     * Looks through all pairs for the PHP virtual-host name; if it appears more than once, the
     * last non-null value wins.
     */
    private static void addUseVirtualHost(Config.AutoDiscoveryConfig.Builder builder, NameValuePair[] pairs) {
        if (builder == null || pairs == null || pairs.length < 1) {
            return;
        }

        for(NameValuePair pair : pairs) {
            String name = pair.getName();
            String value = pair.getValue();

            if (name != null && name.equals(TranslationConstants.PHP_VIRTUAL_HOST_ENABLED) && value != null)  {
                // `parseBoolean` gives true only for "true" in any letter case; any other value,
                // such as "yes" or "1", sets the flag to false.
                builder.setUseVirtualHost(Boolean.parseBoolean(value));
            }
        }
    }

    /**
     * Turns naming-config properties into HTTP discovery settings. With no properties the result
     * only enables full-URI naming. Otherwise the known names are collected first and the segment
     * and naming settings are derived after the loop, so the order of properties does not matter,
     * except that for a repeated name the last value wins.
     */
    private static Config.HttpAutoDiscovery getHTTPAutoDiscovery(NameValuePair[] properties) {
        Config.HttpAutoDiscovery.Builder builder = Config.HttpAutoDiscovery.newBuilder();

        // Full-URI naming is set only on this empty-input path; when properties exist, this method
        // leaves that field unset.
        if (properties == null || properties.length < 1) {
            builder.setUseFullURI(true);
            return builder.build();
        }

        String suffixSchemeValue = null;
        String suffixKeyValue = null;
        String uriLengthValue = null;
        String segmentLengthValue = null;

        for (NameValuePair property : properties) {
            if (property == null) {
                continue;
            }

            String name = property.getName();
            
            if (name == null) {
                continue;
            }
            if (name.equals(TranslationConstants.URI_SUFFIX_SCHEME)) {
                suffixSchemeValue = property.getValue();
            } else if (name.equals(TranslationConstants.SUFFIX_KEY)) {
                suffixKeyValue = property.getValue();
            } else if (name.equals(TranslationConstants.URI_LENGTH)) {
                uriLengthValue = property.getValue();
            } else if (name.equals(TranslationConstants.SEGMENT_LENGTH)) {
                segmentLengthValue = property.getValue();
            } else if (name.equals(TranslationConstants.ENABLE_SERVLET_FILTER)) {
                // The filter-detection flag turns on when the name is merely present; its value,
                // even "false", is not read.
                builder.setEnableServletFilterDetection(true);
            } else {
                LogWarning("Unrecognized name: " + name + "; value: " + property.getValue() +
                        " while translating HTTP auto discovery");
            }
        }

        //PartURISegments
        if (uriLengthValue != null) {
            // Partial-URI segments need the URI length value, while the segment length value may
            // be null and is passed through as is; a null result from the helper leaves the field
            // unset.
            Instrumentation.Segments partURISegments = TranslationUtils.getSegments(uriLengthValue, segmentLengthValue);
            if (partURISegments != null) {
                builder.setPartURISegments(partURISegments);
            }
        }

        //NamingConfiguration
        if (suffixSchemeValue != null) {
            // Naming by request data first tries to read the suffix values as segments; only if
            // that gives null does it fall back to the common split-on-request-data form. Neither
            // path is taken without a suffix scheme value.
            Instrumentation.Segments numberSegments = TranslationUtils.getSegments(suffixSchemeValue, suffixKeyValue);
            if (numberSegments != null) {
                Config.HttpSplitOnReqData.Builder builderSegData = Config.HttpSplitOnReqData.newBuilder();
                builderSegData.setSegments(numberSegments);
                builder.setNamingConfiguration(builderSegData.build());
            } else {
                Config.HttpSplitOnReqData httpSplitOnReqData = TranslationUtils.getHTTPSplitOnReqDataCommon(suffixSchemeValue, suffixKeyValue);
                if (httpSplitOnReqData != null) {
                    builder.setNamingConfiguration(httpSplitOnReqData);
                }
            }
        }

        return builder.build();
    }

    /**
     * Translates all rules for one entity into a `MappedRules`. Automatic-discovery rules are
     * added without keys, while exclude and custom rules are keyed by their source object's id. A
     * null config set or a null account id returns an empty `MappedRules` rather than null.
     */
    public static MappedRules getNewDTORulesForEntity(ConfigForEntityDefinition configs, String accountId, String descriptionSuffix) {
        MappedRules mappedRules = new MappedRules();
        // Preconditions
        if (configs == null || accountId == null) {
            return mappedRules;
        }

        //auto discovery rules
        Map<AgentType, Collection<TransactionMatchPointConfig>> agentTypeCollectionMap = new HashMap<AgentType, Collection<TransactionMatchPointConfig>>();

        // The configs in this collection must be non-null, because each one's agent type is read
        // before any null check.
        Collection<TransactionMatchPointConfig> txConfigCollection = configs.getTransactionMatchPointConfigs();
        if (txConfigCollection != null && !txConfigCollection.isEmpty()) {
            for (TransactionMatchPointConfig transactionMatchPointConfig : txConfigCollection) {

                AgentType agentType = transactionMatchPointConfig.getAgentType();

                // Groups configs by agent type while keeping their encounter order within each
                // group. For configs of types A, B, A the map holds A with two entries and B with
                // one. A null agent type is kept as a key of its own.
                if (!agentTypeCollectionMap.containsKey(agentType)) {
                    agentTypeCollectionMap.put(agentType, new ArrayList<TransactionMatchPointConfig>());
                }

                agentTypeCollectionMap.get(agentType).add(transactionMatchPointConfig);
            }
        }

        // `HashMap` iteration order is unspecified, so the order in which automatic-discovery
        // rules are added can differ from the order of the configs.
        for (Map.Entry<AgentType, Collection<TransactionMatchPointConfig>> configEntry : agentTypeCollectionMap.entrySet()) {
            AgentType agentType = configEntry.getKey();
            Collection<TransactionMatchPointConfig> configCollection = configEntry.getValue();

            Config.Rule autoDiscoveryRule = getRuleForTransactionMatchPointConfigs(agentType, configCollection, accountId, descriptionSuffix);
            if (autoDiscoveryRule != null) {
                mappedRules.addATDRule(autoDiscoveryRule);
            }
        }

        // exclude rules and custom MPD rules inside the transaction match point configs
        Collection<TransactionMatchPointConfig> configCollection = configs.getTransactionMatchPointConfigs();
        // A second pass over the same configs; here null entries are skipped explicitly.
        if (configCollection != null && !configCollection.isEmpty()) {
            for (TransactionMatchPointConfig txConfig : configCollection) {
                if (txConfig == null) {
                    continue;
                }
                String transactionEntryPointType = txConfig.getEntryPointTypeString();
                MatchPointDiscoveryConfig matchPointDiscoveryConfig = txConfig.getDiscoveryConfig();
                // Configs without a discovery config carry no exclude rules.
                ExcludeRule[] excludeRules = matchPointDiscoveryConfig != null ? matchPointDiscoveryConfig.getExcludes() : null;
                // Every exclude rule of the config is translated with the config's agent type and
                // entry point type, because the exclude rule does not carry them.
                if (excludeRules != null && excludeRules.length >= 1) {
                    //exclude rules
                    for (ExcludeRule excludeRule : excludeRules) {
                        Config.Rule excludeRuleNewDTO = getRuleFromExcludeRule(excludeRule,
                                txConfig.getAgentType(), transactionEntryPointType, accountId, descriptionSuffix);

                        if (excludeRuleNewDTO != null) {
                            // Keyed by the original exclude rule id, so callers can match each new
                            // rule back to its source.
                            mappedRules.addExcludeRule(excludeRule.getId(), excludeRuleNewDTO);
                        }
                    }
                }

                //custom MPDs which are inside the TxMatchPointConfig
                if (txConfig.getCustomDefinitions() != null) {
                    // The nested definitions are read through the array-list accessor only after
                    // the raw definitions were found to be non-null.
                    for (CustomMatchPointDefinition matchPointDefinition : txConfig.getCustomMatchPointDefinitionsAsArrayList()) {
                        // Definitions without an entry point type are skipped entirely instead of
                        // being turned into rules with that field missing.
                        if (matchPointDefinition == null || matchPointDefinition.getEntryPointTypeString() == null) {
                            continue;
                        }
                        Config.Rule rule = getRuleFromCustomMatchPointDefinition(matchPointDefinition,
                                accountId, descriptionSuffix);
                        if (rule != null) {
                            mappedRules.addCustomRule(matchPointDefinition.getId(), rule);
                        }
                    }
                }
            }
        }

        // standalone custom match point definitions
        Collection<CustomMatchPointDefinition> definitions = configs.getMatchPointDefinitions();
        // Standalone definitions follow the same skip rules as nested ones and are added to the
        // same custom-rule keys, by definition id.
        if (definitions != null && !definitions.isEmpty()) {
            for (CustomMatchPointDefinition matchPointDefinition : definitions) {
                if (matchPointDefinition == null) {
                    continue;
                }
                String transactionEntryPointType = matchPointDefinition.getEntryPointTypeString();
                if (transactionEntryPointType == null) {
                    continue;
                }

                Config.Rule rule = getRuleFromCustomMatchPointDefinition(matchPointDefinition, accountId, descriptionSuffix);
                if (rule != null) {
                    mappedRules.addCustomRule(matchPointDefinition.getId(), rule);
                }
            }
        }

        // Holds the automatic-discovery rules from the first pass, then the exclude and nested
        // custom rules, then the standalone custom rules; it is empty when no config produced a
        // rule.
        return mappedRules;
    }
}
