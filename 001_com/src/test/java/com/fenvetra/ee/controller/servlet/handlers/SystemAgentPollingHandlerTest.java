package com.fenvetra.ee.controller.servlet.handlers;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A machine agent polls (its validation, with the licence check, stands in as passed): it gets the
 * operations pending for its machine and is told to stop reporting when its machine's agent is
 * disabled.
 */
public class SystemAgentPollingHandlerTest {

    private static final String URI = "/controller/instance/100/systemagentpolling";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pollingAnswersTheMachinesOperationsAndItsDisabledAgent() throws Exception {
        IMachineInstanceManagerInternal machines = mock(IMachineInstanceManagerInternal.class);
        when(machines.isAgentDisabled(100L)).thenReturn(true);
        AccountEntity account = mock(AccountEntity.class);
        when(account.getKey()).thenReturn("account-key");
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        when(accounts.getCurrentAccount()).thenReturn(account);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IMachineInstanceManagerInternal.class ? machines : type == IUserAccountManager.class ? accounts : mock(type);
        });
        SystemAgentOperation operation = new SystemAgentOperation();
        AgentOperationService operations = mock(AgentOperationService.class);
        when(operations.getMachineAgentOperationInfoForMachine(100L)).thenReturn(Collections.singletonList(operation));
        IControllerStatus status = mock(IControllerStatus.class);
        when(status.isActive()).thenReturn(true);
        LoggerFactory loggers = mock(LoggerFactory.class);
        when(loggers.createRepetitiveContextualLogger(any())).thenReturn(mock(ContextualLogger.class));
        Injector injector = mock(Injector.class);
        when(injector.getInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IControllerStatus.class ? status : type == LoggerFactory.class ? loggers
                    : type == AgentOperationService.class ? operations
                    : type == RequestContextFactory.class ? new RequestContextFactory() : mock(type);
        });
        GuiceEJBInjectorHolder.initializeInjector(injector);

        SystemAgentPollingConfigurationRequest poll = new SystemAgentPollingConfigurationRequest(new NoOpLogger());
        poll.setAccountKey("account-key");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        poll.writeToResponse(response(body));

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new SystemAgentPollingHandler(context).handleRequest(URI, request(body.toByteArray()), response(reply));

        Map<String, Object> answer;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(reply.toByteArray()))) {
            answer = (Map<String, Object>) ((Map<String, Object>) in.readObject()).get("payload");
        }
        assertEquals(answer.get("stop-agent-from-reporting"), Boolean.TRUE);
        assertEquals(((List<SystemAgentOperation>) answer.get("system-agent-operations")).size(), 1);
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
