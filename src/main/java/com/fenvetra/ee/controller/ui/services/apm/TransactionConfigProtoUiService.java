/*
 * Serves the UI's transaction rule and scope configuration as JAX-RS endpoints under
 * "transactionConfigProto". Most endpoints first resolve the incoming ids: a numeric legacy
 * application id becomes an MDS application through getByLegacyId, and string ids become
 * ObjectReference values stamped with the current MDS account id. The work is then delegated to
 * the MDS config manager, or, for session and payload operations, to the transaction discovery
 * manager. A missing application yields an empty default message for reads and a FAILURE
 * OperationResult for writes. Building references calls getCurrentMdsAccountId, which throws
 * UiServiceException when the current account has no MDS account.
 */
package com.fenvetra.ee.controller.ui.services.apm;

import appdynamics.pb.Config;
import appdynamics.pb.Config.AutoDiscoveryConfig;
import appdynamics.pb.Config.OperationResult;
import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleArr;
import appdynamics.pb.Config.RuleScopeSummaryMapping;
import appdynamics.pb.Config.RuleScopeSummaryMappingArr;
import appdynamics.pb.Config.Scope;
import appdynamics.pb.Config.ScopeArr;
import appdynamics.pb.Config.TierAndScopeSummaryArr;
import appdynamics.pb.Config.TxAutoDiscoveryRule;
import appdynamics.pb.Config.TxMatchRule;

import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.modules.apm.topology.dto.Model.Application;
import com.appdynamics.modules.apm.topology.dto.Model.Tier;
import com.appdynamics.platform.services.auth.dto.Model.Account;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.ui.codegen.annotations.ModuleImport;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiServiceOptions;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import static com.appdynamics.modules.apm.topology.model.TopologyMetadata.TIER_ENTITY_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID;

@Path("transactionConfigProto")
@UiServiceOptions(moduleImports = {@ModuleImport(importName = "Config", file = "Config"),
                                   @ModuleImport(importName = "CommonModel", file = "platform-common")})
@SuppressWarnings("unused")
public class TransactionConfigProtoUiService extends AUiService {

	// Message of the UiServiceException thrown by getCurrentMdsAccountId when the legacy account
	// maps to no MDS account or to one without an object reference.
	private static final String MDS_ACCOUNT_NOT_FOUND_MSG = "MDS Account not found " +
            "    . Please check if MDS has been enabled on your controller.";
	// Message put into the FAILURE result by the create and update endpoints when getByLegacyId
	// returns null for the given application id.
	private static final String APPLICATION_NOT_FOUND_MSG = "Application not found";

	public TransactionConfigProtoUiService() {
	}

    @GET
    @Path("getRules/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public RuleScopeSummaryMappingArr getRules(@PathParam("applicationId")long applicationId) throws ServerException {
        // A null result means the legacy id has no MDS application; the else branch handles that
        // case instead of dereferencing it.
        Application application = getUIServiceLocator().getMdsApplicationService().getByLegacyId(applicationId);
        if(application!=null){
            return getUIServiceLocator().getMdsConfigMgr().getAllRulesSummary(application.getObjectReference());
        }
        else{
            // An unknown application gives the UI an empty mapping array rather than an error.
            return RuleScopeSummaryMappingArr.getDefaultInstance();
        }

    }

    @POST
    @Path("createRule")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult createRule(Rule rule, @QueryParam("scopeId") String scopeId, @QueryParam("applicationId") long applicationId) throws ServerException{
        Application application = getUIServiceLocator().getMdsApplicationService().getByLegacyId(applicationId);
        if(application!=null){
            ObjectReference scopeObjectRef;
            // The scope id is optional. When it is null or empty, no reference is built, no
            // account lookup happens for it, and a null scope reference is passed on to the config
            // manager.
            if(!(scopeId== null || scopeId.isEmpty())){
                scopeObjectRef = getObjectRef(scopeId, CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString());
            }
            else{
                scopeObjectRef = null;
            }

            //set the naming scheme type for the autodiscovery configs
            if(rule!=null && rule.getTxMatchRule()!=null && rule.getTxMatchRule().getTxAutoDiscoveryRule()!=null){
                // The rule is replaced by a rebuilt copy whose auto-discovery configs carry the
                // default naming scheme types for their entry point types.
                rule = setNamingSchemeTypes(rule);
            }

            // Both the optional scope reference and the application's MDS reference are handed to
            // the manager, which produces the OperationResult.
            return getUIServiceLocator().getMdsConfigMgr().createRule(rule, scopeObjectRef, application.getObjectReference());
        }
        else{
            return returnFailure(APPLICATION_NOT_FOUND_MSG);
        }
    }

