/*
 * Adapts Feign's client interface to an Apache HttpClient. `execute` builds an Apache request by
 * picking the request class for the HTTP method, attaching the body (gzip-compressed when enabled)
 * and copying the headers. It then runs the request with a fresh context that carries the injected
 * auth cache. The nested handler reads the whole response entity into a byte array and rebuilds a
 * Feign response from the status code, reason phrase and headers. The HTTP client, auth cache and
 * gzip flag are injected once and shared by every call, and the handler keeps no state between
 * responses.
 */
package com.appdynamics.voltron.rest.client.impl.apache;

import com.appdynamics.voltron.rest.client.VoltronFeignGzip;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.inject.Inject;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("UnusedDeclaration")
class ApacheClientImpl implements Client {
    private static final Logger log = LoggerFactory.getLogger(ApacheClientImpl.class);

    private final AuthCache authCache;
    private final HttpClient httpClient;
    private final boolean gzipEnabled;
    private final ResponseHandler<Response> responseHandler;

    /**
     * Private constructor reached through Guice. The qualifier selects the auth cache and HTTP
     * client bound for this client rather than any other binding of those types.
     */
    @Inject
    private ApacheClientImpl(@ApacheFeignClient AuthCache authCache,
                             @ApacheFeignClient HttpClient httpClient,
                             @VoltronFeignGzip boolean gzipEnabled) {
        this.authCache = authCache;
        this.httpClient = httpClient;
        this.gzipEnabled = gzipEnabled;
        this.responseHandler = new FeignResponseHandler();
    }

    @Override
    public Response execute(Request request, Request.Options options) throws IOException {
        HttpUriRequest apacheRequest = buildRequest(request);
        addBody(apacheRequest, request);
        addHeaders(apacheRequest, request);
        // A new context per call keeps per-request state apart while still sharing the auth cache,
        // so schemes cached for a host are applied on every request to it.
        HttpClientContext httpContext = new HttpClientContext();
        httpContext.setAuthCache(authCache);
        // The handler reads the whole entity inside this call, so the returned Response holds no
        // open stream.
        return httpClient.execute(apacheRequest, responseHandler, httpContext);
    }

    /**
     * Matching ignores case, so "post" and "POST" both give HttpPost. HEAD, OPTIONS or any other
     * method throws IllegalArgumentException before anything is sent.
     */
    private HttpUriRequest buildRequest(Request request) {
        String uri = request.url();
        String method = request.method();
        if ("POST".equalsIgnoreCase(method)) {
            return new HttpPost(uri);
        } else if ("GET".equalsIgnoreCase(method)) {
            return new HttpGet(uri);
        } else if ("PUT".equalsIgnoreCase(method)) {
            return new HttpPut(uri);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            return new HttpDelete(uri);
        } else if ("PATCH".equalsIgnoreCase(method)) {
            return new HttpPatch(uri);
        }
        throw new IllegalArgumentException("HTTP method " + method + " is not supported.");
    }

    private void addBody(HttpUriRequest apacheRequest, Request request) {
        // A null or zero-length body sets no entity at all, so the request goes out without a
        // body.
        if (request.body() != null && request.body().length > 0) {
            byte[] body = request.body();
            HttpEntity entity = new ByteArrayEntity(body);
            if (gzipEnabled) {
                // The wrapping entity compresses while writing and reports gzip content encoding,
                // so its length is not known in advance.
                entity = new GzipCompressingEntity(entity);
            }
            // Of the built types, only POST, PUT and PATCH can carry an entity. A body on GET or
            // DELETE is logged and dropped rather than failing the call.
            if (apacheRequest instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest apacheEntityRequest = (HttpEntityEnclosingRequest) apacheRequest;
                apacheEntityRequest.setEntity(entity);
            } else {
                log.warn("Method {} does not allow entity, but request body was given. Ignoring.", apacheRequest.getMethod());
            }
        }
    }

    private void addHeaders(HttpUriRequest apacheRequest, Request request) {
        for (Map.Entry<String, Collection<String>> headerEntry : request.headers().entrySet()) {
            for (String val : headerEntry.getValue()) {
                // Content-Length is skipped because the Apache client derives it from the entity,
                // and a copied value would disagree with a gzip-compressed body. Every value of a
                // multi-valued header is added as its own header line.
                if (!headerEntry.getKey().equalsIgnoreCase("Content-Length")) {
                    apacheRequest.addHeader(headerEntry.getKey(), val);
                }
            }
        }
    }

    /**
     * Converts an Apache response into a Feign response by buffering the full body in memory.
     */
    @VisibleForTesting
    static class FeignResponseHandler implements ResponseHandler<Response> {
        @Override
        public Response handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            byte[] data = null;
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                ByteArrayOutputStream baos;
                // A positive known length presizes the buffer. An unknown length (negative) or
                // zero uses default growth. For example, a length of 3,000,000,000 exceeds
                // 2,147,483,647 and throws before any byte is read.
                if (entity.getContentLength() > 0) {
                    long contentLength = entity.getContentLength();
                    if (contentLength > Integer.MAX_VALUE) {
                        throw new IOException("Cannot handle content larger than " + Integer.MAX_VALUE + " bytes.");
                    }
                    baos = new ByteArrayOutputStream((int) contentLength);
                } else {
                    baos = new ByteArrayOutputStream();
                }
                // Writing out the entity consumes it fully. With no entity, data stays null.
                entity.writeTo(baos);
                data = baos.toByteArray();
            }

            return Response.create(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase(), buildHeaders(response.getAllHeaders()), data);
        }

        private Map<String, Collection<String>> buildHeaders(Header[] allHeaders) {
            // Sized for one value per name. Repeated names such as Set-Cookie keep all their
            // values, in arrival order, under one key whose case is kept as received.
            ListMultimap<String, String> headers = ArrayListMultimap.create(allHeaders.length, 1);
            for (Header header : allHeaders) {
                headers.put(header.getName(), header.getValue());
            }
            return headers.asMap();
        }
    }
}
