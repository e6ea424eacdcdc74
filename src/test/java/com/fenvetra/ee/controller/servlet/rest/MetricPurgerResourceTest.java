/*
 * For each test, starts a Jersey 1 container on the JDK's built-in HTTP server. The container
 * serves only MetricPurgerResource, plus the message body providers and the boolean features
 * copied from the JerseyRest servlet's init-params in web.xml. A Guice injector supplies a mock
 * purger and other mocks. The test posts JSON to the resource, verifies the list the purger
 * received, then sets the purger's answer and checks the JSON written back. tearDown stops the
 * server and resets the injector after each test, so no injector holding this test's mocks is left
 * behind.
 */
package com.fenvetra.ee.controller.servlet.rest;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metric.purger.PurgerStepFactory;
import com.appdynamics.metric.purger.ShortLivedMetricPurger;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.sim.controller.biz.events.ShortLivedEventFactory;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.google.inject.Guice;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Jersey 1 servlet of /controller/rest reads and writes JSON bodies of plain objects with the
 * providers and features web.xml gives it: a list of metric patterns posted as JSON reaches the
 * purger, and the patterns are answered as a JSON array.
 */
public class MetricPurgerResourceTest {

    /**
     * Held in a field so the test can verify calls on the same mock that the injector hands to the
     * resource.
     */
    private final ShortLivedMetricPurger metricPurger = mock(ShortLivedMetricPurger.class);
    private HttpServer server;

    @BeforeMethod
    public void setUp() throws Exception {
        // Jersey, not the test, creates the resource, so its dependencies come through this
        // injector. Besides the purger, three more types are bound to plain mocks, so a lookup of
        // any of them succeeds.
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> {
            binder.bind(ShortLivedMetricPurger.class).toInstance(metricPurger);
            binder.bind(ShortLivedEventFactory.class).toInstance(mock(ShortLivedEventFactory.class));
            binder.bind(IConfigurationManagerInternal.class).toInstance(mock(IConfigurationManagerInternal.class));
            binder.bind(PurgerStepFactory.class).toInstance(mock(PurgerStepFactory.class));
        }));
        // Only this resource class is registered. From the servlet's class list, only providers
        // are added below, so the servlet's other resources stay out.
        ResourceConfig config = new ClassNamesResourceConfig(MetricPurgerResource.class);
        NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            // Only the servlet named JerseyRest is read. getElementsByTagName on this servlet
            // element then finds its own init-params and no others.
            if (!"JerseyRest".equals(text(servlet, "servlet-name"))) {
                continue;
            }
            NodeList params = servlet.getElementsByTagName("init-param");
            for (int j = 0; j < params.getLength(); j++) {
                Element param = (Element) params.item(j);
                String value = text(param, "param-value");
                // Any init-param whose value is exactly "true" is put as a feature under its
                // param-name, whatever that name is.
                if ("true".equals(value)) {
                    config.getFeatures().put(text(param, "param-name"), true);
                } else if ("com.sun.jersey.config.property.classnames".equals(text(param, "param-name"))) {
                    // the message body providers of the servlet's class list
                    for (String name : value.split("\\s+")) {
                        // A listed class that is not on the test class path makes setUp throw
                        // here.
                        Class<?> type = Class.forName(name);
                        // Resource classes of the list are skipped, so the JSON reading and
                        // writing under test comes only from the servlet's own readers and
                        // writers.
                        if (MessageBodyReader.class.isAssignableFrom(type) || MessageBodyWriter.class.isAssignableFrom(type)) {
                            config.getClasses().add(type);
                        }
                    }
                }
            }
        }
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        // Binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context path /rest is prefixed to the resource paths, which gives URLs such as
        // /rest/metrics/purger/patterns.
        server.createContext("/rest", ContainerFactory.createContainer(HttpHandler.class, config));
        server.start();
    }

    @AfterMethod
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    public void patternsAreReadAndWrittenAsJson() throws Exception {
        HttpURLConnection post = open("/rest/metrics/purger/patterns");
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write("[\"App|*|Calls\", \"Custom.*\"]".getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request. 204 expects an answer with no body.
        assertEquals(post.getResponseCode(), 204);
        // The list must arrive equal and in order, which shows the reader decoded the JSON array
        // into two strings.
        verify(metricPurger).updateMetricPatterns(Arrays.asList("App|*|Calls", "Custom.*"));

        // The path segment 7 must reach getMetricPatterns as the long 7 for this answer to be
        // returned.
        when(metricPurger.getMetricPatterns(7L)).thenReturn(Arrays.asList("Custom.*"));
        HttpURLConnection get = open("/rest/metrics/purger/patterns/7");
        assertEquals(get.getResponseCode(), 200);
        // The text is compared exactly: compact JSON with no spaces.
        assertEquals(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "[\"Custom.*\"]");
    }

    private HttpURLConnection open(String path) throws Exception {
        // getHostString gives the loopback address the server bound, so the URL reaches this
        // server.
        return (HttpURLConnection) new URL("http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + path).openConnection();
    }

    private static String text(Element element, String tag) {
        // With the tag absent, item(0) is null and the call throws, which fails setUp.
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
