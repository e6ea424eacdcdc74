/*
 * Builds a Jersey 1 container with only the protocol buffer provider and Jackson's JAX-RS
 * provider, plus one MetricRegistrationResource instance. Reflection fills that instance's private
 * manager fields with mocks, and a mocked metadata cache in the Guice injector supplies the
 * account. A PUT of JSON to node 3's metrics path must answer 200 with the exact JSON carrying the
 * id the mocked query manager assigned. tearDown stops the server and resets the injector after
 * the test.
 */
package com.fenvetra.ee.controller.servlet.rest.appagent;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.servlet.providers.ProtobufMessageBodyProvider;
import com.google.inject.Guice;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * An app agent registers its metrics with a JSON body, as the resource consumes: the protocol buffer
 * provider (not Jackson, also a provider of the servlet) reads the message and writes the answer.
 */
public class MetricRegistrationResourceTest {

    private HttpServer server;

    @AfterMethod
    public void tearDown() {
        server.stop(0);
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    public void metricsOfANodeAreRegisteredFromJson() throws Exception {
        IMetadataCache metadataCache = mock(IMetadataCache.class);
        // The cache knows the account customer1 with key acct-key, the same pair the request body
        // sends.
        when(metadataCache.getAccountByName("customer1")).thenReturn(AccountProto.Account.newBuilder().setKey("acct-key").build());
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> binder.bind(IMetadataCache.class).toInstance(metadataCache)));
        IApplicationComponentManagerInternal appCompMgr = mock(IApplicationComponentManagerInternal.class);
        // Node 3 from the URL maps to application 7, which the query manager stub below expects.
        when(appCompMgr.getApplicationIdByNodeId(3L)).thenReturn(7L);
        IMetricQueryManagerInternal queryMgr = mock(IMetricQueryManagerInternal.class);
        // The stub matches only application 7, the single metric name, node id 3 in a Long array,
        // and a null last argument. eq compares these arrays by content.
        when(queryMgr.registerMetricsDupsOk(eq(7L), eq(new String[] {"Custom Metrics|Foo"}), any(), any(), any(), any(),
                eq(new Long[] {3L}), isNull())).thenReturn(new long[] {311L});
        // Created by the test and added as a singleton below, so Jersey uses this instance, with
        // the fields set here, rather than creating its own.
        MetricRegistrationResource resource = new MetricRegistrationResource();
        set(resource, "appCompMgr", appCompMgr);
        set(resource, "queryMgr", queryMgr);
        // Both providers are registered, so the exact expected text below shows which one wrote
        // the answer.
        DefaultResourceConfig config = new DefaultResourceConfig(ProtobufMessageBodyProvider.class, JacksonJsonProvider.class);
        config.getSingletons().add(resource);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest", ContainerFactory.createContainer(HttpHandler.class, config));
        // The server is stored in the field before any request, so tearDown can stop it.
        server.start();

        HttpURLConnection put = (HttpURLConnection) new URL("http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/rest/v1/appagent/3/metrics").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        put.setRequestProperty("Accept", "application/json");
        // The body names the account that the cache knows and one metric, with its rollup and hole
        // types given as enum names.
        put.getOutputStream().write(("{\"accountName\": \"customer1\", \"accountKey\": \"acct-key\", \"metricsToRegister\": [{\"name\": "
                + "\"Custom Metrics|Foo\", \"timeRollupType\": \"AVERAGE\", \"clusterRollupType\": \"INDIVIDUAL\", "
                + "\"holeType\": \"REGULAR_COUNTER\"}]}").getBytes(StandardCharsets.UTF_8));

        assertEquals(put.getResponseCode(), 200);
        // The expected text has a space after each colon and none after commas, so any change in
        // the writer's JSON layout breaks this exact comparison.
        assertEquals(new String(put.getInputStream().readAllBytes(), StandardCharsets.UTF_8),
                "{\"isSuccess\": true,\"registeredMetrics\": [{\"id\": 311,\"name\": \"Custom Metrics|Foo\"}]}");
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared in MetricRegistrationResource itself, not
        // inherited ones. setAccessible allows writing a private field.
        Field field = MetricRegistrationResource.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
