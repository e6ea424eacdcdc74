/*
 * Serves operator REST endpoints that are mostly thin wrappers passing path and query parameters
 * to the alerting health rule and policy operators. Enum-typed text parameters go through parse,
 * which turns a missing or unknown value into a 400 response. A ServerException from a reload
 * becomes a 500. Mutating calls are POSTs, and most of them return 204 No Content. Reads return
 * the operator's text or a sorted set of tab class names.
 */
package com.appdynamics.controller.operator.impl;

import com.appdynamics.alerting.operator.api.HealthRuleOperator;
import com.appdynamics.alerting.operator.api.PolicyOperator;
import com.appdynamics.controller.operator.api.OperatorTab;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operator endpoints of the controller itself, under the operator application path: the loaded
 * operator tabs, and the health rule and policy operations of alerting. Access is limited to the
 * system role by OperatorServletFilter.
 */
@Path("/")
public class OperatorServletResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(OperatorServletResource.class);

    /**
     * The tabs arrive as an injected set; only their class names are ever exposed.
     */
    private final Set<OperatorTab> tabs;
    private final HealthRuleOperator healthRuleOperator;
    private final PolicyOperator policyOperator;

    @Inject
    public OperatorServletResource(Set<OperatorTab> tabs, HealthRuleOperator healthRuleOperator, PolicyOperator policyOperator) {
        this.tabs = tabs;
        this.healthRuleOperator = healthRuleOperator;
        this.policyOperator = policyOperator;
    }

    @GET
    @Path("tabs")
    @Produces(MediaType.APPLICATION_JSON)
    public Set<String> getTabs() {
        // TreeSet sorts the names and drops duplicates, so two tabs of the same class appear once
        // and the order is the same on every call.
        Set<String> names = new TreeSet<>();
        tabs.forEach(tab -> names.add(tab.getClass().getName()));
        return names;
    }

    @POST
    @Path("healthrules/{healthRuleId}/cache/remove")
    @Produces(MediaType.TEXT_PLAIN)
    public String removeHealthRuleFromCache(@PathParam("healthRuleId") long healthRuleId) {
        LOGGER.info("Operator removing health rule {} from cache", healthRuleId);
        // String.valueOf renders the operator's result as plain text, whatever its type.
        return String.valueOf(healthRuleOperator.removeHrFromCache(healthRuleId));
    }

    @GET
    @Path("healthrules/affectedentities")
    @Produces(MediaType.APPLICATION_JSON)
    public String getAffectedEntities(@QueryParam("healthRuleId") List<Long> healthRuleIds) {
        // Repeated healthRuleId query parameters are collected into the list, and the reply is the
        // result's toString.
        return healthRuleOperator.getAffectedEntities(healthRuleIds).toString();
    }

    @POST
    @Path("healthrules/{healthRuleId}/disable")
    public Response disableHealthRule(@PathParam("healthRuleId") long healthRuleId,
                                      @QueryParam("accountId") long accountId,
                                      @QueryParam("applicationId") long applicationId) {
        // accountId and applicationId are primitive longs, so if they are left out of the query
        // they arrive as 0 instead of being rejected.
        LOGGER.info("Operator disabling health rule {} of application {} in account {}", healthRuleId, applicationId, accountId);
        healthRuleOperator.disableHealthRule(accountId, applicationId, healthRuleId);
        return Response.noContent().build();
    }

    @POST
    @Path("healthrules/{healthRuleId}/reload")
    public Response reloadHealthRules(@PathParam("healthRuleId") long healthRuleId,
                                      @QueryParam("applicationId") long applicationId) {
        try {
            // This method declares no checked exceptions, so a ServerException is rethrown as a
            // WebApplicationException with status 500.
            healthRuleOperator.reloadHealthRules(applicationId, healthRuleId);
        } catch (ServerException e) {
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        return Response.noContent().build();
    }

    @GET
    @Path("healthrules/executiondetails")
    @Produces(MediaType.TEXT_PLAIN)
    public String logPolicyExecutionDetails(@QueryParam("healthRuleId") List<Long> healthRuleIds) {
        return healthRuleOperator.logPolicyExecutionDetails(healthRuleIds);
    }

    @POST
    @Path("healthrules/{healthRuleId}/incidents/resolve")
    @Produces(MediaType.TEXT_PLAIN)
    public String resolveOpenIncidents(@PathParam("healthRuleId") long healthRuleId,
                                       @QueryParam("entityType") String entityType,
                                       @QueryParam("entityId") long entityId,
                                       @QueryParam("previousHealth") String previousHealth) {
        // Both enum parameters are parsed before the operator is invoked, so a bad entityType or
        // previousHealth gives 400 and nothing is resolved. A missing entityId arrives as 0.
        EntityDefinition affectedEntity = new EntityDefinition(parse(EntityType.class, entityType, "entityType"), entityId);
        return healthRuleOperator.resolveOpenIncidents(healthRuleId, affectedEntity,
                parse(PerformanceState.class, previousHealth, "previousHealth"));
    }

    @POST
    @Path("incidents/purgestale")
    public Response purgeStaleIncidents() {
        LOGGER.info("Operator purging stale incidents");
        healthRuleOperator.purgeStaleIncidents();
        return Response.noContent().build();
    }

    @POST
    @Path("eventreactor/eventtypes/{eventType}")
    public Response addEventTypeForEventReactorProcessing(@PathParam("eventType") String eventType) {
        // The path segment must be the exact name of an EventType constant; anything else is
        // answered with 400.
        healthRuleOperator.addEventTypeForEventReactorProcessing(parse(EventType.class, eventType, "eventType"));
        return Response.noContent().build();
    }

    @GET
    @Path("policies/{policyId}/cache")
    @Produces(MediaType.TEXT_PLAIN)
    public String fetchHealthRuleFromPolicyCache(@PathParam("policyId") long policyId) {
        return policyOperator.fetchHealthRuleFromPolicyCache(policyId);
    }

    /**
     * Maps a text parameter onto an enum constant by exact, case-sensitive name through
     * Enum.valueOf. Null gives 400 with "<name> is required". Any other unmatched value gives 400
     * with "Unknown <name>: <value>", for example entityType=foo yields "Unknown entityType: foo".
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String value, String name) {
        if (value == null) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(name + " is required").build());
        }
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException e) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Unknown " + name + ": " + value).build());
        }
    }
}
