/*
 * Defines JSON endpoints under "integrationsUiService" to read, update and delete the Jira OAuth
 * configuration, and to read and set account configuration properties as name/value pairs.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("integrationsUiService")
public interface IntegrationsUiService {

    @Path("jiraOAuthConfig")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JiraOAuthConfig getJiraOAuthConfig() throws ServerException;

    @Path("jiraOAuthConfig/update")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig config) throws ServerException;

    /**
     * Takes no id, just as getJiraOAuthConfig reads a configuration without any argument.
     */
    @Path("jiraOAuthConfig/delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public void deleteJiraOAuthConfig() throws ServerException;

    @GET
    @Path("accountConfigurationProperties")
    @Produces(MediaType.APPLICATION_JSON)
    public NameValuePair[] getAccountConfigurationProperties() throws ServerException;

    /**
     * Sends the properties as a JSON array of name/value pairs and returns an array of the same
     * type.
     */
    @POST
    @Path("accountConfigurationProperties/set")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public NameValuePair[] setAccountConfigurationProperties(NameValuePair[] configProps) throws ServerException;
}
