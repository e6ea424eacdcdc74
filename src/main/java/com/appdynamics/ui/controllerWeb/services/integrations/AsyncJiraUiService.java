/*
 * Exposes REST endpoints that let the UI read and change Jira integration settings and fetch
 * issues, fields, projects, users and OAuth tokens. Most endpoints take a suspended AsyncResponse.
 * They capture the caller's SecurityContext, fill a JiraRestTask with the request's inputs and
 * submit it to a shared executor, then return null at once. The task later restores that security
 * context on the worker thread, calls the Jira or OAuth client for its task type, and resumes the
 * response with a result or an error. A timeout handler answers any request the task has not
 * resumed within 300 seconds.
 */
package com.appdynamics.ui.controllerWeb.services.integrations;

import com.appdynamics.actionaas.model.integrations.JiraExecutorServiceHelper;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.api.platform.dashboards.SharedAccess;
import com.appdynamics.ui.api.platform.dashboards.WidgetDataQuery;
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
import com.sun.enterprise.security.SecurityContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.container.TimeoutHandler;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * Only getJiraUrls, getJiraOAuthConfig, updateJiraOAuthConfig, deleteOAuthConfig and
 * getOAuthAuthorizeTemporaryTokenUrl answer on the request thread; every other endpoint replies
 * later through its AsyncResponse.
 */
@Path("/jira/async")
@UiCodeGen
@AS3CodeGen(exclude = true)
public class AsyncJiraUiService extends AUiService {
    private static Logger logger = Logger.getLogger(AsyncJiraUiService.class.getName());
    /**
     * Tag put in front of most log messages from this class; some OAuth branches write the same
     * tag inline instead.
     */
    private static final String logIDPrefix = "ID000321: ";

    /**
     * Each value selects one branch of JiraRestTask.call and one shared timeout handler, so a new
     * value needs a matching case there or its task does nothing but cancel.
     */
    private enum JIRA_TASK_TYPE {
        VALIDATE_JIRA_URL,
        VALIDATE_CONFIG,
        GET_JIRA,
        GET_JIRA_FIELDS,
        GET_JIRA_FIELDS_BY_TYPE,
        UPLOAD_ATTACHMENT,
        BULK_LOAD_BY_JIRA_ID,
        OAUTH_CREATE_CONFIG,
        OAUTH_FETCH_TEMP_TOKEN,
        OAUTH_FETCH_ACCESS_TOKEN,
        GET_JIRA_PROJECTS,
        GET_JIRA_ISSUETYPES,
        GET_JIRA_PRIORITIES,
        GET_JIRA_USERS
    }

    /**
     * Final and non-static, so the inner JiraRestTask reaches it through its enclosing service
     * instance.
     */
    public final IJiraUIClient jiraClient;
    public final IJiraOAuthConfigClient oAuthConfigClient;

    /**
     * The two clients come from different injectors and are resolved once per service instance.
     */
    public AsyncJiraUiService() {
        super();
        jiraClient = AdInjector.getGuiceClass(IJiraUIClient.class);
        oAuthConfigClient = GuiceEJBInjectorHolder.getInjector().getInstance(IJiraOAuthConfigClient.class);
    }

    // urls used to construct Jira URLs on UI
    @POST
    @Path("getJiraUrls")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, String> getJiraUrls(WidgetDataQuery wdq) throws ServerException {

        // Stays false if upgradeUserContext throws, so the finally block is told no upgrade needs
        // undoing.
        boolean upgradeUserContextCalled = false;
        Map<String, String> urlMap = new HashMap<String, String>();
        try {
            upgradeUserContextCalled = upgradeUserContext(wdq.getSharedAccess());
            urlMap.put("browse", jiraClient.getJiraBrowseUrl());
            urlMap.put("project", jiraClient.getJiraProjectUrl());
            return urlMap;

        } catch (Exception e) {
            // Every failure, including a ServerException from the client, reaches the caller as
            // IllegalObjectStateException carrying only the original message.
            throw new IllegalObjectStateException(e.getMessage());
        } finally {
            resetUpgradedUserContext(upgradeUserContextCalled);
        }
    }

