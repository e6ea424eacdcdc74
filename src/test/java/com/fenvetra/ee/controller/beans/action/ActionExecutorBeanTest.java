/*
 * Stands up a JDK HttpServer on the loopback address as the hook endpoint and records the body it
 * receives. It then runs ActionExecutorBean.executeAdjudicatedAction on a mocked HTTP request
 * action, found through a mocked EntityManager. The mocked plan supplies method, scheme, host,
 * port, path, auth type, headers and the payload template. The HTTP client factory and the server
 * are started before the call and shut down in finally, even when an assertion fails.
 */
package com.fenvetra.ee.controller.beans.action;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.alerting.actions.impl.HttpClientFactory;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionMethod;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionScheme;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPayloadEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.persistence.EntityManager;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.JdkLogChute;
import org.testng.annotations.Test;

/**
 * An approved HTTP request action sends its plan's payload template filled in with the plan's
 * custom property defaults, overridden by the action's custom properties.
 */
public class ActionExecutorBeanTest {

    @Test
    public void httpRequestActionSendsFilledPayloadTemplate() throws Exception {
        // The handler runs on the server's thread while the test thread reads the result, so the
        // body is passed through an AtomicReference.
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the operating system pick a free port; the plan stubs read the real host and
        // port back from getAddress(). A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hook", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 tells the JDK server that no response body follows.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The client factory is initialised before the action runs and shut down in finally.
        HttpClientFactory.init();
        // Points Velocity's logging at java.util.logging before any template is evaluated.
        Velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, JdkLogChute.class.getName());
        try {
            HttpRequestActionPayloadEntity payload = mock(HttpRequestActionPayloadEntity.class);
            // The template uses both Velocity reference forms, ${host} and $team, so filling is
            // checked for each.
            when(payload.getPayload()).thenReturn("{\"host\": \"${host}\", \"team\": \"$team\"}");
            HttpRequestActionPlanEntity plan = mock(HttpRequestActionPlanEntity.class);
            when(plan.getMethod()).thenReturn(HttpRequestActionMethod.POST);
            when(plan.getScheme()).thenReturn(HttpRequestActionScheme.HTTP);
            when(plan.getHost()).thenReturn(server.getAddress().getHostString());
            when(plan.getPort()).thenReturn(server.getAddress().getPort());
            when(plan.getPath()).thenReturn("/hook");
            when(plan.getAuthType()).thenReturn(HttpRequestActionAuthType.NONE);
            when(plan.getHeaderValues()).thenReturn(Collections.emptyList());
            when(plan.getPayload()).thenReturn(payload);
            // TreeMap is used for both property maps, matching what the plan and action getters
            // return.
            TreeMap<String, String> defaults = new TreeMap<>();
            defaults.put("host", "any");
            defaults.put("team", "ops");
            when(plan.getCustomPropertyDefaults()).thenReturn(defaults);
            HttpRequestActionEntity action = mock(HttpRequestActionEntity.class);
            when(action.getName()).thenReturn("Notify hook");
            when(action.getPlan()).thenReturn(plan);
            // The action overrides only host, so the expected body has host web-1 from the action
            // and team ops from the plan defaults.
            when(action.getCustomProperties()).thenReturn(new TreeMap<>(Collections.singletonMap("host", "web-1")));
            EntityManager entityManager = mock(EntityManager.class);
            // Id 7 matches the second argument of the executeAdjudicatedAction call below.
            when(entityManager.find(ActionEntity.class, 7L)).thenReturn(action);

            // Overriding getEntityManager lets the bean run outside a container, with the mocked
            // EntityManager as its only source of the action.
            ActionExecutorBean bean = new ActionExecutorBean() {
                @Override
                protected EntityManager getEntityManager() {
                    return entityManager;
                }
            };

            assertTrue(bean.executeAdjudicatedAction(1L, 7L, 3L, "TRIGGER_TYPE_TEST"));
            // The body is compared as an exact string, so spacing and quoting in the template must
            // come through unchanged.
            assertEquals(received.get(), "{\"host\": \"web-1\", \"team\": \"ops\"}");
        } finally {
            HttpClientFactory.shutdown();
            server.stop(0);
        }
    }
}
