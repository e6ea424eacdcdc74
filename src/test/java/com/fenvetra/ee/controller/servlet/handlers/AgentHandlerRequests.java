package com.fenvetra.ee.controller.servlet.handlers;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.rest.RESTRequest;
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

/**
 * What the agent handler tests share: an agent's request over a body, a response as the
 * container's, and the context and injector of an active controller whose current account has the
 * key "account-key".
 */
public class AgentHandlerRequests {

    /** A context answering the given global beans and the current account, and mocks of the other beans. */
    @SuppressWarnings("unchecked")
    public static Context context(Map<Class<?>, Object> beans) throws Exception {
        AccountEntity account = mock(AccountEntity.class);
        when(account.getKey()).thenReturn("account-key");
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        when(accounts.getCurrentAccount()).thenReturn(account);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IUserAccountManager.class ? accounts : beans.containsKey(type) ? beans.get(type) : mock(type);
        });
        return context;
    }

    /** Installs the injector of an active controller, answering the given instances and mocks of the others. */
    @SuppressWarnings("unchecked")
    public static void initializeInjector(Map<Class<?>, Object> instances) throws Exception {
        IControllerStatus status = mock(IControllerStatus.class);
        when(status.isActive()).thenReturn(true);
        LoggerFactory loggers = mock(LoggerFactory.class);
        when(loggers.createRepetitiveContextualLogger(any())).thenReturn(mock(ContextualLogger.class));
        Injector injector = mock(Injector.class);
        when(injector.getInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IControllerStatus.class ? status : type == LoggerFactory.class ? loggers
                    : type == RequestContextFactory.class ? new RequestContextFactory()
                    : instances.containsKey(type) ? instances.get(type) : mock(type);
        });
        GuiceEJBInjectorHolder.initializeInjector(injector);
    }

    /** The bytes an agent sends for the given request. */
    public static byte[] body(RESTRequest ask) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ask.writeToResponse(response(body));
        return body.toByteArray();
    }

    public static HttpServletRequest request(String uri, byte[] body) throws Exception {
        HttpServletRequest http = mock(HttpServletRequest.class);
        when(http.getRequestURI()).thenReturn(uri);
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
    public static HttpServletResponse response(ByteArrayOutputStream written) throws Exception {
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

    /** The payload of a serialized reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> payload(ByteArrayOutputStream reply) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(reply.toByteArray()))) {
            return (Map<String, Object>) ((Map<String, Object>) in.readObject()).get("payload");
        }
    }
}
