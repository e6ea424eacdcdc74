/*
 * Exposes one GET endpoint under customAction that returns the names of all custom action types.
 * The manager comes from the UiServiceLocator singleton directly, not from the inherited locator
 * accessor, and its array is returned unchanged.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ICustomActionManager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

/**
 *Custom Action Type REST Service.
 */
@Path("customAction")
@UiCodeGen
public class CustomActionUiService extends AUiService {

    @GET
    @Path("getAllCustomTypes")
    public String[] getAllCustomActionTypes () throws ServerException {
        ICustomActionManager mgr = UiServiceLocator.instance().getCustomActionManager();
        String[] actionTypes = mgr.getAllCustomActionTypes();

        return actionTypes;
    }
}
