package com.fenvetra.ee.controller.servlet.handlers;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.AgentEventData;
import com.google.inject.Injector;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A registered node uploads its events (the agent's validation, with the licence check, stands in
 * as passed): they are saved under the node and machine with a guid, and the agent gets the
 * protobuf reply.
 */
public class EventHandlerTest {

    private static final String URI = "/controller/instance/1/events_PB_";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventsOfARegisteredNodeAreSaved() throws Exception {
        IEventReceiver receiver = mock(IEventReceiver.class);
        AccountEntity account = mock(AccountEntity.class);
        when(account.getKey()).thenReturn("account-key");
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        when(accounts.getCurrentAccount()).thenReturn(account);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IEventReceiver.class ? receiver : type == IUserAccountManager.class ? accounts : mock(type);
        });
        IControllerStatus status = mock(IControllerStatus.class);
        when(status.isActive()).thenReturn(true);
        LoggerFactory loggers = mock(LoggerFactory.class);
        when(loggers.createRepetitiveContextualLogger(any())).thenReturn(mock(ContextualLogger.class));
        Injector injector = mock(Injector.class);
        when(injector.getInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IControllerStatus.class ? status : type == LoggerFactory.class ? loggers
                    : type == RequestContextFactory.class ? new RequestContextFactory() : mock(type);
        });
        GuiceEJBInjectorHolder.initializeInjector(injector);

        AgentEventData event = new AgentEventData();
        event.setTimestamp(System.currentTimeMillis() - 1000);
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(event);
        }
        byte[] body = DTOProtocolBuffers.EventDataRequest.newBuilder().setAccountKey("account-key").setComponentNodeId(3)
                .addEvents(ByteString.copyFrom(serialized.toByteArray())).build().toByteArray();

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        HttpServletResponse response = response(reply);
        new EventHandler(context).handleRequest(URI, request(body), response);

        ArgumentCaptor<List<AgentEventData>> saved = ArgumentCaptor.forClass(List.class);
        verify(receiver).saveEvents(saved.capture(), eq(0L), eq(3L), eq(1L), any());
        assertEquals(saved.getValue().size(), 1);
        assertNotNull(saved.getValue().get(0).getGuid());
        verify(response).setStatus(HttpServletResponse.SC_OK);
        DTOProtocolBuffers.EventDataResponse.parseFrom(reply.toByteArray());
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

    /** A response that counts as committed once flushed, as the container's does (an empty reply too). */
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
