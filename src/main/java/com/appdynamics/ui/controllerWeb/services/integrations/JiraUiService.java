/*
 * Serves the UI's Jira REST endpoints under the "jira" path and forwards each call to one of two
 * injected clients: jiraClient handles issues, projects, fields, users and attachments, and
 * oAuthConfigClient handles the OAuth configuration. Most endpoints catch the client's failure and
 * rethrow it as IllegalObjectStateException or InternalServerException, carrying the original
 * message. The attachment upload first asks the file manager for an upload token, writes the bytes
 * to the file tied to that token, and then hands only the token to the client. The summary lookup
 * by incident ids turns incident ids into Jira ids through the incident query service and then
 * reuses the lookup by Jira id.
 */
package com.appdynamics.ui.controllerWeb.services.integrations;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.google.api.client.http.HttpResponseException;
import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.integrations.JiraProject;
import com.fenvetra.ee.controller.api.dto.integrations.JiraSummary;
import com.fenvetra.ee.controller.api.dto.integrations.JiraUrlValidator;
import com.fenvetra.ee.controller.api.dto.integrations.JiraUser;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IJiraOAuthConfigClient;
import com.fenvetra.ee.controller.api.services.model.IJiraUIClient;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataParam;

@UiCodeGen
@Path("jira")
@AS3CodeGen(exclude = true)
public class JiraUiService extends AUiService {

    /**
     * One static logger is shared by every instance; it records SEVERE entries for failures in the
     * OAuth and upload paths.
     */
    private static Logger logger = Logger.getLogger(JiraUiService.class.getName());

    /**
     * This prefix is prepended to every message this class logs.
     */
    private static final String logIDPrefix = "ID000321: ";

    /**
     * This client is resolved through AdInjector when the resource instance is constructed.
     */
    public final IJiraUIClient jiraClient
            = AdInjector.getGuiceClass(IJiraUIClient.class);

    /**
     * This client comes from a different injector, GuiceEJBInjectorHolder, which is also queried
     * at construction time.
     */
    public final IJiraOAuthConfigClient oAuthConfigClient =
            GuiceEJBInjectorHolder.getInjector().getInstance(IJiraOAuthConfigClient.class);


    @POST
    @Path("validateJiraUrl")
    @Produces({MediaType.APPLICATION_JSON})
    public JiraUrlValidator validateJiraServer(String jiraBaseUrl) throws UiServiceException {
        // The raw request body is taken as the URL string. There is no try block, so anything the
        // client throws reaches the caller unchanged.
        return jiraClient.validateJiraBaseUrl(jiraBaseUrl);
    }

