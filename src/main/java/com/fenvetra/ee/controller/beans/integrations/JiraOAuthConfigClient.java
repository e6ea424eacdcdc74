/*
 * Client entry points for the account's Jira OAuth configuration, mostly delegating to the config
 * manager, which is fetched once from the global injector when the singleton is built. The setup
 * order is: create the config with freshly generated keys, fetch a temporary request token, send
 * the user to the authorization URL built from that token, then exchange the verification secret
 * for an access token. The token steps reload the stored config instead of using the caller's
 * copy, so the keys and ids they use are the persisted ones.
 */
package com.fenvetra.ee.controller.beans.integrations;

import com.appdynamics.actionaas.model.integrations.JiraOAuthParameters;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.integrations.jira.IJiraOAuthConfigManager;
import com.fenvetra.ee.controller.api.services.model.IJiraOAuthConfigClient;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

@Singleton
public class JiraOAuthConfigClient implements IJiraOAuthConfigClient {

    private final IJiraOAuthConfigManager jiraOAuthConfigManager =
            GuiceEJBInjectorHolder.getInjector().getInstance(IJiraOAuthConfigManager.class);

    /**
     * Copies the DTO's base URL, consumer key, RSA key pair and three token fields into the
     * parameter object that the token requests read; the manager bean calls this for each token
     * exchange.
     */
    public static JiraOAuthParameters getOAuthParameters(JiraOAuthConfig dto) {
        return new JiraOAuthParameters(dto.getJiraBaseUrl(),
                    dto.getConsumerKey(),
                    dto.getRsaPrivateKey(),
                    dto.getRsaPublicKey(),
                    dto.getRequestToken(),
                    dto.getVerificationSecret(),
                    dto.getAccessToken());
    }

    @Override
    public JiraOAuthConfig createJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        // Starts from a config with newly generated RSA and consumer keys; only the base URL, app
        // name and name are taken from the caller.
        JiraOAuthConfig jiraOAuthConfig = jiraOAuthConfigManager.initializeJiraOAuthConfig();
        jiraOAuthConfig.setJiraBaseUrl(dto.getJiraBaseUrl());
        jiraOAuthConfig.setJiraAppName(dto.getJiraAppName());
        jiraOAuthConfig.setName(dto.getName());
        return jiraOAuthConfigManager.createJiraOAuthConfig(jiraOAuthConfig);
    }

    @Override
    public JiraOAuthConfig getJiraOAuthConfig() throws ServerException {
        return jiraOAuthConfigManager.getJiraOAuthConfig();
    }

    @Override
    public JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        return jiraOAuthConfigManager.updateJiraOAuthConfig(dto);
    }

    @Override
    public JiraOAuthConfig resetJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        return jiraOAuthConfigManager.resetJiraOAuthConfig(dto);
    }

    @Override
    public void deleteJiraOAuthConfig() throws ServerException {
        jiraOAuthConfigManager.deleteJiraOAuthConfig();
    }

    @Override
    public JiraOAuthConfig fetchTemporaryToken(JiraOAuthConfig dto) throws ServerException, NoSuchAlgorithmException, IOException, InvalidKeySpecException {
        JiraOAuthConfig jiraOAuthConfig = jiraOAuthConfigManager.getJiraOAuthConfig();
        return jiraOAuthConfigManager.getAndAuthorizeTemporaryTokenForJira(jiraOAuthConfig);
    }

    @Override
    public JiraOAuthConfig fetchAccessToken(JiraOAuthConfig dto) throws ServerException, NoSuchAlgorithmException, IOException, InvalidKeySpecException {
        // need to get actual entity
        JiraOAuthConfig jiraOAuthConfig = jiraOAuthConfigManager.getJiraOAuthConfig();
        // Only the verification secret comes from the caller; the manager exchanges it together
        // with the stored request token.
        jiraOAuthConfig.setVerificationSecret(dto.getVerificationSecret());
        jiraOAuthConfig = jiraOAuthConfigManager.getAccessTokenForJira(jiraOAuthConfig);
        return jiraOAuthConfig;
    }

    @Override
    public String getAuthorizationUrl(JiraOAuthConfig dto) {
        // For example, base URL B gives B + "/plugins/servlet/oauth/authorize", and the request
        // token is added as the oauth_token query parameter when the URL is rendered.
        String authorizationUrl = dto.getJiraBaseUrl() + "/plugins/servlet/oauth/authorize";
        OAuthAuthorizeTemporaryTokenUrl authorizationURL = new OAuthAuthorizeTemporaryTokenUrl(authorizationUrl);
        authorizationURL.temporaryToken = dto.getRequestToken();
        return authorizationURL.toString();
    }

}
