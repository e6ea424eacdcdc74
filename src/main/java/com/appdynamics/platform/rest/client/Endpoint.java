/*
 * Holds the scheme, host, port and base path of a service as an immutable value that can be built
 * directly or parsed from a URI string. resolve joins the base path and a relative path into a
 * full URI, and equals and hashCode cover all four fields.
 */
package com.appdynamics.platform.rest.client;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

/**
 * Scheme, host, port and base path of a REST service.
 */
public final class Endpoint {

    private final String scheme;
    private final String host;
    private final int port;
    private final String basePath;

    public Endpoint(String scheme, String host, int port, String basePath) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        // A null base path becomes "", so resolve, toString and equals never see null here.
        this.basePath = basePath == null ? "" : basePath;
    }

    /**
     * The endpoint of a URI such as "https://host:8090/base"; without a port the default port of the
     * scheme is used.
     */
    public static Endpoint fromURI(String uri) throws URISyntaxException {
        URI parsed = new URI(uri);
        if (parsed.getScheme() == null || parsed.getHost() == null) {
            throw new URISyntaxException(uri, "scheme and host are required");
        }
        int port = parsed.getPort();
        if (port < 0) {
            port = "https".equalsIgnoreCase(parsed.getScheme()) ? 443 : 80;
        }
        // The raw path keeps percent-encoding, and one trailing slash is dropped so resolve does
        // not produce "//"; "/base/" becomes "/base".
        String path = parsed.getRawPath();
        if (path != null && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return new Endpoint(parsed.getScheme(), parsed.getHost(), port, path);
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * The URI of the path under the base path of the endpoint.
     */
    public URI resolve(String path) {
        String suffix = path == null ? "" : (path.startsWith("/") ? path : "/" + path);
        return URI.create(scheme + "://" + host + ":" + port + basePath + suffix);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Endpoint)) return false;
        Endpoint that = (Endpoint) o;
        return port == that.port && scheme.equals(that.scheme) && host.equals(that.host) && basePath.equals(that.basePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scheme, host, port, basePath);
    }

    @Override
    public String toString() {
        return scheme + "://" + host + ":" + port + basePath;
    }
}
