/*
 * Runs the federation config client end to end against a JDK HttpServer on a free loopback port.
 * The server's handler records the API key header and the request body, then answers with a fixed
 * JSON document. The client under test comes from FeignFederationClientFactory, built over a
 * mocked configuration. setUp creates a fresh server before each test, but only the test starts
 * it, once its context is registered; tearDown stops it with no grace delay. The assertions then
 * check the parsed answer, the key that was sent and the JSON that was posted.
 */
package com.fenvetra.ee.controller.beans.federation;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationFriendConfigResource;
import com.appdynamics.apm.federation.api.OneWayFriendshipRequest;
import com.appdynamics.apm.federation.api.OneWayFriendshipResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A controller calls a friend controller's federation REST API with the friend's API key: the one
 * way friendship a mutual friendship asks for is posted to the friend's path and its answer read.
 */
public class FeignFederationClientTest {

    private HttpServer server;

    @BeforeMethod
    public void setUp() throws Exception {
        // Port 0 lets the operating system pick any free port, which the test reads back through
        // getAddress. A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    @AfterMethod
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void oneWayFriendshipIsPostedToTheFriendWithItsKey() throws Exception {
        // The handler runs on the server's thread and a lambda cannot assign local variables, so
        // both recorded values travel out through atomic references.
        AtomicReference<String> apiKey = new AtomicReference<>();
        AtomicReference<String> body = new AtomicReference<>();
        server.createContext("/controller/rest/federation/establishonewayfriendship", exchange -> {
            apiKey.set(exchange.getRequestHeaders().getFirst("X-Appd-Api-Key"));
            body.set(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // The Content-Length is the byte count of this UTF-8 encoding, not the character count
            // of the string.
            byte[] answer = "{\"accountKey\":\"friend-account-key\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Status and length have to be sent before anything is written to the body; closing
            // the stream in the try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        // Started only after createContext, so the first request already finds the handler.
        server.start();
        FederationConfigurationService configuration = mock(FederationConfigurationService.class);
        // Without these stubs the mocked int getters would return 0, and the resource builder
        // would get zero for its connection limits and timeouts.
        when(configuration.getFederationMaximumConnectionsPerRoute()).thenReturn(2);
        when(configuration.getFederationMaximumConnectionsTotal()).thenReturn(2);
        when(configuration.getFederationResourceConnectTimeOutMs()).thenReturn(5000);
        when(configuration.getFederationResourceReadTimeOutMs()).thenReturn(5000);
        FederationFriendConfigResource friend = new FeignFederationClientFactory(new FederationResourceBuilder(configuration))
                .getFederationConfigClient("http", "127.0.0.1", server.getAddress().getPort(), "friend-api-key");

        OneWayFriendshipResponse response = friend.establishOneWayFriendship(new OneWayFriendshipRequest(
                "customer2", "customer1", "account-key", "api-key", "localhost", 8090, "http"));

        assertEquals(response.getAccountKey(), "friend-account-key");
        assertEquals(apiKey.get(), "friend-api-key");
        // Whitespace is stripped so the check holds whatever layout the encoder uses; the raw body
        // is the failure message.
        assertTrue(body.get().replaceAll("\\s", "").contains("\"accountName\":\"customer2\""), body.get());
    }
}
