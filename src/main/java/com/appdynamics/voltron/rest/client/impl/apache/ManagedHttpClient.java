/*
 * Puts the injected pooled Apache client behind the plain HttpClient interface plus Closeable, so
 * callers get the full execute API and a close call. Every method forwards unchanged to the one
 * delegate and adds no state or logic of its own.
 */
package com.appdynamics.voltron.rest.client.impl.apache;

import com.google.inject.Inject;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * The one HTTP client of the module: passes every call to the pooled client and closes it, with
 * its connection pool, when closed.
 */
class ManagedHttpClient implements HttpClient, Closeable {

    private final CloseableHttpClient delegate;

    @Inject
    ManagedHttpClient(@ApacheFeignClient CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    /**
     * The legacy params and connection manager accessors belong to the HttpClient interface, so
     * they are forwarded too, with deprecation warnings suppressed.
     */
    @Override
    @SuppressWarnings("deprecation")
    public HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    /**
     * Without a response handler the caller owns the response: its entity must be consumed or
     * closed so the connection goes back to the pool.
     */
    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return delegate.execute(target, request);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        return delegate.execute(target, request, context);
    }

    /**
     * With a response handler the library consumes the entity after the handler returns, and it
     * releases the connection even when the handler throws.
     */
    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
        return delegate.execute(request, responseHandler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException {
        return delegate.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
        return delegate.execute(target, request, responseHandler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
                         HttpContext context) throws IOException {
        return delegate.execute(target, request, responseHandler, context);
    }

    @Override
    public void close() throws IOException {
        // Closing the delegate ends its use; this wrapper holds nothing else to release.
        delegate.close();
    }
}
