/*
 * Reads and writes settings under databases/settings. A GET on the class path returns DBSettings
 * as JSON, and a POST stores the removeLiterals flag.
 */
package com.appdynamics.ui.api.dbmon.services.settings;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("databases/settings")
@TSCodeGen(exclude = true)
public interface DBSettingsUiService {
	/**
	 * Has no method-level Path, so it answers GET on databases/settings itself.
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	DBSettings get() throws ServerException;	
	
	/**
	 * The leading slash does not change the resolved path, databases/settings/saveRemoveLiterals.
	 * An absent removeLiterals arrives as false.
	 */
	@POST
	@Path("/saveRemoveLiterals")
	void saveRemoveLiterals(@QueryParam("removeLiterals") boolean removeLiterals) throws ServerException;
}
