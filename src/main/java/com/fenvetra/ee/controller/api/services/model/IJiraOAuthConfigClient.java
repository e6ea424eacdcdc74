/*
 * Contract for a single JiraOAuthConfig: no method takes an id, so create, read, update, reset and
 * delete all act on the one stored configuration, and it also runs the token exchange steps.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public interface IJiraOAuthConfigClient
{
    JiraOAuthConfig createJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException;

    void deleteJiraOAuthConfig() throws ServerException;

    /**
     * Both token fetches also declare key-spec, algorithm and I/O exceptions from java.security
     * and java.io, which callers must handle beside ServerException.
     */
    JiraOAuthConfig fetchAccessToken(JiraOAuthConfig dto) throws ServerException, NoSuchAlgorithmException, IOException, InvalidKeySpecException;

    JiraOAuthConfig fetchTemporaryToken(JiraOAuthConfig dto) throws ServerException, NoSuchAlgorithmException, IOException, InvalidKeySpecException;

    String getAuthorizationUrl(JiraOAuthConfig dto);

    JiraOAuthConfig getJiraOAuthConfig() throws ServerException;

    JiraOAuthConfig resetJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException;

    JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException;
}
