/*
 * Exposes one application's alert policies, stored as event reactors, over a versioned JSON, XML
 * and protobuf REST interface: listing, import by POST, lookup by id, and enabling or disabling
 * through an "enabled" subresource. Every public endpoint runs the inherited permission check and
 * then delegates to a matching Internal method, which holds the logic. createPolicyBuilder turns a
 * reactor into the REST policy shape, and the import helpers turn that shape back, resolving
 * health rule and action names to ids for the application. A ServerException from the managers
 * becomes a 500 whose body carries a random reference code that is also written to the log. Bad
 * input, name clashes and ids of other applications surface as 400, 409 or 404.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventReactorType;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.EnumUtils;

/**
 * The application id is fixed per instance, and the listing, import and ownership checks query
 * reactors, health rules and actions for that id only.
 */
@Interceptors({GuiceInterceptor.class})
public class PoliciesResource extends Resource
{
    // Errors are logged with the reference code as the message, so a code returned to a client
    // leads to its stack trace.
    private static Logger logger = Logger.getLogger(PoliciesResource.class.getName());

    // Zero-length result shared by the conversion helpers when their input is null or empty, so
    // callers can loop without null checks.
    private static final String[] EMPTY_ARRAY = new String[0];

    private long _appId = 0;
    private ActionService actionService;

    // ActionService comes from the Guice injector here; getActionIds and
    // createActionExecutionWrappers call it.
    public PoliciesResource(long appId)
    {
        _appId = appId;
        this.actionService = GuiceEJBInjectorHolder.getInjector().getInstance(ActionService.class);
    }

