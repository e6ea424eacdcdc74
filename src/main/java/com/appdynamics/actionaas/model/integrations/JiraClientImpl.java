/*
 * Sends JSON requests to a Jira REST API and returns the response body as text. Each call builds a
 * full URL, gets a request factory that signs with OAuth when the parameters are
 * JiraOAuthParameters, builds and configures the request, adds basic authentication for
 * JiraBasicAuthParameters, and runs it through execute. execute turns any non-2xx status into an
 * IllegalStateException that carries the body. The three public request methods differ in how
 * failures reach the caller: as an unchecked exception, as a ServerException, or as an empty
 * Optional.
 */
package com.appdynamics.actionaas.model.integrations;

import com.appdynamics.actionaas.exceptions.ServerException;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the REST API of a Jira server, signed with OAuth (RSA-SHA1, the account's access token)
 * or with basic authentication, as the account's Jira integration is configured.
 */
@Singleton
public class JiraClientImpl implements JiraClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraClientImpl.class);

    /**
     * getJiraUrl replaces this token in a relative URL with the issue key or id. It is
     * package-private, so code in the same package can build relative URLs with it.
     */
    static final String ISSUE_KEY_PLACEHOLDER = "{issueKey}";
    private static final String JSON = "application/json";
    /**
     * configure uses this value for both the connect timeout and the read timeout, which gives 30
     * seconds each.
     */
    private static final int TIMEOUT_MILLIS = 30_000;

    /**
     * This one transport is created once and shared by every request of this instance.
     */
    private final HttpTransport transport = new NetHttpTransport();

    @Override
    public String handleRequestInternal(JiraAuthParameters authParamters, HTTP_REQUEST_METHOD method, String relativeUrl,
                                        String jiraKeyOrId, String postBody) {
        // The URL is built first so that both execute and the exception message can name it. For
        // example, base "host/", relative URL "rest/api/2/issue/{issueKey}" and key "ABC-1" give
        // "host/rest/api/2/issue/ABC-1".
        String url = getJiraUrl(authParamters.getJiraBaseUrl(), relativeUrl, jiraKeyOrId);
        try {
            // For OAuth parameters the factory carries the signer, while authenticate acts only on
            // basic parameters, so exactly one of the two steps applies credentials. Neither step
            // applies credentials for any other parameter type.
            HttpRequest request = buildRequest(getRequestFactory(authParamters), method, url, postBody);
            authenticate(request, authParamters);
            return execute(request, method, url);
        } catch (IOException | GeneralSecurityException e) {
            // The IllegalStateException that execute throws for a non-2xx answer is not caught
            // here and reaches the caller as it is; only I/O and key errors are wrapped.
            throw new IllegalStateException("Jira request " + method + " " + url + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public String handleRequestNoAuth(HTTP_REQUEST_METHOD method, String url, String postBody) throws ServerException {
        try {
            // The factory has no initializer, so the request carries no signature and no
            // Authorization header. The url is used as given and is not passed through getJiraUrl.
            HttpRequest request = buildRequest(transport.createRequestFactory(), method, url, postBody);
            return execute(request, method, url);
        } catch (IOException e) {
            throw new ServerException("Jira request " + method + " " + url + " failed", e);
        } catch (IllegalStateException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * The URL is the base URL followed by the relative URL, whose {issueKey} placeholder takes the
     * issue key or id.
     */
    @Override
    public String getJiraUrl(String jiraBaseUrl, String url, String jiraKeyOrId) {
        // The base is trimmed and every trailing slash is removed, so " host// " becomes "host". A
        // null base gives an empty prefix.
        String base = jiraBaseUrl == null ? "" : jiraBaseUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String path = url == null ? "" : url;
        if (path.contains(ISSUE_KEY_PLACEHOLDER)) {
            // Every occurrence of the placeholder is replaced. A null key removes it, so
            // "issue/{issueKey}" becomes "issue/".
            path = path.replace(ISSUE_KEY_PLACEHOLDER, jiraKeyOrId == null ? "" : jiraKeyOrId);
        }
        // Exactly one slash joins the base and the path, so "rest/api" becomes "/rest/api". A path
        // that already starts with "/", or a query starting with "?", is appended as it is. An
        // empty path leaves the base alone.
        if (!path.isEmpty() && !path.startsWith("/") && !path.startsWith("?")) {
            path = "/" + path;
        }
        return base + path;
    }

    /**
     * Attaches the file to the issue of the URL.
     *
     * @return the Jira answer; empty when the upload failed
     */
    @Override
    public Optional<String> handleFileUploadRequest(JiraAuthParameters authParamters, String url, File fileUploadContents, String filename) {
        try {
            // The body is multipart/form-data with a fixed boundary, and it holds one part that
            // contains the file as an octet stream.
            MultipartContent content = new MultipartContent().setMediaType(
                    new com.google.api.client.http.HttpMediaType("multipart/form-data").setParameter("boundary", "__jira_attachment__"));
            MultipartContent.Part part = new MultipartContent.Part(new FileContent("application/octet-stream", fileUploadContents));
            // The part is named "file", and the filename is placed between quotes in the header
            // exactly as given.
            part.setHeaders(new HttpHeaders().set("Content-Disposition",
                    String.format("form-data; name=\"file\"; filename=\"%s\"", filename)));
            content.addPart(part);

            // The url is used as given, not built by getJiraUrl, so it must already be a full URL
            // that points at the issue's attachment resource.
            HttpRequest request = getRequestFactory(authParamters).buildPostRequest(new GenericUrl(url), content);
            // Without this no-check token header, Jira refuses attachment uploads.
            request.getHeaders().set("X-Atlassian-Token", "no-check");
            // This request is not built by buildRequest, so configure must be called here.
            // Otherwise it would get the default timeouts, and a non-2xx answer would throw inside
            // the library instead of reaching execute's check.
            configure(request);
            authenticate(request, authParamters);
            return Optional.of(execute(request, HTTP_REQUEST_METHOD.POST, url));
        } catch (IOException | GeneralSecurityException | IllegalStateException e) {
            LOGGER.warn("Failed to upload {} to Jira at {}", filename, url, e);
            return Optional.empty();
        }
    }

    private HttpRequestFactory getRequestFactory(JiraAuthParameters authParameters) throws GeneralSecurityException {
        // The factory's initializer attaches these parameters to each request, which signs it with
        // RSA-SHA1 when it executes. The signer is rebuilt from the key text on every call, so a
        // malformed key throws GeneralSecurityException here, before any request is built.
        if (authParameters instanceof JiraOAuthParameters) {
            JiraOAuthParameters oAuth = (JiraOAuthParameters) authParameters;
            OAuthParameters parameters = new OAuthParameters();
            parameters.consumerKey = oAuth.getConsumerKey();
            parameters.token = oAuth.getAccessToken();
            parameters.signer = JiraOAuthTokenFactory.getSigner(oAuth.getRsaPrivateKey());
            return transport.createRequestFactory(parameters);
        }
        return transport.createRequestFactory();
    }

    /**
     * This adds a Basic Authorization header; for any other parameter type it adds nothing.
     */
    private static void authenticate(HttpRequest request, JiraAuthParameters authParameters) {
        if (authParameters instanceof JiraBasicAuthParameters) {
            JiraBasicAuthParameters basic = (JiraBasicAuthParameters) authParameters;
            request.getHeaders().setBasicAuthentication(basic.getUsername(), basic.getPassword());
        }
    }

    private static HttpRequest buildRequest(HttpRequestFactory factory, HTTP_REQUEST_METHOD method, String url, String postBody)
            throws IOException {
        GenericUrl genericUrl = new GenericUrl(url);
        HttpRequest request;
        if (method == HTTP_REQUEST_METHOD.POST) {
            // A null body is sent as an empty JSON-typed body rather than causing a failure.
            HttpContent content = ByteArrayContent.fromString(JSON, postBody == null ? "" : postBody);
            request = factory.buildPostRequest(genericUrl, content);
        } else {
            request = factory.buildGetRequest(genericUrl);
        }
        // Accept is set to JSON for both methods, while the content type is set only on POST.
        request.getHeaders().setAccept(JSON);
        configure(request);
        return request;
    }

    private static void configure(HttpRequest request) {
        request.setConnectTimeout(TIMEOUT_MILLIS);
        request.setReadTimeout(TIMEOUT_MILLIS);
        // This keeps non-2xx answers from throwing inside the library, so execute can read the
        // body and put it into its own exception message.
        request.setThrowExceptionOnExecuteError(false);
    }

    private static String execute(HttpRequest request, HTTP_REQUEST_METHOD method, String url) throws IOException {
        HttpResponse response = request.execute();
        try {
            // The whole body is read into memory as UTF-8 before the status is checked, so error
            // bodies end up in the exception text. A response with no content gives an empty
            // string.
            String body = new String(response.getContent() == null ? new byte[0] : response.getContent().readAllBytes(), StandardCharsets.UTF_8);
            if (!response.isSuccessStatusCode()) {
                throw new IllegalStateException("Jira answered " + response.getStatusCode() + " to " + method + " " + url + ": " + body);
            }
            return body;
        } finally {
            // This runs on success and on the status exception alike, so the connection is
            // released in both cases.
            response.disconnect();
        }
    }
}