    @POST
    @Path("updateRule")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult updateRule(Rule rule, @QueryParam("scopeId") String scopeId, @QueryParam("applicationId") long applicationId) throws ServerException{
        // Unlike createRule, this path does not call setNamingSchemeTypes, so the rule is
        // forwarded as received.
        Application application = getUIServiceLocator().getMdsApplicationService().getByLegacyId(applicationId);
        if(application!=null){
            ObjectReference scopeObjectRef;
            if(!(scopeId== null || scopeId.isEmpty())){
                scopeObjectRef = getObjectRef(scopeId, CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString());
            }
            else{
                scopeObjectRef = null;
            }
            return getUIServiceLocator().getMdsConfigMgr().updateRule(rule, scopeObjectRef, application.getObjectReference());
        }
        else{
            return returnFailure(APPLICATION_NOT_FOUND_MSG);
        }
    }

    @POST
    @Path("deleteRules")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult deleteRules(String[] ruleIds) throws ServerException {
        // Null or empty id arrays become an empty reference array, and null entries are dropped
        // before the delete request.
        return getUIServiceLocator().getMdsConfigMgr().deleteRules(getObjectRefsOfType(CONFIG_RULE_ENTITY_TYPE_ID.getIdString(), ruleIds));
    }

    @POST
    @Path("getRuleDetailsByRuleIds")
    @Produces(MediaType.APPLICATION_JSON)
    public RuleScopeSummaryMappingArr getRuleDetailsByRuleIds(String[] ruleIds) throws ServerException {
        RuleScopeSummaryMappingArr.Builder ruleScopeMappingSummaries = RuleScopeSummaryMappingArr.newBuilder();
        // Each id is looked up on its own, with a separate account lookup inside getObjectRef.
        // Mappings that come back null are skipped, so the result keeps the input order but can be
        // shorter than the input.
        for (String ruleId: ruleIds) {
            RuleScopeSummaryMapping ruleScopeMapping = getUIServiceLocator().getMdsConfigMgr()
                    .getRuleMapping(getObjectRef(ruleId, CONFIG_RULE_ENTITY_TYPE_ID.getIdString()));
            if(ruleScopeMapping != null){
                ruleScopeMappingSummaries.addRuleScopeSummaryMappings(ruleScopeMapping);
            }
        }
        return ruleScopeMappingSummaries.build();

    }

    @GET
    @Path("getScopes/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ScopeArr getScopes(@PathParam("applicationId")long applicationId) throws ServerException {
        Application application = getUIServiceLocator().getMdsApplicationService().getByLegacyId(applicationId);
        if(application!=null){
            return getUIServiceLocator().getMdsConfigMgr().getAllScopesSummary(application.getObjectReference());
        }
        else{
            return ScopeArr.getDefaultInstance();
        }

    }
    @POST
    @Path("getScopesByScopeIds")
    @Produces(MediaType.APPLICATION_JSON)
    public ScopeArr getScopesByScopeIds(String[] scopeIds) throws ServerException {
        // The manager is fetched once and reused for every scope lookup in the loop.
        MdsConfigResource manager = getUIServiceLocator().getMdsConfigMgr();
        // One account lookup serves all ids here, and the returned array has no entries for null
        // ids.
        ObjectReference[] scopeRefs = getObjectRefsOfType(CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString(), scopeIds);
        ScopeArr.Builder scopeArray = ScopeArr.newBuilder();
        if (scopeRefs != null && scopeRefs.length > 0) {
            for (ObjectReference scopeRef : scopeRefs) {
                Scope scope = manager.getScope(scopeRef);
                // Scopes the manager cannot find are left out instead of failing the whole
                // request.
                if (scope != null) {
                    scopeArray.addScopes(scope);
                }
            }
        }
        return scopeArray.build();
    }

