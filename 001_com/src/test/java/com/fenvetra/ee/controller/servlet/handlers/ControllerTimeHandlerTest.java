package com.fenvetra.ee.controller.servlet.handlers;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.rest.controller.request.GetCurrentTimeRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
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
 * An agent asks for the controller's time and gets the time of its request.
 */
public class ControllerTimeHandlerTest {

    private static final String URI = "/controller/instance/1/current-time";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void agentGetsTheControllersTime() throws Exception {
        AccountEntity account = mock(AccountEntity.class);
        when(account.getKey()).thenReturn("account-key");
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        when(accounts.getCurrentAccount()).thenReturn(account);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IUserAccountManager.class ? accounts : mock(type);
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

        GetCurrentTimeRequest ask = new GetCurrentTimeRequest(new NoOpLogger());
        ask.setAccountKey("account-key");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ask.writeToResponse(response(body));

        long before = System.currentTimeMillis();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new ControllerTimeHandler(context).handleRequest(URI, request(body.toByteArray()), response(reply));
        long after = System.currentTimeMillis();

        Map<String, Object> answer;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(reply.toByteArray()))) {
            answer = (Map<String, Object>) ((Map<String, Object>) in.readObject()).get("payload");
        }
        long time = (Long) answer.get("controller-time");
        assertTrue(time >= before && time <= after, time + " not in [" + before + ", " + after + "]");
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
