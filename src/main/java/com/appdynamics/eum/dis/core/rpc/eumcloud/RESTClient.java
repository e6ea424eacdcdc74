/*
 * Writes a request object as JSON, posts it to a path under the base URL with one retry after an
 * I/O failure, and reads the JSON reply as the requested type. A non-2xx reply raises
 * RESTClientHttpErrorException. The static helpers use the same lenient mapper to pass the items
 * of a JSON array to a handler and to write objects as JSON.
 */
package com.appdynamics.eum.dis.core.rpc.eumcloud;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.ArrayType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts JSON requests to the EUM cloud at baseUrl, and reads JSON arrays of response items.
 */
public class RESTClient implements IRESTClient {

    /**
     * Sent only when a schema version was given.
     */
    private static final String SCHEMA_VERSION_HEADER = "X-Controller-Schema-Version";

    /**
     * Shared by all instances. Unknown JSON properties are skipped instead of failing, so extra
     * fields in a reply do not stop it from being read.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String baseUrl;
    private final String schemaVersion;
    private final int retryWaitSeconds;
    private final CloseableHttpClient httpClient;

    /**
     * @param retryWaitSeconds seconds to wait before the one retry of a request that could not be
     *                         sent
     */
    public RESTClient(String baseUrl, String schemaVersion, int retryWaitSeconds, CloseableHttpClient httpClient) {
        // Makes sure the base ends with a slash so paths can be appended directly.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.schemaVersion = schemaVersion;
        this.retryWaitSeconds = retryWaitSeconds;
        this.httpClient = httpClient;
    }

    @Override
    public <T> Object jsonRestRequest(String path, Object request, Class<T> responseType) throws RESTClientException {
        String url = baseUrl + (path.startsWith("/") ? path.substring(1) : path);
        String body;
        try {
            body = OBJECT_MAPPER.writeValueAsString(request);
        } catch (JsonProcessingException e) {
            throw new RESTClientException("Cannot write request to " + url, e);
        }
        String response;
        try {
            response = post(url, body);
        } catch (IOException first) {
            try {
                TimeUnit.SECONDS.sleep(retryWaitSeconds);
                response = post(url, body);
            } catch (IOException e) {
                // The first failure is kept as a suppressed exception, so both attempts show in
                // the stack trace.
                e.addSuppressed(first);
                throw new RESTClientException("Request to " + url + " failed", e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which the interrupted sleep cleared, before giving
                // up.
                Thread.currentThread().interrupt();
                throw new RESTClientException("Interrupted before retrying " + url, first);
            }
        }
        // A missing or empty body maps to null instead of a parse error.
        if (response == null || response.isEmpty()) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(response, responseType);
        } catch (IOException e) {
            throw new RESTClientException("Cannot read response of " + url, e);
        }
    }

    private String post(String url, String body) throws IOException, RESTClientHttpErrorException {
        HttpPost post = new HttpPost(url);
        post.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
        if (schemaVersion != null) {
            post.setHeader(SCHEMA_VERSION_HEADER, schemaVersion);
        }
        post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        // try-with-resources closes the response, which gives its pooled connection back.
        try (CloseableHttpResponse response = httpClient.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // The body is read before the status check, so the entity is consumed on the error
            // path too.
            String text = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            if (status < 200 || status >= 300) {
                throw new RESTClientHttpErrorException(status, "POST " + url + " failed with HTTP " + status);
            }
            return text;
        }
    }

    /**
     * Reads a JSON array of items of the given type and passes each to the handler in order.
     */
    public static <T> void handleResponse(Class<T> itemType, ResponseItemHandler<T> handler, String json)
            throws Exception {
        // Builds the Java array type of itemType, for example Foo[] for Foo, so Jackson reads the
        // whole JSON array in one call.
        ArrayType arrayType = OBJECT_MAPPER.getTypeFactory().constructArrayType(itemType);
        Object items = OBJECT_MAPPER.readValue(json, arrayType);
        // Reads the array through reflection because its element type is known only at run time.
        for (int i = 0; i < Array.getLength(items); i++) {
            handler.handleResponseItem(itemType.cast(Array.get(items, i)));
        }
    }

    /**
     * @return the items as a JSON array
     */
    public static String serializeArray(Object[] items) {
        return serialize(items);
    }

    /**
     * @return the item as JSON, or its toString when it cannot be written as JSON
     */
    public static String serialize(Object item) {
        try {
            // Serves both serializeArray and single items.
            return OBJECT_MAPPER.writeValueAsString(item);
        } catch (JsonProcessingException e) {
            return String.valueOf(item);
        }
    }

    /**
     * Receives the items of a response one at a time.
     */
    public interface ResponseItemHandler<T> {

        void handleResponseItem(T item) throws Exception;
    }
}
