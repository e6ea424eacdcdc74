/*
 * Holds the OAuth 1.0a state of a Jira integration: the consumer key and RSA key pair, the
 * temporary request token with its verifier, and the access token. There are no setters, so the
 * full constructor fixes every field, while the empty one leaves all of them null. JiraClientImpl
 * signs each REST request with the consumer key, the access token and the private key.
 */
package com.appdynamics.actionaas.model.integrations;

public class JiraOAuthParameters implements JiraAuthParameters {
    private String jiraBaseUrl;
    private String consumerKey;
    /**
     * This is base64 PKCS#8 text, which JiraOAuthTokenFactory.getSigner decodes. A malformed value
     * surfaces as a GeneralSecurityException when JiraClientImpl builds its request factory.
     */
    private String rsaPrivateKey;
    private String rsaPublicKey;
    private String requestToken;
    private String verificationSecret;
    /**
     * JiraClientImpl sends this as the OAuth token on every signed request.
     */
    private String accessToken;

    public JiraOAuthParameters() {
    }

    public JiraOAuthParameters(String jiraBaseUrl, String consumerKey, String rsaPrivateKey, String rsaPublicKey,
                               String requestToken, String verificationSecret, String accessToken) {
        this.jiraBaseUrl = jiraBaseUrl;
        this.consumerKey = consumerKey;
        this.rsaPrivateKey = rsaPrivateKey;
        this.rsaPublicKey = rsaPublicKey;
        this.requestToken = requestToken;
        this.verificationSecret = verificationSecret;
        this.accessToken = accessToken;
    }

    public String getJiraBaseUrl() {
        return jiraBaseUrl;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getRsaPrivateKey() {
        return rsaPrivateKey;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public String getVerificationSecret() {
        return verificationSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
