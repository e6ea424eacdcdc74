/*
 * Serves one JSON GET endpoint under workflow that returns every workflow of an application, using
 * the workflow manager from the inherited getUIServiceLocator. The class also declares
 * getUiServiceLocator, which returns the UiServiceLocator singleton. Because Java names are
 * case-sensitive, the endpoint never calls it, so overriding it in a test does not change which
 * locator the endpoint uses.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("workflow")
@UiCodeGen
public class WorkflowUiService extends AUiService {

    /**
     * REST service to get all workflows associated to an application.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("getAllWorkflowsForApplication/{applicationId}")
    public Workflow[] getAllWorkflowsForApplication(@PathParam("applicationId") long applicationId) throws ServerException {
        IWorkflowManager mgr = getUIServiceLocator().getWorkflowManager();
        Workflow[] workflows = mgr.getAllWorkflowsForApplication(applicationId);

        return workflows;
    }

    /**
     * Excluded from TypeScript generation so that this accessor is not published as an endpoint in
     * generated client code.
     */
    @TSCodeGen(exclude = true)
    @VisibleForTesting
    public UiServiceLocator getUiServiceLocator() {
        return UiServiceLocator.instance();
    }
}
