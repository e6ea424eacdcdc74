/*
 * The contract for Jira REST calls: authenticated JSON requests by relative URL with issue-key
 * substitution, unauthenticated requests by full URL, URL building, and file attachment uploads
 * that report failure as an empty Optional.
 */
package com.appdynamics.actionaas.model.integrations;

import com.appdynamics.actionaas.exceptions.ServerException;
import java.io.File;
import java.util.Optional;

public interface JiraClient {
    enum HTTP_REQUEST_METHOD {
        GET, POST
    }

    String handleRequestInternal(JiraAuthParameters authParamters, HTTP_REQUEST_METHOD method, String relativeUrl, String jiraKeyOrId, String postBody);

    String handleRequestNoAuth(HTTP_REQUEST_METHOD method, String url, String postBody) throws ServerException;

    String getJiraUrl(String jiraBaseUrl, String url, String jiraKeyOrId);

    Optional<String> handleFileUploadRequest(JiraAuthParameters authParamters, String url, File fileUploadContents, String filename);
}
