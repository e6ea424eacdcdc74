/*
 * Serves the policy and action screens of one application under "policy". It offers list views,
 * single-item lookups, create, update, delete and enable/disable for event reactors (policies),
 * actions and action suppression windows. List views fill a PolicyListViewData holder. For
 * policies it first loads the application's reactors, then fetches each distinct action they
 * reference in one batch. Writes go to the event reactor manager, the action service or the
 * suppression window service, and the bulk deletes loop one id at a time.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.policy.PolicyListViewData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;

@Path("policy")
@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyUiService extends AUiService {

    @GET
    @Path("getPolicyListViewData/{appId}")
    public PolicyListViewData getPolicyListViewData(@PathParam("appId") long appId) throws ServerException {
        // Reactors are stored first because the loop below reads them back from the holder to
        // collect action ids.
        PolicyListViewData policyListViewData = new PolicyListViewData();
        policyListViewData.setEventReactors(this.getUIServiceLocator().getEventReactorManager().getAllEventReactorsForApp(appId));
        List<Long> actionIdsList = new ArrayList<Long>();
        // Example: reactors referencing actions 5, 7 and 7, 9 give actionIdsList [5, 7, 9].
        // contains() compares boxed Longs by value, so an id shared across reactors is fetched
        // once. The check is linear, so cost grows with the square of the distinct id count.
        for (EventReactor eventReactor : policyListViewData.getEventReactors()) {
            for (ActionExecutionWrapper actionExecutionWrapper : eventReactor.getActionWrappers()) {
                if (!actionIdsList.contains(actionExecutionWrapper.getActionId())) {
                    actionIdsList.add(new Long(actionExecutionWrapper.getActionId()));
                }
            }
        }

        // With no referenced actions the action service is not called, and the holder's actions
        // stay unset.
        if (actionIdsList.size() > 0) {
            // ArrayUtils turns the boxed list into the long[] the action service takes, so one
            // call fetches all referenced actions.
            Action[] actions = this.getUIServiceLocator().getActionService().getActionsByIds(
                    ArrayUtils.listToPrimitiveArray(actionIdsList));
            policyListViewData.setActions(actions);
        }
        return policyListViewData;
    }

    @GET
    @Path("getActionsListViewData/{appId}")
    public PolicyListViewData getActionsListViewData(@PathParam("appId") long appId) throws ServerException {
        PolicyListViewData policyListViewData = new PolicyListViewData();
        // Loads every action of the application directly, without going through reactors.
        policyListViewData.setActions(this.getUIServiceLocator().getActionService().getActionsForApplication(appId));
        List<Long> actionIdsList = new ArrayList<Long>();

        if (actionIdsList.size() > 0) {
            Action[] actions = this.getUIServiceLocator().getActionService().getActionsByIds(
                    ArrayUtils.listToPrimitiveArray(actionIdsList));
            policyListViewData.setActions(actions);
        }
        return policyListViewData;
    }

    @GET
    @Path("getActionSuppressionListViewData/{appId}")
    public PolicyListViewData getActionSuppressionListViewData(@PathParam("appId") long appId) throws ServerException {
        PolicyListViewData policyListViewData = new PolicyListViewData();
        // Only suppression windows are filled; reactors and actions stay unset in this holder.
        policyListViewData.setActionSuppressionWindows(this.getUIServiceLocator()
                .getActionSuppressionWindowService().getWindowsOfApplication(appId));
        return policyListViewData;
    }

    @GET
    @Path("getActions/{appId}/{policyId}")
    public Action getActions(@PathParam("appId") long appId, @PathParam("policyId") long policyId) throws ServerException {
        // The action of that id in this application; none when the application has no action of that id.
        Action[] actions = this.getUIServiceLocator().getActionService().getActionsByIds(new long[]{policyId});
        // Example: appId 3 with an action whose applicationId is 4 returns null, exactly as an
        // empty lookup does.
        return actions.length > 0 && actions[0].getApplicationId() == appId ? actions[0] : null;
    }

    @GET
    @Path("get/{appId}/{policyId}")
    public EventReactor getPolicy(@PathParam("appId") long appId, @PathParam("policyId") long policyId) throws ServerException {
        // The policy of that id in this application; null when the application has no policy of that id.
        EventReactor policy = this.getUIServiceLocator().getEventReactorManager().getEventReactorById(policyId)[0];
        // Only element 0 of the lookup result is read. Example: policyId 12 owned by application
        // 4, requested with appId 3, returns null.
        return policy != null && policy.getApplicationId() == appId ? policy : null;
    }

    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    public EventReactor createPolicy(EventReactor policy) throws ServerException {
        // Creation and update are passed straight to the manager, and ownership is not compared
        // against any path id here.
        return this.getUIServiceLocator().getEventReactorManager().createEventReactor(policy);
    }

    @POST
    @Path("createActions")
    @Consumes(MediaType.APPLICATION_JSON)
    public Action createActions(Action policy) throws ServerException {
        // Despite the parameter name, this creates an Action through the action service.
        return this.getUIServiceLocator().getActionService().createAction(policy);
    }

    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    public EventReactor updatePolicy(EventReactor policy) throws ServerException {
        return this.getUIServiceLocator().getEventReactorManager().updateEventReactor(policy);
    }

    @POST
    @Path("updateActions")
    @Consumes(MediaType.APPLICATION_JSON)
    public Action updateActions(Action policy) throws ServerException {
        return this.getUIServiceLocator().getActionService().updateAction(policy);
    }


    @POST
    @Path("deleteActions")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteActions(long[] policyIds) throws ServerException {
        // Each id is deleted in its own call, so an exception stops the loop with earlier ids
        // already deleted.
        for (long id : policyIds) {
            this.getUIServiceLocator().getActionService().deleteActions(new long[]{id});
        }
    }

    @GET
    @Path("getActionSuppressionWindowFromId/{appId}/{policyId}")
    public ActionSuppressionWindow getActionSuppressionWindowFromId(@PathParam("appId") long appId,
            @PathParam("policyId") long policyId) throws ServerException {
        // appId is not used; the window is found by policyId alone.
        return this.getUIServiceLocator().getActionSuppressionWindowService().getWindowById(policyId);
    }

    @POST
    @Path("createActionSuppression")
    @Consumes(MediaType.APPLICATION_JSON)
    public void createActionSuppression(ActionSuppressionWindow actionSuppressionWindow) throws ServerException {
        this.getUIServiceLocator().getActionSuppressionWindowService().createSnooze(actionSuppressionWindow);
    }

    @POST
    @Path("updateActionSuppression")
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateActionSuppression(ActionSuppressionWindow actionSuppressionWindow) throws ServerException {
        this.getUIServiceLocator().getActionSuppressionWindowService().updateActionSuppressionWindow(actionSuppressionWindow);
    }

    @POST
    @Path("deleteActionSuppressionFromId/{appId}/{policyId}")
    public void deleteActionSuppressionFromId(@PathParam("appId") long appId,
            @PathParam("policyId") long policyId) throws ServerException {
        // Cancelling passes both the application id and the window id, unlike the lookup above.
        this.getUIServiceLocator().getActionSuppressionWindowService().cancelSnoozeById(appId, policyId);
    }

    @POST
    @Path("delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deletePolicies(long[] policyIds) throws ServerException {
        // Each reactor is deleted in a separate manager call, so a failure partway leaves earlier
        // deletions in place.
        for (long id : policyIds) {
            this.getUIServiceLocator().getEventReactorManager().deleteEventReactors(id);
        }
    }

    @POST
    @Path("setStatus/{status}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setStatus(long[] policyIds, @PathParam("status") boolean status) throws ServerException {
        // All reactors are fetched in one call, then each is updated separately after its enabled
        // flag is set.
        EventReactor[] eventReactors = this.getUIServiceLocator().getEventReactorManager().getEventReactorById(policyIds);
        for (EventReactor eventReactor : eventReactors) {
            eventReactor.setEnabled(status);
            this.getUIServiceLocator().getEventReactorManager().updateEventReactor(eventReactor);
        }
    }

    @POST
    @Path("setStatusActions/{status}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setStatusActions(long[] policyIds, @PathParam("status") boolean status) throws ServerException {
        // Actions are fetched in one batch, and each is written back through its own updateAction
        // call.
        Action[] eventReactors = this.getUIServiceLocator().getActionService().getActionsByIds(policyIds);
        for (Action eventReactor : eventReactors) {
            this.getUIServiceLocator().getActionService().updateAction(eventReactor);
        }
    }
}
