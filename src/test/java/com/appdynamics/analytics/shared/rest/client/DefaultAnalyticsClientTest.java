/*
 * Starts the JDK's HttpServer on a free local port and answers every path with 404 and a JSON body
 * carrying a message, then points a DefaultAnalyticsClient at it. getSlmPerfConfig must return
 * null, while getSlmAuditRecords throws RestException, which AnalyticsUtil turns into an exception
 * carrying the body's message. The server is stopped in finally.
 */
package com.appdynamics.analytics.shared.rest.client;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.expectThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.testng.annotations.Test;

public class DefaultAnalyticsClientTest {

    /**
     * The events service answers 404 for an unknown XLM configuration: a read by id gives null, as
     * its callers expect, and the other reads tell the service's message, not a connection failure.
     */
    @Test
    public void anUnknownXlmConfigurationIsNotFound() throws Exception {
        // Port 0 lets the system pick a free port; it is read back from getAddress when the client
        // is built.
        HttpServer service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        service.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"XLM configuration [x] does not exist\"}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not the string's character
            // count.
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        try (DefaultAnalyticsClient client = new DefaultAnalyticsClient("http", "localhost",
                service.getAddress().getPort(), null, null, null, null, 1000, 1000)) {
            assertNull(client.getSlmPerfConfig("key", "x"));
            RestException notFound = expectThrows(RestException.class, () -> client.getSlmAuditRecords("key", "x", 0L, 10));
            assertEquals(AnalyticsUtil.convertToUiServiceException(notFound, false).getMessage(),
                    "XLM configuration [x] does not exist");
        } finally {
            // stop(0) closes at once without waiting for open exchanges, and runs even when an
            // assertion fails.
            service.stop(0);
        }
    }
}
