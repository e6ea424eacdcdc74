/*
 * Serves REST requests for one application's action suppression windows: listing them, reading or
 * deleting one by id, and creating a new one. Each handler asks the ActionSuppressionWindowService
 * for data. It converts between the service's ActionSuppressionWindow and the
 * RestAPI.ActionSuppression message through two static methods: buildASW turns a request into a
 * window and buildSuppression turns a window into a response. Lookups by id go through
 * getWindowOfApplication, so a window owned by another application is treated as not found. Each
 * handler reports its elapsed time to the tracking service in a finally block. Failures are logged
 * under a random reference code that is also returned in the error body.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.rest.api.RestAPI;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.net.URI;
import java.text.ParseException;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;

/**
 * rest interface for managing action suppression
 *
 */
public class ActionSuppressionsResource extends Resource {
    /**
     * Shared by all instances; errors are logged with the reference code as the message, so a code
     * returned to a client can be found in the log.
     */
    private static final Logger logger = EntityContextLoggerFactory.getJulLogger(ActionSuppressionsResource.class);

    /**
     * Application whose windows this instance exposes; set once in the constructor, it scopes
     * every list and id lookup and is stamped onto each created window.
     */
    private long appId;
    /**
     * Looked up from the global injector rather than passed in, so the injector held by
     * GuiceEJBInjectorHolder must be initialised before any instance is constructed.
     */
    private ActionSuppressionWindowService actionSuppressWindowService;

    /**
     * Binds this instance to one application id; every handler below works only on that
     * application's windows.
     */
    public ActionSuppressionsResource(long appId) {
        this.appId = appId;
        this.actionSuppressWindowService = GuiceEJBInjectorHolder.getInjector()
                .getInstance(ActionSuppressionWindowService.class);
    }

