/*
 * Declares the local EJB contract for one Jira OAuth configuration: set up, create, reset, update,
 * read and delete it, plus two token steps. Only the two token methods also declare
 * NoSuchAlgorithmException, InvalidKeySpecException and IOException, so key handling and I/O
 * failures can arise only there.
 */
package com.fenvetra.ee.controller.api.services.integrations.jira;

import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.ejb.Local;

@Local
public interface IJiraOAuthConfigManager {

    /**
     * As an interface field it is implicitly public, static and final; it holds a path starting
     * with a slash, not a full URL.
     */
    public static final String AUTHORIZATION_URL_SUFFIX = "/plugins/servlet/oauth/authorize";

    public JiraOAuthConfig initializeJiraOAuthConfig() throws ServerException;
    public JiraOAuthConfig createJiraOAuthConfig(JiraOAuthConfig jiraOAuthConfig) throws ServerException;
    public JiraOAuthConfig resetJiraOAuthConfig(JiraOAuthConfig jiraOAuthConfig) throws ServerException;
    public JiraOAuthConfig getAndAuthorizeTemporaryTokenForJira(JiraOAuthConfig jiraOAuthConfig) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException;
    public JiraOAuthConfig getAccessTokenForJira(JiraOAuthConfig jiraOAuthConfig) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException;
    public JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig jiraOAuthConfig) throws ServerException;
    public JiraOAuthConfig getJiraOAuthConfig() throws ServerException;
    /**
     * Unlike getJiraOAuthConfig, this one names the account explicitly by id.
     */
    public JiraOAuthConfig getJiraOAuthConfigForAccount(long accountId) throws ServerException;
    public void deleteJiraOAuthConfig() throws ServerException;
}
