package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.servlet.handlers.RequestContextFactory;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBServerRequest;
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
 * A DB agent registers its servers in one request: each is created in the store and answered by
 * its id in the order sent; one the store refuses is answered 0 and the others still register.
 */
public class RegisterDBServerRequestHandlerTest {

    private static final String URI = "/controller/instance/DBAGENT_MACHINE_ID/registerDBServer";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serversAreAnsweredByTheirIdsAndARefusedOneByZero() throws Exception {
        IDBMonService dbMonService = mock(IDBMonService.class, RETURNS_DEEP_STUBS);
        when(dbMonService.dbServerStore().create(any())).thenReturn(5L)
                .thenThrow(new IllegalStateException("refused")).thenReturn(6L);
        AccountEntity account = mock(AccountEntity.class);
        when(account.getKey()).thenReturn("account-key");
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        when(accounts.getCurrentAccount()).thenReturn(account);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(any(Class.class))).thenAnswer(call -> {
            Class<?> type = call.getArgument(0);
            return type == IDBMonService.class ? dbMonService : type == IUserAccountManager.class ? accounts : mock(type);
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

        DBServer[] servers = new DBServer[3];
        for (int i = 0; i < servers.length; i++) {
            servers[i] = new DBServer();
            servers[i].setName("server" + i);
            servers[i].setRole(DBServerRole.STANDALONE);
            servers[i].setType(DBServerType.MYSQL);
        }
        RegisterDBServerRequest register = new RegisterDBServerRequest(new NoOpLogger());
        register.setAccountKey("account-key");
        register.setDTOs(servers);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        register.writeToResponse(response(body));

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new RegisterDBServerRequestHandler(context).handleRequest(URI, request(body.toByteArray()), response(reply));

        Map<String, Object> answer;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(reply.toByteArray()))) {
            answer = (Map<String, Object>) ((Map<String, Object>) in.readObject()).get("payload");
        }
        assertEquals((long[]) answer.get("DB_SERVER_ID"), new long[] {5L, 0L, 6L});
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
