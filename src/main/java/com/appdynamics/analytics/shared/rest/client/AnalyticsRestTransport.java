/*
 * Sends each call as one blocking HTTP request to a fixed scheme, host and port. The constructor
 * builds a single HttpClient carrying the timeouts and an optional proxy. execute builds the URI
 * from a path and the non-null query parameters, adds a JSON Accept header and Basic credentials
 * when an account name is given, writes the body, and returns the reply text or throws. Error
 * statuses become RestException subclasses through toRestException, and I/O failures become
 * ClientException. read and toJson convert with the shared OBJECT_MAPPER, which callers also use
 * to build collection types.
 */
package com.appdynamics.analytics.shared.rest.client;

import com.appdynamics.analytics.client.common.exceptions.BadRequestRestException;
import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.ConflictRestException;
import com.appdynamics.analytics.client.common.exceptions.ForbiddenRestException;
import com.appdynamics.analytics.client.common.exceptions.NotFoundRestException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends JSON requests to the analytics event service, authenticating with the account name and
 * access key, and turns error statuses into RestExceptions.
 */
public class AnalyticsRestTransport implements Closeable {

    /**
     * Joda dates (the XLM configurations' start date and metadata times) are written and read with
     * the Joda module: Jackson refuses them without it.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .registerModule(new JodaModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Scheme, host and port are fixed per instance, so every request of this transport goes to the
     * same origin, whatever path is given.
     */
    private final String scheme;
    private final String host;
    private final int port;
    /**
     * One client serves every call, both from the caller's thread and from the worker threads of
     * DefaultAnalyticsClient. close releases it.
     */
    private final CloseableHttpClient httpClient;

