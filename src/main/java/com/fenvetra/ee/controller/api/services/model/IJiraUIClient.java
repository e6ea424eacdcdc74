/*
 * Declares a client that the controller UI uses to reach a Jira issue tracker. It offers plain get
 * and post calls on a URI string that return raw strings, and typed lookups for issues, fields,
 * summaries, projects, issue types, priorities and users. It also declares config and base-URL
 * checks and an attachment upload. Most methods declare NoSuchAlgorithmException and
 * InvalidKeySpecException alongside IOException and ServerException, so callers must handle
 * key-spec and algorithm failures as well as IO and server errors.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.integrations.JiraProject;
import com.fenvetra.ee.controller.api.dto.integrations.JiraSummary;
import com.fenvetra.ee.controller.api.dto.integrations.JiraUrlValidator;
import com.fenvetra.ee.controller.api.dto.integrations.JiraUser;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

@AS3CodeGen(exclude=true)
public interface IJiraUIClient {
    /**
     * The two URL getters declare only ServerException, with none of the security or IO
     * exceptions.
     */
    public String getJiraBrowseUrl() throws ServerException;

    public String getJiraProjectUrl() throws ServerException;

    /**
     * Takes a URI string and returns the result as a String rather than a typed object.
     */
    public String get(String uri) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
            ServerException;

    /**
     * Declares the same four exceptions as get, with an extra data string.
     */
    public String post(String uri, String data) throws NoSuchAlgorithmException, InvalidKeySpecException,
            IOException, ServerException;

    /**
     * The only method here that declares no checked exception. It returns a JiraUrlValidator.
     */
    public JiraUrlValidator validateJiraBaseUrl(String url);

    public String validateConfig() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
            ServerException;

    /**
     * One String parameter accepts either an issue key or an id.
     */
    public String getJira(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
            ServerException;

    public NameValuePair[] getJiraFields(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException,
            IOException, ServerException;

    /**
     * Returns a two-level array, whereas getJiraFields returns a flat one for the same groupName.
     */
    public NameValuePair[][] getJiraFieldsByType(String groupName) throws NoSuchAlgorithmException,
            InvalidKeySpecException, IOException, ServerException;

    public JiraSummary getJiraSummary(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException,
            IOException, ServerException;

    /**
     * Takes boxed Long issues, so null elements compile.
     */
    public JiraSummary[] getJiraSummaries(Long[] jiraIssues) throws NoSuchAlgorithmException,
            InvalidKeySpecException, IOException, ServerException;

    public JiraProject[] getJiraProjects() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
            ServerException;

    public NameValuePair[] getJiraIssueTypes() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
            ServerException;

    public NameValuePair[] getJiraPriorities() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
            ServerException;

    /**
     * The query is a free String passed through with no typed filter.
     */
    public JiraUser[] getJiraUsers(String query) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
            ServerException;

    /**
     * Takes only the key, file name and content type, with no byte content parameter.
     */
    public String uploadJiraAttachment(String key, String filename, String contentType) throws ServerException,
            IOException, InvalidKeySpecException, NoSuchAlgorithmException;

}
