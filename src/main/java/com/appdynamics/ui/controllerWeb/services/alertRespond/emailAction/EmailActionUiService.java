/*
 * Exposes JSON REST endpoints under "emailaction" for custom email action plans and for custom
 * email actions. Plan operations go to the alert action plan manager: create, update, list, delete
 * and test. Action operations go to the generic action service, and its base Action results are
 * cast back to CustomEmailAction. The service has no state of its own, so each request is answered
 * by a single delegated call, plus a scan for the single-plan lookup.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond.emailAction;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.ActionPlanHelper;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.CustomEmailAction;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionPlan;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionTranscript;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@UiCodeGen
@Path("emailaction")
@TSCodeGen(exclude = true)
public class EmailActionUiService extends AUiService {
    private static Logger logger = Logger.getLogger(EmailActionUiService.class.getName());

    @POST
    @Path("createCustomEmailActionPlan")
    @Consumes("application/json")
    @Produces("application/json")
    public CustomEmailActionPlan createCustomEmailActionPlan(CustomEmailActionPlan customEmailActionPlan) throws ServerException {
        return getUIServiceLocator().getAlertActionPlanManager().createCustomEmailActionPlan(customEmailActionPlan);
    }

    @POST
    @Path("updateCustomEmailActionPlan")
    @Consumes("application/json")
    @Produces("application/json")
    public CustomEmailActionPlan updateCustomEmailActionPlan(CustomEmailActionPlan customEmailActionPlan) throws ServerException {
        return getUIServiceLocator().getAlertActionPlanManager().updateCustomEmailActionPlan(customEmailActionPlan);
    }

    @GET
    @Path("getCustomEmailActionPlan/{planId}")
    @Produces("application/json")
    public CustomEmailActionPlan getCustomEmailActionPlan(@PathParam("planId") long planId) throws ServerException {
        // The manager has no lookup by id here, so every plan is fetched and scanned in order, and
        // the first with a matching id is returned. For example, asking for 7 when the plans have
        // ids 3 and 7 returns the second plan; asking for 9 finds no match and returns null.
        CustomEmailActionPlan[] actionPlans = getUIServiceLocator().getAlertActionPlanManager().getCustomEmailActionPlans();
        for (CustomEmailActionPlan plan : actionPlans) {
            if (plan.getId() == planId) {
                return plan;
            }
        }
        return null;
    }

    @GET
    @Path("getCustomEmailActionPlanList")
    @Produces("application/json")
    public CustomEmailActionPlan[] getCustomEmailActionPlanList() throws ServerException {
        return getUIServiceLocator().getAlertActionPlanManager().getCustomEmailActionPlans();
    }

    @POST
    @Path("deleteCustomEmailActionPlan")
    @Consumes("application/json")
    public void deleteCustomEmailActionPlan(long planId) throws ServerException {
        getUIServiceLocator().getAlertActionPlanManager().deleteCustomEmailActionPlan(planId);
    }

    @POST
    @Path("createCustomEmailAction")
    @Consumes("application/json")
    @Produces("application/json")
    public CustomEmailAction createCustomEmailAction(CustomEmailAction action) throws ServerException {
        // The cast assumes the service returns the same subtype it was given; any other Action
        // subtype makes it throw ClassCastException.
        return (CustomEmailAction) getUIServiceLocator().getActionService().createAction(action);
    }

    @POST
    @Path("updateCustomEmailAction")
    @Consumes("application/json")
    @Produces("application/json")
    public CustomEmailAction updateCustomEmailAction(CustomEmailAction action) throws ServerException {
        return (CustomEmailAction)getUIServiceLocator().getActionService().updateAction(action);
    }

    @GET
    @Path("getCustomEmailAction/{actionId}")
    public CustomEmailAction getCustomEmailAction(@PathParam("actionId") long actionId) throws ServerException {
        // getActionsByIds takes an array, so the single id is wrapped, and only element zero of
        // the result is used.
        long[] actionIds = { actionId };
        Action actions[] = getUIServiceLocator().getActionService().getActionsByIds(actionIds);
        // A null or empty result means no matching action, and the endpoint returns null instead
        // of an error.
        if (actions != null && actions.length > 0) {
            return (CustomEmailAction)actions[0];
        }
        return null;
    }

    @POST
    @Path("testCustomEmailActionPlan")
    @Consumes("application/json")
    @Produces("application/json")
    public CustomEmailActionTranscript[] testCustomEmailActionPlan(CustomEmailActionPlan plan) throws ServerException {
        // The whole plan object from the request body, not a stored plan id, is handed to the
        // manager's test call, and the transcripts it produces are returned as an array.
        return getUIServiceLocator().getAlertActionPlanManager().testCustomEmailActionPlan(plan);
    }

    @GET
    @Path("getSupportedEventTypes")
    public EventType[] getSupportedEventTypes() throws ServerException {
        List<EventType> eventTypeList = ActionPlanHelper.getSupportedEventTypes();
        // Uses the same helper-backed list as the Jira action service and copies it into an array
        // of exactly its size.
        return eventTypeList.toArray(new EventType[eventTypeList.size()]);
    }
}