    @GET
    @Path("getRulesForScope/{scopeId}")
    @Produces(MediaType.APPLICATION_JSON)
    public RuleArr getRulesDetailForScope(@PathParam("scopeId") String scopeId) throws ServerException {
        // The path's scope id is turned into a scope-typed reference for the current MDS account.
        return getUIServiceLocator().getMdsConfigMgr().getRulesDetailForScope(
                getObjectRef(scopeId, CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString()));
    }

    @GET
    @Path("getScopesDetailForRule/{ruleId}")
    @Produces(MediaType.APPLICATION_JSON)
    public TierAndScopeSummaryArr getScopesDetailForRule(@PathParam("ruleId") String ruleId) throws ServerException {
        // Same pattern with a rule-typed reference; the result groups tiers with their scope
        // summaries.
        return getUIServiceLocator().getMdsConfigMgr().getScopesDetailForRule(
                getObjectRef(ruleId, CONFIG_RULE_ENTITY_TYPE_ID.getIdString()));
    }

    @POST
    @Path("createScope")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult createScope(Scope scope, @QueryParam("applicationId") long applicationId) throws ServerException{
        Application application = getUIServiceLocator().getMdsApplicationService().getByLegacyId(applicationId);
        if(application!=null){
            return getUIServiceLocator().getMdsConfigMgr().createScope(scope, application.getObjectReference());
        }
        else{
            return returnFailure(APPLICATION_NOT_FOUND_MSG);
        }
    }

    @POST
    @Path("updateScope")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult updateScope(Scope scope, @QueryParam("applicationId") long applicationId) throws ServerException{
        Application application = getUIServiceLocator().getMdsApplicationService().getByLegacyId(applicationId);
        if(application!=null){
            return getUIServiceLocator().getMdsConfigMgr().updateScope(scope, application.getObjectReference());
        }
        else{
            return returnFailure(APPLICATION_NOT_FOUND_MSG);
        }
    }

    @POST
    @Path("deleteScopes")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult deleteScopes(String[] scopeIds) throws ServerException {
        return getUIServiceLocator().getMdsConfigMgr().deleteScopes(getObjectRefsOfType(CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString(), scopeIds));
    }

    @GET
    @Path("getRulesForTier/{tierId}")
    @Produces(MediaType.APPLICATION_JSON)
    public RuleScopeSummaryMappingArr getRulesForTier(@PathParam("tierId") String tierId) throws ServerException {
        // The tier reference is built inline with the same fields getObjectRef sets, but with the
        // tier entity type.
        return getUIServiceLocator().getMdsConfigMgr().getRulesForTier(
                CommonModel.ObjectReference.newBuilder()
                        .setAccountId(getCurrentMdsAccountId())
                        .setId(tierId)
                        .setType(TIER_ENTITY_TYPE_ID.getIdString()).build());
    }

    // Wraps a single message in a FAILURE-typed OperationResult, so a missing application looks to
    // the UI like any other failed operation.
    private OperationResult returnFailure(String message) {
        OperationResult.Builder operationResult = OperationResult.newBuilder();
        operationResult.addMessages(message);
        operationResult.setResultType(OperationResult.ResultType.FAILURE);
        return operationResult.build();
    }

    // Each call resolves the MDS account id again, so loops that call this method pay for one
    // account lookup per id.
    private ObjectReference getObjectRef(String id, String type) throws ServerException {
        return CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(type)
                .setAccountId(getCurrentMdsAccountId())
                .build();
    }

    // Resolves the account id at most once for the whole batch. For example, ids {"a", null, "b"}
    // yield two references, a then b, both with the same account id and type.
    private ObjectReference[] getObjectRefsOfType(String type, String[] ids) throws ServerException {
        // Returning early on null or empty input also skips the account lookup, so an empty
        // request never throws for a missing MDS account.
        if ((ids == null) || (ids.length < 1)) {
            return new ObjectReference[0];
        }
        List<ObjectReference> references = new LinkedList<ObjectReference>();
        String accountId = getCurrentMdsAccountId();
        for (String id: ids) {
            if (id != null) {
                references.add(ObjectReference.newBuilder()
                        .setId(id)
                        .setAccountId(accountId)
                        .setType(type).build());
            }
        }
        // The list is copied into a typed array of exactly its size, which is what the delete and
        // scope lookups take.
        return references.toArray(new ObjectReference[references.size()]);
    }

