package com.appdynamics.ui.api.platform;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Served under "fileUpload"; this takes no input and returns the token as a JSON string.
 */
@UiCodeGen
@Path("fileUpload")
public interface FileUploadUiService {

    /**
     * Gets a token for uploading a file using the UI.
     *
     * @return the file token.
     */
    @Path("getFileToken")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String getFileToken() throws ServerException;
}