    public AnalyticsRestTransport(String scheme, String host, int port, String proxyHost, Integer proxyPort,
                                  String proxyUsername, String proxyPassword, int socketTimeoutMillis,
                                  int connectionTimeoutMillis) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        // Both timeouts are in milliseconds. In HttpClient a value of 0 means no timeout, so a 0
        // socket timeout waits on a silent server forever.
        RequestConfig.Builder requestConfig = RequestConfig.custom()
                .setSocketTimeout(socketTimeoutMillis)
                .setConnectTimeout(connectionTimeoutMillis);
        // useSystemProperties lets JVM settings such as the standard proxy and SSL properties
        // apply when no proxy is configured below.
        HttpClientBuilder builder = HttpClients.custom().useSystemProperties();
        // An explicit proxy is used only when the host is non-empty and a port is given. For
        // example, proxyHost "" or a null proxyPort leaves the request config without a proxy.
        if (proxyHost != null && !proxyHost.isEmpty() && proxyPort != null) {
            requestConfig.setProxy(new HttpHost(proxyHost, proxyPort));
            // Proxy credentials are set only with a non-empty username. They are scoped to that
            // proxy host and port, and the password may be null.
            if (proxyUsername != null && !proxyUsername.isEmpty()) {
                CredentialsProvider credentials = new BasicCredentialsProvider();
                credentials.setCredentials(new AuthScope(proxyHost, proxyPort),
                        new UsernamePasswordCredentials(proxyUsername, proxyPassword));
                builder.setDefaultCredentialsProvider(credentials);
            }
        }
        // The request config becomes the default for every request this client sends, so the
        // timeouts and proxy apply to all calls.
        this.httpClient = builder.setDefaultRequestConfig(requestConfig.build()).build();
    }

    /**
     * @param method      GET, POST, PUT, PATCH or DELETE
     * @param path        the path, its segments already encoded
     * @param queryParams query parameters; null values are left out
     * @param body        the request body, written as JSON unless it is a String; null for none
     * @return the response body, or null when it is empty
     */
    public String execute(String method, String accountName, String accessKey, String path,
                          Map<String, ?> queryParams, Object body) {
        // newRequest rejects any method other than the five upper-case names, for example "get",
        // before any header is set.
        HttpRequestBase request = newRequest(method, buildUri(path, queryParams));
        request.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
        if (accountName != null) {
            // A null access key becomes an empty password, so account "acct" with no key sends the
            // Base64 of "acct:". With a null account name, no Authorization header is added at
            // all.
            String credentials = accountName + ":" + (accessKey == null ? "" : accessKey);
            request.setHeader(HttpHeaders.AUTHORIZATION, "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // Only POST, PUT and PATCH requests can take a body. Giving a body with GET or DELETE
        // fails the cast with ClassCastException. String bodies are sent unchanged, and anything
        // else is serialized to JSON first.
        if (body != null) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(
                    new StringEntity(body instanceof String ? (String) body : toJson(body), ContentType.APPLICATION_JSON));
        }
        // try-with-resources closes the response after the body has been read, which releases the
        // connection back to the client.
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // The reply is read fully into a String. UTF-8 is used only when the reply declares no
            // charset.
            String text = entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            // Any status outside 200 to 299 is an error, including 3xx. The body text is passed
            // along so that the server's message reaches the exception.
            if (status < 200 || status >= 300) {
                throw toRestException(status, text);
            }
            // An empty body, as with a 204 reply, gives null. Callers and read treat null as "no
            // content".
            return text == null || text.isEmpty() ? null : text;
        } catch (IOException e) {
            // Connection failures, timeouts and body read errors arrive here as IOException and
            // are wrapped with the method and URI. The RestException thrown above is not an
            // IOException, so it passes through.
            throw new ClientException(method + " " + request.getURI() + " failed", e);
        }
    }

    /**
     * Null input gives null, which matches execute's null for empty replies, so read(execute(...))
     * yields null instead of failing on an empty reply.
     */
    public <T> T read(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new ClientException("Cannot read response as " + type.getName(), e);
        }
    }

    /**
     * Same as the Class form, for generic types such as List of T that a plain Class cannot
     * express.
     */
    public <T> T read(String json, JavaType type) {
        if (json == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new ClientException("Cannot read response as " + type, e);
        }
    }

    /**
     * Used for every non-String body, with the same Joda-aware mapper as reading.
     */
    public String toJson(Object value) {
        try {
            return OBJECT_MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new ClientException("Cannot write request as JSON", e);
        }
    }

    /**
     * Query values are turned to text with String.valueOf, and null values are skipped. For
     * example, {start=null, chunk=true} gives just ?chunk=true. A bad path ends as
     * ClientException.
     */
    private java.net.URI buildUri(String path, Map<String, ?> queryParams) {
        try {
            URIBuilder builder = new URIBuilder().setScheme(scheme).setHost(host).setPort(port).setPath(path);
            if (queryParams != null) {
                for (Map.Entry<String, ?> param : queryParams.entrySet()) {
                    if (param.getValue() != null) {
                        builder.addParameter(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
            }
            return builder.build();
        } catch (java.net.URISyntaxException e) {
            throw new ClientException("Invalid path " + path, e);
        }
    }

    /**
     * Method names are matched exactly and case-sensitively; anything else throws
     * IllegalArgumentException.
     */
    private static HttpRequestBase newRequest(String method, java.net.URI uri) {
        switch (method) {
            case "GET":
                return new HttpGet(uri);
            case "POST":
                return new HttpPost(uri);
            case "PUT":
                return new HttpPut(uri);
            case "PATCH":
                return new HttpPatch(uri);
            case "DELETE":
                return new HttpDelete(uri);
            default:
                throw new IllegalArgumentException("Unsupported method " + method);
        }
    }

    /**
     * The error body is read as a JSON object with optional code and message fields. For example,
     * 400 with {"code":"X","message":"bad"} gives BadRequestRestException("X", "bad"). A JSON
     * array, a missing message or an unparseable body leaves the raw body as the message and the
     * code null.
     */
    private static RestException toRestException(int status, String body) {
        String code = null;
        String message = body;
        if (body != null) {
            try {
                JsonNode error = OBJECT_MAPPER.readTree(body);
                if (error != null && error.isObject()) {
                    code = error.hasNonNull("code") ? error.get("code").asText() : null;
                    message = error.hasNonNull("message") ? error.get("message").asText() : body;
                }
            } catch (IOException e) {
                message = body;
            }
        }
        // Only 400, 403, 404 and 409 get their own exception types. Any other status, such as 401
        // or 500, gives a plain RestException that carries the status code.
        switch (status) {
            case 400:
                return new BadRequestRestException(code, message);
            case 403:
                return new ForbiddenRestException(code, message);
            case 404:
                return new NotFoundRestException(code, message);
            case 409:
                return new ConflictRestException(code, message);
            default:
                return new RestException(status, code, message);
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the shared client. Requests sent through this transport after this point cannot
        // use it.
        httpClient.close();
    }
}
