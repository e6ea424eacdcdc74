/*
 * Both factory methods wrap the library's token request objects behind narrow interfaces, so
 * callers can only call execute(). Each execute() sends a new signed POST to the Jira endpoint
 * built by tokenUrl. getSigner is package-private because JiraClientImpl also uses it to sign REST
 * calls. It accepts only the consumer's private key text, so a malformed key fails when a request
 * is built, before anything is sent.
 */
package com.appdynamics.actionaas.model.integrations;

import com.google.api.client.auth.oauth.OAuthGetAccessToken;
import com.google.api.client.auth.oauth.OAuthGetTemporaryToken;
import com.google.api.client.auth.oauth.OAuthRsaSigner;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Builds the OAuth 1.0a requests of the Jira OAuth dance: the request for a temporary token and
 * the exchange of the authorized temporary token for an access token. Both are signed with RSA-SHA1
 * by the consumer's private key, given as base64 PKCS#8.
 */
public final class JiraOAuthTokenFactory {

    private static final String REQUEST_TOKEN_PATH = "/plugins/servlet/oauth/request-token";
    private static final String ACCESS_TOKEN_PATH = "/plugins/servlet/oauth/access-token";
    /**
     * With an out-of-band callback no redirect target is given, so the verifier for the second
     * step must reach the caller by other means.
     */
    private static final String OUT_OF_BAND_CALLBACK = "oob";

    private JiraOAuthTokenFactory() {
    }

    public static JiraOAuthGetTemporaryToken getTemporaryToken(String jiraBaseUrl, String consumerKey, String privateKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Jira takes the token requests as POST only.
        final OAuthGetTemporaryToken request = new OAuthGetTemporaryToken(tokenUrl(jiraBaseUrl, REQUEST_TOKEN_PATH)) {
            {
                usePost = true;
            }
        };
        request.consumerKey = consumerKey;
        request.signer = getSigner(privateKey);
        request.transport = new NetHttpTransport();
        request.callback = OUT_OF_BAND_CALLBACK;
        // The method reference binds this configured request, so every later execute() reuses the
        // same settings.
        return request::execute;
    }

    public static JiraOAuthGetAccessToken getJiraOAuthGetAccessToken(String jiraBaseUrl, String temporaryToken, String verifier,
            String consumerKey, String privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final OAuthGetAccessToken request = new OAuthGetAccessToken(tokenUrl(jiraBaseUrl, ACCESS_TOKEN_PATH)) {
            {
                usePost = true;
            }
        };
        request.consumerKey = consumerKey;
        request.signer = getSigner(privateKey);
        request.transport = new NetHttpTransport();
        // The exchange needs the temporary token from the first step and the verifier obtained
        // after the user authorized it. It is signed with the same consumer key and private key.
        request.temporaryToken = temporaryToken;
        request.verifier = verifier;
        return request::execute;
    }

    static OAuthRsaSigner getSigner(String privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet, so
        // wrapped key text decodes. The bytes must be an unencrypted PKCS#8 key, and anything else
        // fails with InvalidKeySpecException.
        byte[] encoded = Base64.getMimeDecoder().decode(privateKey);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        OAuthRsaSigner signer = new OAuthRsaSigner();
        signer.privateKey = key;
        return signer;
    }

    private static String tokenUrl(String jiraBaseUrl, String path) {
        // Only one trailing slash is removed, so "base/" joins as "base" plus the path, while
        // "base//" keeps one slash. A null base URL throws NullPointerException.
        String base = jiraBaseUrl.endsWith("/") ? jiraBaseUrl.substring(0, jiraBaseUrl.length() - 1) : jiraBaseUrl;
        return base + path;
    }
}
