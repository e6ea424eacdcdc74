package com.fenvetra.ee.controller.servlet.handlers.netviz;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.config.NetVizAgentConfigResponse;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.appdynamics.netviz.impl.config.channel.response.INetVizAgentConfigResponseHandler;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.servlet.handlers.RequestContextFactory;
import com.fenvetra.ee.rest.controller.request.spi.NetVizControllerConfigurationRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A registered network agent asks for its configuration through its node (its validation, with the
 * licence check, stands in as passed): it becomes the node's active agent and gets the
 * configuration pending for the node, with monitoring on.
 */
public class NetVizConfigurationRequestHandlerTest {

    private static final String URI = "/controller/instance/1/netvizagentconfiguration";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registeredAgentGetsThePendingConfigurationOfItsNode() throws Exception {
        AccountEntity account = mock(AccountEntity.class);
        when(account.getKey()).thenReturn("account-key");
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        when(accounts.getCurrentAccount()).thenReturn(account);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IUserAccountManager.class ? accounts : mock(type);
        });
        NetVizAgent agent = new NetVizAgent();
        agent.setUniqueHostId("host1");
        INetVizMetadataCache cache = mock(INetVizMetadataCache.class);
        when(cache.getNetworkAgentIdByNodeId(3L)).thenReturn(Optional.of(1L));
        when(cache.getNetworkAgentByAgentId(1L)).thenReturn(Optional.of(agent));
        NetVizAgentConfigResponse pending = new NetVizAgentConfigResponse();
        pending.setDeletedFlowGroupIds(Collections.singletonList(9L));
        INetVizAgentConfigResponseHandler responses = mock(INetVizAgentConfigResponseHandler.class);
        when(responses.getResponseConfig(3L)).thenReturn(Optional.of(pending));
        IControllerStatus status = mock(IControllerStatus.class);
        when(status.isActive()).thenReturn(true);
        LoggerFactory loggers = mock(LoggerFactory.class);
        when(loggers.createRepetitiveContextualLogger(any())).thenReturn(mock(ContextualLogger.class));
        Injector injector = mock(Injector.class);
        when(injector.getInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IControllerStatus.class ? status : type == LoggerFactory.class ? loggers
                    : type == INetVizMetadataCache.class ? cache : type == INetVizAgentConfigResponseHandler.class ? responses
                    : type == RequestContextFactory.class ? new RequestContextFactory() : mock(type);
        });
        GuiceEJBInjectorHolder.initializeInjector(injector);

        NetVizControllerConfigurationRequest ask = new NetVizControllerConfigurationRequest(new NoOpLogger());
        ask.setAccountKey("account-key");
        ask.setComponentNodeId("3");
        ask.setAgentId(1L);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ask.writeToResponse(response(body));

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new NetVizConfigurationRequestHandler(context).handleRequest(URI, request(body.toByteArray()), response(reply));

        Map<String, Object> answer;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(reply.toByteArray()))) {
            answer = (Map<String, Object>) ((Map<String, Object>) in.readObject()).get("payload");
        }
        assertEquals(answer.get("monitoring-disabled"), Boolean.FALSE);
        assertEquals(((Collection<Long>) answer.get("deleted-flow-group-ids")).iterator().next(), Long.valueOf(9L));
        verify(cache).setActiveNodeIdForAgentId(1L, 3L);
    }

    private static HttpServletRequest request(byte[] body) throws Exception {
        HttpServletRequest http = mock(HttpServletRequest.class);
        when(http.getRequestURI()).thenReturn(URI);
        when(http.getContentLength()).thenReturn(body.length);
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        when(http.getInputStream()).thenReturn(new ServletInputStream() {
            @Override public boolean isFinished() { return in.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(ReadListener listener) { }
            @Override public int read() { return in.read(); }
        });
        return http;
    }

    /** A response that counts as committed once flushed, as the container's does. */
    private static HttpServletResponse response(ByteArrayOutputStream written) throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        boolean[] flushed = {false};
        when(response.isCommitted()).thenAnswer(call -> flushed[0]);
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener listener) { }
            @Override public void write(int b) { written.write(b); }
            @Override public void flush() { flushed[0] = true; }
        });
        return response;
    }
}
