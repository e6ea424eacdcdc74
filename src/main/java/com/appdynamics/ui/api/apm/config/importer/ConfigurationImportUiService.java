package com.appdynamics.ui.api.apm.config.importer;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Exposes service methods that can be used to import configurations which have previously been exported through the
 * 'export configuration' operation.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("configurationImportService")
public interface ConfigurationImportUiService {
    /**
     * Given an ID of an uploaded file, parses the configuration types that can be imported from the file
     *
     * @param fileID the ID of the file from which configuration types should be extracted
     * @return an array of configuration types encoded as strings
     */
    @GET
    @Path("/configurationTypes/{fileID}")
    @Produces("application/json")
    String[] getConfigurationTypesInFile(@PathParam("fileID") String fileID) throws Exception;

    /**
     * Starts the import of the given configuration types from a previously uploaded file
     *
     * @param importOperation contains information that is used to determine what should be imported, and into which
     *                        target application
     */
    @POST
    @Path("/startImport")
    ConfigurationImportProgress startConfigurationImport(StartConfigurationImportOperation importOperation) throws ServerException;

    /**
     * Returns the current details regarding the progress of a configuration import operation
     *
     * @param importGUID the GUID of the import operation that we want progress on
     */
    @GET
    @Path("/progress/{importGUID}")
    @Produces("application/json")
    ConfigurationImportProgress getConfigurationImportProgress(@PathParam("importGUID") String importGUID);
}
