/*
 * A client for a transaction-configuration service that creates, reads, updates and deletes
 * transaction detection rules and scopes for a named application. Most write methods first ask the
 * transaction config client whether MDS config is enabled for the application. If it is, they
 * translate the older rule DTOs into protobuf Rule messages and post them to service paths. If it
 * is not, they fall back to JavaTxnDetectionConfigManager. Application names are resolved to
 * numeric ids through the application client, and every request goes through the read helpers
 * inherited from the base controller client.
 */
package com.appdynamics.restuiserviceclient.config;

import appdynamics.pb.Config;
import appdynamics.pb.Config.AutoDiscoveryConfig;
import appdynamics.pb.Config.HttpAutoDiscovery;
import appdynamics.pb.Config.OperationResult;
import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleArr;
import appdynamics.pb.Config.RuleScopeSummaryMapping;
import appdynamics.pb.Config.RuleScopeSummaryMappingArr;
import appdynamics.pb.Config.Scope;
import appdynamics.pb.Config.ScopeArr;
import appdynamics.pb.Config.TxAutoDiscoveryRule;
import appdynamics.pb.Config.TxMatchRule;

import com.appdynamics.controllercommander.implementation.JavaTxnDetectionConfigManager;
import com.appdynamics.platform.configuration.translation.AgentTypeMapper;
import com.appdynamics.platform.configuration.translation.TranslatePre4_3To4_3;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryArr;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Arrays;
import java.util.List;

import org.testng.AssertJUnit;

/**
 * Every request path built below is relative and is passed to the inherited readGetUrl,
 * readGetUrlProto, readPostUrl or readPostUrlProto together with a builder or template, and the
 * returned object is cast to the expected message type.
 */
public class TransactionConfigProtoUiServiceClient extends AControllerRestServiceClient {

    /**
     * Turns application names into the numeric ids that most request paths and query strings
     * carry.
     */
    private final ApplicationUiServiceClient applicationUiServiceClient;
    /**
     * Supplies the MDS-enabled check for an application and the current MDS account id that is
     * stamped on translated rules and new scopes.
     */
    private final TransactionConfigUiServiceClient transactionConfigUiServiceClient;

