/*
 * A one-shot handle that sends the OAuth temporary-token request and returns the parsed
 * credentials.
 */
package com.appdynamics.actionaas.model.integrations;

import com.google.api.client.auth.oauth.OAuthCredentialsResponse;

import java.io.IOException;

public interface JiraOAuthGetTemporaryToken {

    OAuthCredentialsResponse execute() throws IOException;
}