    /**
     * Returns every suppression window of the application as one ActionSuppressions message, along
     * with a link template and an action entry built from the request path. A null array from the
     * service gives an empty list rather than an error. Only ServerException is turned into a 500
     * here, and telemetry is sent whatever the outcome.
     */
    @GET
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response getAll(@Context
    UriInfo uri) {
        // Read before any work, so the time reported in finally covers the service call and every
        // conversion.
        long startTime = System.currentTimeMillis();
        RestAPI.ActionSuppressions.Builder actionSuppressionsBuilder = RestAPI.ActionSuppressions.newBuilder();
        try {
            ActionSuppressionWindow[] windows = actionSuppressWindowService.getWindowsOfApplication(appId);
            if (windows != null) {
                for (ActionSuppressionWindow window : windows) {
                    // Each window goes through the same conversion as the single-item GET, so one
                    // window that buildSuppression cannot express fails the whole listing.
                    RestAPI.ActionSuppression suppression = buildSuppression(window);
                    actionSuppressionsBuilder.addActionSuppressions(suppression);
                }
            }

            // links and actions
            String actionSuppressionsLinkTemplate = uri.getAbsolutePath() + "/{" + "actionsuppressions"
                    + ".id}";
            // The template is the request's absolute path plus "/{actionsuppressions.id}"; for a
            // request to .../actionsuppressions it becomes
            // .../actionsuppressions/{actionsuppressions.id}.
            RestAPI.Link.Builder linkBuilder = RestAPI.Link.newBuilder().setName("actionsuppressions")
                    .setHref(actionSuppressionsLinkTemplate);
            // Appends a second placeholder to the template; for the example above the href is
            // .../actionsuppressions/{actionsuppressions.id}/{actions.name}.
            String href = actionSuppressionsLinkTemplate + "/{actions.name}";
            // Both placeholders stay unexpanded in the response; RestApiUtils wraps the href into
            // the action entry.
            actionSuppressionsBuilder.addActions(RestApiUtils.createActionSuppressionAction(href));
            actionSuppressionsBuilder.addLinks(linkBuilder);

            return Response.ok(actionSuppressionsBuilder.build()).build();
        } catch (ServerException e) {
            // A new random UUID ties the log entry to the error response: the same string is
            // logged with the stack trace and sent to the client as the reference code.
            String refCode = UUID.randomUUID().toString();
            logger.error(refCode, e);
            // The error body carries a fixed error code, the exception message and the reference
            // code.
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        } finally {
            // Placed in finally, so elapsed time is reported on success, on the error path and
            // after any early return.
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_ALL_EXISTING_ACTION_SUPPRESSIONS,
                    System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Reads one window by id. Unknown ids and ids owned by another application both produce a 404
     * with no body.
     */
    @GET
    @Path("{asId}")
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response get(@PathParam("asId")
    long asId, @Context
    UriInfo uri) {
        long startTime = System.currentTimeMillis();
        RestAPI.ActionSuppression result = null;
        try {
            // Checks that the window belongs to appId as well as that it exists.
            ActionSuppressionWindow asw = getWindowOfApplication(asId);
            if (null == asw) {
                // Returns no entity, so a client cannot tell an unknown id from one owned by
                // another application.
                return Response.status(Response.Status.NOT_FOUND).build();
            }

            result = buildSuppression(asw);

            return Response.ok(result).build();
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.error(refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_A_SPECIFIC_ACTION_SUPPRESSION,
                    System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Removes a window through the service's cancelSnooze and answers 204 on success. The
     * ownership check runs first, so a window of another application gets a 404 and the service is
     * not called for it.
     */
    @DELETE
    @Path("{asId}")
    public Response delete(@PathParam("asId")
    long asId, @Context
    UriInfo uri) {
        long startTime = System.currentTimeMillis();
        try {
            ActionSuppressionWindow asw = getWindowOfApplication(asId);
            if (null == asw) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }

            // Receives the object returned by getWindowById, not a newly built one.
            actionSuppressWindowService.cancelSnooze(asw);
            return Response.noContent().build();
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.error(refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.DELETE_A_SPECIFIC_ACTION_SUPPRESSION_BY_ID,
                    System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Converts the posted message into a window, binds it to this application and stores it, then
     * answers 201 with a Location of the request path plus the stored window's id. Unlike the
     * other handlers it catches every Exception. Input rejected by buildASW, a failed URI build
     * and runtime failures all become a 500 with the error body.
     */
    @POST
    @Consumes({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response create(RestAPI.ActionSuppression suppression, @Context
    UriInfo uri) {
        long startTime = System.currentTimeMillis();
        ActionSuppressionWindow asw = null;
        RestAPI.ActionSuppression result = null;
        URI resultURI = null;
        try {
            asw = buildASW(suppression);
            // Set after conversion, so the application always comes from this resource's appId and
            // never from the request body.
            asw.setApplicationId(appId);

            // The window returned by the service replaces the local one, and its id goes into the
            // Location header, so the service must return the stored window with its id filled in.
            asw = actionSuppressWindowService.createSnooze(asw);
            result = buildSuppression(asw);
            // For example, a POST to .../actionsuppressions that stores window 42 gives the
            // Location .../actionsuppressions/42.
            resultURI = new URI(uri.getAbsolutePath() + "/" + result.getId());

            return Response.created(resultURI).build();
        } catch (Exception e) {
            String refCode = UUID.randomUUID().toString();
            logger.error(refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CREATE_A_NEW_ACTION_SUPPRESSION,
                    System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Fetches the window by its global id, then confirms that the id appears among this
     * application's windows, because the id lookup alone would also find windows of other
     * applications. Returns the object from getWindowById. Returns null if the id is unknown, if
     * it is absent from appId's list, or if that list is null. Each lookup costs two service
     * calls.
     */
    private ActionSuppressionWindow getWindowOfApplication(long asId) throws ServerException {
        ActionSuppressionWindow asw = actionSuppressWindowService.getWindowById(asId);
        if (null == asw) {
            return null;
        }
        ActionSuppressionWindow[] windows = actionSuppressWindowService.getWindowsOfApplication(appId);
        if (windows != null) {
            for (ActionSuppressionWindow window : windows) {
                // A linear scan that compares ids as primitive longs.
                if (window.getId() == asId) {
                    return asw;
                }
            }
        }
        return null;
    }

    /**
     * Converts a REST request message into a window without calling the service. The id is
     * optional, the start time defaults to now, and the end comes from an explicit end time or
     * from start plus duration. The affected-entity type picks one match-criteria shape. MACHINE
     * is the exception: it stores machine ids on the window and sets no criteria. Invalid input
     * raises InternalServerException with a message describing the problem.
     */
    public static ActionSuppressionWindow buildASW(RestAPI.ActionSuppression suppression) throws ServerException {
        ActionSuppressionWindow result = new ActionSuppressionWindow();

        String id = suppression.getId();
        // An absent or empty id leaves the window's id unset, which is the usual case for a
        // create; a value that does not parse as a long, such as "12a", is rejected.
        if (id != null && (!id.isEmpty())) {
            try {
                long idVal = Long.valueOf(id);
                result.setId(idVal);
            } catch (NumberFormatException ex) {
                throw new InternalServerException("invalid id specified " + id, ex);
            }
        }

        // The name is copied as given; no check for empty or duplicate names is made here.
        result.setName(suppression.getName());

        RestAPI.TimeRangeSpecification timeRangeSpecification = suppression.getTimeRange();
        // The default start is the controller clock's current time, used when the request has no
        // startTimeMillis.
        long startTime = ClockUtils.getCurrentTime();
        // The start is parsed only when the field is present.
        if (timeRangeSpecification.hasStartTimeMillis()) {
            String startTimeSpec = timeRangeSpecification.getStartTimeMillis();

            try {
                // Times arrive as strings and are parsed by RestApiUtils; a ParseException is
                // rewrapped as InternalServerException with the parser's message.
                startTime = RestApiUtils.convertAPITimeToControllerTimeLong(startTimeSpec);
            } catch (ParseException ex) {
                throw new InternalServerException(ex.getMessage(), ex);
            }
        }

        // The end time is resolved in priority order: an explicit end time, then start plus
        // duration. Having neither is an error. If both are given, the duration is ignored.
        long endTime = 0;
        if (timeRangeSpecification.hasEndTimeMillis()) {
            String endTimeSpec = timeRangeSpecification.getEndTimeMillis();

            try {
                endTime = RestApiUtils.convertAPITimeToControllerTimeLong(endTimeSpec);
            } catch (ParseException ex) {
                throw new InternalServerException(ex.getMessage(), ex);
            }
        } else if (timeRangeSpecification.hasDurationMillis()) {
            // if end time is not specified, then we must look to see
            // if a duration is in there
            long duration = timeRangeSpecification.getDurationMillis();
            // For example, with no start and a duration of 3600000 the end is one hour after the
            // current clock time; with start 1000 and duration 500 the end is 1500.
            endTime = startTime + duration;
        } else {
            // a parameter is wrong-
            throw new InternalServerException(
                    "Malformed input: either endTime or duration must be specified but both were unspecified");
        }

        // Stored as controller longs; buildSuppression later writes them back out as strings.
        result.setStartTime(startTime);
        result.setEndTime(endTime);

        /* health rules IDs */
        if (suppression.getHealthRuleIdsCount() > 0) {
            // Copied only when at least one id is present; with none, the window's health rule ids
            // are not set at all.
            long[] healthRuleIds = new long[suppression.getHealthRuleIdsCount()];
            for (int i = 0; i < suppression.getHealthRuleIdsCount(); i++) {
                healthRuleIds[i] = suppression.getHealthRuleIds(i);
            }
            result.setHealthRuleIds(healthRuleIds);
        }

        RestAPI.AffectedEntities affects = suppression.getAffects();
        // Stays null only for MACHINE; every other branch assigns a criteria object or throws.
        APolicyAffectedEntityMatchCriteria criteria = null;

        // Each REST affected-entity type maps to one criteria class and type, and buildSuppression
        // reverses these mappings. A change on one side needs the matching change on the other, or
        // windows will not read back.
        switch (affects.getType()) {
            case APP:
                // Whole-application scope: only the APPLICATION type is set, with no ids.
                OverallAffectedEntityMatchCriteria overallAffectedMatchCriteria = new OverallAffectedEntityMatchCriteria();
                overallAffectedMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.APPLICATION);
                criteria = overallAffectedMatchCriteria;
                break;
            case BT:
                BTAffectedEntityMatchCriteria btCriteria = new BTAffectedEntityMatchCriteria();
                RestAPI.BTAffectedEntities btAffectedEntities = affects.getBtAffectedEntities();
                if (null == btAffectedEntities) {
                    throw new InternalServerException(
                            "Malformed input: when the type is a BT, then btAffectedEntities must not be null");
                }
                RestAPI.BTAffectedEntities.BTAffectedEntityType btAEType = btAffectedEntities.getType();
                // ALL carries no ids; WITHIN_TIERS copies tier ids into componentIds; SPECIFIC
                // copies business transaction ids; CRITERIA builds a name match. A count of zero
                // gives an empty array.
                switch (btAEType) {
                    case ALL:
                        btCriteria.setType(BTAffectedEntityMatchCriteriaType.ALL);
                        break;
                    case WITHIN_TIERS:
                        btCriteria.setType(BTAffectedEntityMatchCriteriaType.BTS_OF_SPFICIC_TIERS);
                        long[] tierIds = new long[btAffectedEntities.getTiersCount()];
                        for (int i = 0; i < btAffectedEntities.getTiersCount(); i++) {
                            tierIds[i] = btAffectedEntities.getTiers(i);
                        }
                        btCriteria.setComponentIds(tierIds);
                        break;
                    case SPECIFIC:
                        btCriteria.setType(BTAffectedEntityMatchCriteriaType.SPECIFIC);
                        long[] btIds = new long[btAffectedEntities.getBtsCount()];
                        for (int i = 0; i < btAffectedEntities.getBtsCount(); i++) {
                            btIds[i] = btAffectedEntities.getBts(i);
                        }
                        btCriteria.setBusinessTransactionIds(btIds);
                        break;
                    case CRITERIA:
                        btCriteria.setType(BTAffectedEntityMatchCriteriaType.CUSTOM);
                        StringMatch stringMatch = new StringMatch();
                        // Attached before it is filled; the setters below change the same object,
                        // so the criteria ends up holding the type and pattern.
                        btCriteria.setNameMatch(stringMatch);
                        if (null == btAffectedEntities.getMatchesOperator()) {
                            throw new InternalServerException("For a criteria match, must specify an operator");
                        }
                        // The REST operator is matched to StringMatchType by constant name, so
                        // both enums must spell each supported operator the same way. A name with
                        // no matching constant makes valueOf throw IllegalArgumentException, which
                        // create reports as a 500.
                        StringMatchType matchType = StringMatchType.valueOf(btAffectedEntities.getMatchesOperator()
                                .name());
                        if (null == matchType) {
                            throw new InternalServerException("Unknown matches operator "
                                    + btAffectedEntities.getMatchesOperator());
                        }
                        // Stored through the extended setters as the constant's name and the raw
                        // pattern string from the request.
                        stringMatch.setExtendedMatchType(matchType.name());
                        stringMatch.setExtendedMatchPattern(btAffectedEntities.getMatchesValue());
                        break;
                    default:
                        throw new InternalServerException("unknown BTAffectedEntityType " + btAEType);
                }
                criteria = btCriteria;
                break;
            case TIER:
                InfrastructureAffectedEntityMatchCriteria tierCriteria = new InfrastructureAffectedEntityMatchCriteria();
                RestAPI.TierAffectedEntities tierAffectedEntities = affects.getTierAffectedEntities();
                if (null == tierAffectedEntities) {
                    throw new InternalServerException(
                            "Malformed input: when the type is Tier, then tierAffectedEntities must not be null");
                }
                RestAPI.TierAffectedEntities.TierAffectedEntityType tierAEType = tierAffectedEntities.getType();
                // ALL maps to ALL_TIERS with no ids; SPECIFIC maps to SPECIFIC_TIERS and copies
                // the tier ids into componentIds.
                switch (tierAEType) {
                    case ALL:
                        tierCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS);
                        break;
                    case SPECIFIC:
                        tierCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS);
                        long[] tierIds = new long[tierAffectedEntities.getTiersCount()];
                        for (int i = 0; i < tierAffectedEntities.getTiersCount(); i++) {
                            tierIds[i] = tierAffectedEntities.getTiers(i);
                        }
                        tierCriteria.setComponentIds(tierIds);
                        break;
                    default:
                        throw new InternalServerException("Unknown TierAffectedEntityType " + tierAEType);
                }
                criteria = tierCriteria;
                break;
            case NODE:
                InfrastructureAffectedEntityMatchCriteria nodeCriteria = new InfrastructureAffectedEntityMatchCriteria();
                // Node scope always uses the NODES infrastructure type; the detail lives in the
                // NodeMatchCriteria attached below.
                nodeCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES);
                RestAPI.NodeAffectedEntities nodeAffectedEntities = affects.getNodeAffectedEntities();
                if (null == nodeAffectedEntities) {
                    throw new InternalServerException(
                            "Malformed input: when the type is Node, then nodeAffectedEntities must not be null");
                }
                NodeMatchCriteria nodeMatchCriteria = new NodeMatchCriteria();
                nodeCriteria.setNodeMatchCriteria(nodeMatchCriteria);
                // which node type?
                RestAPI.NodeType nodeType = nodeAffectedEntities.getNodeType();
                // Null means no agent-type restriction. Each specific REST node type becomes a
                // one-element array holding the AgentType constant's name, which buildSuppression
                // turns back with AgentType.valueOf.
                String[] nodeTypes = null;
                switch (nodeType) {
                    case ALL:
                        break;
                    case JAVA:
                        nodeTypes = new String[] { AgentType.APP_AGENT.name() };
                        break;
                    case DOT_NET:
                        nodeTypes = new String[] { AgentType.DOT_NET_APP_AGENT.name() };
                        break;
                    case PHP:
                        nodeTypes = new String[] { AgentType.PHP_APP_AGENT.name() };
                        break;
                    default:
                        throw new InternalServerException("Unknown node type " + nodeType);
                }
                nodeMatchCriteria.setNodeTypes(nodeTypes);

                // what suppression semantics are there?
                RestAPI.NodeAffectedEntities.NodeAffectedEntityType nodeAEType = nodeAffectedEntities.getType();
                // PROPERTY_CRITERIA and NAME_CRITERIA both store the CUSTOM type. On the way back
                // they are told apart only by whether a node name match is present, so the
                // property branch must leave nodeNameMatchCriteria unset.
                switch (nodeAEType) {
                    case ALL:
                        nodeMatchCriteria.setType(NodeMatchCriteriaType.ANY);
                        break;
                    case WITHIN_TIERS:
                        nodeMatchCriteria.setType(NodeMatchCriteriaType.NODES_OF_SPECIFC_TIERS);
                        long[] tierIds = new long[nodeAffectedEntities.getTiersCount()];
                        for (int i = 0; i < nodeAffectedEntities.getTiersCount(); i++) {
                            tierIds[i] = nodeAffectedEntities.getTiers(i);
                        }
                        nodeMatchCriteria.setComponentIds(tierIds);
                        break;
                    case SPECIFIC:
                        nodeMatchCriteria.setType(NodeMatchCriteriaType.SPECIFC);
                        long[] nodeIds = new long[nodeAffectedEntities.getNodesCount()];
                        for (int i = 0; i < nodeAffectedEntities.getNodesCount(); i++) {
                            nodeIds[i] = nodeAffectedEntities.getNodes(i);
                        }
                        nodeMatchCriteria.setNodeIds(nodeIds);
                        break;
                    case NAME_CRITERIA:
                        nodeMatchCriteria.setType(NodeMatchCriteriaType.CUSTOM);
                        RestAPI.StringMatchOperator operator = nodeAffectedEntities.getNameMatchesOperator();
                        if (null == operator) {
                            throw new InternalServerException(
                                    "Malformed input: if the type is NAME_CRITERIA, then the nameMatchesOperator must be specified");
                        }
                        // Uses the same by-name enum mapping as the BT criteria branch, with the
                        // same IllegalArgumentException for an unmatched name.
                        StringMatchType matchType = StringMatchType.valueOf(operator.name());
                        if (null == matchType) {
                            throw new InternalServerException("Unknown string match type "
                                    + operator);
                        }
                        StringMatch stringMatch = new StringMatch();
                        stringMatch.setExtendedMatchType(matchType.name());
                        stringMatch.setExtendedMatchPattern(nodeAffectedEntities.getNameMatchesValue());
                        nodeMatchCriteria.setNodeNameMatchCriteria(stringMatch);
                        break;
                    case PROPERTY_CRITERIA:
                        nodeMatchCriteria.setType(NodeMatchCriteriaType.CUSTOM);
                        // Three repeated fields are copied pair by pair into NameValuePair arrays;
                        // a field with no entries gives an empty array, not null.
                        NameValuePair[] metaProperties = new NameValuePair[nodeAffectedEntities
                                .getMetaInfoPropertiesCount()];
                        for (int i = 0; i < nodeAffectedEntities.getMetaInfoPropertiesCount(); i++) {
                            RestAPI.NameValuePair nvp = nodeAffectedEntities.getMetaInfoProperties(i);
                            metaProperties[i] = new NameValuePair(nvp.getName(), nvp.getValue());
                        }
                        NameValuePair[] envProperties = new NameValuePair[nodeAffectedEntities
                                .getEnvironmentVariablesCount()];
                        for (int i = 0; i < nodeAffectedEntities.getEnvironmentVariablesCount(); i++) {
                            RestAPI.NameValuePair nvp = nodeAffectedEntities.getEnvironmentVariables(i);
                            envProperties[i] = new NameValuePair(nvp.getName(), nvp.getValue());
                        }
                        NameValuePair[] jvmProperties = new NameValuePair[nodeAffectedEntities
                                .getJvmSystemVariablesCount()];
                        for (int i = 0; i < nodeAffectedEntities.getJvmSystemVariablesCount(); i++) {
                            RestAPI.NameValuePair nvp = nodeAffectedEntities.getJvmSystemVariables(i);
                            jvmProperties[i] = new NameValuePair(nvp.getName(), nvp.getValue());
                        }

                        nodeMatchCriteria.setNodeMetaInfoMatchCritera(metaProperties);
                        nodeMatchCriteria.setLatestEnvironmentVariables(envProperties);
                        nodeMatchCriteria.setLatestVmSystemProperties(jvmProperties);
                        break;
                    default:
                        throw new InternalServerException("Unknown NodeAffectedEntityType " + nodeAEType);
                }
                criteria = nodeCriteria;
                break;
            case MACHINE:
                RestAPI.MachineAffectedEntities machineAffectedEntities = affects.getMachineAffectedEntities();
                if (null == machineAffectedEntities) {
                    throw new InternalServerException(
                            "Malformed input: when type is Machine, machineAffectedEntities must not be null");
                }
                // Machine scope has no criteria object; the machine ids on the window carry the
                // scope, and buildSuppression recognises a machine window only by a non-empty
                // machine id array.
                criteria = null;
                long[] machineIds = new long[machineAffectedEntities.getMachinesCount()];
                for (int i = 0; i < machineAffectedEntities.getMachinesCount(); i++) {
                    machineIds[i] = machineAffectedEntities.getMachines(i);
                }
                result.setMachineIds(machineIds);
                break;
            default:
                throw new InternalServerException("Unknown AffectedEntityType " + affects.getType());
        }

        // Null for MACHINE, so a machine window carries no match criteria.
        result.setMatchCriteria(criteria);
        return result;
    }

    /**
     * Converts a stored window into the REST message. Times are always written as a start and an
     * end string, never as a duration. The affected-entity part is chosen by checking machine ids
     * first, then the runtime class and type of the match criteria. Any case the REST message
     * cannot express raises InternalServerException.
     */
    public static RestAPI.ActionSuppression buildSuppression(ActionSuppressionWindow window) throws ServerException {

        RestAPI.ActionSuppression.Builder builder = RestAPI.ActionSuppression.newBuilder();

        // Ids travel as decimal strings in the REST message; buildASW parses them back with
        // Long.valueOf.
        builder.setId(Long.toString(window.getId()));
        builder.setName(window.getName());

        RestAPI.TimeRangeSpecification.Builder timeRangeBuilder = RestAPI.TimeRangeSpecification.newBuilder();

        long startTime = window.getStartTime();
        long endTime = window.getEndTime();
        // The reverse of buildASW's parsing. For example, a window created from start 1000 with
        // duration 3600000 reads back with end 3601000 and no duration.
        String startTimeStr = RestApiUtils.convertControllerTimeToTimeString(startTime);
        String endTimeStr = RestApiUtils.convertControllerTimeToTimeString(endTime);

        timeRangeBuilder.setStartTimeMillis(startTimeStr);
        timeRangeBuilder.setEndTimeMillis(endTimeStr);

        builder.setTimeRange(timeRangeBuilder.build());

        /* health rule IDs */
        long[] healthRuleIds = window.getHealthRuleIds();
        // A null array adds no ids; the repeated field simply stays empty.
        if (null != healthRuleIds) {
            for (long healthRuleId : healthRuleIds) {
                builder.addHealthRuleIds(healthRuleId);
            }
        }

        RestAPI.AffectedEntities.Builder aeBuilder = RestAPI.AffectedEntities.newBuilder();
        RestAPI.AffectedEntityType affectedEntityType = null;

        // is it a machine type affectd entity?
        long[] machineIds = window.getMachineIds();
        // Machine ids take precedence: a non-empty array marks the window as machine-scoped
        // whatever its criteria holds, and an empty or null array falls through to the criteria
        // checks.
        if (null != machineIds && machineIds.length > 0) {
            affectedEntityType = RestAPI.AffectedEntityType.MACHINE;
            RestAPI.MachineAffectedEntities.Builder maeBuilder = RestAPI.MachineAffectedEntities.newBuilder();
            // Always reported as the specific-machines type listing the stored ids.
            maeBuilder.setType(RestAPI.MachineAffectedEntities.MachineAffectedEntityType.SPECITIC);
            for (long machineId : machineIds) {
                maeBuilder.addMachines(machineId);
            }
            aeBuilder.setMachineAffectedEntities(maeBuilder.build());
        } else {
            // we have to find out which affectedentity
            APolicyAffectedEntityMatchCriteria criteria = window.getMatchCriteria();
            // Reverses the BT branch of buildASW: each stored criteria type maps back to the REST
            // type it was created from, with its ids or name match.
            if (criteria instanceof BTAffectedEntityMatchCriteria) {
                affectedEntityType = RestAPI.AffectedEntityType.BT;
                BTAffectedEntityMatchCriteria btCriteria = (BTAffectedEntityMatchCriteria) criteria;
                BTAffectedEntityMatchCriteriaType type = btCriteria.getType();

                RestAPI.BTAffectedEntities.Builder baeBuilder = RestAPI.BTAffectedEntities.newBuilder();
                switch (type) {
                    case ALL:
                        baeBuilder.setType(RestAPI.BTAffectedEntities.BTAffectedEntityType.ALL);
                        break;
                    case BTS_OF_SPFICIC_TIERS:
                        baeBuilder.setType(RestAPI.BTAffectedEntities.BTAffectedEntityType.WITHIN_TIERS);
                        long[] tierIds = btCriteria.getComponentIds();
                        if (null != tierIds) {
                            for (long tierId : tierIds) {
                                baeBuilder.addTiers(tierId);
                            }
                        }
                        break;
                    case SPECIFIC:
                        baeBuilder.setType(RestAPI.BTAffectedEntities.BTAffectedEntityType.SPECIFIC);
                        long[] btIds = btCriteria.getBusinessTransactionIds();
                        if (null != btIds) {
                            for (long btId : btIds) {
                                baeBuilder.addBts(btId);
                            }
                        }
                        break;
                    case CUSTOM:
                        baeBuilder.setType(RestAPI.BTAffectedEntities.BTAffectedEntityType.CRITERIA);
                        StringMatch match = btCriteria.getNameMatch();
                        // Reverses the by-name mapping from buildASW, reading through getMatchType
                        // and getMatchPattern; the stored constant's name must exist in
                        // RestAPI.StringMatchOperator.
                        RestAPI.StringMatchOperator operator = RestAPI.StringMatchOperator.valueOf(match.getMatchType().name());
                        if (null == operator) {
                            throw new InternalServerException("Unsupported string match type " + match.getMatchType());
                        }
                        baeBuilder.setMatchesOperator(operator);
                        baeBuilder.setMatchesValue(match.getMatchPattern());
                        break;
                    default:
                        throw new InternalServerException("Unsupported BT criteria type " + type);
                }

                aeBuilder.setBtAffectedEntities(baeBuilder.build());
            } else if (criteria instanceof InfrastructureAffectedEntityMatchCriteria) {
                InfrastructureAffectedEntityMatchCriteria infraCriteria = (InfrastructureAffectedEntityMatchCriteria) criteria;
                InfrastructureAffectedEntityMatchCriteriaType type = infraCriteria.getType();

                // APPLICATION yields APP with no sub-entity message; both tier types produce a
                // tier message, with ids only for SPECIFIC_TIERS.
                switch (type) {
                    case APPLICATION:
                        affectedEntityType = RestAPI.AffectedEntityType.APP;
                        break;
                    case SPECIFIC_TIERS:
                    case ALL_TIERS:
                        affectedEntityType = RestAPI.AffectedEntityType.TIER;
                        RestAPI.TierAffectedEntities.Builder taeBuilder = RestAPI.TierAffectedEntities.newBuilder();
                        if (type == InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS) {
                            taeBuilder.setType(RestAPI.TierAffectedEntities.TierAffectedEntityType.ALL);
                        } else {
                            taeBuilder.setType(RestAPI.TierAffectedEntities.TierAffectedEntityType.SPECIFIC);
                            long[] tierIds = infraCriteria.getComponentIds();
                            if (null != tierIds) {
                                for (long tierId : tierIds) {
                                    taeBuilder.addTiers(tierId);
                                }
                            }
                        }
                        aeBuilder.setTierAffectedEntities(taeBuilder.build());
                        break;
                    case NODES:
                        affectedEntityType = RestAPI.AffectedEntityType.NODE;

                        RestAPI.NodeAffectedEntities.Builder naeBuilder = RestAPI.NodeAffectedEntities.newBuilder();
                        NodeMatchCriteria nodeCriteria = infraCriteria.getNodeMatchCriteria();

                        RestAPI.NodeType nodeType = null;
                        // figure out the type
                        String[] nodeTypes = nodeCriteria.getNodeTypes();
                        // Null or empty reads back as ALL, matching buildASW leaving the array
                        // null for ALL. More than one type cannot be expressed by the single
                        // nodeType field and is rejected.
                        if (null == nodeTypes || nodeTypes.length == 0) {
                            nodeType = RestAPI.NodeType.ALL;
                        } else {
                            if (nodeTypes.length > 1) {
                                throw new InternalServerException("more than one node type specified, cannot handle "
                                        + nodeTypes);
                            }
                            // Turns the stored name back into an AgentType; only the three agent
                            // types that buildASW can write are mapped, and any other is rejected.
                            AgentType agentType = AgentType.valueOf(nodeTypes[0]);
                            if (null == agentType) {
                                throw new InternalServerException("unknown node type " + nodeTypes[0]);
                            }
                            switch (agentType) {
                                case APP_AGENT:
                                    nodeType = RestAPI.NodeType.JAVA;
                                    break;
                                case DOT_NET_APP_AGENT:
                                    nodeType = RestAPI.NodeType.DOT_NET;
                                    break;
                                case PHP_APP_AGENT:
                                    nodeType = RestAPI.NodeType.PHP;
                                    break;
                                default:
                                    throw new InternalServerException("unsupported agent type " + agentType);
                            }
                        }
                        // Always set; ALL when no narrower type was stored.
                        naeBuilder.setNodeType(nodeType);

                        // Mirrors buildASW's node switch in reverse; CUSTOM splits into two REST
                        // types depending on what the criteria holds.
                        switch (nodeCriteria.getType()) {
                            case ANY:
                                naeBuilder.setType(RestAPI.NodeAffectedEntities.NodeAffectedEntityType.ALL);
                                break;
                            case NODES_OF_SPECIFC_TIERS:
                                naeBuilder.setType(RestAPI.NodeAffectedEntities.NodeAffectedEntityType.WITHIN_TIERS);
                                long[] tierIds = nodeCriteria.getComponentIds();
                                if (null != tierIds) {
                                    for (long tierId : tierIds) {
                                        naeBuilder.addTiers(tierId);
                                    }
                                }
                                break;
                            case SPECIFC:
                                naeBuilder.setType(RestAPI.NodeAffectedEntities.NodeAffectedEntityType.SPECIFIC);
                                long[] nodeIds = nodeCriteria.getNodeIds();
                                if (null != nodeIds) {
                                    for (long nodeId : nodeIds) {
                                        naeBuilder.addNodes(nodeId);
                                    }
                                }
                                break;
                            case CUSTOM:
                                StringMatch stringMatch = nodeCriteria.getNodeNameMatchCriteria();
                                // No name match means the CUSTOM criteria was written as
                                // PROPERTY_CRITERIA. The break inside this block leaves the
                                // switch, so the name-criteria code below runs only when a name
                                // match exists.
                                if (null == stringMatch) {
                                    naeBuilder.setType(RestAPI.NodeAffectedEntities.NodeAffectedEntityType.PROPERTY_CRITERIA);
                                    NameValuePair[] metaProperties = nodeCriteria.getNodeMetaInfoMatchCritera();
                                    NameValuePair[] envProperties = nodeCriteria.getLatestEnvironmentVariables();
                                    NameValuePair[] vmProperties = nodeCriteria.getLatestVmSystemProperties();
                                    RestAPI.NameValuePair.Builder nvpBuilder;
                                    // Each of the three arrays is optional; a null array adds no
                                    // entries to its repeated field.
                                    if (null != metaProperties) {
                                        for (NameValuePair property : metaProperties) {
                                            nvpBuilder = RestAPI.NameValuePair.newBuilder();
                                            nvpBuilder.setName(property.getName());
                                            nvpBuilder.setValue(property.getValue());
                                            naeBuilder.addMetaInfoProperties(nvpBuilder.build());
                                        }
                                    }
                                    if (null != envProperties) {
                                        for (NameValuePair property : envProperties) {
                                            nvpBuilder = RestAPI.NameValuePair.newBuilder();
                                            nvpBuilder.setName(property.getName());
                                            nvpBuilder.setValue(property.getValue());
                                            naeBuilder.addEnvironmentVariables(nvpBuilder.build());
                                        }
                                    }
                                    if (null != vmProperties) {
                                        for (NameValuePair property : vmProperties) {
                                            nvpBuilder = RestAPI.NameValuePair.newBuilder();
                                            nvpBuilder.setName(property.getName());
                                            nvpBuilder.setValue(property.getValue());
                                            naeBuilder.addJvmSystemVariables(nvpBuilder.build());
                                        }
                                    }
                                    break;
                                }
                                naeBuilder.setType(RestAPI.NodeAffectedEntities.NodeAffectedEntityType.NAME_CRITERIA);
                                RestAPI.StringMatchOperator operator = RestAPI.StringMatchOperator.valueOf(stringMatch.getMatchType()
                                        .name());
                                if (null == operator) {
                                    throw new InternalServerException("Unsupported match type "
                                            + stringMatch.getMatchType());
                                }
                                naeBuilder.setNameMatchesOperator(operator);
                                naeBuilder.setNameMatchesValue(stringMatch.getMatchPattern());
                                break;
                            default:
                                throw new InternalServerException("Unsupported node type " + nodeCriteria.getType());
                        }

                        aeBuilder.setNodeAffectedEntities(naeBuilder.build());
                        break;
                    default:
                        throw new InternalServerException("Unsupported infrastructure type " + type);
                }
            } else {
                throw new InternalServerException("Unsupported Match Criteria Type " + criteria);
            }
        }
        // Every path that reaches here without throwing has set the type; the APP case sends only
        // the type, with no sub-entity message.
        if (null != affectedEntityType) {
            aeBuilder.setType(affectedEntityType);
            builder.setAffects(aeBuilder.build());
        }
        return builder.build();
    }
}
