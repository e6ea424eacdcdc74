/*
 * REST interface under healthRules for creating, updating, deleting and reading health rules,
 * which are carried as PolicyTemplate objects. It also switches policy processing for an
 * application, returns evaluation events, current evaluation status and runtime state, and parses
 * condition expressions into APolicyCondition objects. Every call can fail with ServerException.
 */
package com.appdynamics.ui.common.api.health;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyRuntimeState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("healthRules")
@UiCodeGen
public interface HealthRulesUiService {

	/**
	 * Takes the rule as JSON and returns a PolicyTemplate, so callers should use the returned
	 * object rather than the one they sent.
	 */
	@POST
	@Path("create")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	PolicyTemplate createHealthRule(PolicyTemplate policyTemplate)
			throws ServerException;

	@POST
	@Path("update")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	PolicyTemplate updateHealthRule(PolicyTemplate policyTemplate)
			throws ServerException;

	/**
	 * Uses POST so the ids can travel as a JSON array in the body; several rules can be removed in
	 * one call.
	 */
	@POST
	@Path("delete")
	@Consumes({ MediaType.APPLICATION_JSON })
	void deleteHealthRule(long[] policyTemplateIdList) throws ServerException;

	@GET
	@Path("getHealthRuleById/{healthRuleId}")
	@Produces({ MediaType.APPLICATION_JSON })
	PolicyTemplate getHealthRuleById(
			@PathParam("healthRuleId") long healthRuleId)
			throws ServerException;

	/**
	 * Both lists are looked up by application id taken from the path.
	 */
	@GET
	@Path("getAllHealthRulesForApplication/{applicationId}")
	@Produces({ MediaType.APPLICATION_JSON })
	PolicyTemplate[] getAllHealthRulesForApplication(
			@PathParam("applicationId") long applicationId)
			throws ServerException;

	@GET
	@Path("getPoliciesFilteredByApplicationType/{applicationId}")
	@Produces({ MediaType.APPLICATION_JSON })
	PolicyTemplate[] getPoliciesFilteredByApplicationType(
			@PathParam("applicationId") long applicationId)
			throws ServerException;

	/**
	 * The application id comes from the path and the flag from the query string, as in
	 * setPolicyProcessingEnabledForApplication/5?enabled=true; if enabled is absent, JAX-RS
	 * supplies false for the primitive.
	 */
	@POST
	@Path("setPolicyProcessingEnabledForApplication/{applicationId}")
	void setPolicyProcessingEnabledForApplication(
			@QueryParam("enabled") boolean enabled,
			@PathParam("applicationId") long applicationId)
			throws ServerException;

	/**
	 * POST carries the EventQueryScope as a JSON body and returns matching event summaries.
	 */
	@POST
	@Path("getHealthRuleEvaluationEvents")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	EventSummary[] getHealthRuleEvaluationEvents(EventQueryScope eventQuery)
			throws ServerException;

	/**
	 * Needs both the application and the rule id in the path and returns an array of statuses.
	 */
	@GET
	@Path("getHealthRuleCurrentEvaluationStatus/app/{applicationId}/healthRuleID/{healthRuleId}")
	@Produces({ MediaType.APPLICATION_JSON })
	CurrentEvaluationStatus[] getHealthRuleCurrentEvaluationStatus(
			@PathParam("applicationId") long applicationId,
			@PathParam("healthRuleId") long healthRuleId)
			throws ServerException;

	@GET
	@Path("getPolicyRuntimeStateForAllPolicies/{applicationId}")
	@Produces({ MediaType.APPLICATION_JSON })
	PolicyRuntimeState[] getPolicyRuntimeStateForAllPolicies(
			@PathParam("applicationId") long applicationId)
			throws ServerException;

	/**
	 * Turns the expression in the posted body into a structured condition.
	 */
	@POST
	@Path("parseConditionExpression")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	APolicyCondition parsePolicyConditionExpression(
			HealthRuleConditionExpression conditionExpressionQuery)
			throws ServerException;

}
