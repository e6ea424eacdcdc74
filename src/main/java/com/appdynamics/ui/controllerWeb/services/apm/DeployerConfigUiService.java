/*
 * Serves JAX-RS endpoints under the "deployer" path, and each one forwards a single call to a
 * manager taken from the UI service locator that AUiService supplies. The managers' results go
 * back to the client unchanged. The agent listings use the agent manager, while configuration add,
 * read, update, contents and delete use the deployer config manager. Environment reads and
 * configuration-to-environment assignments use the deployer environment manager. The class keeps
 * no fields, so each request looks up its manager anew and no state is shared between calls.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.DeployerConfigurationUpload;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AppServerAgent;
import com.fenvetra.ee.controller.api.dto.DeployerConfiguration;
import com.fenvetra.ee.controller.api.dto.DeployerEnvironment;
import com.fenvetra.ee.controller.api.dto.MachineAgent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("deployer")
@UiCodeGen
public class DeployerConfigUiService extends AUiService{

    @GET
    @Path("test")
    @Produces(MediaType.APPLICATION_JSON)
    public String test() throws ServerException {
        // Calls no manager, so it can confirm that requests reach this class without depending on
        // any backing data.
        return "Test for DeployerConfigUiService";
    }

    @GET
    @Path("allMachineAgents")
    @Produces(MediaType.APPLICATION_JSON)
    public MachineAgent[] getAllMachineAgents() throws ServerException {
        // Returns the same agent-manager array that MachineSnapshotUiService.getAllMachineAgents
        // returns, at a different path.
        MachineAgent[] allMachineAgents = getUIServiceLocator().getAgentManager().getMachineAgents();
        return allMachineAgents;
    }

    @GET
    @Path("allAppServerAgents")
    @Produces(MediaType.APPLICATION_JSON)
    public AppServerAgent[] getAppServerAgents() throws ServerException {
        AppServerAgent[] allAppServerAgents = getUIServiceLocator().getAgentManager().getAppServerAgents();
        return allAppServerAgents;
    }

    @GET
    @Path("getConfigurations")
    @Produces(MediaType.APPLICATION_JSON)
    public DeployerConfiguration[] getConfigurations() throws ServerException {
        // The manager's array is passed straight through with no filtering or sorting.
        return getUIServiceLocator().getDeployerConfigManager().getConfigurations();
    }

    @GET
    @Path("getConfigurations/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public DeployerConfiguration getConfigurationEntity(@PathParam("id") long id) throws ServerException {
        // The id is taken from the last path segment, and a segment that cannot be converted to
        // long is rejected by the JAX-RS runtime before this method runs.
        return getUIServiceLocator().getDeployerConfigManager().getConfiguration(id);
    }

    @POST
    @Path("addConfigurations")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public long addConfigurations(DeployerConfigurationUpload deployerConfigurationUpload) throws ServerException {
        // The JSON body is unpacked into four separate arguments in the order file tokens, agent
        // type, name, regex, and the manager's long result becomes the response body.
        return getUIServiceLocator().getDeployerConfigManager().addConfigurations(deployerConfigurationUpload.getFileTokens(), deployerConfigurationUpload.getAgentType(), deployerConfigurationUpload.getName(), deployerConfigurationUpload.getRegEx());
    }

    @POST
    @Path("updateConfigurations")
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateConfiguration(DeployerConfiguration deployerConfiguration) throws ServerException {
        // The whole DTO from the body is forwarded as one unit, and because the method is void no
        // body is returned.
        getUIServiceLocator().getDeployerConfigManager().updateConfiguration(deployerConfiguration);
    }


    @GET
    @Path("getConfigurationContents/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public String[] getConfigurationContents(@PathParam("id") long id) throws ServerException {
        // Contents come back as a string array, one element per entry the manager provides.
        return getUIServiceLocator().getDeployerConfigManager().getConfigurationContents(id);
    }

    @DELETE
    @Path("deleteDeployerConfiguration/{id}")
    public void deleteDeployerConfiguration(@PathParam("id") long id) throws ServerException {
        // Has no @Produces because the method returns nothing.
        getUIServiceLocator().getDeployerConfigManager().deleteDeployerConfiguration(id);
    }

    @GET
    @Path("getEnvironments")
    @Produces(MediaType.APPLICATION_JSON)
    public DeployerEnvironment[] getEnvironments() throws ServerException {
        return getUIServiceLocator().getDeployerEnvironmentManager().getEnvironments();
    }

    @GET
    @Path("getEnvironment/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public DeployerEnvironment getEnvironment(@PathParam("id") long id) throws ServerException {
        return getUIServiceLocator().getDeployerEnvironmentManager().getEnvironment(id);
    }


    @POST
    @Path("assignConfigurationToEnvironment")
    public void assignConfigurationToEnvironment(@QueryParam("environmentId") long environmentId, @QueryParam("configId") long configId) throws ServerException {
        // Both ids come from the query string, for example
        // deployer/assignConfigurationToEnvironment?environmentId=3&configId=7. An absent
        // parameter binds to 0 because both are primitive longs.
        getUIServiceLocator().getDeployerEnvironmentManager().assignConfigurationToEnvironment(environmentId, configId);
    }

    @POST
    @Path("removeConfigurationToEnvironmentAssignment/{id}")
    public void removeConfigurationToEnvironmentAssignment(@PathParam("id") long id) throws ServerException {
        // Only one id is passed, and which record it identifies is left to the environment
        // manager.
        getUIServiceLocator().getDeployerEnvironmentManager().removeConfigurationToEnvironmentAssignment(id);
    }



}
