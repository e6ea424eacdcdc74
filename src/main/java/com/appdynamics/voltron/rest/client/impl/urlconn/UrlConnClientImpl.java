/*
 * Carries out one Feign request per call over a new JDK HttpURLConnection. The send step opens the
 * connection through the configured proxy, applies the https settings, timeouts, method and
 * headers, and writes any body. The receive step then reads the status, headers and body stream
 * into a Feign response. The proxy, SSL context and hostname verifier are fixed at injection and
 * shared by all calls.
 */
package com.appdynamics.voltron.rest.client.impl.urlconn;

import com.appdynamics.voltron.rest.client.VoltronFeign;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Feign client that sends each request over a JDK URL connection, through the configured proxy
 * and with the client's SSL settings for https.
 */
class UrlConnClientImpl implements Client {

    private static final String PROXY_AUTHORIZATION = "Proxy-Authorization";

    private final UrlConnProxyConfig proxyConfig;
    /**
     * An absent SSL context or verifier leaves the connection's JDK defaults in place.
     */
    private final Optional<SSLContext> sslContext;
    private final Optional<HostnameVerifier> hostnameVerifier;

    @Inject
    UrlConnClientImpl(UrlConnProxyConfig proxyConfig,
                      @VoltronFeign Optional<SSLContext> sslContext,
                      @VoltronFeign Optional<HostnameVerifier> hostnameVerifier) {
        this.proxyConfig = proxyConfig;
        this.sslContext = sslContext;
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public Response execute(Request request, Request.Options options) throws IOException {
        HttpURLConnection connection = send(request, options);
        return receive(connection, request);
    }

    private HttpURLConnection send(Request request, Request.Options options) throws IOException {
        // Opening does not connect yet; with Proxy.NO_PROXY the connection goes direct.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection(proxyConfig.getProxy());
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            if (sslContext.isPresent()) {
                httpsConnection.setSSLSocketFactory(sslContext.get().getSocketFactory());
            }
            if (hostnameVerifier.isPresent()) {
                httpsConnection.setHostnameVerifier(hostnameVerifier.get());
            }
        }
        // Feign gives both timeouts in milliseconds; the JDK reads zero as no timeout.
        connection.setConnectTimeout(options.connectTimeoutMillis());
        connection.setReadTimeout(options.readTimeoutMillis());
        connection.setInstanceFollowRedirects(options.isFollowRedirects());
        connection.setAllowUserInteraction(false);
        connection.setRequestMethod(request.method());
        // The proxy credential is set first; request headers are then added, not set, so a request
        // header of the same name adds a second value.
        if (proxyConfig.getProxyAuthorization().isPresent()) {
            connection.setRequestProperty(PROXY_AUTHORIZATION, proxyConfig.getProxyAuthorization().get());
        }
        // addRequestProperty keeps every value of a multi-valued header, where setRequestProperty
        // would keep only the last one.
        for (Map.Entry<String, Collection<String>> header : request.headers().entrySet()) {
            for (String value : header.getValue()) {
                connection.addRequestProperty(header.getKey(), value);
            }
        }
        byte[] body = request.body();
        // Output is turned on only for a non-null body; closing the stream ends the body before
        // the response is read.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    private Response receive(HttpURLConnection connection, Request request) throws IOException {
        // Reading the status sends the request if that has not happened yet; the JDK returns -1
        // when the reply is not valid HTTP.
        int status = connection.getResponseCode();
        if (status < 0) {
            throw new IOException("Invalid HTTP status " + status + " from " + connection.getURL());
        }
        Map<String, Collection<String>> headers = new LinkedHashMap<String, Collection<String>>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // the status line comes back under a null key
            if (header.getKey() != null) {
                headers.put(header.getKey(), new ArrayList<String>(header.getValue()));
            }
        }
        // The JDK gives -1 for an unknown length, which is passed on as null so that Feign treats
        // the length as unknown.
        int length = connection.getContentLength();
        // For 400 and above getInputStream would throw, so the error stream is used: status 404
        // reads getErrorStream and 200 reads getInputStream. The error stream may be null when
        // there is no body.
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return Response.builder()
                .status(status)
                .reason(connection.getResponseMessage())
                .headers(headers)
                .request(request)
                .body(body, length < 0 ? null : length)
                .build();
    }
}