    // Left out of TypeScript generation; createRule uses it from the server side.
    @TSCodeGen(exclude = true)
    public Rule setNamingSchemeTypes(Rule rule) {
        if(rule!=null && rule.getTxMatchRule()!=null && rule.getTxMatchRule().getTxAutoDiscoveryRule()!=null
            && rule.getTxMatchRule().getTxAutoDiscoveryRule().getAutoDiscoveryConfigsList() !=null){
            //default naming scheme per entry point type
            Map<String, DiscoveryNamingConfig> entryTypeToNamingSchemeMap = DefaultTransactionMatchPointConfig.getEntryTypeVsDefaultNamingScheme();

            // Messages are rebuilt level by level (rule, match rule, auto-discovery rule) because
            // a nested config can only be changed through fresh builders copied from the
            // originals.
            Rule.Builder copyRule = Rule.newBuilder(rule);
            TxMatchRule.Builder copyTxMatchRule = TxMatchRule.newBuilder(rule.getTxMatchRule());
            TxAutoDiscoveryRule.Builder copyTxAutoDiscoveryRule = TxAutoDiscoveryRule.newBuilder(rule.getTxMatchRule().getTxAutoDiscoveryRule());
            // The list is read from the original rule, while the replacements go into the copied
            // builder, so reading is not affected by the writes in the loop.
            List<AutoDiscoveryConfig> autoDiscoveryConfigs = rule.getTxMatchRule().getTxAutoDiscoveryRule().getAutoDiscoveryConfigsList();
            DiscoveryNamingConfig defaultConfig;
            AutoDiscoveryConfig.Builder newConfigBuilder;
            AutoDiscoveryConfig originalConfig;
            // An index loop lets each config be replaced at its own position, keeping the count
            // and the order of the configs.
            for(int i = 0; i < autoDiscoveryConfigs.size(); i++){
                originalConfig = autoDiscoveryConfigs.get(i);
                newConfigBuilder = AutoDiscoveryConfig.newBuilder(originalConfig);

                // The lookup key is the config's entry point type; a null result leaves that
                // config's naming scheme type as it was.
                defaultConfig = entryTypeToNamingSchemeMap.get(originalConfig.getTxEntryPointType());
                if(defaultConfig != null){
                    // The default's naming scheme string is turned into the enum by name; a string
                    // that names no constant makes valueOf throw IllegalArgumentException.
                    newConfigBuilder.setNamingSchemeType(Config.NamingSchemeType.valueOf(defaultConfig.getNamingSchemeType()));
                }

                // Even configs without a default are written back, copied without changes.
                copyTxAutoDiscoveryRule.setAutoDiscoveryConfigs(i, newConfigBuilder.build());
            }

            // Passing a builder to these setters builds it at that moment, so the inner builder
            // must be complete before it is attached, innermost first.
            copyTxMatchRule.setTxAutoDiscoveryRule(copyTxAutoDiscoveryRule);
            copyRule.setTxMatchRule(copyTxMatchRule);

            return copyRule.build();
        }
        else{
            // The same instance is returned untouched when any part of the nested path is missing.
            return rule;
        }
    }

