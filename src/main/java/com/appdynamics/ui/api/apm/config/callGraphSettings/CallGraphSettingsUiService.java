/*
 * Declares a JAX-RS resource under the configuration/callGraph path whose single operation accepts
 * call graph settings as a JSON request body, saves them, and returns nothing.
 */
package com.appdynamics.ui.api.apm.config.callGraphSettings;

import com.appdynamics.ui.api.apm.dto.CallGraphSettingsData;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("configuration/callGraph")
public interface CallGraphSettingsUiService {
    @POST
    @Path("save")
    @Consumes(MediaType.APPLICATION_JSON)
    void save(CallGraphSettingsData configData) throws ServerException;
}