    @GET
    @Path("validateJiraConfig")
    public void validateJiraConfig() throws ServerException {
        try {
            // The client returns nothing, so success is an empty response. Any exception becomes
            // IllegalObjectStateException with only its message, and the original cause is not
            // attached.
            jiraClient.validateConfig();
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
    }

    @GET
    @Path("getJiraUrls")
    @Produces({MediaType.APPLICATION_JSON})
    public Map<String, String> getJiraUrls() throws ServerException {
        // The caller depends on the keys "browse" and "project". If either client call throws, no
        // partial map is returned.
        Map<String, String> urlMap = new HashMap<String, String>();
        try {
            urlMap.put("browse", jiraClient.getJiraBrowseUrl());
            urlMap.put("project", jiraClient.getJiraProjectUrl());
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
        return urlMap;
    }

    @GET
    @Path("getJiraFieldsByType")
    @Produces({MediaType.APPLICATION_JSON})
    public Map<String, NameValuePair[]> getJiraFieldsByType(@QueryParam("jiraKeyOrId") String jiraKeyOrId) throws ServerException {
        Map<String, NameValuePair[]> fieldsMap = new HashMap<String, NameValuePair[]>();
        try {
            // This check sits inside the try, so the exception thrown here is caught below and
            // rethrown as a new IllegalObjectStateException with the same "Invalid jiraKeyOrId."
            // message.
            if (jiraKeyOrId == null || jiraKeyOrId.isEmpty()) {
                throw new IllegalObjectStateException("Invalid jiraKeyOrId.");
            }
            // The client's result is read by position: index 0 is user fields, 1 is date fields
            // and 2 is detail fields. If the array has fewer than three groups, the index
            // exception is caught below and becomes IllegalObjectStateException.
            NameValuePair[][] nvps = jiraClient.getJiraFieldsByType(jiraKeyOrId);
            fieldsMap.put("user", nvps[0]);
            fieldsMap.put("date", nvps[1]);
            fieldsMap.put("detail", nvps[2]);
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
        return fieldsMap;
    }

    @GET
    @Path("getJiraFields")
    @Produces({MediaType.APPLICATION_JSON})
    public NameValuePair[] getJiraFields(@QueryParam("jiraKeyOrId") String jiraKeyOrId) throws ServerException {
        NameValuePair[] response;
        try {
            if (jiraKeyOrId == null || jiraKeyOrId.isEmpty()) {
                throw new IllegalObjectStateException("Invalid jiraKeyOrId.");
            }
            response = jiraClient.getJiraFields(jiraKeyOrId);
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
        return response;
    }

    @GET
    @Path("getJira")
    @Produces({MediaType.APPLICATION_JSON})
    public String getJira(@QueryParam("jiraKeyOrId") String jiraKeyOrId) throws ServerException {
        // The empty initial value is what the 404 branch returns.
        String response = "";
        try {
            if (jiraKeyOrId == null || jiraKeyOrId.isEmpty()) {
                throw new IllegalObjectStateException("Invalid jiraKeyOrId.");
            }
            // HttpResponseException must be caught before the general Exception clause. Otherwise
            // the general clause would catch it first and the 404 case could not be told apart.
            response = jiraClient.getJira(jiraKeyOrId);
        } catch (HttpResponseException hrex) {
            // Issue not found: return an empty string instead of an error.
            if ((hrex.getStatusCode() == 404)) {
                return response;
            }
            // Any HTTP status other than 404, such as 401 or 500, is still reported as an error.
            throw new IllegalObjectStateException(hrex.getMessage());
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }

        return response;
    }

    @POST
    @Path("getBulkJiraSummaryByJiraIds")
    @Produces({MediaType.APPLICATION_JSON})
    public JiraSummary[] getBulkJiraSummaryByJiraIds(Long[] ids) throws ServerException {
        try {
            // The ids are passed to the client as received; how empty or null input is handled is
            // up to the client.
            return jiraClient.getJiraSummaries(ids);
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
    }

    @POST
    @Path("getBulkJiraSummaryByIncidentIds")
    @Produces({MediaType.APPLICATION_JSON})
    public JiraSummary[] getBulkJiraSummaryByIncidentIds(Long[] ids) throws ServerException {
        // This call and the incident query sit outside any try, so a null ids array or a query
        // failure is not wrapped in IllegalObjectStateException.
        List<Long> iids = Arrays.asList(ids);

        // First we get the jiraIds for the incidents, and then query the summaries by those jiraIds.
        Map<Long, Long> incidentIdVsJiraId = this.getUIServiceLocator().
                getIncidentQueryService().getJiraIdsForIncidents(iids);


        // Only the map's values are passed on, so the incident ids are lost and the result follows
        // the map's iteration order, not the input order. If two incidents map to the same Jira
        // id, that id is sent twice.
        return getBulkJiraSummaryByJiraIds(incidentIdVsJiraId.values().toArray(new Long[incidentIdVsJiraId.size()]));
    }

    @GET
    @Path("getJiraProjects")
    @Produces({MediaType.APPLICATION_JSON})
    public JiraProject[] getJiraProjects() throws ServerException {
        JiraProject[] projects;
        try {
            projects = jiraClient.getJiraProjects();
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
        return projects;
    }

    @GET
    @Path("getJiraIssueTypes")
    @Produces({MediaType.APPLICATION_JSON})
    public NameValuePair[] getJiraIssueTypes() throws ServerException {
        NameValuePair[] issuetypes;
        try {
            issuetypes = jiraClient.getJiraIssueTypes();
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
        return issuetypes;
    }

    @GET
    @Path("getJiraPriorities")
    @Produces({MediaType.APPLICATION_JSON})
    public NameValuePair[] getJiraPriorities() throws ServerException {
        NameValuePair[] priorities;
        try {
            priorities = jiraClient.getJiraPriorities();
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }
        return priorities;
    }

    @GET
    @Path("getJiraUsers")
    @Produces({MediaType.APPLICATION_JSON})
    public JiraUser[] getJiraUsers(@QueryParam("projectKey") String projectKey) throws ServerException {
        JiraUser[] users;
        try {
            // Unlike the jiraKeyOrId endpoints, projectKey is not checked here, so a null or empty
            // key reaches the client as is.
            users = jiraClient.getJiraUsers(projectKey);
        } catch (Exception e) {
            throw new IllegalObjectStateException(e.getMessage());
        }

        return users;
    }

    @POST
    @Path("uploadJiraAttachment/{jiraKeyOrId}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public String uploadJiraAttachment(@PathParam("jiraKeyOrId") String jiraKeyOrId,
                                       @FormDataParam("filename") String filename,
                                       @FormDataParam("attachment") byte[] fileData) throws ServerException, IOException {
        // The token is the only link between the written file and the client call. The write must
        // finish before uploadJiraAttachment runs, because the client finds the content by the
        // token alone.
        String token = this.getUIServiceLocator().getFileManager().getFileUploadToken();
        // If the write fails, InternalServerException is thrown and Jira is never contacted.
        writeFileToTmpDirInControllerHome(fileData, token);


        String response;
        try {
            response = jiraClient.uploadJiraAttachment(token, jiraKeyOrId, filename);
        } catch (Exception e) {
            // Unlike the issue-lookup endpoints, an upload failure is logged with its stack trace
            // before it is rethrown.
            logger.log(Level.SEVERE, (logIDPrefix + "Error uploading attachment"), e);
            throw new IllegalObjectStateException(e.getMessage());
        }

        return response;
    }

    /**
     * Creates a new JIRA OAuth configuration
     *
     * @param dto The JiraOAuthConfig object containing the parameters of the new configuration
     * @return the created JIRA OAuth configuration
     */
    @POST
    @Path("oauthconfig/create")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public JiraOAuthConfig createJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        JiraOAuthConfig response;

        try {
            // Only ServerException is caught here, so runtime exceptions from the client pass
            // through unwrapped. The reset, delete and token endpoints catch every Exception
            // instead.
            response = oAuthConfigClient.createJiraOAuthConfig(dto);
        } catch (ServerException e) {
            logger.log(Level.SEVERE, (logIDPrefix + "Error creating JIRA OAuth configuration"), e);
            // The original exception is kept as the cause, and its message is appended to a fixed
            // prefix.
            throw new InternalServerException("Error creating JIRA OAuth configuration, " + e.getMessage(), e);
        }
        return response;
    }

    /**
     * Gets the global JIRA OAuth configuration
     *
     * @return the global JIRA OAuth configuration
     */
    @GET
    @Path("oauthconfig/get")
    @Produces({MediaType.APPLICATION_JSON})
    public JiraOAuthConfig getJiraOAuthConfig() throws ServerException {
        JiraOAuthConfig response;
        try {
            // As in create, only ServerException is logged and wrapped.
            response = oAuthConfigClient.getJiraOAuthConfig();
        } catch (ServerException e) {
            logger.log(Level.SEVERE, (logIDPrefix + "Error getting JIRA OAuth configuration"), e);
            throw new InternalServerException("Error getting JIRA OAuth configuration, " + e.getMessage(), e);
        }
        return response;
    }

    /**
     * Updates a JIRA OAuth configuration
     *
     * @param dto The JiraOAuthConfig object containing the parameters of the new configuration
     * @return the updated JIRA OAuth configuration
     */
    @POST
    @Path("oauthconfig/update")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        JiraOAuthConfig response;
        try {
            // As in create, only ServerException is caught, so the passed dto's failures of other
            // types propagate unwrapped.
            response = oAuthConfigClient.updateJiraOAuthConfig(dto);
        } catch (ServerException e) {
            logger.log(Level.SEVERE, (logIDPrefix + "Error updating JIRA OAuth configuration"), e);
            throw new InternalServerException("Error updating JIRA OAuth configuration, " + e.getMessage(), e);
        }
        return response;
    }

    @POST
    @Path("oauthconfig/reset")
    @Consumes({MediaType.APPLICATION_JSON})
    public void resetOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        try {
            // Every Exception is caught here, including runtime ones, and rethrown as
            // InternalServerException.
            oAuthConfigClient.resetJiraOAuthConfig(dto);
        } catch (Exception e) {
            logger.log(Level.SEVERE, (logIDPrefix + "Error resetting OAuth configuration"), e);
            throw new InternalServerException("Error resetting OAuth configuration " + e.getMessage(), e);
        }
    }

    @GET
    @Path("oauthconfig/delete")
    public void deleteOAuthConfig() throws ServerException {
        try {
            oAuthConfigClient.deleteJiraOAuthConfig();
        } catch (Exception e) {
            // This log call omits the exception, so the stack trace survives only as the cause of
            // the thrown InternalServerException.
            logger.log(Level.SEVERE, (logIDPrefix + "Error deleting OAuth configuration"));
            throw new InternalServerException("Error deleting OAuth configuration " + e.getMessage(), e);
        }
    }

    @POST
    @Path("oauthconfig/fetchTemporaryToken")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public JiraOAuthConfig fetchTemporaryToken(JiraOAuthConfig dto) throws ServerException {
        try {
            // The client's returned configuration is the response body.
            return oAuthConfigClient.fetchTemporaryToken(dto);
        } catch (Exception e) {
            logger.log(Level.SEVERE, (logIDPrefix + "Error fetching temporary token for OAuth"), e);
            throw new InternalServerException("Error fetching temporary token for OAuth, " + e.getMessage(), e);
        }
    }

    @POST
    @Path("oauthconfig/fetchAccessToken")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public JiraOAuthConfig fetchAccessToken(JiraOAuthConfig dto) throws ServerException {
        JiraOAuthConfig response;
        try {
            response = oAuthConfigClient.fetchAccessToken(dto);
        } catch (Exception e) {
            logger.log(Level.SEVERE, (logIDPrefix + "Error fetching access token for OAuth"), e);
            throw new InternalServerException("Error fetching access token for OAuth, " + e.getMessage(), e);
        }
        return response;
    }


    @POST
    @Path("oauthconfig/authorizationUrl")
    @Produces({MediaType.APPLICATION_JSON})
    public String getOAuthAuthorizeTemporaryTokenUrl(JiraOAuthConfig dto) throws ServerException {
        // There is no try block, so failures reach the caller exactly as the client throws them
        // and are not logged here.
        return oAuthConfigClient.getAuthorizationUrl(dto);
    }

    /**
     * Writes the uploaded bytes to the upload file that belongs to the given token.
     */
    private void writeFileToTmpDirInControllerHome(byte[] fileData, String token)
            throws ServerException {

        // The target file is looked up from the token through a static FileManagerBean call.
        File contents = FileManagerBean.getFileUploadContents(token);
        OutputStream out = null;
        try {
            // FileOutputStream creates the file or truncates an existing one, and the whole array
            // is written in one call. A null fileData causes an exception that is caught and
            // wrapped like any other write failure.
            out = new FileOutputStream(contents);
            out.write(fileData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, (logIDPrefix + "Error uploading to controller"), e);
            throw new InternalServerException("Error uploading to controller", e);
        } finally {
            // The stream is closed in finally even if the write failed. A close failure is only
            // logged, so it never replaces an earlier write exception or fails a write that
            // succeeded.
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    logger.log(Level.SEVERE, (logIDPrefix + "Error closing stream after uploading to controller"), e);
                }
        }
    }

}
