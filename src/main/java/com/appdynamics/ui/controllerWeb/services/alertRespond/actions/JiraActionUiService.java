/*
 * Exposes JSON REST endpoints under "jiraaction" that create, update and fetch Jira actions, plus
 * the list of event types that action plans support. Create, update and lookup all pass straight
 * through to the action service from the UI service locator. That service works in terms of the
 * base Action type, so each result is cast back to JiraAction. The class keeps no state between
 * calls.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond.actions;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.ActionPlanHelper;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.JiraAction;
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
@Path("jiraaction")
@TSCodeGen(exclude = true)
public class JiraActionUiService extends AUiService {
    private static Logger logger = Logger.getLogger(JiraActionUiService.class.getName());

    @POST
    @Path("createJiraAction")
    @Consumes("application/json")
    @Produces("application/json")
    public JiraAction createJiraAction(JiraAction action) throws ServerException {
        // createAction returns the base Action type, so the cast narrows it for the JSON response;
        // it throws ClassCastException if the service hands back any other subtype.
        return (JiraAction) getUIServiceLocator().getActionService().createAction(action);
    }

    @POST
    @Path("updateJiraAction")
    @Consumes("application/json")
    @Produces("application/json")
    public JiraAction updateJiraAction(JiraAction action) throws ServerException {
        return (JiraAction) getUIServiceLocator().getActionService().updateAction(action);
    }

    @GET
    @Path("getJiraAction/{actionId}")
    public JiraAction getJiraAction(@PathParam("actionId") long actionId) throws ServerException {
        // The service only looks up a batch of ids, so the single path id is wrapped in a
        // one-element array and only the first result is read.
        long[] actionIds = { actionId };
        Action actions[] = getUIServiceLocator().getActionService().getActionsByIds(actionIds);
        // A null or empty array means no action matched the id, and the endpoint then returns null
        // rather than throwing.
        if (actions != null && actions.length > 0) {
            return (JiraAction)actions[0];
        }
        return null;
    }

    @GET
    @Path("getSupportedEventTypes")
    public EventType[] getSupportedEventTypes() throws ServerException {
        List<EventType> eventTypeList = ActionPlanHelper.getSupportedEventTypes();
        // Copies the helper's list into an array of exactly its size, which is the form this
        // endpoint returns.
        return eventTypeList.toArray(new EventType[eventTypeList.size()]);
    }
}
