/*
 * Runs REST calls on a pooled, blocking Apache HTTP client, handing each request to a fixed thread
 * pool. The constructor sizes the connection pool, sets the timeouts and idle eviction, and
 * creates the executor. A call starts with newCallBuilder, which uses the configured endpoint,
 * then collects path, method, headers and body, switches to a typed builder through accept, and
 * build freezes everything into a Call. Running that Call sends the request, reads the body in
 * full and turns it into a Response. close stops the executor and then closes the HTTP client.
 */
package com.appdynamics.platform.rest.client.apache;

import com.appdynamics.platform.rest.client.Call;
import com.appdynamics.platform.rest.client.Endpoint;
import com.appdynamics.platform.rest.client.Response;
import com.appdynamics.platform.rest.client.RestClientConfig;
import com.appdynamics.platform.rest.client.exception.RestClientException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * REST client on a pooled Apache HTTP client; the calls run on the I/O threads of the client.
 */
public class ApacheNioHttpClient implements AutoCloseable {

    private final String name;
    private final RestClientConfig config;
    private final CloseableHttpClient httpClient;
    private final PoolingHttpClientConnectionManager connectionManager;
    private final ExecutorService ioExecutor;

    public ApacheNioHttpClient(String name, RestClientConfig config, ThreadFactory threadFactory) {
        this.name = name;
        this.config = config;
        // Total and per-route limits cap the number of connections open at the same time, such as
        // 200 overall and 20 to any one host.
        this.connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(config.getPoolConfig().getMaxConnections());
        connectionManager.setDefaultMaxPerRoute(config.getPoolConfig().getMaxConnectionsPerRoute());
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(config.getConnectionRequestTimeoutMillis())
                .setConnectTimeout(config.getConnectTimeoutMillis())
                .setSocketTimeout(config.getSocketTimeoutMillis())
                .build();
        // The idle timeout makes the client close connections left unused for longer than that
        // time.
        this.httpClient = HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .evictIdleConnections(config.getPoolConfig().getIdleConnectionTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
        // Without a thread factory the executor uses the default one; a pool size below 1 makes
        // Executors throw IllegalArgumentException.
        this.ioExecutor = threadFactory == null
                ? Executors.newFixedThreadPool(config.getIoThreadPoolSize())
                : Executors.newFixedThreadPool(config.getIoThreadPoolSize(), threadFactory);
    }

    public String getName() {
        return name;
    }

    public CallBuilder<Void> newCallBuilder() {
        // The starting builder has no accept type and no deserializer, so its responses carry a
        // null entity until accept is used.
        return new CallBuilder<>(config.getEndpoint(), null, null);
    }

    @Override
    public void close() throws IOException {
        // shutdown rejects new calls but does not wait for running ones.
        ioExecutor.shutdown();
        httpClient.close();
    }

    /**
     * Builds a call: endpoint, path, method, headers, request entity and response deserializer.
     */
    public final class CallBuilder<R> {
        private Endpoint endpoint;
        private String path = "";
        private String method = "GET";
        /**
         * Insertion order is kept for sending, and putting the same name twice keeps only the last
         * value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Stays null when entity is never called, and then the request is sent without a body.
         */
        private byte[] body;
        private ContentType contentType;
        /**
         * Both are final because changing the response type needs a new builder, which accept
         * creates.
         */
        private final String acceptType;
        private final Function<byte[], R> deserializer;

        private CallBuilder(Endpoint endpoint, String acceptType, Function<byte[], R> deserializer) {
            this.endpoint = endpoint;
            this.acceptType = acceptType;
            this.deserializer = deserializer;
        }

        public CallBuilder<R> endpoint(Endpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public CallBuilder<R> path(String path) {
            this.path = path;
            return this;
        }

        public CallBuilder<R> method(String method) {
            this.method = method;
            return this;
        }

        public CallBuilder<R> header(String headerName, String value) {
            headers.put(headerName, value);
            return this;
        }

        /**
         * The serializer runs right away, so the entity is turned into bytes now and not when the
         * request is sent.
         */
        public <E> CallBuilder<R> entity(E entity, ContentType type, Function<E, byte[]> serializer) {
            this.body = serializer.apply(entity);
            this.contentType = type;
            return this;
        }

        /**
         * The media type accepted and the conversion of the response body.
         */
        public <T> CallBuilder<T> accept(String mediaType, Function<byte[], T> responseDeserializer) {
            // State is copied into a new builder with its own header map, so later changes to
            // either builder do not reach the other.
            CallBuilder<T> next = new CallBuilder<>(endpoint, mediaType, responseDeserializer);
            next.path = path;
            next.method = method;
            next.headers.putAll(headers);
            next.body = body;
            next.contentType = contentType;
            return next;
        }

        public Call<R> build() {
            if (endpoint == null) {
                throw new IllegalStateException("No endpoint for the call");
            }
            // The request is assembled here, so later builder changes do not affect the returned
            // Call; its callable builds a fresh request from it on each run.
            final RequestBuilder request = RequestBuilder.create(method).setUri(endpoint.resolve(path));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            if (acceptType != null) {
                request.addHeader("Accept", acceptType);
            }
            if (body != null) {
                request.setEntity(new ByteArrayEntity(body, contentType));
            }
            final Function<byte[], R> responseDeserializer = deserializer;
            // Each run of the callable sends the request again, whether it comes from Call.execute
            // or a subscription to Call.toSingle.
            return new Call<>(() -> {
                // try-with-resources closes the response, which releases the connection back to
                // the pool.
                try (CloseableHttpResponse response = httpClient.execute(request.build())) {
                    Map<String, String> responseHeaders = new LinkedHashMap<>();
                    for (Header header : response.getAllHeaders()) {
                        responseHeaders.put(header.getName(), header.getValue());
                    }
                    HttpEntity responseEntity = response.getEntity();
                    // The body is always read in full, even for error codes, so the connection can
                    // be reused and Response needs no open stream.
                    byte[] bytes = responseEntity == null ? null : EntityUtils.toByteArray(responseEntity);
                    int code = response.getStatusLine().getStatusCode();
                    R entity = null;
                    // Only a 2xx response with a body and a deserializer gets an entity; a 404
                    // with a JSON body yields code 404 and a null entity.
                    if (bytes != null && responseDeserializer != null && code >= 200 && code < 300) {
                        try {
                            entity = responseDeserializer.apply(bytes);
                        } catch (RuntimeException e) {
                            // A runtime failure of the deserializer is wrapped in
                            // RestClientException, which Call.execute rethrows directly.
                            throw new RestClientException("Cannot read the response of " + request.getUri(), e);
                        }
                    }
                    return new Response<>(code, responseHeaders, entity);
                }
            }, ioExecutor);
        }
    }
}
