/*
 * Exposes create, update, delete and lookup of event reactors under "event_reactor". Each of these
 * calls goes straight to one IEventReactorManager fetched once at construction. The action listing
 * goes through the action service instead. Results are returned exactly as the manager or service
 * gives them, with no filtering here.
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
     * Cached when the service is constructed, so every reactor endpoint shares this one manager
     * for the object's lifetime.
     */
    private final IEventReactorManager eventReactorManager;

    /**
     * getUIServiceLocator() runs inside the constructor, so the locator must already be reachable
     * when this service is instantiated.
     */
    public EventReactorUiService() {
        eventReactorManager = this.getUIServiceLocator().getEventReactorManager();
    }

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
        return eventReactorManager.getEventReactorById(eventReactorId);
    }

    @GET
    @Path("getAllEventReactorsForApplication/{applicationId}")
    public EventReactor[] getAllEventReactorsForApplication(@PathParam("applicationId") long applicationId)
            throws ServerException {
        return eventReactorManager.getAllEventReactorsForApp(applicationId);
    }

    @GET
    @Path("getActionsForApplication/{appId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Action[] getActionsForApplication(@PathParam("appId") long appId) throws ServerException {
        return this.getUIServiceLocator().getActionService().getActionsForApplication(appId);
    }
}
