/*
 * Exposes event reactor create, update, delete and lookup endpoints under event_reactor, plus a
 * lookup of an application's actions. Every reactor endpoint is a direct pass-through to one
 * manager, which is fetched once into a field. The action lookup instead asks the locator for the
 * action service on each call. No endpoint adds checks or changes the data it returns.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("event_reactor")
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventReactorUiService extends AUiService {
    /**
     * Resolved through the inherited locator when the instance is constructed, so the locator must
     * already be usable at that point. All reactor endpoints then reuse it.
     */
    private final IEventReactorManager eventReactorManager = getUIServiceLocator().getEventReactorManager();

    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    public EventReactor createEventReactor(EventReactor eventReactor) throws ServerException {
        return eventReactorManager.createEventReactor(eventReactor);
    }

    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    public EventReactor updateEventReactor(EventReactor eventReactor) throws ServerException {
        return eventReactorManager.updateEventReactor(eventReactor);
    }

    @POST
    @Path("delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteEventReactor(long[] eventReactorId) throws ServerException {
        eventReactorManager.deleteEventReactors(eventReactorId);
    }

    @GET
    @Path("getEventReactorById/{eventReactorId}")
    public EventReactor[] getEventReactorById(@PathParam("eventReactorId") long eventReactorId) throws ServerException {
        // The single path id is wrapped in a one-element array, and the manager's array comes back
        // unchanged, so callers receive an array rather than one reactor.
        return eventReactorManager.getEventReactorById(new long[]{eventReactorId});
    }

    @GET
    @Path("getAllEventReactorsForApplication/{applicationId}")
    public EventReactor[] getAllEventReactorsForApplication(@PathParam("applicationId") long applicationId) throws ServerException{
        return eventReactorManager.getAllEventReactorsForApp(applicationId);
    }

    @GET
    @Path("getActionsForApplication/{appId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Action[] getActionsForApplication(@PathParam("appId")long appId) throws ServerException {
        // The action service is fetched on each call rather than held in a field.
        return getUIServiceLocator().getActionService().getActionsForApplication(appId);
    }
}
