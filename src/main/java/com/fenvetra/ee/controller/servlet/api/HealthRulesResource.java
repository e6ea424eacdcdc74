/*
 * Serves REST reads and enable/disable toggles for the health rules of one application, returning
 * protobuf-built bodies in JSON, XML or protobuf form. Each public endpoint first calls the
 * inherited checkPermissionForNonAgentUser and then delegates to a matching *Internal method,
 * which tests can call directly without that check. Rules come from the injected IPolicyManager
 * and are mapped to RestAPI.HealthRule messages by createHealthRuleBuilder. Every ServerException
 * becomes a 500 response whose body carries a fresh reference code that is also written to the log
 * with the exception.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

public class HealthRulesResource extends Resource {
  private static Logger logger = Logger.getLogger(HealthRulesResource.class
      .getName());
  /**
   * Application whose policies the collection endpoint lists; only the single-argument long
   * constructor sets it.
   */
  private long _appId;

  public HealthRulesResource(long appId) {
    _appId = appId;
  }

  /**
   * Sets only the permissions manager, so _appId keeps its default of zero here.
   */
  public HealthRulesResource(IPermissionsManagerInternal permissionManager) {
    this.permissionsManager = permissionManager;
  }

  @GET
  @Produces( { "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
      "application/vnd.appd.cntrl+protobuf;v=1" })
  public Response get(@Context UriInfo uri,
      @Context IPolicyManager policyMgr) {

    checkPermissionForNonAgentUser();

    return getInternal(uri, policyMgr);
  }

  @VisibleForTesting
  public Response getInternal(@Context UriInfo uri,
      @Context IPolicyManager policyMgr) {
    // Rules are added first, then the action template and the link, so a failure while listing
    // returns the 500 response before any link is built.
    RestAPI.HealthRules.Builder healthRulesBuilder = RestAPI.HealthRules
        .newBuilder();
    // get list of health rules for application
    try {
      for (PolicyTemplate policy : policyMgr
          .getAllPoliciesForApplication(_appId)) {
        healthRulesBuilder.addHealthrules(createHealthRuleBuilder(policy));
      }

      // For an absolute request path P, the link template is P/{healthrules.id}, and the action
      // template below extends it to P/{healthrules.id}/{actions.name}.
      String healthRuleLinkTemplate = uri.getAbsolutePath().toString() + "/{"
          + "healthrules" + ".id}";
      RestAPI.Link.Builder linkBuilder = RestAPI.Link.newBuilder()
          .setName("healthrules").setHref(healthRuleLinkTemplate);
      String actionLinkTemplate = healthRuleLinkTemplate + "/{actions.name}";
      healthRulesBuilder.addActions(RestApiUtils
          .createHealthRuleAction(actionLinkTemplate));
      healthRulesBuilder.addLinks(linkBuilder);
    } catch (ServerException e) {
      // The random reference code goes both to the log, next to the stack trace, and to the error
      // body under code svr-1, so a client report can be matched to the log entry.
      String refCode = UUID.randomUUID().toString();
      logger.log(Level.SEVERE, refCode, e);
      return Response
          .serverError()
          .entity(
              RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
          .build();
    }
    return Response.ok(healthRulesBuilder.build()).build();
  }

  @GET
  @Path("{hrId}")
  @Produces( { "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
      "application/vnd.appd.cntrl+protobuf;v=1" })
  public Response get(@PathParam("hrId") long hrId,
      @Context UriInfo uri, @Context IPolicyManager policyMgr) {

    checkPermissionForNonAgentUser();

    return getInternal(hrId, uri, policyMgr);
  }

  @VisibleForTesting
  public Response getInternal(@PathParam("hrId") long hrId,
      @Context UriInfo uri, @Context IPolicyManager policyMgr) {
    PolicyTemplate policy = null;
    try {
      // An unknown id yields null rather than an exception, which is answered with 404 and no
      // body.
      policy = policyMgr.getPolicyById(hrId);
      if (null == policy) {
        return Response.status(Response.Status.NOT_FOUND).build();
      }

    } catch (ServerException e) {
      String refCode = UUID.randomUUID().toString();
      logger.log(Level.SEVERE, refCode, e);
      return Response
          .serverError()
          .entity(
              RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
          .build();
    }
    return Response.ok(createHealthRuleBuilder(policy).build()).build();
  }

  @PUT
  @Path("{hrId}/enabled")
  @Produces( { "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
      "application/vnd.appd.cntrl+protobuf;v=1" })
  public Response enable(@PathParam("hrId") long healthRuleId,
      @Context UriInfo uri, @Context IPolicyManager policyMgr) {

    checkPermissionForNonAgentUser();

    return enableInternal(healthRuleId, uri, policyMgr);
  }

  @VisibleForTesting
  public Response enableInternal(@PathParam("hrId") long healthRuleId,
      @Context UriInfo uri, @Context IPolicyManager policyMgr) {
    // Enabling and disabling share one path and differ only in the flag value passed.
    return setApplicationPolicyState(healthRuleId, true, uri, policyMgr);
  }

  @DELETE
  @Path("{hrId}/enabled")
  public Response disable(@PathParam("hrId") long healthRuleId,
      @Context UriInfo uri, @Context IPolicyManager policyMgr) {

    checkPermissionForNonAgentUser();

    return disableInternal(healthRuleId, uri, policyMgr);
  }

  @VisibleForTesting
  public Response disableInternal(@PathParam("hrId") long healthRuleId,
      @Context UriInfo uri, @Context IPolicyManager policyMgr) {
    return setApplicationPolicyState(healthRuleId, false, uri, policyMgr);
  }

  private Response setApplicationPolicyState(long healthRuleId,
      boolean enabled, UriInfo uri, IPolicyManager policyMgr) {
    try {
      // The stored template is fetched, its enabled flag is changed in memory, and the change is
      // only persisted by updateRule; a missing rule gives 404 before anything is written.
      PolicyTemplate rule = policyMgr.getPolicyById(healthRuleId);
      if (null == rule) {
        return Response.status(Response.Status.NOT_FOUND).build();
      }
      rule.setEnabled(enabled);
      policyMgr.updateRule(rule);
    } catch (ServerException e) {
      String refCode = UUID.randomUUID().toString();
      logger.log(Level.SEVERE, refCode, e);
      return Response
          .serverError()
          .entity(
              RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
          .build();
    }
    // The Location header drops the last path segment, so a request to .../healthrules/7/enabled
    // points back to .../healthrules/7, with a 204 status.
    String url = uri.getAbsolutePath().toString();
    return Response
        .noContent()
        .location(
            UriBuilder.fromPath(url.substring(0, url.lastIndexOf('/')))
                .build()).build();
  }

  /**
   * Create a health rule builder
   */
  private RestAPI.HealthRule.Builder createHealthRuleBuilder(
      PolicyTemplate policy) {
    // The description goes through RestApiUtils.defaultIfEmpty with an empty-string fallback, the
    // type is sent as its enum constant name, and the numeric id is sent as a decimal string.
    return RestAPI.HealthRule
        .newBuilder()
        .setDescription(
            RestApiUtils.defaultIfEmpty(policy.getDescription(), ""))
        .setDurationInMintues(policy.getDurationInMinutes())
        .setWaitTimeInMinutes(policy.getWaitTimeInMinutes())
        .setEnabled(policy.isEnabled()).setType(policy.getType().name())
        .setName(policy.getName()).setId(Long.toString(policy.getId()));
  }
}
