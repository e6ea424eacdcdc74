/*
 * Builds TransactionConfigRequestHandler directly through its constructor, with mocks for every
 * collaborator. It feeds the handler a protobuf AppAgentConfigurationRequest through a hand-made
 * ServletInputStream and captures the bytes it writes. One test checks the mapping in both
 * directions: agent message to AgentRegistrationAndConfigurationRequest, and service answer to
 * AppAgentConfigurationResponse. The other checks that a re-register answer passes through with no
 * node id. The post helper holds all the servlet wiring, so each test only sets up the service's
 * answer and the message.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import appdynamics.pb.Config;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.arc.RegistrationAndConfigurationService;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.controller.arc.rest.Assignable;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers.AppAgentConfigurationRequest;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers.AppAgentConfigurationResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * An app agent posts its registration or configuration request as a protocol buffer message: what
 * it says about itself reaches the registration service, and the service's answer (node and
 * machine, status, re-registration, configuration and the BT detection rules of its tier) reaches the agent.
 */
public class TransactionConfigRequestHandlerTest {

    /**
     * The handler receives this URI both as an argument and from the mock request's getRequestURI.
     */
    private static final String URI = "/controller/instance/0/applicationConfiguration_PB_";

    @Test
    public void registrationReachesTheServiceAndAnswersNodeAndConfiguration() throws Exception {
        // Each field is wrapped in Assignable.of; fields left unset here, such as
        // reregisterAppAgent, show up in the reply as protobuf defaults or as absent.
        AgentRegistrationAndConfigurationResponse answer = new AgentRegistrationAndConfigurationResponse();
        answer.setNodeId(Assignable.of(31L));
        answer.setMachineId(Assignable.of(5L));
        answer.setSuccess(Assignable.of(true));
        answer.setStatusMessage(Assignable.of("Controller issued updated agent configuration"));
        answer.setAgentDisabled(Assignable.of(true));
        answer.setApplicationConfiguration(Assignable.of(new ApplicationConfiguration()));
        // The naming rules travel as serialized Config.RuleArr bytes, and the last assertion
        // parses them back to find the rule name "Checkout".
        answer.setMdsBasedNamingConfiguration(Assignable.of(Config.RuleArr.newBuilder()
                .addRules(Config.Rule.newBuilder().setSummary(CommonModel.ObjectSummary.newBuilder().setName("Checkout"))).build().toByteArray()));
        ArgumentCaptor<AgentRegistrationAndConfigurationRequest> received =
                ArgumentCaptor.forClass(AgentRegistrationAndConfigurationRequest.class);
        RegistrationAndConfigurationService service = mock(RegistrationAndConfigurationService.class);
        // The captor records the request the handler built, so the test can inspect it after the
        // call.
        when(service.handleRequest(received.capture(), any())).thenReturn(answer);

        // Sets no component node id, so the built request is expected to carry 0 and to be flagged
        // as an initial registration attempt.
        AppAgentConfigurationResponse reply = post(service, AppAgentConfigurationRequest.newBuilder().setAccountKey("acct-key")
                .setApplicationName("G2App").setApplicationComponentName("web").setNodeName("web-1")
                .setUniqueHostInformation("host-1").setMachineInfo("os=Linux").setNodeUniqueId("web-1").setAgentType("APP_AGENT")
                .setAgentVersion("4.5.0.0").build());

        AgentRegistrationAndConfigurationRequest request = received.getValue();
        // TestNG compares the two arrays element by element, so one assertion covers every mapped
        // field. The access key is "access-key", taken from the password part of the Basic
        // credentials, not the "acct-key" account key in the message.
        assertEquals(new Object[] {request.getApplicationName(), request.getTierName(), request.getNodeName(),
                        request.getUniqueHostInformation(), request.getMachineInfo(), request.getNodeUniqueId(), request.getAccessKey(),
                        request.getComponentNodeId(), request.isInitialAgentRegistrationAttempt()},
                new Object[] {"G2App", "web", "web-1", "host-1", "os=Linux", "web-1", "access-key", 0L, true});
        // reregisterAppAgent was never set on the answer, so the reply carries false for it.
        assertEquals(new Object[] {reply.getComponentNodeId(), reply.getMachineId(), reply.getSuccess(),
                        reply.getStatusMessage(), reply.getAgentDisabled(), reply.getReregisterAppAgent()},
                new Object[] {31L, 5L, true, "Controller issued updated agent configuration", true, false});
        // The ApplicationConfiguration object reaches the agent as non-empty bytes in the reply.
        assertFalse(reply.getApplicationConfiguration().isEmpty());
        assertEquals(Config.RuleArr.parseFrom(reply.getMdsBasedNamingConfiguration()).getRules(0).getSummary().getName(), "Checkout");
    }

