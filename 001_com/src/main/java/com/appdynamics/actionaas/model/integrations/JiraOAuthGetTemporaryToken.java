package com.appdynamics.actionaas.model.integrations;

import com.google.api.client.auth.oauth.OAuthCredentialsResponse;

public interface JiraOAuthGetTemporaryToken {

    OAuthCredentialsResponse execute();
}
