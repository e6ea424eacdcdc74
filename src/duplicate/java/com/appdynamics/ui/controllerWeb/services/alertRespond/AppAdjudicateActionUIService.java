/*
 * Serves JSON endpoints under app-adjudicate-action that collect what a user needs to decide on a
 * pending runbook action, and then pass the approve or cancel decision on to the event reactor
 * manager. The read endpoint builds one data object from three separate lookups: the action by id,
 * the event summary for the trigger, and the event reactor by id. The two POST endpoints unpack
 * the request body and forward its fields. They share no state and need no particular call order.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.dto.alertRespond.AppAdjudicateActionData;
import com.appdynamics.ui.controllerWeb.dto.alertRespond.AppAdjudicateRunBook;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("app-adjudicate-action")
@UiCodeGen
@TSCodeGen(exclude = true)
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class AppAdjudicateActionUIService extends AUiService {
    @GET
    @Path("get-app-adjudicate-action-data")
    public AppAdjudicateActionData getAppAdjudicateActionData(@QueryParam("eventReactorId") long eventReactorId,@QueryParam("actionId") long actionId,@QueryParam("triggerId") long triggerId) throws ServerException {
        // The result is created first and filled one field at a time, so a lookup that finds
        // nothing leaves its field unset instead of failing the whole request.
        AppAdjudicateActionData appAdjudicateActionData = new AppAdjudicateActionData();

        Action[] actions =getUIServiceLocator().getActionService().getActionsByIds(new long[]{actionId});
        // Only an exact single match is used. A null array, zero actions or several actions all
        // leave the action unset.
        if(actions!=null && actions.length==1){
            appAdjudicateActionData.setAction(actions[0]);
        }
        // Unlike the action and the reactor, the event summary is wrapped without any null or
        // count check, and the second argument is passed as null.
        EventSummary eventSummary = AdInjector.getEventManager().getEventSummaryById(triggerId,null);
        appAdjudicateActionData.setEventStreamUiItem(new EventStreamUiItem(eventSummary));

        // The same single-match rule as for the action applies here.
        EventReactor[] eventReactors = getUIServiceLocator().getEventReactorManager().getEventReactorById(new long[]{eventReactorId});
        if(eventReactors!=null && eventReactors.length==1){
            appAdjudicateActionData.setEventReactor(eventReactors[0]);
        }
        return appAdjudicateActionData;
    }

    @POST
    @Path("cancel-run-book")
    public void cancelRunbookAction(AppAdjudicateRunBook appAdjudicateRunBook) throws ServerException {
        // Cancel forwards the application id, trigger type, trigger id and action id from the
        // body.
        getUIServiceLocator().getEventReactorManager().cancelRunbookAction(appAdjudicateRunBook.getApplicationId(),appAdjudicateRunBook.getTriggerType(),appAdjudicateRunBook.getTriggerId(),appAdjudicateRunBook.getActionId());
    }

    @POST
    @Path("approve-run-book")
    public void approveRunbookAction(AppAdjudicateRunBook appAdjudicateRunBook) throws ServerException {
        // Approve forwards the same four fields as cancel, plus the event reactor id.
        getUIServiceLocator().getEventReactorManager().approveRunbookAction(appAdjudicateRunBook.getApplicationId(),appAdjudicateRunBook.getTriggerType(),appAdjudicateRunBook.getTriggerId(),appAdjudicateRunBook.getActionId(),appAdjudicateRunBook.getEventReactorId());
    }

}