    @POST
    @Path("validateJiraUrl")
    @Produces(MediaType.APPLICATION_JSON)
    public JiraUrlValidator validateJiraServer(String jiraBaseUrl,
                                               @Suspended final AsyncResponse asyncResponse) throws ServerException {

        // SecurityContext.getCurrent() is read here on the request thread because the worker
        // thread that runs the task does not carry the caller's identity.
        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.VALIDATE_JIRA_URL, asyncResponse, SecurityContext.getCurrent());
        jiraRestTask.jiraBaseUrl = jiraBaseUrl;
        // The task may start as soon as it is submitted, so all of its inputs must be set before
        // this call.
        call(jiraRestTask);
        return null;
    }

    @GET
    @Path("validateJiraConfig")
    @Produces(MediaType.APPLICATION_JSON)
    public String validateJiraConfig(@Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.VALIDATE_CONFIG, asyncResponse, SecurityContext.getCurrent());
        call(jiraRestTask);
        return null;
    }

    @GET
    @Path("getJiraFieldsByType")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String,NameValuePair[]> getJiraFieldsByType(@QueryParam("jiraKeyOrId") String jiraKeyOrId,
                                                @Suspended final AsyncResponse asyncResponse) throws ServerException {
        // Rejected synchronously, before any task or timeout exists; null and the empty string
        // both fail.
        if (null == jiraKeyOrId || jiraKeyOrId.isEmpty()) {
            throw new IllegalObjectStateException("Invalid jiraKeyOrId.");
        }

        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.GET_JIRA_FIELDS_BY_TYPE, asyncResponse, SecurityContext.getCurrent());
        jiraRestTask.jiraKeyOrId = jiraKeyOrId;
        call(jiraRestTask);
        return null;

    }

    @POST
    @Path("getJiraFields")
    @Produces(MediaType.APPLICATION_JSON)
    public NameValuePair[] getJiraFields(WidgetDataQuery wdq,
                                         @Suspended final AsyncResponse asyncResponse) throws ServerException {
        String jiraKeyOrId = wdq.getJiraKeyOrId();

        if (null == jiraKeyOrId || jiraKeyOrId.isEmpty()) {
            throw new IllegalObjectStateException("Invalid jiraKeyOrId.");
        }

        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.GET_JIRA_FIELDS, asyncResponse, SecurityContext.getCurrent());
        jiraRestTask.jiraKeyOrId = jiraKeyOrId;
        // Only GET_JIRA and GET_JIRA_FIELDS pass shared access; every other task leaves
        // sharedAccess null when call() upgrades the user context.
        jiraRestTask.sharedAccess = wdq.getSharedAccess();

        call(jiraRestTask);
        return null;

    }

    @POST
    @Path("getJira")
    @Produces(MediaType.APPLICATION_JSON)
    public String getJira(WidgetDataQuery wdq, @Suspended final AsyncResponse asyncResponse) throws ServerException {
        String jiraKeyOrId = wdq.getJiraKeyOrId();

        if (null == jiraKeyOrId || jiraKeyOrId.isEmpty()) {
            throw new IllegalObjectStateException("Invalid jiraKeyOrId.");
        }

        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.GET_JIRA, asyncResponse, SecurityContext.getCurrent());
        jiraRestTask.jiraKeyOrId = jiraKeyOrId;
        jiraRestTask.sharedAccess = wdq.getSharedAccess();
        call(jiraRestTask);

        return null;
    }

    @POST
    @Path("getBulkJiraSummaryByJiraIds")
    @Produces(MediaType.APPLICATION_JSON)
    public JiraSummary[] getBulkJiraSummaryByJiraIds(Long[] jiraIds,
                                                        @Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.BULK_LOAD_BY_JIRA_ID, asyncResponse, SecurityContext.getCurrent());
        // The array goes to the client unchecked; null or empty input is handled only by
        // getJiraSummaries inside the task.
        jiraRestTask.ids = jiraIds;
        call(jiraRestTask);

        return null;
    }

    @POST
    @Path("getBulkJiraSummaryByIncidentIds")
    @Produces(MediaType.APPLICATION_JSON)
    public JiraSummary[] getBulkJiraSummaryByIncidentIds(Long[] incidentIds,
                                                        @Suspended final AsyncResponse asyncResponse) throws ServerException {

        // A null body makes Arrays.asList throw here, on the request thread, before anything is
        // submitted.
        List<Long> incidentIdList = Arrays.asList(incidentIds);
        Map<Long, Long> incidentIdVsJiraId = getUIServiceLocator().getIncidentQueryService().getJiraIdsForIncidents(incidentIdList);

        // Only the map's values are forwarded, so incidents sharing a Jira id repeat it: incidents
        // 7 and 8 both mapped to 30 give the array [30, 30]. The incident ids themselves do not
        // reach the reply.
        return getBulkJiraSummaryByJiraIds(incidentIdVsJiraId.values().toArray(new Long[incidentIdVsJiraId.size()]),
                        asyncResponse);
    }

    @GET
    @Path("getJiraProjects")
    @Produces(MediaType.APPLICATION_JSON)
    public JiraProject[] getJiraProjects(@Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.GET_JIRA_PROJECTS, asyncResponse,
                SecurityContext.getCurrent());
        call(jiraRestTask);
        return null;
    }

    @GET
    @Path("getJiraIssueTypes")
    @Produces(MediaType.APPLICATION_JSON)
    public NameValuePair[] getJiraIssueTypes(@Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.GET_JIRA_ISSUETYPES, asyncResponse,
                SecurityContext.getCurrent());
        call(jiraRestTask);
        return null;
    }

    @GET
    @Path("getJiraPriorities")
    @Produces(MediaType.APPLICATION_JSON)
    public NameValuePair[] getJiraPriorities(@Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.GET_JIRA_PRIORITIES, asyncResponse,
                SecurityContext.getCurrent());
        call(jiraRestTask);
        return null;
    }

    @GET
    @Path("getJiraUsers")
    @Produces(MediaType.APPLICATION_JSON)
    public JiraUser[] getJiraUsers(@QueryParam("projectKey") String projectKey,
                                   @Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.GET_JIRA_USERS, asyncResponse,
                SecurityContext.getCurrent());
        // The key is passed through unchecked and may be null if the query parameter is absent.
        jiraRestTask.projectKey = projectKey;
        call(jiraRestTask);
        return null;
    }

    @POST
    @Path("uploadJiraAttachment/{jiraKeyOrId}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public String uploadJiraAttachment(@PathParam("jiraKeyOrId") String jiraKeyOrId,
                                       @FormDataParam("filename") String filename,
                                       @FormDataParam("attachment") byte[] fileData,
                                       @Suspended final AsyncResponse asyncResponse) throws ServerException, IOException {

        try {
            // The token names the upload slot; the same token is handed to the task so the Jira
            // client can find the bytes written below.
            String token = this.getUIServiceLocator().getFileManager().getFileUploadToken();
            // The bytes are written to disk before the task is submitted, so the file exists by
            // the time the task uploads it.
            writeFileToTmpDirInControllerHome(fileData, token);
            JiraRestTask jiraRestTask = new JiraRestTask(JIRA_TASK_TYPE.UPLOAD_ATTACHMENT, asyncResponse, SecurityContext.getCurrent());
            jiraRestTask.setJiraKeyOrId(jiraKeyOrId);
            jiraRestTask.setFileUploadToken(token);
            jiraRestTask.filename = filename;
            call(jiraRestTask);
        } catch (Exception e) {
            asyncResponse.resume(new UiServiceException("Error uploading to controller", false));
            return null;
        }

        return null;
    }

    @POST
    @Path("oauthconfig/create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public JiraOAuthConfig createJiraOAuthConfig(JiraOAuthConfig dto,
                                                 @Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask =
                new JiraRestTask(JIRA_TASK_TYPE.OAUTH_CREATE_CONFIG, asyncResponse, SecurityContext.getCurrent());
        // The DTO is handed over as received; create, fetchTemporaryToken and fetchAccessToken all
        // run on the executor under the same timeout.
        jiraRestTask.jiraOAuthConfig = dto;
        call(jiraRestTask);
        return null;

    }

    @GET
    @Path("oauthconfig/get")
    @Produces(MediaType.APPLICATION_JSON)
    public JiraOAuthConfig getJiraOAuthConfig() throws ServerException {
        try {
            // Runs synchronously. Only ServerException is wrapped; it is logged without its stack
            // trace and rethrown with the original as cause.
            return oAuthConfigClient.getJiraOAuthConfig();
        } catch (ServerException e) {
            String message = "Error getting Jira oauth config";
            logger.log(Level.SEVERE, logIDPrefix + message);
            throw new InternalServerException(message, e);
        }
    }

    @POST
    @Path("oauthconfig/update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        try {
            return oAuthConfigClient.updateJiraOAuthConfig(dto);
        } catch (ServerException e) {
            String message = "Error updating Jira oauth config";
            logger.log(Level.SEVERE, logIDPrefix + message);
            throw new InternalServerException(message, e);
        }
    }

    @GET
    @Path("oauthconfig/delete")
    public void deleteOAuthConfig() throws ServerException {
        try {
            oAuthConfigClient.deleteJiraOAuthConfig();
        } catch (Exception e) {
            // The tagged message goes to the log, while the client sees a shorter generic message.
            // Any exception type is wrapped here, unlike get and update.
            String message = logIDPrefix + "Error deleting oauth config";
            logger.log(Level.SEVERE, message);
            throw new InternalServerException("Error deleting configuration.", e);
        }
    }

    @POST
    @Path("oauthconfig/fetchTemporaryToken")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public JiraOAuthConfig fetchTemporaryToken(JiraOAuthConfig dto,
                                               @Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask =
                new JiraRestTask(JIRA_TASK_TYPE.OAUTH_FETCH_TEMP_TOKEN, asyncResponse, SecurityContext.getCurrent());
        jiraRestTask.jiraOAuthConfig = dto;
        call(jiraRestTask);
        return null;
    }

    @POST
    @Path("oauthconfig/fetchAccessToken")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public JiraOAuthConfig fetchAccessToken(JiraOAuthConfig dto,
                                            @Suspended final AsyncResponse asyncResponse) throws ServerException {
        JiraRestTask jiraRestTask =
                new JiraRestTask(JIRA_TASK_TYPE.OAUTH_FETCH_ACCESS_TOKEN, asyncResponse, SecurityContext.getCurrent());
        jiraRestTask.jiraOAuthConfig = dto;
        call(jiraRestTask);
        return null;
    }

    @POST
    @Path("oauthconfig/authorizationUrl")
    @Produces(MediaType.APPLICATION_JSON)
    public String getOAuthAuthorizeTemporaryTokenUrl(JiraOAuthConfig dto) throws ServerException {
        // No wrapping or logging; any exception from the client reaches the caller unchanged.
        return oAuthConfigClient.getAuthorizationUrl(dto);
    }

    private void writeFileToTmpDirInControllerHome(byte[] fileData, String token) throws ServerException {
        // The target file is decided by FileManagerBean from the token alone; an empty array
        // writes an empty file.
        File contents = FileManagerBean.getFileUploadContents(token);
        OutputStream out = null;
        try {
             out = new FileOutputStream(contents);
             out.write(fileData);
        } catch (Exception e) {
             throw new InternalServerException("Error uploading to controller", e);
        } finally {
             if (out != null) {
                 try {
                     out.close();
                 } catch (IOException e) {
                     // A close failure is only logged, so a write that already succeeded still
                     // counts as an upload.
                     logger.log(Level.SEVERE, logIDPrefix + "Error closing stream after uploading to controller", e);
                 }
             }
        }
    }


    /**
     * Holds nothing but its task type, so one instance can serve every concurrent request of that
     * type.
     */
    public static class JiraTimeoutHandler implements TimeoutHandler {
        private final JIRA_TASK_TYPE jiraTaskType;

        public JiraTimeoutHandler(JIRA_TASK_TYPE jiraTaskType) {
            this.jiraTaskType = jiraTaskType;
        }

        public void handleTimeout(AsyncResponse asyncResponse) {
            // {0} is filled from jiraTaskType by java.util.logging's message formatting.
            logger.log(Level.SEVERE, logIDPrefix + "JIRA task {0} timed out", jiraTaskType);
            asyncResponse.resume(new UiServiceException("JIRA task timed out " + jiraTaskType, true));
        }
    }

    // one shared timeout handler per task type
    public static final Map<JIRA_TASK_TYPE, JiraTimeoutHandler> jiraTimeoutHandlersMap = new HashMap<JIRA_TASK_TYPE, JiraTimeoutHandler>();
    static {
        // Built once at class initialisation with one handler per enum value, so the lookup in the
        // JiraRestTask constructor never returns null for a known type.
        for (JIRA_TASK_TYPE jiraTaskType : JIRA_TASK_TYPE.values()) {
            jiraTimeoutHandlersMap.put(jiraTaskType, new JiraTimeoutHandler(jiraTaskType));
        }
    }

    /**
     * The returned Future is dropped, so any result or error has to reach the client through the
     * task's own AsyncResponse.
     */
    private static void call(Callable c) throws ServerException {
        JiraExecutorServiceHelper.JIRA_REST_TASK_EXECUTOR.submit(c);
    }

    /**
     * Non-static so it can use the enclosing service's clients and its upgradeUserContext and
     * resetUpgradedUserContext methods. One instance serves one request; the endpoint that created
     * it is its only writer until submission.
     */
    public class JiraRestTask implements Callable<Void> {
        private final JIRA_TASK_TYPE jiraTaskType;
        private final AsyncResponse asyncResponse;
        /**
         * Which of these fields are read depends on jiraTaskType, for example UPLOAD_ATTACHMENT
         * reads all three strings and GET_JIRA reads only jiraKeyOrId; unused ones stay null.
         */
        private String jiraKeyOrId, fileUploadToken, filename;
        private Long[] ids;
        private JiraOAuthConfig jiraOAuthConfig;
        private String projectKey;
        private SecurityContext sc;
        private SharedAccess sharedAccess;

        // Jira Base URL used for validating Jira instances
        private String jiraBaseUrl;

        /**
         * Called on the request thread, so the timeout starts counting before the task is even
         * queued; time spent waiting in the executor counts against it.
         */
        public JiraRestTask(JIRA_TASK_TYPE jiraTaskType, AsyncResponse asyncResponse, SecurityContext sc) {
            this.jiraTaskType = jiraTaskType;
            this.asyncResponse = asyncResponse;
            this.sc = sc;
            // 300 seconds is five minutes; after that the handler resumes the response with an
            // error, whatever the task is still doing.
            this.asyncResponse.setTimeout(300, TimeUnit.SECONDS);
            this.asyncResponse.setTimeoutHandler(jiraTimeoutHandlersMap.get(jiraTaskType));

        }

        public void setFileUploadToken(String token) {
            fileUploadToken = token;
        }

        public void setJiraKeyOrId(String keyOrId) {
            jiraKeyOrId = keyOrId;
        }

        public void setSharedAccess(SharedAccess sharedAccess) {
            this.sharedAccess = sharedAccess;
        }

        // This should handle all error conditions in order to signal the client even if something goes wrong outside
        // the result scenarios below
        public Void call() {
            boolean upgradeUserContextCalled = false;

            try {
                upgradeUserContextCalled = upgradeUserContext(sharedAccess);
                // Installs the caller's identity on this worker thread; the finally block puts
                // back the default context so the next task on this thread does not inherit it.
                SecurityContext.setCurrent(sc);
                // Each branch catches its own failures and resumes with a UiServiceException, so
                // one failing Jira call still answers the client instead of falling to the outer
                // catch.
                switch (jiraTaskType) {
                    case VALIDATE_JIRA_URL:
                        try {
                            JiraUrlValidator jiraUrlValidator = jiraClient.validateJiraBaseUrl(jiraBaseUrl);
                            asyncResponse.resume(jiraUrlValidator);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, logIDPrefix + "Error validating JIRA URL", e);
                            asyncResponse.resume(new UiServiceException("Error validating JIRA URL, " + e.getMessage(), true));
                        }
                        break;
                    case VALIDATE_CONFIG:
                        try {
                            String response = jiraClient.validateConfig();
                            asyncResponse.resume(response);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, logIDPrefix + "Error validating JIRA integration", e);
                            asyncResponse.resume(new UiServiceException("Error validating JIRA integration, " + e.getMessage(), true));
                        }
                        break;
                    case GET_JIRA_FIELDS_BY_TYPE:
                        try {
                            Map<String,NameValuePair[]> fieldsMap = new HashMap<String,NameValuePair[]>();
                            // The client must return at least three rows: rows 0, 1 and 2 become
                            // "user", "date" and "detail". A shorter result throws
                            // ArrayIndexOutOfBoundsException, which the catch below turns into an
                            // error reply.
                            NameValuePair[][] nvps = jiraClient.getJiraFieldsByType(jiraKeyOrId);
                            fieldsMap.put("user", nvps[0]);
                            fieldsMap.put("date", nvps[1]);
                            fieldsMap.put("detail", nvps[2]);
                            asyncResponse.resume(fieldsMap);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, logIDPrefix + "Error in fetching JIRA fields by type", e);
                            asyncResponse.resume(new UiServiceException("Error in fetching jira fields by type " + e.getMessage(), true));
                        }

                        break;
                    case GET_JIRA_FIELDS:
                        try {
                            NameValuePair[] response = jiraClient.getJiraFields(jiraKeyOrId);
                            asyncResponse.resume(response);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, logIDPrefix + "Error in fetching JIRA fields", e);
                            asyncResponse.resume(new UiServiceException("Error in fetching JIRA fields " + e.getMessage(), true));
                        }
                        break;
                    case GET_JIRA:
                        try {
                            String response = jiraClient.getJira(jiraKeyOrId);
                            asyncResponse.resume(response);
                        } catch (HttpResponseException hrex) {
                            // A 404 for the issue is answered with an empty string and not logged,
                            // so the UI sees a missing issue as no data rather than a failure.
                            if (hrex.getStatusCode() == 404) {
                                asyncResponse.resume("");
                                // Leaves the switch directly, skipping the error reply that other
                                // HTTP statuses get.
                                break;
                            }

                            logger.log(Level.SEVERE, logIDPrefix + "Error fetching JIRA " + jiraKeyOrId, hrex);
                            asyncResponse.resume(new UiServiceException("Error fetching JIRA " + jiraKeyOrId + hrex.getMessage(), true));
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, logIDPrefix + "Error fetching JIRA " + jiraKeyOrId, e);
                            asyncResponse.resume(new UiServiceException("Error fetching JIRA " + jiraKeyOrId +
                                    e.getMessage(), true));
                        }
                        break;
                    case UPLOAD_ATTACHMENT:
                        try {
                            // The client reads the bytes saved under fileUploadToken by
                            // writeFileToTmpDirInControllerHome; filename is the name from the
                            // form.
                            String response = jiraClient.uploadJiraAttachment(fileUploadToken, jiraKeyOrId, filename);
                            asyncResponse.resume(response);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, logIDPrefix + "Error uploading attachment to JIRA", e);
                            asyncResponse.resume(new UiServiceException("Error uploading attachment to JIRA, " + e.getMessage(), true));
                        }
                        break;
                    case BULK_LOAD_BY_JIRA_ID:
                        try {
                            JiraSummary[] jiraSummaries = jiraClient.getJiraSummaries(ids);
                            asyncResponse.resume(jiraSummaries);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, logIDPrefix + "Error fetching JIRA summaries in bulk", e);
                            asyncResponse.resume(new UiServiceException("Error fetching JIRA summaries in bulk, " + e.getMessage(), true));

                        }
                        break;
                    case OAUTH_CREATE_CONFIG:
                        try {
                            // Only ServerException becomes an error reply here; any other
                            // exception reaches the outer catch, and the finally then cancels the
                            // request.
                            asyncResponse.resume(oAuthConfigClient.createJiraOAuthConfig(jiraOAuthConfig));
                        } catch (ServerException e) {
                            logger.log(Level.SEVERE, "ID000321 Error creating JIRA OAuth configuration", e);
                            asyncResponse.resume(new UiServiceException("Error creating JIRA OAuth configuration, " + e.getMessage(), true));
                        }
                        break;
                    case OAUTH_FETCH_TEMP_TOKEN:
                        try {
                            asyncResponse.resume(oAuthConfigClient.fetchTemporaryToken(jiraOAuthConfig));
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "ID000321 Error fetching temporary token", e);
                            asyncResponse.resume(new UiServiceException("Error fetching temporary token, " + e.getMessage(), true));
                        }
                        break;
                    case OAUTH_FETCH_ACCESS_TOKEN:
                        try {
                            asyncResponse.resume(oAuthConfigClient.fetchAccessToken(jiraOAuthConfig));
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "ID000321 Error fetching access token", e);
                            asyncResponse.resume(new UiServiceException("Error fetching access token, " + e.getMessage(), true));
                        }
                        break;
                    // The four branches from here on resume with an error but write nothing to the
                    // log.
                    case GET_JIRA_PROJECTS:
                        try {
                            JiraProject[] projects = jiraClient.getJiraProjects();
                            asyncResponse.resume(projects);
                        } catch (Exception e) {
                            asyncResponse.resume(new UiServiceException("Error fetching JIRA projects, " + e.getMessage(), true));
                        }
                        break;
                    case GET_JIRA_ISSUETYPES:
                        try {
                            NameValuePair[] issueTypes = jiraClient.getJiraIssueTypes();
                            asyncResponse.resume(issueTypes);
                        } catch (Exception e) {
                            asyncResponse.resume(new UiServiceException("Error fetching JIRA issue types, " + e.getMessage(), true));
                        }
                        break;
                    case GET_JIRA_PRIORITIES:
                        try {
                            NameValuePair[] priorities = jiraClient.getJiraPriorities();
                            asyncResponse.resume(priorities);
                        } catch (Exception e) {
                            asyncResponse.resume(new UiServiceException("Error fetching JIRA priorities, " + e.getMessage(), true));
                        }
                        break;
                    case GET_JIRA_USERS:
                        try {
                            JiraUser[] jiraUsers = jiraClient.getJiraUsers(projectKey);
                            asyncResponse.resume(jiraUsers);
                        } catch (Exception e) {
                            asyncResponse.resume(new UiServiceException("Error fetching JIRA users, " + e.getMessage(), true));
                        }
                        break;
                }
            } catch (Exception e) {
                // Reached only by exceptions escaping a branch's own catch or thrown by the setup
                // steps; nothing is resumed here, so the client's answer comes from the cancel in
                // finally.
                logger.log(Level.SEVERE, logIDPrefix + "Exception occurred during task execution " + e.getMessage());
                return null;
            } finally {
                // Under JAX-RS, cancel does nothing on a response that was already resumed. It
                // only takes effect when no branch replied, and then sends a 503 instead of
                // leaving the client waiting for the timeout.
                asyncResponse.cancel();
                SecurityContext.reset(SecurityContext.getDefaultSecurityContext());
                // Runs last and only if the earlier upgrade reported that it happened, matching
                // the pattern in getJiraUrls.
                resetUpgradedUserContext(upgradeUserContextCalled);
            }
            return null;
        }
    }
}
