/*
 * Serves JSON endpoints under "app-adjudicate-action" that let a user review a runbook action,
 * then approve or cancel it. The read endpoint builds one AppAdjudicateActionData from three
 * separate lookups: the action, the triggering event and the event reactor, each found by its own
 * query id. The two POST endpoints unpack an AppAdjudicateRunBook body and pass its fields to the
 * event reactor manager. No state is kept between calls.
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
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class AppAdjudicateActionUIService extends AUiService {

    @GET
    @Path("get-app-adjudicate-action-data")
    public AppAdjudicateActionData getAppAdjudicateActionData(@QueryParam("eventReactorId") long eventReactorId,
            @QueryParam("actionId") long actionId, @QueryParam("triggerId") long triggerId) throws ServerException {

        AppAdjudicateActionData appAdjudicateActionData = new AppAdjudicateActionData();

        // The lookup uses an array holding one id, so one match is expected. On null or any other
        // count the action is left unset rather than picking an element.
        Action[] actions = this.getUIServiceLocator().getActionService().getActionsByIds(new long[]{actionId});
        if (actions != null && actions.length == 1) {
            appAdjudicateActionData.setAction(actions[0]);
        }
        // The event manager comes from AdInjector, not the service locator, and the second
        // argument is passed as null. The summary is always wrapped into an EventStreamUiItem.
        EventSummary eventSummary = AdInjector.getEventManager().getEventSummaryById(triggerId, null);
        appAdjudicateActionData.setEventStreamUiItem(new EventStreamUiItem(eventSummary));

        EventReactor[] eventReactors = this.getUIServiceLocator().getEventReactorManager()
                .getEventReactorById(eventReactorId);

        // This follows the same single-match rule as the action. A missing or multiple result
        // leaves the reactor unset, so the caller gets partial data instead of an error.
        if (eventReactors != null && eventReactors.length == 1) {
            appAdjudicateActionData.setEventReactor(eventReactors[0]);
        }


        return appAdjudicateActionData;
    }

    @POST
    @Path("cancel-run-book")
    public void cancelRunbookAction(AppAdjudicateRunBook appAdjudicateRunBook) throws ServerException {
        this.getUIServiceLocator().getEventReactorManager().cancelRunbookAction(appAdjudicateRunBook.getApplicationId(),
                appAdjudicateRunBook.getTriggerType(), appAdjudicateRunBook.getTriggerId(),
                appAdjudicateRunBook.getActionId());
    }

    @POST
    @Path("approve-run-book")
    public void approveRunbookAction(AppAdjudicateRunBook appAdjudicateRunBook) throws ServerException {
        // Unlike cancel, approval also passes the event reactor id taken from the body.
        this.getUIServiceLocator().getEventReactorManager().approveRunbookAction(appAdjudicateRunBook.getApplicationId(),
                appAdjudicateRunBook.getTriggerType(), appAdjudicateRunBook.getTriggerId(),
                appAdjudicateRunBook.getActionId(), appAdjudicateRunBook.getEventReactorId());
    }
}
