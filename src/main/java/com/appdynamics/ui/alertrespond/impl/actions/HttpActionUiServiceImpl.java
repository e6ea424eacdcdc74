/*
 * Exposes HTTP request action plans, their media types and HTTP request actions as JSON endpoints
 * under "httpaction". Every method looks up its collaborator through the service locator inherited
 * from AUiService on each call and passes the request object or id straight through, with no
 * validation in this class. Plans and media types go to the alert action plan manager, and actions
 * go to the action service. A ServerException from either one propagates to the REST layer
 * unchanged.
 */
package com.appdynamics.ui.alertrespond.impl.actions;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.HttpRequestAction;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionTranscript;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * REST endpoints under "httpaction" for HTTP request action plans and their media types, which go
 * through the alert action plan manager, and for HTTP request actions, which go through the shared
 * action service.
 */
@UiCodeGen
@Path("httpaction")
@TSCodeGen(exclude = true)
public class HttpActionUiServiceImpl extends AUiService {

    /**
     * Returns whatever array the manager yields, with no filtering or sorting.
     */
    @GET
    @Path("getHttpRequestActionPlanList")
    @Produces("application/json")
    public HttpRequestActionPlan[] getHttpRequestActionPlanList() throws ServerException {
        return getUIServiceLocator().getAlertActionPlanManager().getHttpRequestActionPlans();
    }

    /**
     * The plan with the given id among all plans, or null when none has it.
     */
    @GET
    @Path("getHttpRequestActionPlan/{planId}")
    @Produces("application/json")
    public HttpRequestActionPlan getHttpRequestActionPlan(@PathParam("planId") long planId) throws ServerException {
        // Fetches the full plan array and scans it linearly for a matching id. For example, with
        // plans of ids 3 and 7 and a planId of 7, the first comparison fails and the second
        // returns that plan.
        HttpRequestActionPlan[] actionPlans = getUIServiceLocator().getAlertActionPlanManager().getHttpRequestActionPlans();
        // A null array is treated as an empty one, so the result is null instead of a
        // NullPointerException.
        if (actionPlans != null) {
            for (HttpRequestActionPlan plan : actionPlans) {
                // The first plan with a matching id wins, so if ids were duplicated, the earliest
                // match in array order would be returned.
                if (plan.getId() == planId) {
                    return plan;
                }
            }
        }
        // JAX-RS sends a null return value as 204 No Content, not as 404.
        return null;
    }

    @GET
    @Path("getHttpRequestActionMediaTypes")
    @Produces("application/json")
    public HttpRequestActionMediaType[] getHttpRequestActionMediaTypes() throws ServerException {
        return getUIServiceLocator().getAlertActionPlanManager().getHttpRequestActionMediaTypes();
    }

    @POST
    @Path("createHttpRequestActionPlan")
    @Consumes("application/json")
    @Produces("application/json")
    public HttpRequestActionPlan createHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) throws ServerException {
        // The plan the manager returns is sent back, so the client sees the manager's version of
        // the plan rather than its own request body.
        return getUIServiceLocator().getAlertActionPlanManager().createHttpRequestActionPlan(httpRequestActionPlan);
    }

    @POST
    @Path("updateHttpRequestActionPlan")
    @Consumes("application/json")
    @Produces("application/json")
    public HttpRequestActionPlan updateHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) throws ServerException {
        // As with creation, the manager's returned plan is the response.
        return getUIServiceLocator().getAlertActionPlanManager().updateHttpRequestActionPlan(httpRequestActionPlan);
    }

    /**
     * Runs the plan as given, which need not be saved, and returns the transcripts of the requests.
     */
    @POST
    @Path("testHttpRequestActionPlan")
    @Consumes("application/json")
    @Produces("application/json")
    public HttpRequestActionTranscript[] testHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) throws ServerException {
        // The transcripts are returned in the order the manager produces them.
        return getUIServiceLocator().getAlertActionPlanManager().testHttpRequestActionPlan(httpRequestActionPlan);
    }

    /**
     * The request body is the bare plan id.
     */
    @POST
    @Path("deleteHttpRequestActionPlan")
    @Consumes("application/json")
    public void deleteHttpRequestActionPlan(long planId) throws ServerException {
        // With a void return, a successful delete answers with an empty body, which JAX-RS sends
        // as 204.
        getUIServiceLocator().getAlertActionPlanManager().deleteHttpRequestActionPlan(planId);
    }

    @POST
    @Path("createHttpRequestActionMediaType")
    @Consumes("application/json")
    @Produces("application/json")
    public HttpRequestActionMediaType createHttpRequestActionMediaType(HttpRequestActionMediaType mediaType) throws ServerException {
        return getUIServiceLocator().getAlertActionPlanManager().createHttpRequestActionMediaType(mediaType);
    }

    /**
     * The request body is the bare media type id.
     */
    @POST
    @Path("deleteHttpRequestActionMediaType")
    @Consumes("application/json")
    public void deleteHttpRequestActionMediaType(long mediaTypeId) throws ServerException {
        // Like the plan delete, this answers with an empty body on success.
        getUIServiceLocator().getAlertActionPlanManager().deleteHttpRequestActionMediaType(mediaTypeId);
    }

    @POST
    @Path("createHttpRequestAction")
    @Consumes("application/json")
    @Produces("application/json")
    public HttpRequestAction createHttpRequestAction(HttpRequestAction action) throws ServerException {
        // createAction returns a general action type, so the result is cast back. The cast throws
        // ClassCastException if the service returns a different action subtype.
        return (HttpRequestAction) getUIServiceLocator().getActionService().createAction(action);
    }

    @POST
    @Path("updateHttpRequestAction")
    @Consumes("application/json")
    @Produces("application/json")
    public HttpRequestAction updateHttpRequestAction(HttpRequestAction action) throws ServerException {
        // The same downcast applies to the updated action.
        return (HttpRequestAction) getUIServiceLocator().getActionService().updateAction(action);
    }
}