    // Test entry point that sets the inherited permissions manager directly instead of resolving
    // services from Guice.
    @VisibleForTesting
    public PoliciesResource(long appId, IPermissionsManagerInternal permissionsManager) {
        _appId = appId;
        this.permissionsManager = permissionsManager;
    }

    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@Context UriInfo uri, @Context IEventReactorManager evtMgr, @Context IPolicyManager policyMgr) throws ServerException
    {
        checkPermissionForNonAgentUser();
        return getInternal(uri, evtMgr, policyMgr);
    }

    // Lists only reactors whose duration is exactly one minute, which is the duration import
    // assigns. When at least one is listed, a link template and an enable action are added: for an
    // absolute path of /x/policies the template is "/x/policies/{policies.id}" and the action href
    // is "/x/policies/{policies.id}/enabled". A null or empty reactor list yields 200 with no
    // policies and no links.
    public Response getInternal(UriInfo uri, IEventReactorManager evtMgr, IPolicyManager policyMgr)
    {
        RestAPI.Policies.Builder policiesBuilder = RestAPI.Policies.newBuilder();
        try
        {
            EventReactor[] reactors = evtMgr.getAllEventReactorsForApp(_appId);
            if (null != reactors)
            {
                for (EventReactor reactor : reactors)
                {
                    // getPolicyByIdInternal accepts durations up to one, so a reactor below one
                    // minute can be read by id even though it is not listed here.
                    if (reactor.getDurationInMins() == 1)
                    {
                        policiesBuilder.addPolicies(createPolicyBuilder(reactor, evtMgr, policyMgr));
                    }
                }
                if (policiesBuilder.getPoliciesCount() > 0)
                {
                    String policyLink = new StringBuilder()
                            .append(uri.getAbsolutePath())
                            .append("/{")
                            .append("policies").append(".id}")
                            .toString();
                    policiesBuilder.addLinks(RestAPI.Link.newBuilder()
                            .setHref(policyLink)
                            .setName("policies"));
                    policiesBuilder.addActions(createEnableAction(policyLink));
                }
            }
        }
        catch (ServerException e)
        {
            // A fresh reference code per failure ties the 500 body to its SEVERE log entry.
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response
                    .serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        }
        return Response
                .ok(policiesBuilder.build())
                .build();
    }

    @POST
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response importPolicy(RestAPI.Policy policy, @Context UriInfo uri,
            @Context IEventReactorManager evtMgr, @Context IPolicyManager policyMgr) throws ServerException
    {
        checkPermissionForNonAgentUser();
        return importPolicyInternal(policy, uri, evtMgr, policyMgr);
    }
    // Rejects a name already used by any reactor of the application with 409 and that reactor's
    // URI. Otherwise it builds the reactor, its trigger filter and its action wrappers, creates it
    // and answers 201. The type, health rule and action lookups all run before createEventReactor,
    // and their WebApplicationExceptions pass through the ServerException catch, so a bad request
    // stores nothing.
    public Response importPolicyInternal(RestAPI.Policy policy, UriInfo uri,
                                 IEventReactorManager evtMgr, IPolicyManager policyMgr)
    {
        try
        {
            EventReactor[] reactors = evtMgr.getAllEventReactorsForApp(_appId);
            if (null != reactors)
            {
                for (EventReactor reactor : reactors)
                {
                    // Exact, case-sensitive comparison; reactors of every duration count here, not
                    // only the listed ones.
                    if (policy.getName().equals(reactor.getName()))
                    {
                        // For a request path /x/policies and reactor id 42 this gives
                        // /x/policies/42.
                        URI location = uri.getAbsolutePathBuilder().path(Long.toString(reactor.getId())).build();
                        return Response
                                .status(Response.Status.CONFLICT)
                                .entity(RestApiUtils.createErrorBuilder("req-4", "policy exists", location.toString()))
                                .location(location)
                                .build();
                    }
                }
            }
            EventReactor imported = createImportedEventReactor(policy);
            imported.setEventFilter(createEventStreamItemFilter(policy.getTriggers(), policyMgr));
            // The HashSet collapses repeated action names, so the count check in
            // createActionExecutionWrappers compares distinct names.
            imported.setActionWrappers(createActionExecutionWrappers(new HashSet<String>(policy.getPolicyActionsList()), evtMgr));
            EventReactor created = evtMgr.createEventReactor(imported);
            // The body is built from the reactor the manager returned, so it reflects what was
            // stored rather than echoing the request.
            RestAPI.Policy.Builder policyBuilder = createPolicyBuilder(created, evtMgr, policyMgr);
            URI location = uri.getAbsolutePathBuilder().path(Long.toString(created.getId())).build();
            policyBuilder.addActions(createEnableAction(location.toString()));
            return Response
                    .created(location)
                    .entity(policyBuilder.build())
                    .build();
        }
        catch (ServerException e)
        {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response
                    .serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        }
    }

    @GET
    @Path("{policyId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getPolicyById(@PathParam("policyId") long policyId, @Context UriInfo uri,
                                  @Context IEventReactorManager evtMgr, @Context IPolicyManager policyMgr) throws ServerException
    {
        checkPermissionForNonAgentUser();
        return getPolicyByIdInternal(policyId, uri, evtMgr, policyMgr);
    }

    // Returns the policy only when the id lookup yields exactly one reactor, its duration is at
    // most one minute and it belongs to this application. Any other outcome, including a null
    // result, is 404.
    public Response getPolicyByIdInternal(@PathParam("policyId") long policyId, UriInfo uri,
            IEventReactorManager evtMgr, IPolicyManager policyMgr)
    {
        try
        {
            EventReactor[] reactors = evtMgr.getEventReactorById(policyId);
            if (null != reactors && reactors.length == 1 && reactors[0].getDurationInMins() <= 1
                    && isApplicationPolicy(policyId, evtMgr))
            {
                RestAPI.Policy.Builder policyBuilder = createPolicyBuilder(reactors[0], evtMgr, policyMgr);
                // The enable action href is the request path plus "/enabled", e.g.
                // /x/policies/42/enabled.
                policyBuilder.addActions(createEnableAction(uri.getAbsolutePath().toString()));
                return Response
                        .ok(policyBuilder.build())
                        .build();
            }
        }
        catch (ServerException e)
        {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response
                    .serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        }
        return Response
                .status(Response.Status.NOT_FOUND)
                .build();
    }

    @PUT
    @Path("{id}/enabled")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response enablePolicy(@PathParam("id") long policyId, @Context UriInfo uri, @Context IEventReactorManager evtMgr) throws ServerException
    {
        checkPermissionForNonAgentUser();
        return enablePolicyInternal(policyId, uri, evtMgr);
    }

    // Answers 204 with a Location of the policy itself. An unknown or foreign id, or a manager
    // failure, escapes from updatePolicyById as a WebApplicationException carrying 404 or 500.
    public Response enablePolicyInternal(long policyId, UriInfo uri, IEventReactorManager evtMgr)
    {
        return updatePolicyById(evtMgr, policyId, true)
                .location(location(uri))
                .build();
    }

    @DELETE
    @Path("{id}/enabled")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response disablePolicy(@PathParam("id") long policyId, @Context UriInfo uri, @Context IEventReactorManager evtMgr) throws ServerException
    {
        checkPermissionForNonAgentUser();
        return disablePolicyInternal(policyId, uri, evtMgr);
    }

    // Same flow as enabling, passing false.
    public Response disablePolicyInternal(long policyId, UriInfo uri, IEventReactorManager evtMgr)
    {
        return updatePolicyById(evtMgr, policyId, false)
                .location(location(uri))
                .build();
    }

    // Event types beginning "POLICY_" become trigger event types, and all other event types become
    // request types alongside the names of the filter's request experiences. Import reverses this:
    // a request type that is not a RequestUserExperience name is stored back as an event type, so
    // request types survive a round trip. A reactor without a filter gets empty triggers, with no
    // "ANY" entry.
    private RestAPI.Policy.Builder createPolicyBuilder(EventReactor reactor, IEventReactorManager evtMgr, IPolicyManager policyMgr) throws ServerException
    {
        RestAPI.Triggers.Builder triggersBuilder = RestAPI.Triggers.newBuilder();
        EventStreamItemFilter esif = reactor.getEventFilter();
        if (null != esif)
        {
            for (String type : getEventTypes(esif.getEventTypeWrappers()))
            {
                if (type.startsWith("POLICY_"))
                {
                    triggersBuilder.addEventTypes(type);
                }
                else
                {
                    triggersBuilder.addRequestTypes(type);
                }
            }
            for (String reqState : getRequestStates(esif.getRequestExperiences()))
            {
                triggersBuilder.addRequestTypes(reqState);
            }
            // Stays true only when the filter names no health rule. The placeholder "ANY" then
            // stands for no rule filter, which getHealthRuleIds maps back to an empty id array.
            boolean anyRules = true;
            for (String rule : getHealthRules(esif.getPolicyIds(), policyMgr))
            {
                triggersBuilder.addHealthRules(rule);
                anyRules = false;
            }
            if (anyRules)
            {
                triggersBuilder.addHealthRules("ANY");
            }
        }
        RestAPI.Policy.Builder policyBuilder = RestAPI.Policy.newBuilder()
                .setId(Long.toString(reactor.getId()))
                .setName(reactor.getName())
                .setType(reactor.getType().name())
                .setBatchingPerMinute(reactor.isBatchActionsPerMinute())
                .setEnabled(reactor.isEnabled())
                .setTriggers(triggersBuilder);
        // Actions are fetched in one batch and listed by name, a form
        // createActionExecutionWrappers accepts on import.
        for (Action action : getActionIds(reactor.getActionWrappers(), evtMgr))
        {
            policyBuilder.addPolicyActions(action.getName());
        }
        return policyBuilder;
    }

    // Keeps input order, one string per wrapper.
    private String[] getEventTypes(EventNotificationTypeWrapper[] types)
    {
        String ret[] = EMPTY_ARRAY;
        if (null != types && types.length > 0)
        {

            ret = new String[types.length];
            for (int i = 0; i < types.length; i++)
            {
                ret[i] = types[i].getEventType();
            }
        }
        return ret;
    }

    private String[] getRequestStates(RequestUserExperience[] states)
    {
        String ret[] = EMPTY_ARRAY;
        if (null != states && states.length > 0)
        {
            ret = new String[states.length];
            for (int i = 0; i < states.length; i++)
            {
                ret[i] = states[i].name();
            }
        }
        return ret;
    }

    // Makes one policyMgr lookup per id and keeps the names in id order.
    private String[] getHealthRules(long[] ids, IPolicyManager policyMgr) throws ServerException
    {
        String[] ret = EMPTY_ARRAY;
        if (null != ids && ids.length > 0)
        {
            ret = new String[ids.length];
            for (int i = 0; i < ids.length; i++)
            {
                ret[i] = policyMgr.getPolicyById(ids[i]).getName();
            }
        }
        return ret;
    }

    // Gathers all action ids first, so ActionService is called once per reactor rather than once
    // per action.
    private Action[] getActionIds(ActionExecutionWrapper[] wrappers, IEventReactorManager evtMgr) throws ServerException
    {
        Action[] ret = new Action[0];
        if (null != wrappers && wrappers.length > 0)
        {
            long[] ids = new long[wrappers.length];
            for (int i = 0; i < wrappers.length; i++)
            {
                ids[i] = wrappers[i].getActionId();
            }
            ret = actionService.getActionsByIds(ids);
        }
        return ret;
    }

    // Checks ownership first, so the id of another application's reactor gets 404 instead of being
    // toggled. Failures are thrown as WebApplicationException, whose response JAX-RS sends as it
    // is. On success this returns a 204 builder, which the caller completes with a Location.
    private Response.ResponseBuilder updatePolicyById(IEventReactorManager evtMgr, long policyId, boolean enabled)
    {
        try 
        {
            if (!isApplicationPolicy(policyId, evtMgr))
            {
                throw new WebApplicationException(Response
                        .status(Response.Status.NOT_FOUND)
                        .build());
            }
            // Enables or disables just this one id; the manager takes an array.
            evtMgr.setEnabled(enabled, new long[] {policyId});
        }
        catch (ServerException e)
        {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(
                    Response.serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
        return Response
                .noContent();
    }

    // Linear scan of the application's reactors; each call fetches the full list again.
    private boolean isApplicationPolicy(long policyId, IEventReactorManager evtMgr) throws ServerException
    {
        EventReactor[] reactors = evtMgr.getAllEventReactorsForApp(_appId);
        if (null != reactors)
        {
            for (EventReactor reactor : reactors)
            {
                if (reactor.getId() == policyId)
                {
                    return true;
                }
            }
        }
        return false;
    }

    // Cuts the last "enabled" and the character before it, turning /x/policies/42/enabled into
    // /x/policies/42. The path must contain "enabled", as it does on both routes that call this.
    private URI location(UriInfo uri)
    {
        String url = uri.getAbsolutePath().toString();
        return UriBuilder
                .fromPath(url.substring(0, url.lastIndexOf("enabled") - 1))
                .build();
    }

    // Advertises PUT and DELETE on href plus "/enabled", the two routes that enable and disable a
    // policy.
    private RestAPI.Action.Builder createEnableAction(String href)
    {
        return RestAPI.Action.newBuilder()
                .setHref(new StringBuilder().append(href).append("/").append("enabled").toString())
                .setName("enabled")
                .addMethod("PUT")
                .addMethod("DELETE");
    }

    // Duration is fixed at one minute, which makes the imported reactor appear in the listing. An
    // unknown type aborts here with 400 before any other lookup.
    private EventReactor createImportedEventReactor(RestAPI.Policy policy)
    {
        EventReactor reactor = new EventReactor();

        reactor.setApplicationId(_appId);
        reactor.setName(policy.getName());
        reactor.setType(getEventReactorType(policy.getType()));
        reactor.setEnabled(policy.getEnabled());
        reactor.setBatchActionsPerMinute(policy.getBatchingPerMinute());
        reactor.setDurationInMins(1);

        return reactor;
    }

    // EnumUtils.getEnum matches the exact constant name and yields null for unknown or null input.
    // That becomes a 400 listing DIGEST and IMMEDIATE as the choices, so "digest" in lower case is
    // rejected.
    private EventReactorType getEventReactorType(String type) 
    {
        EventReactorType ert = EnumUtils.getEnum(EventReactorType.class, type);
        if (null == ert)
        {
            String availableType = EventReactorType.DIGEST.name() + "," + EventReactorType.IMMEDIATE.name();
            throw new WebApplicationException(Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity(RestApiUtils.createErrorBuilder("req-1", "policy type", availableType))
                    .build());
        }
        return ert;
    }

    // Health rule names are deduplicated and resolved to ids. Each request type matching a
    // RequestUserExperience name becomes an experience; every other request type, and every event
    // type, becomes an event type wrapper.
    private EventStreamItemFilter createEventStreamItemFilter(RestAPI.Triggers triggers, IPolicyManager policyMgr)
    {
        EventStreamItemFilter esif = new EventStreamItemFilter();
        esif.setPolicyIds(getHealthRuleIds(new HashSet<String>(triggers.getHealthRulesList()), policyMgr));
        List<EventNotificationTypeWrapper> eventTypes = new ArrayList<EventNotificationTypeWrapper>();
        List<RequestUserExperience> reqTypes = new ArrayList<RequestUserExperience>();
        for (String reqType : triggers.getRequestTypesList())
        {
            RequestUserExperience rue = EnumUtils.getEnum(RequestUserExperience.class, reqType);
            if (null == rue)
            {
                eventTypes.add(new EventNotificationTypeWrapper(reqType));
            }
            else
            {
                reqTypes.add(rue);
            }
        }
        for (String evtType : triggers.getEventTypesList())
        {
            eventTypes.add(new EventNotificationTypeWrapper(evtType));
        }
        esif.setRequestExperiences(reqTypes.toArray(new RequestUserExperience[reqTypes.size()]));
        esif.setEventTypeWrappers(eventTypes.toArray(new EventNotificationTypeWrapper[eventTypes.size()]));
        // Called last, once both arrays it is named for are in place.
        esif.setupBooleanFlagsFromEventTypesAndUserExperiences();
        return esif;
    }
    
    // An "ANY" in any letter case anywhere in the set returns an empty array, the same form export
    // shows as ANY. Otherwise each name must match a health rule of the application: for names {A,
    // B} with only A defined, one id is found, 1 differs from 2, and the call fails with 400. An
    // empty set also yields an empty array, after one lookup.
    private long[] getHealthRuleIds(Set<String> policyNames, IPolicyManager policyMgr)
    {
        for (String name : policyNames)
        {
            if ("ANY".equalsIgnoreCase(name))
            {
                return new long[0];
            }
        }
        long[] healthRuleIds = new long[policyNames.size()];
        try
        {
            int idx = 0;
            PolicyTemplate[] policies = policyMgr.getAllPoliciesForApplication(_appId);
            if (null != policies && policies.length > 0)
            {
                for (PolicyTemplate policy : policies)
                {
                    if (policyNames.contains(policy.getName()))
                    {
                        healthRuleIds[idx++] = policy.getId();
                    }
                }
            }
            if (policyNames.size() != idx)
            {
                throw new WebApplicationException(Response
                        .status(Response.Status.BAD_REQUEST)
                        .entity(RestApiUtils.createErrorBuilder("req-2", "healthrules not found", ""))
                        .build());
            }
            return healthRuleIds;
        }
        catch (ServerException e)
        {
            // Thrown rather than returned, so the 500 leaves importPolicyInternal directly.
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(
                    Response
                    .serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
    }

    // Names are matched against each action's name, as the GET endpoints list it, or its tag. The
    // result has one wrapper per distinct name, or the call fails with 400.
    private ActionExecutionWrapper[] createActionExecutionWrappers(Set<String> actionNames, IEventReactorManager evtMgr)
    {
        // Sized to the number of distinct names; each matching action fills the next slot.
        ActionExecutionWrapper[] wrappers = new ActionExecutionWrapper[actionNames.size()];

        try
        {
            int idx = 0;
            for (Action action : actionService.getActionsForApplication(_appId))
            {
                if (actionNames.contains(action.getName()) || actionNames.contains(action.getActionTag()))
                {
                    ActionExecutionWrapper aew = new ActionExecutionWrapper();
                    aew.setActionId(action.getId());
                    wrappers[idx++] = aew;
                }
            }
            // For names {"email", "page"} with only "email" matching, idx is 1 against a size of
            // 2, so the import fails with 400 and nothing is created.
            if (actionNames.size() != idx)
            {
                throw new WebApplicationException(Response
                        .status(Response.Status.BAD_REQUEST)
                        .entity(RestApiUtils.createErrorBuilder("req-3", "policy execution actions not found", ""))
                        .build());
            }
        }
        catch (ServerException e)
        {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(
                    Response
                    .serverError()
                    .entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
        return wrappers;
    }
}