    /**
     * A refresh for node 999: the service answers re-register, and the handler is expected to
     * forward the answer's flags and message as they are.
     */
    @Test
    public void refreshOfAnUnknownNodeAnswersReregister() throws Exception {
        AgentRegistrationAndConfigurationResponse answer = new AgentRegistrationAndConfigurationResponse();
        answer.setSuccess(Assignable.of(true));
        answer.setStatusMessage(Assignable.of("Controller cannot find node so forcing agent to re-register"));
        answer.setReregisterAppAgent(Assignable.of(true));
        // Set on the answer so the test can check that the handler copies it into the reply.
        answer.setInitialAgentRegistrationAttempt(Assignable.of(true));
        RegistrationAndConfigurationService service = mock(RegistrationAndConfigurationService.class);
        when(service.handleRequest(any(), any())).thenReturn(answer);

        AppAgentConfigurationResponse reply = post(service, AppAgentConfigurationRequest.newBuilder()
                .setComponentNodeId(999).setAgentType("APP_AGENT").build());

        assertTrue(reply.getReregisterAppAgent());
        assertTrue(reply.getInitialAgentRegistrationAttempt());
        assertEquals(reply.getStatusMessage(), "Controller cannot find node so forcing agent to re-register");
        // The answer never got a node id, so the reply must not have one either, even though the
        // request named node 999.
        assertFalse(reply.hasComponentNodeId());
    }

    /**
     * Builds the handler, posts message as the request body and returns the reply parsed as
     * AppAgentConfigurationResponse. Any parse failure propagates out and fails the calling test.
     */
    private static AppAgentConfigurationResponse post(RegistrationAndConfigurationService service, AppAgentConfigurationRequest message)
            throws Exception {
        IControllerStatus status = mock(IControllerStatus.class);
        // The handler checks controller status, and this stub makes it report an active
        // controller.
        when(status.isActive()).thenReturn(true);
        LoggerFactory loggers = mock(LoggerFactory.class);
        // Gives the handler a mock contextual logger to log through.
        when(loggers.createRepetitiveContextualLogger(any())).thenReturn(mock(ContextualLogger.class));
        TransactionConfigRequestHandler handler = new TransactionConfigRequestHandler(mock(IAgentManager.class),
                mock(IUserAccountManager.class), mock(IApplicationComponentManager.class), status, mock(IEventProcessorBus.class),
                mock(ITransientEventManager.class), service, new RequestContextFactory(), loggers);

        HttpServletRequest http = mock(HttpServletRequest.class);
        when(http.getRequestURI()).thenReturn(URI);
        // Basic credentials of the form user:password, Base64-encoded as the standard requires;
        // the password part, access-key, is what the first test expects as the access key.
        when(http.getHeader("authorization")).thenReturn("Basic " + Base64.getEncoder()
                .encodeToString("singularity-agent@customer1:access-key".getBytes(StandardCharsets.UTF_8)));
        ByteArrayInputStream body = new ByteArrayInputStream(message.toByteArray());
        // Reads the serialized message byte by byte. read returns -1 once the bytes run out, and
        // isFinished becomes true at the same point.
        when(http.getInputStream()).thenReturn(new ServletInputStream() {
            @Override public boolean isFinished() { return body.available() == 0; }
            @Override public boolean isReady() { return true; }
            // The handler is not run in async mode here, so the listener is ignored.
            @Override public void setReadListener(ReadListener listener) { }
            @Override public int read() { return body.read(); }
        });
        HttpServletResponse response = mock(HttpServletResponse.class);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Every byte the handler writes lands in written, which the helper then parses as the
        // reply.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener listener) { }
            @Override public void write(int b) { written.write(b); }
        });

        handler.handleRequest(URI, http, response);
        return AppAgentConfigurationResponse.parseFrom(written.toByteArray());
    }
}