	@Path("sessions/{sessionGuid}/createRule")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
	public TransientDiscoverySession createRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping,
										   @PathParam("sessionGuid") String sessionGuid) throws ServerException {
		// The whole rule-to-scope mapping, together with the session guid, goes to the discovery
		// manager, which returns the updated transient session.
		return getUIServiceLocator().getTransactionDiscoveryManager().createRuleInSession(ruleScopeSummaryMapping, sessionGuid);
	}

    @Path("sessions/{sessionGuid}/updateRule")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
	public TransientDiscoverySession updateRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping,
											 @PathParam("sessionGuid") String sessionGuid) throws ServerException {
		// Mirrors createRuleInSession, but the discovery manager's update operation handles the
		// mapping.
		return getUIServiceLocator().getTransactionDiscoveryManager().updateRuleInSession(ruleScopeSummaryMapping, sessionGuid);
	}

    @Path("sessions/{sessionGuid}/rule/{ruleId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Config.Rule getRuleInSession(@PathParam("sessionGuid") String sessionGuid,
                                                @PathParam("ruleId") String ruleId) throws ServerException {
        // The session guid from the path is not forwarded; the rule is found by its id and the
        // current MDS account id.
        return getUIServiceLocator().getTransactionDiscoveryManager().getRuleById(ruleId, getCurrentMdsAccountId());
    }

    @Path("sessions/{sessionGuid}/rules")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Config.RuleScopeSummaryMappingArr getRulesInSession( @PathParam("sessionGuid") String sessionGuid) throws ServerException {
        // Returns all rules held for the given session, as rule-to-scope mappings.
        return getUIServiceLocator().getTransactionDiscoveryManager().getAllRules(sessionGuid);
    }

    @Path("startPOJOPayLoadBrowseOperation/{sessionID}")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String startPOJOPayLoadBrowseOperation(@PathParam("sessionID") String sessionID,
                                                  Config.Rule rule) throws ServerException {
        // Starts a POJO payload browse for the rule in the given session; the returned string
        // comes directly from the discovery manager.
        return getUIServiceLocator().getTransactionDiscoveryManager().startPOJOPayLoadBrowseOperation(sessionID, rule);
    }

    @Path("startServletPayLoadBrowseOperation/{sessionID}")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String startServletPayLoadBrowseOperation(@PathParam("sessionID") String sessionID,
                                                  Config.Rule rule) throws ServerException {
        // Same as the POJO variant but starts a servlet payload browse.
        return getUIServiceLocator().getTransactionDiscoveryManager().startServletPayLoadBrowseOperation(sessionID, rule);
    }

    @Path("startServletPayLoadProfileOperation/{sessionID}/{profileType}")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String startServletPayLoadProfileOperation(@PathParam("sessionID") String sessionID,
                                                      @PathParam("profileType") String profileType,
                                                      Config.Rule rule) throws ServerException {
        // The profile type from the path is passed last, after the rule, matching the manager's
        // parameter order.
        return getUIServiceLocator().getTransactionDiscoveryManager().startServletPayLoadProfileOperation(sessionID,
                                                                                                            rule, profileType);
    }

    @GET
    @Path("allMdsTiers/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public CommonModel.ObjectSummaryArr getAllMdsTiersForApplication(@PathParam("applicationId") long applicationId) throws ServerException {
        Application application = getUIServiceLocator().getMdsApplicationService().getByLegacyId(applicationId);
        if(application != null){
            // Tiers are fetched by the MDS application reference, so the legacy id has to resolve
            // first.
            Collection<Tier> tiers = getUIServiceLocator().getMdsTierService().getAllForApplication(application.getObjectReference());
            CommonModel.ObjectSummaryArr.Builder tierSummaries = CommonModel.ObjectSummaryArr.newBuilder();
            for(Tier tier: tiers){
                // The account id is resolved again for each tier, so an application with N tiers
                // does N account lookups.
                CommonModel.ObjectSummary tierSummary = CommonModel.ObjectSummary.newBuilder()
                        .setId(tier.getObjectReference().getId())
                        .setName(tier.getName())
                        .setType(tier.getType().name())
                        .setAccountId(getCurrentMdsAccountId())
                        .build();
                tierSummaries.addObjectSummaries(tierSummary);
            }
            return tierSummaries.build();
        }
        else{
            // As in getRules, an unknown application gives an empty summary array.
            return CommonModel.ObjectSummaryArr.getDefaultInstance();
        }
    }

    private String getCurrentMdsAccountId() throws ServerException {
        // Starts from the legacy account summary of the current session and maps its id to an MDS
        // account.
        AccountSummary legacyAccount = getUIServiceLocator().getAccountManager().getCurrentAccountSummary();
        Account account = getUIServiceLocator().getMdsAccountService().getByLegacyId(legacyAccount.getId());
		// Both the account and its object reference must exist, because the id returned is taken
		// from the reference.
		if (account != null && account.getObjectReference() != null) {
            return account.getObjectReference().getId();
        }
		// Thrown instead of returning null, so every caller that builds references stops here when
		// the MDS account cannot be resolved.
		throw new UiServiceException(MDS_ACCOUNT_NOT_FOUND_MSG, true);
    }

}