    /**
     * Both helper clients are built from the same controller info as this client.
     */
    public TransactionConfigProtoUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
        applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
        transactionConfigUiServiceClient = new TransactionConfigUiServiceClient(controllerInfo);
    }

    /**
     * Gives the inherited base client the service name used with the relative paths passed to the
     * read helpers.
     */
    @Override
    public String getServiceUrl() {
        return "transactionConfigProto";
    }

    /**
     * The MDS path needs a scope, so it takes the default scope and delegates to the four-argument
     * overload. The legacy path returns null instead of an OperationResult, so callers must accept
     * null when MDS config is off for the app.
     */
    public synchronized OperationResult createCustomRule(String appName, CustomMatchPointDefinition customRuleTort, AgentType customRuleAgentType) {
        if (transactionConfigUiServiceClient.isMdsConfigEnabledForApp(appName)) {
            String scopeId = getDefaultScopeId(appName);
            return createCustomRule(appName, customRuleTort,customRuleAgentType, scopeId);
        } else {
            // A ServerException from the legacy manager is replaced by a RuntimeException with a
            // fixed message, so callers only ever see unchecked exceptions from this method.
            try {
                new JavaTxnDetectionConfigManager().createCustomRule(appName, customRuleTort);
            } catch (ServerException serverException) {
                throw new RuntimeException("Failed to create Custom rule.");
            }
            return null;
        }
    }

    /**
     * Sets the application entity and agent type on the definition, translates it to a Rule under
     * the current MDS account, posts it to createRule with the scope and application ids, and
     * throws unless the result type is SUCCESS.
     */
    public synchronized OperationResult createCustomRule(String appName, CustomMatchPointDefinition customRuleTort, AgentType customRuleAgentType, String scopeId ) {

        long appId =  applicationUiServiceClient.getApplicationIdByName(appName);
        // The caller's definition is changed in place before scopeId is checked, so it carries the
        // application entity and agent type even when the method then throws.
        customRuleTort.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, appId));
        customRuleTort.setAgentType(customRuleAgentType);
        if (scopeId == null) {
            throw new RuntimeException("Failed to get default scope for application: " + appName);
        }
        String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();

        // The trailing argument is a text suffix that names the application, handed to the
        // translator along with the account id.
        Rule rule = TranslatePre4_3To4_3.getRuleFromCustomMatchPointDefinition(customRuleTort, mdsAccountId, " imported for App " + appName);

        // Scope and application ids travel as query parameters, for example
        // "createRule?scopeId=s1&applicationId=42".
        OperationResult operationResult = (OperationResult) readPostUrl("createRule?scopeId=" + scopeId + "&applicationId=" + appId, rule, OperationResult.newBuilder());
        if (operationResult == null) {
            throw new RuntimeException("Error occurred when creating a custom rule, not able to get operationResult");
        }
        // Any result type other than SUCCESS becomes an exception whose message includes the full
        // response, so a returned value always has a success result type.
        if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            throw new RuntimeException("Create Custom Rule " + customRuleTort.getName() + " does not succeed. Response is " + operationResult);
        }
        return operationResult;
    }

    /**
     * On the MDS path the rules are removed by id. On the legacy path they are removed by
     * ruleName, so a caller must supply whichever identifier that application's mode uses.
     */
    public synchronized void deleteRules(String appName, String[] ruleIDs, String ruleName) {
        if (transactionConfigUiServiceClient.isMdsConfigEnabledForApp(appName)) {
            // The id array itself is the request body. No application id is sent, so the ids alone
            // identify the rules.
            OperationResult operationResult = (OperationResult) readPostUrl("deleteRules", ruleIDs, OperationResult.newBuilder());

            if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
                throw new RuntimeException("Delete Rule " + Arrays.toString(ruleIDs) + " does not succeed in " + appName + ". Response is " + operationResult);
            }
        } else {
            // The legacy manager is looked up by rule name only, and ruleIDs are ignored on this
            // branch.
            try {
                new JavaTxnDetectionConfigManager().deleteJavaCustomMatchRule(appName, ruleName);
            } catch (ServerException serverException) {
                throw new RuntimeException("Failed to delete the rule.");
            }
        }
    }


    /**
     * Looks up the application id and fetches all scopes of that application.
     */
    public Config.ScopeArr getScopes(String appName) {

        long appId =  applicationUiServiceClient.getApplicationIdByName(appName);

        ScopeArr.Builder scopeAppBuilder = ScopeArr.newBuilder();

        ScopeArr scopes = (ScopeArr)readGetUrl("getScopes/" + appId, scopeAppBuilder);

        // A null reply becomes an exception, so this method returns a non-null ScopeArr or throws.
        if (scopes == null){
            throw new RuntimeException("unable to get all scopes for application: " + appName);
        }
        return scopes;
    }

    /**
     * Treats the first scope in the service's list as the application's default scope.
     */
    public String getDefaultScopeId(String appName){
        ScopeArr scopes = getScopes(appName);
        String scopeId = null;
        if (scopes != null){
            // An empty scope list makes getScopes(0) throw an index exception rather than return
            // null.
            scopeId = scopes.getScopes(0).getSummary().getId();
        }
        return scopeId;
    }

    /**
     * On the MDS path this follows the same steps as the four-argument createCustomRule, except
     * that the Rule comes from an ExcludeRule plus agent type and entry point type. The legacy
     * path returns null.
     */
    public synchronized OperationResult createExcludeRule(String appName, ExcludeRule excludeRule, AgentType agentType, String txEntryPointType) {
        if (transactionConfigUiServiceClient.isMdsConfigEnabledForApp(appName)) {
            long appId =  applicationUiServiceClient.getApplicationIdByName(appName);
            String scopeId = getDefaultScopeId(appName);
            if (scopeId == null) {
                throw new RuntimeException("Failed to get default scope for application: " + appName);
            }

            String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();
            // Agent type and entry point type are passed to the translator because an ExcludeRule
            // does not carry them itself.
            Rule rule = TranslatePre4_3To4_3.getRuleFromExcludeRule(excludeRule, agentType, txEntryPointType,  mdsAccountId, " imported for App " + appName);

            OperationResult operationResult = (OperationResult) readPostUrl("createRule?scopeId=" + scopeId + "&applicationId=" + appId, rule, OperationResult.newBuilder());
            if (operationResult == null) {
                throw new RuntimeException("Error occurred when creating a custom rule, not able to get operationResult");
            }
            if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
                throw new RuntimeException("Create Exclude Rule " + excludeRule.getName() + " does not succeed. Response is " + operationResult);
            }

            return operationResult;
        } else {
            // The legacy manager takes the entry point type before the rule, which is a different
            // argument order from the translator call above.
            try {
                new JavaTxnDetectionConfigManager().createExcludeRule(appName, txEntryPointType,  excludeRule, agentType);
                return null;
            } catch (ServerException serverException) {
                throw new RuntimeException("Failed to create Custom rule.");
            }
        }
    }

    /**
     * Polls the getRules path until the reply differs from the empty default
     * RuleScopeSummaryMappingArr, or until the timeout has passed.
     */
    public Config.RuleScopeSummaryMappingArr getRules(String appName){

        long appId =  applicationUiServiceClient.getApplicationIdByName(appName);

        RuleScopeSummaryMappingArr.Builder _builder = RuleScopeSummaryMappingArr.newBuilder();
        // The timeout is 180000 ms, three minutes. With the 5000 ms sleep between attempts that
        // allows about 36 attempts, fewer when requests themselves are slow.
        long timeout = 180000;

        long startTime = System.currentTimeMillis();
        long elapsedTime = 0L;
        RuleScopeSummaryMappingArr rules = null;
        String url = "getRules/";
        // The condition uses less-than-or-equal, so one more request is made when the elapsed time
        // equals the timeout exactly.
        while (elapsedTime <= timeout) {
            rules = (RuleScopeSummaryMappingArr) readGetUrl(url  + appId, _builder);
            // An empty default instance means no rules yet, so the loop sleeps and tries again
            // rather than returning an empty list.
            if (!rules.equals(RuleScopeSummaryMappingArr.getDefaultInstance()) && rules != null)
                break;
            else {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Elapsed time is measured from before the first request, so request time counts
            // toward the three minutes along with the sleeps.
            elapsedTime =System.currentTimeMillis() - startTime;
        }

        // If the last reply is still the empty default after the timeout, the method throws, so
        // callers never receive an empty rule list from here.
        if(rules == null || rules.equals(RuleScopeSummaryMappingArr.getDefaultInstance()) )
            throw new RuntimeException("Unable to get all rules for application: " + appName);
        return rules;
    }

    /**
     * Maps the agent type to its MDS string, then scans the application's rules for the first one
     * of that agent type whose match rule type is AUTOMATIC_DISCOVERY. Returns null when none
     * matches.
     */
    public Rule getDefaultRuleForAgent(String appName, AgentType agentType) {
        String mdsAgentTypeString = AgentTypeMapper.getNewDTOAgentString(agentType);
        RuleScopeSummaryMappingArr rules = getRules(appName);
        List<RuleScopeSummaryMapping> ruleScopeSummaryMappings = rules.getRuleScopeSummaryMappingsList();
        for (RuleScopeSummaryMapping rsm : ruleScopeSummaryMappings) {
            // Both the agent type string and the AUTOMATIC_DISCOVERY match type must agree. A
            // custom rule for the same agent is skipped.
            if (rsm.getRule().getAgentType().equals(mdsAgentTypeString) && rsm.getRule().getTxMatchRule().getType().equals(Config.TxMatchRule.Type.AUTOMATIC_DISCOVERY)) {
                return rsm.getRule();
            }
        }
        return null;
    }

    /**
     * Asks the service which tiers and scopes a rule belongs to, then returns the scope id of the
     * first entry.
     */
    public String getScopeIdForRule(Rule rule) {
        Config.TierAndScopeSummaryArr.Builder builder = Config.TierAndScopeSummaryArr.newBuilder();
        Config.TierAndScopeSummaryArr result = (Config.TierAndScopeSummaryArr) readGetUrlProto("getScopesDetailForRule/" + rule.getSummary().getId(), builder);
        // The scope id is read from the first entry only when isInitialized reports true.
        // Otherwise the method throws with a message that the rule has no scope.
        if (result.isInitialized()) {
            return result.getTierAndScopeSummary(0).getScopeSummary().getId();
        } else {
            throw new RuntimeException("The specified rule does not belong to any scope.");
        }
    }

    /**
     * Finds the rule's scope by its id before updating. This costs one extra request compared with
     * the three-argument form.
     */
    public OperationResult updateRule(Rule rule, String appName) {
        String scopeId= getScopeIdForRule(rule);
        return updateRule(rule, appName, scopeId);
    }

    /**
     * Posts the whole rule to updateRule with scope and application ids in the query string, and
     * throws on any non-SUCCESS result.
     */
    public OperationResult updateRule(Rule rule, String appName, String scopeId) {
        long appId =  applicationUiServiceClient.getApplicationIdByName(appName);
        OperationResult operationResult = (OperationResult) readPostUrl("updateRule?scopeId=" + scopeId + "&applicationId=" + appId, rule, OperationResult.newBuilder());
        if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            throw new RuntimeException("Update Rule " + rule.getSummary().getName() + " does not succeed. Response is " + operationResult);
        }
        return operationResult;
    }

    /**
     * Update default rule 'txEntryPointType' with the given monitoring and discovery flags
     * @param appName
     * @param agentType
     * @param txEntryPointType
     */
    public void updateDefaultRule(String appName, AgentType agentType, String txEntryPointType, boolean enableMonitoring, boolean enableDiscovery) {
        // The MDS path edits the default auto-discovery rule for the agent. The legacy path
        // switches detection through JavaTxnDetectionConfigManager under this instance's lock.
        if (transactionConfigUiServiceClient.isMdsConfigEnabledForApp(appName)) {
            Rule defaultRule = getDefaultRuleForAgent(appName, agentType);

            // Rule and match rule builders start as copies of the fetched default rule, so fields
            // not touched below keep their current values.
            Rule.Builder rb = Rule.newBuilder(defaultRule);
            TxMatchRule.Builder rbtmrb = TxMatchRule.newBuilder(defaultRule.getTxMatchRule());
            // Set monitoring and discovery flags on the matching entry point config
            TxAutoDiscoveryRule.Builder tadrb = TxAutoDiscoveryRule.newBuilder();
            // Every auto-discovery config is copied into the fresh TxAutoDiscoveryRule builder in
            // its original order. Only the config list is carried over, and other fields of the
            // original TxAutoDiscoveryRule are not copied.
            for (AutoDiscoveryConfig adc : defaultRule.getTxMatchRule().getTxAutoDiscoveryRule().getAutoDiscoveryConfigsList()) {
                AutoDiscoveryConfig.Builder adcb = AutoDiscoveryConfig.newBuilder(adc);
                // Only entries whose entry point type equals txEntryPointType get new flags. When
                // none matches, the rule is sent back with unchanged flags.
                if (adc.getTxEntryPointType().equals(txEntryPointType)) {
                    adcb.setMonitoringEnabled(enableMonitoring);
                    adcb.setDiscoveryEnabled(enableDiscovery);
                }
                tadrb.addAutoDiscoveryConfigs(adcb.build());
            }
            // The rebuilt pieces are nested back from the inside out: configs into the
            // auto-discovery rule, that into the match rule, and that into the rule.
            rbtmrb.setTxAutoDiscoveryRule(tadrb.build());
            rb.setTxMatchRule(rbtmrb.build());
            // The two-argument updateRule is used, so the rule's scope is looked up again from its
            // id before the post.
            updateRule(rb.build(), appName);
        } else {
            try {
                // Locks only the legacy branch. The MDS branch above runs without holding the
                // instance lock.
                synchronized (this) {
                    // With monitoring off, a single call sends false with the trailing flags true
                    // and true. With monitoring on, two calls follow. For example, monitoring true
                    // and discovery false sends true with true and false, then false with false
                    // and true.
                    if (!enableMonitoring) {
                        new JavaTxnDetectionConfigManager().modifyTransactionDetection(appName, txEntryPointType, enableMonitoring, agentType, true, true);
                    } else {
                        if (enableMonitoring) {
                            new JavaTxnDetectionConfigManager().modifyTransactionDetection(appName, txEntryPointType, enableMonitoring, agentType, true, false);
                        }
                        new JavaTxnDetectionConfigManager().modifyTransactionDetection(appName, txEntryPointType, enableDiscovery, agentType, false, true);
                    }
                }
            } catch (ServerException serverException) {
                throw new RuntimeException("Failed to create Custom rule.");
            }
        }

    }

    /**
     * Returns an editable copy of the HttpAutoDiscovery settings from the SERVLET entry of the app
     * agent's default auto-discovery rule, or null when there is no SERVLET entry.
     */
    public Config.HttpAutoDiscovery.Builder getDefaultServletAutoDiscoveryBuilder(String appName){
        Rule defaultRule = getDefaultRuleForAgent(appName, AgentType.APP_AGENT);
        if (null == defaultRule){
            // AssertJUnit.fail throws an AssertionError, so a missing default rule ends the call
            // here instead of going on into the loop.
            AssertJUnit.fail("error fetching default rule for application " + appName);
        }
        for (AutoDiscoveryConfig adc : defaultRule.getTxMatchRule().getTxAutoDiscoveryRule().getAutoDiscoveryConfigsList()) {
            if (adc.getTxEntryPointType().equals("SERVLET")){
                return HttpAutoDiscovery.newBuilder(adc.getHttpAutoDiscovery());
            }
        }
        return null;
    }

    /**
     * Rebuilds the app agent's default rule with the SERVLET entry's HttpAutoDiscovery replaced by
     * the given builder's settings. Nothing is sent here, so the returned rule must be posted
     * separately, for example with updateRule.
     */
    public Rule setServletNamingAndFilterConfig(String appName, Config.HttpAutoDiscovery.Builder hadb) {
        Rule defaultRule = getDefaultRuleForAgent(appName, AgentType.APP_AGENT);
        Rule.Builder rb = Rule.newBuilder(defaultRule);
        TxMatchRule.Builder rbtmrb = TxMatchRule.newBuilder(defaultRule.getTxMatchRule());
        // A fresh auto-discovery builder receives every existing config in order, so non-SERVLET
        // entries pass through unchanged.
        TxAutoDiscoveryRule.Builder tadrb = TxAutoDiscoveryRule.newBuilder();
        for (AutoDiscoveryConfig adc : defaultRule.getTxMatchRule().getTxAutoDiscoveryRule().getAutoDiscoveryConfigsList()) {
            AutoDiscoveryConfig.Builder adcb = AutoDiscoveryConfig.newBuilder(adc);
            if (adc.getTxEntryPointType().equals("SERVLET")) {
                adcb.setHttpAutoDiscovery(hadb.build());
            }
            tadrb.addAutoDiscoveryConfigs(adcb.build());
        }
        rbtmrb.setTxAutoDiscoveryRule(tadrb.build());
        rb.setTxMatchRule(rbtmrb.build());
        // The builder is built at this point, so later changes to hadb do not reach the returned
        // rule.
        Rule rule = rb.build();
        return rule;
    }

    /**
     * Resolves the application id and fetches the application's tiers as object summaries. No null
     * or empty check is applied to the reply.
     */
    public CommonModel.ObjectSummaryArr getAllMdsTiersForApplication(String appName) {
        long appId = applicationUiServiceClient.getApplicationIdByName(appName);
        CommonModel.ObjectSummaryArr.Builder _o = CommonModel.ObjectSummaryArr.newBuilder();
        return (CommonModel.ObjectSummaryArr) readGetUrl("allMdsTiers/" + appId, _o);
    }

    /**
     * Turns a tier name into its MDS tier id with the first exact name match, then fetches the
     * rules attached to that tier.
     */
    public RuleScopeSummaryMappingArr getRulesForTier(String appName, String tierName){

        String tierId = null;
        ObjectSummaryArr mdsTiersForApplicationForApp = getAllMdsTiersForApplication(appName);
        List<ObjectSummary> objectSummaries = mdsTiersForApplicationForApp.getObjectSummariesList();
        for (ObjectSummary objectSummary : objectSummaries) {
            if (objectSummary.getName().equals(tierName)){
                // If no tier name matches, tierId stays null, and string concatenation then places
                // the text null in the request path.
                tierId = objectSummary.getId();
                break;
            }
        }

        RuleScopeSummaryMappingArr.Builder _builder = RuleScopeSummaryMappingArr.newBuilder();
        // An empty default reply is treated as a failure and reported with both the application
        // and the tier name.
        RuleScopeSummaryMappingArr rules = (RuleScopeSummaryMappingArr)readGetUrlProto("getRulesForTier/"+tierId, _builder);
        if(rules.equals(RuleScopeSummaryMappingArr.getDefaultInstance()) )
            throw new RuntimeException("Unable to get all rules for application: " + appName +" and tier: "+tierName);
        return rules;
    }

    /**
     * Resolves the scope name to its id, which throws if the name is unknown, then fetches the
     * full rules of that scope. An empty RuleArr is reported as an error.
     */
    public RuleArr getRulesDetailForScope(String appName, String scopeName){
        String scopeId = getScopeIdByName(appName, scopeName);

        RuleArr rules = (RuleArr) readGetUrl("getRulesForScope/"+scopeId, RuleArr.newBuilder());
        if(rules.equals(RuleArr.getDefaultInstance()) )
            throw new RuntimeException("No rules associated with scope"  + scopeName + "for application" + appName);

        return rules;
    }

    /**
     * Returns the id of the first scope whose summary name exactly equals scopeName, and throws
     * when no scope matches.
     */
    public String getScopeIdByName(String appName, String scopeName) {
        ScopeArr scopes = getScopes(appName);
        String scopeId = null;
        if (scopes != null) {
            List<Scope> scopeList = scopes.getScopesList();
            for (Scope tempScope : scopeList) {
                if (tempScope.getSummary().getName().equals(scopeName)) {
                    scopeId = tempScope.getSummary().getId();
                    break;
                }
            }

        }
        if (scopeId == null) {
            throw new RuntimeException("Scope with name: " + scopeName + " not found in application " + appName);
        }
        return scopeId;
    }

    /**
     * Adds the named tiers to the default scope, which is the first in the list, switches it to
     * SELECTED_TIERS and posts the update. The OperationResult is returned without a success
     * check.
     */
    public OperationResult updateDefaultScopeWithTiers(String appName, String... selectedTiers) {
        long appId = applicationUiServiceClient.getApplicationIdByName(appName);

        ObjectSummaryArr mdsTiersForApplicationForApp = getAllMdsTiersForApplication(appName);
        List<ObjectSummary> objectSummaries = mdsTiersForApplicationForApp.getObjectSummariesList();

        Scope scope = null;
        ScopeArr scopes = getScopes(appName);
        if (scopes != null) {
            scope = scopes.getScopes(0);
        }

        // Starting from a copy of the current scope keeps any tiers it already includes, so the
        // matches below are appended to them.
        Scope.Builder updatedScopeBuilder = Scope.newBuilder(scope);
        updatedScopeBuilder.setType(Scope.Type.SELECTED_TIERS);

        // Each tier is compared with every requested name, so a tier listed twice in selectedTiers
        // is added twice. Names that match no tier are skipped without error.
        if (objectSummaries.size() != 0) {
            for (ObjectSummary objectSummary : objectSummaries) {
                for (int i = 0; i < (selectedTiers.length); i++) {
                    String tierName = selectedTiers[i];
                    if (objectSummary.getName().equals(tierName)) {
                        // Only id, type, account id and name are copied from the tier summary into
                        // the short summary the scope stores.
                        ObjectShortSummary oss = ObjectShortSummary.newBuilder().setId(objectSummary.getId())
                                .setType(objectSummary.getType())
                                .setAccountId(objectSummary.getAccountId())
                                .setName(objectSummary.getName()).build();
                        updatedScopeBuilder.addIncludedTiers(oss);
                    }
                }
            }
        }
        // The request is sent with readPostUrl, while the all-tiers variant below uses
        // readPostUrlProto for the same path.
        OperationResult serviceScope = (OperationResult) readPostUrl("updateScope?applicationId=" + appId, updatedScopeBuilder.build(), OperationResult.newBuilder());

        return serviceScope;
    }

    /**
     * Replaces the default scope's tier list with every tier the application has, sets the scope
     * to SELECTED_TIERS and throws unless the update succeeds.
     */
    public void updateDefaultScopeWithAllTiersAddedToSelectedTiersList(String appName) {
        long appId = applicationUiServiceClient.getApplicationIdByName(appName);

        ObjectSummaryArr mdsTiersForApplicationForApp = getAllMdsTiersForApplication(appName);
        List<ObjectSummary> objectSummaries = mdsTiersForApplicationForApp.getObjectSummariesList();

        Scope scope = null;
        ScopeArr scopes = getScopes(appName);
        if (scopes != null) {
            scope = scopes.getScopes(0);
        }

        Scope.Builder updatedScopeBuilder = Scope.newBuilder(scope);
        updatedScopeBuilder.setType(Scope.Type.SELECTED_TIERS);
        // Clearing first makes the result exactly the current tier list, with no earlier
        // inclusions kept.
        updatedScopeBuilder.clearIncludedTiers();

        if (objectSummaries.size() != 0) {
            for (int i = 0; i < objectSummaries.size(); i++) {
                ObjectSummary objectSummary = objectSummaries.get(i);
                ObjectShortSummary oss = ObjectShortSummary.newBuilder().setId(objectSummary.getId())
                        .setType(objectSummary.getType())
                        .setAccountId(objectSummary.getAccountId())
                        .setName(objectSummary.getName()).build();
                // Inserting an empty builder at index i and then setting index i has the same
                // effect as appending, because i always equals the current list size after the
                // clear. For example, three tiers fill indexes 0, 1 and 2.
                updatedScopeBuilder.addIncludedTiersBuilder(i);
                updatedScopeBuilder.setIncludedTiers(i, oss);
            }
        }
        // Any non-SUCCESS result throws, with the response included in the message.
        OperationResult operationResult = (OperationResult) readPostUrlProto("updateScope?applicationId=" + appId, updatedScopeBuilder.build(), OperationResult.newBuilder());
        if(operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            throw new RuntimeException("Update Default Scope does not succeed. Response is " + operationResult);
        }
    }

    /**
     * Translates the custom match definition into a Rule under the current MDS account and posts
     * it to the session's POJO payload browse path. The empty string template means the reply is
     * returned as a String.
     */
    public String startPOJOPayLoadBrowseOperation(String appName, String sessionID, CustomMatchPointDefinition stfCrt) {


        String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();
        Rule rule = TranslatePre4_3To4_3.getRuleFromCustomMatchPointDefinition(stfCrt, mdsAccountId, " imported for App " + appName);
        return (String) readPostUrl("startPOJOPayLoadBrowseOperation/" + sessionID, rule, "");
    }

    /**
     * Same as the POJO browse call, but the rule comes from an ExcludeRule with an explicit agent
     * type and entry point type, and it is sent with readPostUrlProto.
     */
    public String startPOJOPayLoadBrowseOperationWithExcludeRule(String appName, String sessionID, ExcludeRule excludeRule, AgentType agentType, String txEntryPointType) {

        String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();
        Rule rule = TranslatePre4_3To4_3.getRuleFromExcludeRule(excludeRule, agentType, txEntryPointType,  mdsAccountId, " imported for App " + appName);
        return (String) readPostUrlProto("startPOJOPayLoadBrowseOperation/" + sessionID, rule, "");

    }

    /**
     * Servlet counterpart of the POJO browse call, built from a custom match definition and sent
     * with readPostUrlProto to the servlet browse path.
     */
    public String startServletPayLoadBrowseOperation(String appName, String sessionID, CustomMatchPointDefinition stfCrt) {

        String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();
        Rule rule = TranslatePre4_3To4_3.getRuleFromCustomMatchPointDefinition(stfCrt, mdsAccountId, " imported for App " + appName);
        return (String) readPostUrlProto("startServletPayLoadBrowseOperation/" + sessionID, rule, "");
    }

    /**
     * Servlet browse call for an exclude rule. The agent and entry point types are needed by the
     * translator, as in createExcludeRule.
     */
    public String startServletPayLoadBrowseOperationWithExcludeRule(String appName, String sessionID, ExcludeRule excludeRule, AgentType agentType, String txEntryPointType) {

        String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();
        Rule rule = TranslatePre4_3To4_3.getRuleFromExcludeRule(excludeRule, agentType, txEntryPointType,  mdsAccountId, " imported for App " + appName);
        return (String) readPostUrlProto("startServletPayLoadBrowseOperation/" + sessionID, rule, "");
    }

    /**
     * Posts a complete Scope to createScope for the given application id. A null reply or a
     * non-SUCCESS result throws.
     */
    public OperationResult createScope(Scope scope, long applicationId) {

        OperationResult operationResult = (OperationResult) readPostUrl("createScope?applicationId=" + applicationId, scope, OperationResult.newBuilder());
        if (operationResult == null) {
            throw new RuntimeException("Error occurred when creating a custom rule, not able to get operationResult");
        }
        if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            // getSummaryOrBuilder reads the name without requiring the summary to be built.
            throw new RuntimeException("Create Scope " + scope.getSummaryOrBuilder().getName() + " does not succeed. Response is " + operationResult);
        }
        return operationResult;
    }

    /**
     * Builds a new SELECTED_TIERS scope from given tier summaries and creates it through the Scope
     * overload, which also checks the result.
     */
    public OperationResult createScope(long applicationId, String scopeName, CommonModel.ObjectSummary[] includedTiers) {

        ObjectShortSummary.Builder objectShortSummary = null;
        String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();
        // The empty id is left for the service to fill in. The type is the fixed scope entity
        // name, and the account is the current MDS account.
        CommonModel.ObjectSummary.Builder osb = CommonModel.ObjectSummary.newBuilder()
                .setId("")
                .setName(scopeName)
                .setType("com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity")
                .setAccountId(mdsAccountId);

        Scope.Builder scopeBuilder = Scope.newBuilder()
                .setType(Scope.Type.SELECTED_TIERS)
                .setSummary(osb);

        // Only id and name come from each tier. The account id is the current MDS account and the
        // type is the fixed tier entity name, not the tier's own values. An empty array gives a
        // scope with no tiers.
        for (ObjectSummary tier : includedTiers) {
            objectShortSummary = ObjectShortSummary.newBuilder().setId(tier.getId())
                    .setName(tier.getName())
                    .setAccountId(mdsAccountId)
                    .setType("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity");
            scopeBuilder.addIncludedTiers(objectShortSummary);
        }
        return createScope(scopeBuilder.build(), applicationId);
    }

    /**
     * Deletes scopes by id and throws with the id list when the result is not SUCCESS.
     */
    public OperationResult deleteScopes(String[] scopeIDs) {
        OperationResult operationResult = (OperationResult) readPostUrl("deleteScopes", scopeIDs, OperationResult.newBuilder());

        if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            throw new RuntimeException("Delete Scpeo " + Arrays.toString(scopeIDs) + " does not succeed in . Response is " + operationResult);
        }
        return operationResult;
    }

    /**
     * Fetches scopes for the given ids in one post with the id array as the body. The reply is
     * returned unchecked and may be null.
     */
    public ScopeArr getScopesByScopeIds(String[] scopeIDs) {
        ScopeArr scopeArr = (ScopeArr) readPostUrl("getScopesByScopeIds", scopeIDs, ScopeArr.newBuilder());
        return scopeArr;
    }

    /**
     * Posts an already built Scope as an update for the application. A null reply or any
     * non-SUCCESS result throws.
     */
    public OperationResult updateScope(Scope scope, long applicationId) {
        OperationResult operationResult = (OperationResult) readPostUrl("updateScope?applicationId=" + applicationId, scope, OperationResult.newBuilder());
        if (operationResult == null) {
            throw new RuntimeException("Error occurred when updating a Scope, not able to get operationResult");
        }
        if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            throw new RuntimeException("Update Scope " + scope.getSummaryOrBuilder().getName() + " does not succeed. Response is " + operationResult);
        }
        return operationResult;
    }
    /**
     * Fetches rule and scope mappings for several rule ids in one post. No null or empty check is
     * applied.
     */
    public RuleScopeSummaryMappingArr getRuleDetailsByRuleIds(String[] ruleIds) {
        RuleScopeSummaryMappingArr ruleScopeSummaryMappingArr = (RuleScopeSummaryMappingArr) readPostUrl("getRuleDetailsByRuleIds", ruleIds, RuleScopeSummaryMappingArr.newBuilder());
        return ruleScopeSummaryMappingArr;
    }

    /**
     * Deletes rules by id whatever the application's mode, unlike the three-argument deleteRules.
     * A null reply or a non-SUCCESS result throws.
     */
    public OperationResult deleteRules(String[] ruleIDs) {
        OperationResult operationResult = (OperationResult) readPostUrl("deleteRules", ruleIDs, OperationResult.newBuilder());
        if (operationResult == null) {
            throw new RuntimeException("Error occurred when deleting a rule, not able to get operationResult");
        }
        if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            throw new RuntimeException("delete rule does not succeed. Response is " + operationResult);
        }
        return operationResult;
    }

    /**
     * Creates a named SELECTED_TIERS scope with a description, including each named tier that
     * exists in the application. The OperationResult is returned without a success check.
     */
    public OperationResult createScopeForTiers(String appName, String scopeName, String description, String ... tierNames) {

        long applicationId = applicationUiServiceClient.getApplicationIdByName(appName);

        String type = "com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity";
        String tierType = "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity";

        // The %d format needs the long application id, for example 42 gives
        // "createScope?applicationId=42".
        String url = String.format("createScope?applicationId=%d", applicationId);

        ObjectSummaryArr mdsTiersForApplicationForApp = getAllMdsTiersForApplication(appName);
        List<ObjectSummary> objectSummaries = mdsTiersForApplicationForApp.getObjectSummariesList();

        String mdsAccountId = transactionConfigUiServiceClient.getCurrentMdsAccountId();
        CommonModel.ObjectSummary.Builder osb = CommonModel.ObjectSummary.newBuilder();

        osb.setId("");
        osb.setName(scopeName);
        osb.setType(type);
        osb.setAccountId(mdsAccountId);
        osb.setDescription(description);

        Scope.Builder updatedScopeBuilder = Scope.newBuilder();
        updatedScopeBuilder.setType(Scope.Type.SELECTED_TIERS);
        updatedScopeBuilder.setSummary(osb.build());

        CommonModel.ObjectShortSummary.Builder objectShortSummary;

        // i counts only the tiers that were found, so it stays equal to the included-tier list
        // size and each insert acts as an append.
        int i = 0;
        for (String tierName : tierNames ) {

            // Each name takes the first tier with exactly that name. A name with no match adds
            // nothing and raises no error, and a repeated name adds the same tier again.
            ObjectSummary found = objectSummaries.stream().filter(e -> e.getName().equals(tierName)).findFirst().orElse(null);

            if (null != found ) {
                objectShortSummary = ObjectShortSummary.newBuilder();
                objectShortSummary.setId(found.getId());
                // Unlike the array-based createScope, the tier keeps its own account id here,
                // while the type is still the fixed tier entity name.
                objectShortSummary.setAccountId(found.getAccountId());
                objectShortSummary.setType(tierType);
                objectShortSummary.setName(found.getName());

                updatedScopeBuilder.addIncludedTiersBuilder(i);
                updatedScopeBuilder.setIncludedTiers(i, objectShortSummary.build());
                i++;
            }
        }        
        Scope scope = updatedScopeBuilder.build();
        // A scope name and description are sent even when no tier matched, giving a scope with an
        // empty tier list.
        OperationResult serviceScope = (OperationResult) readPostUrl(url, scope, OperationResult.newBuilder());
        return serviceScope;

    }

    /**
     * Creates an already translated rule in the given scope and application. A null reply or any
     * non-SUCCESS result throws.
     */
    public OperationResult createRule(Rule rule,String scopeId, long applicationId){
        OperationResult operationResult = (OperationResult) readPostUrl("createRule?scopeId=" + scopeId + "&applicationId=" + applicationId, rule, OperationResult.newBuilder());
        if (operationResult == null) {
            throw new RuntimeException("Error occurred when creating a rule, not able to get operationResult");
        }
        if (operationResult.getResultType() != OperationResult.ResultType.SUCCESS) {
            throw new RuntimeException("create rule does not succeed. Response is " + operationResult);
        }
        return operationResult;
    }

    /**
     * Fetches the rule and scope mappings held in a discovery session. This is a single request
     * with no polling, unlike getRules.
     */
    public Config.RuleScopeSummaryMappingArr getRulesInSession(String sessionGuid){
        Config.RuleScopeSummaryMappingArr.Builder _builder = Config.RuleScopeSummaryMappingArr.newBuilder();
        Config.RuleScopeSummaryMappingArr rules = (RuleScopeSummaryMappingArr) readGetUrl("sessions/" + sessionGuid +"/rules", _builder);
        // Only null is rejected, so an empty session rule list is returned as it is.
        if(rules == null)
            throw new RuntimeException("Unable to get all rules for sessionGuid: " + sessionGuid);
        return rules;
    }

    /**
     * Returns the first mapping in the session whose rule has the mapped agent type string and the
     * given match rule type, or null. The whole mapping is returned, so it can be passed to
     * updateRuleInSession.
     */
    public Config.RuleScopeSummaryMapping getRuleScopeSummaryMappingForSession(String sessionGuid, AgentType agentType, Config.TxMatchRule.Type type) {
        String mdsAgentTypeString = AgentTypeMapper.getNewDTOAgentString(agentType);
        Config.RuleScopeSummaryMappingArr rules = getRulesInSession(sessionGuid);
        List<RuleScopeSummaryMapping> ruleScopeSummaryMappings = rules.getRuleScopeSummaryMappingsList();
        for (RuleScopeSummaryMapping rsm : ruleScopeSummaryMappings) {
            if (rsm.getRule().getAgentType().equals(mdsAgentTypeString) && rsm.getRule().getTxMatchRule().getType().equals(type)) {
                return rsm;
            }
        }
        return null;
    }

    /**
     * Same search as the three-argument form, with an extra exact match on the rule's summary name
     * for sessions that hold several rules of one type.
     */
    public Config.RuleScopeSummaryMapping getRuleScopeSummaryMappingForSession(String sessionGuid, AgentType agentType, Config.TxMatchRule.Type type,String ruleName) {
        String mdsAgentTypeString = AgentTypeMapper.getNewDTOAgentString(agentType);
        Config.RuleScopeSummaryMappingArr rules = getRulesInSession(sessionGuid);
        List<RuleScopeSummaryMapping> ruleScopeSummaryMappings = rules.getRuleScopeSummaryMappingsList();
        for (RuleScopeSummaryMapping rsm : ruleScopeSummaryMappings) {
            if (rsm.getRule().getAgentType().equals(mdsAgentTypeString) && rsm.getRule().getTxMatchRule().getType().equals(type)  && rsm.getRule().getSummary().getName().equals(ruleName)) {
                return rsm;
            }
        }
        return null;
    }

    /**
     * Posts the mapping to the session's updateRule path. A new TransientDiscoverySession is
     * passed as the response template, and the result is cast back to that type.
     */
    public TransientDiscoverySession updateRuleInSession(Config.RuleScopeSummaryMapping rsm, String sessionGuid){
        return (TransientDiscoverySession) readPostUrl("sessions/" + sessionGuid +"/updateRule", rsm, new TransientDiscoverySession());
    }

    /**
     * Posts the mapping to the session's createRule path, with the same template and cast as
     * updateRuleInSession.
     */
    public TransientDiscoverySession createRuleInSession(Config.RuleScopeSummaryMapping rsm, String sessionGuid){
        return (TransientDiscoverySession) readPostUrl("sessions/" + sessionGuid +"/createRule", rsm, new TransientDiscoverySession());
    }

}
