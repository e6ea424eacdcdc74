/*
 * Turns each typed action call into a JSON POST on a remote service and maps the reply back to a
 * typed result. newActionManager returns the one implementation, RemoteActionManager, whose four
 * execute overloads all go through post, which builds one request, sends it with retries and
 * returns the raw reply body. read then parses that body for the two actions that return a value.
 * The manager keeps no per-call state, so one instance can be reused across calls.
 */
package com.appdynamics.actionaas.api;

import com.appdynamics.actionaas.api.v1.ActionManager;
import com.appdynamics.actionaas.exceptions.ServerException;
import com.appdynamics.actionaas.model.ActionContext;
import com.appdynamics.actionaas.model.ActionEnum;
import com.appdynamics.actionaas.model.CustomActionExecutionContext;
import com.appdynamics.actionaas.model.CustomEmailActionExecutionContext;
import com.appdynamics.actionaas.model.HttpActionExecutionContext;
import com.appdynamics.actionaas.model.HttpActionHeader;
import com.appdynamics.actionaas.model.HttpActionResponse;
import com.appdynamics.actionaas.model.NotificationActionExecutionContext;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/**
 * Builds clients of a remote action service. A client posts the action's execution context as JSON
 * to &lt;uri&gt;/v1/actions/&lt;action&gt;, with the request id and the service ACL token as headers, and
 * reads the action's result from the JSON reply. A failed call is tried again up to the given
 * number of retries; an answer of 4xx is not retried.
 */
public final class ActionManagerFactory {

    /**
     * Sent only when the context carries a non-null request id.
     */
    static final String REQUEST_ID_HEADER = "X-Request-ID";
    /**
     * Sent only when the token is non-null and non-empty.
     */
    static final String ACL_TOKEN_HEADER = "X-Acl-Token";

    /**
     * Not instantiable; callers go through newActionManager.
     */
    private ActionManagerFactory() {
    }

    public static ActionManager newActionManager(String uri, int readTimeoutMillis, int maxRetry, String aclToken) {
        return new RemoteActionManager(uri, readTimeoutMillis, maxRetry, aclToken);
    }

    private static final class RemoteActionManager implements ActionManager {

        /**
         * Shared by every manager; it accepts contexts with no serializable properties and replies
         * carrying fields the result types lack.
         */
        private static final ObjectMapper MAPPER = new ObjectMapper()
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        private final String baseUri;
        private final Duration readTimeout;
        private final int maxRetry;
        private final String aclToken;
        private final HttpClient client;

        private RemoteActionManager(String uri, int readTimeoutMillis, int maxRetry, String aclToken) {
            this.baseUri = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
            // Zero or negative falls back to 30 seconds; this one duration is used both as the
            // connect timeout and as each request's timeout.
            this.readTimeout = Duration.ofMillis(readTimeoutMillis > 0 ? readTimeoutMillis : 30_000);
            // A negative count is treated as 0, which still leaves one attempt.
            this.maxRetry = Math.max(0, maxRetry);
            this.aclToken = aclToken;
            this.client = HttpClient.newBuilder().connectTimeout(this.readTimeout).build();
        }

        @Override
        public void execute(CustomActionExecutionContext context) throws ServerException {
            post(ActionEnum.CUSTOM, context);
        }

        @Override
        public void execute(NotificationActionExecutionContext context) throws ServerException {
            post(ActionEnum.NOTIFICATION, context);
        }

        @Override
        public HttpActionResponse execute(HttpActionExecutionContext context) throws ServerException {
            // The HTTP and custom email actions parse the reply body; the other two actions ignore
            // it.
            return read(post(ActionEnum.HTTP, context), new TypeReference<HttpActionResponse>() { });
        }

        @Override
        public List<HttpActionHeader> execute(CustomEmailActionExecutionContext context) throws ServerException {
            return read(post(ActionEnum.CUSTOMEMAIL, context), new TypeReference<List<HttpActionHeader>>() { });
        }

        private String post(ActionEnum action, ActionContext context) throws ServerException {
            byte[] body;
            try {
                body = MAPPER.writeValueAsBytes(context);
            } catch (IOException e) {
                throw new ServerException("Failed to write the " + action + " action request", e);
            }
            // Lowercasing with Locale.ROOT keeps the path stable whatever the default locale, so
            // CUSTOMEMAIL maps to ".../v1/actions/customemail".
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(baseUri + "/v1/actions/" + action.name().toLowerCase(Locale.ROOT)))
                    .timeout(readTimeout)
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body));
            if (context.getRequestID() != null) {
                builder.header(REQUEST_ID_HEADER, context.getRequestID());
            }
            if (aclToken != null && !aclToken.isEmpty()) {
                builder.header(ACL_TOKEN_HEADER, aclToken);
            }
            // Built once and resent unchanged on each attempt, since the byte-array body can be
            // replayed.
            HttpRequest request = builder.build();

            ServerException failure = null;
            // Up to maxRetry + 1 attempts: maxRetry 2 gives attempts 0, 1 and 2. A 5xx answer or
            // an IOException goes round again.
            for (int attempt = 0; attempt <= maxRetry; attempt++) {
                try {
                    HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                    int status = response.statusCode();
                    if (status >= 200 && status < 300) {
                        return response.body();
                    }
                    // Holds the latest failure with its status; it is thrown if no attempt
                    // succeeds.
                    failure = new ServerException("Action service answered " + status + " to " + action + " action: " + response.body(), status);
                    // Any non-2xx status below 500, including 3xx, ends the retries at once.
                    if (status < 500) {
                        break;
                    }
                } catch (IOException e) {
                    failure = new ServerException("Failed to call the action service for " + action + " action", e);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops without trying again.
                    Thread.currentThread().interrupt();
                    throw new ServerException("Interrupted calling the action service for " + action + " action", e);
                }
            }
            // Never null here: the loop runs at least once, and each pass either returns, throws
            // or sets failure.
            throw failure;
        }

        private static <T> T read(String body, TypeReference<T> type) throws ServerException {
            // An empty 2xx reply counts as a failure for the actions that expect a result.
            if (body == null || body.isEmpty()) {
                throw new ServerException("Action service sent no result");
            }
            try {
                return MAPPER.readValue(body, type);
            } catch (IOException e) {
                throw new ServerException("Failed to read the action service result", e);
            }
        }
    }
}
