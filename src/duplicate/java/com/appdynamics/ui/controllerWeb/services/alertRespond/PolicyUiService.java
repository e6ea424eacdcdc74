/*
 * Serves REST endpoints under policy for three kinds of alert-response objects: policies (event
 * reactors), actions and action suppression windows. The list endpoints fill a PolicyListViewData
 * with whichever of these a screen needs. Single-object endpoints return one item by id. Write
 * endpoints forward to the event reactor manager, the action service or the suppression window
 * service, each fetched from the locator on every call. Several single-object endpoints take appId
 * in the path but look up only by the second id.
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
        // Loads every policy of the application, then gathers the distinct action ids those
        // policies reference, so all the actions can be fetched in one batch.
        PolicyListViewData policyListViewData = new PolicyListViewData();
        policyListViewData.setEventReactors(getUIServiceLocator().getEventReactorManager().getAllEventReactorsForApp(appId));
        List<Long> actionIdsList = new ArrayList<>();
        for(EventReactor eventReactor:policyListViewData.getEventReactors()) {
            for (ActionExecutionWrapper actionExecutionWrapper : eventReactor.getActionWrappers()) {
                // Deduplication uses List.contains, which is a linear scan by equals on the boxed
                // id, and it keeps first-seen order. For example, reactors with actions 5,7 and
                // 7,9 give the list [5,7,9].
                if(!actionIdsList.contains(actionExecutionWrapper.getActionId())){
                    actionIdsList.add(new Long(actionExecutionWrapper.getActionId()));
                }
            }
        }
        // When no policy references any action, the action service is never called and the actions
        // field stays unset.
        if(actionIdsList.size()>0){
            Action[] actions = getUIServiceLocator().getActionService().getActionsByIds(ArrayUtils.listToPrimitiveArray(actionIdsList));
            policyListViewData.setActions(actions);
        }
        return policyListViewData;
    }

    @GET
    @Path("getActionsListViewData/{appId}")
    public PolicyListViewData getActionsListViewData(@PathParam("appId") long appId) throws ServerException {
        PolicyListViewData policyListViewData = new PolicyListViewData();
        // Fills only the actions field, with every action of the application.
        policyListViewData.setActions(getUIServiceLocator().getActionService().getActionsForApplication(appId));
        List<Long> actionIdsList = new ArrayList<>();
        if(actionIdsList.size()>0){
            Action[] actions = getUIServiceLocator().getActionService().getActionsByIds(ArrayUtils.listToPrimitiveArray(actionIdsList));
            policyListViewData.setActions(actions);
        }

        return policyListViewData;
    }

    @GET
    @Path("getActionSuppressionListViewData/{appId}")
    public PolicyListViewData getActionSuppressionListViewData(@PathParam("appId") long appId) throws ServerException {
        PolicyListViewData policyListViewData = new PolicyListViewData();
        // Fills only the suppression windows field. Reactors and actions stay unset.
        policyListViewData.setActionSuppressionWindows(getUIServiceLocator().getActionSuppressionWindowService().getWindowsOfApplication(appId));
        return policyListViewData;
    }

    @GET
    @Path("getActions/{appId}/{policyId}")
    public Action getActions(@PathParam("appId") long appId,@PathParam("policyId") long policyId) throws ServerException {
        // The policyId path value is used as an action id. The first match is returned, or null
        // when the array is null or empty.
        Action[] actions = getUIServiceLocator().getActionService().getActionsByIds(new long[]{policyId});
        return actions != null && actions.length > 0 ? actions[0] : null;
    }

    @GET
    @Path("get/{appId}/{policyId}")
    public EventReactor getPolicy(@PathParam("appId") long appId,@PathParam("policyId") long policyId) throws ServerException {
        // Looks up a reactor by policyId. If several come back, the first wins, and null or empty
        // gives null.
        EventReactor[] eventReactors = getUIServiceLocator().getEventReactorManager().getEventReactorById(new long[]{policyId});
        return eventReactors != null && eventReactors.length > 0 ? eventReactors[0] : null;
    }

    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    public EventReactor createPolicy(EventReactor policy) throws ServerException {
        return getUIServiceLocator().getEventReactorManager().createEventReactor(policy);
    }

    @POST
    @Path("createActions")
    @Consumes(MediaType.APPLICATION_JSON)
    public Action createActions(Action policy) throws ServerException {
        return getUIServiceLocator().getActionService().createAction(policy);
    }

    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    public EventReactor updatePolicy(EventReactor policy) throws ServerException {
        return getUIServiceLocator().getEventReactorManager().updateEventReactor(policy);
    }

    @POST
    @Path("updateActions")
    @Consumes(MediaType.APPLICATION_JSON)
    public Action updateActions(Action policy) throws ServerException {
        return getUIServiceLocator().getActionService().updateAction(policy);
    }

    @POST
    @Path("deleteActions")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteActions(long[] policyIds) throws ServerException {
        // Makes one service call per id. An empty array does nothing, and an exception partway
        // through leaves earlier ids deleted and later ones untouched.
        for(long id : policyIds) {
            getUIServiceLocator().getActionService().deleteActions(new long[]{id});
        }
    }

    @GET
    @Path("getActionSuppressionWindowFromId/{appId}/{policyId}")
    public ActionSuppressionWindow getActionSuppressionWindowFromId(@PathParam("appId") long appId,@PathParam("policyId") long policyId) throws ServerException {
        // Only policyId is used for the lookup. appId is ignored.
        return getUIServiceLocator().getActionSuppressionWindowService().getWindowById(policyId);
    }

    @POST
    @Path("createActionSuppression")
    @Consumes(MediaType.APPLICATION_JSON)
    public void createActionSuppression(ActionSuppressionWindow actionSuppressionWindow) throws ServerException {
         getUIServiceLocator().getActionSuppressionWindowService().createSnooze(actionSuppressionWindow);
    }

    @POST
    @Path("updateActionSuppression")
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateActionSuppression(ActionSuppressionWindow actionSuppressionWindow) throws ServerException {
        getUIServiceLocator().getActionSuppressionWindowService().updateActionSuppressionWindow(actionSuppressionWindow);
    }

    @POST
    @Path("deleteActionSuppressionFromId/{appId}/{policyId}")
    public void deleteActionSuppressionFromId(@PathParam("appId") long appId,@PathParam("policyId") long policyId) throws ServerException {
        // Unlike the lookup by id, cancelling passes both the application id and the window id.
        getUIServiceLocator().getActionSuppressionWindowService().cancelSnoozeById(appId,policyId);
    }

    @POST
    @Path("delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deletePolicies(long[] policyIds) throws ServerException {
        // Deletes one policy per call. As with deleteActions, a failure partway keeps earlier
        // deletions and skips the rest.
        for(long id : policyIds) {
            getUIServiceLocator().getEventReactorManager().deleteEventReactors(new long[]{id});
        }
    }

    @POST
    @Path("setStatus/{status}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setStatus(long[] policyIds, @PathParam("status") boolean status) throws ServerException {
        // Loads all the listed policies in one call, then enables or disables each one and saves
        // them one at a time. JAX-RS parses the status segment with Boolean.valueOf, so only
        // "true" in any letter case gives true.
        EventReactor[] eventReactors = getUIServiceLocator().getEventReactorManager().getEventReactorById(policyIds);
        for(EventReactor eventReactor : eventReactors){
            eventReactor.setEnabled(status);
            getUIServiceLocator().getEventReactorManager().updateEventReactor(eventReactor);
        }
    }
    @POST
    @Path("setStatusActions/{status}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setStatusActions(long[] policyIds, @PathParam("status") boolean status) throws ServerException {
        // Loads the listed actions in one call and passes each one, exactly as loaded, to
        // updateAction one at a time.
        Action[] eventReactors = getUIServiceLocator().getActionService().getActionsByIds(policyIds);
        for(Action eventReactor : eventReactors){
            getUIServiceLocator().getActionService().updateAction(eventReactor);
        }
    }
}
