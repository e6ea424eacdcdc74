package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.dbmon.QueryStatMeasurement;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.servlet.handlers.RequestContextFactory;
import com.fenvetra.ee.rest.controller.request.dbmon.WriteQueryStatsRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Collection;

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
 * A DB agent uploads query statistics: they reach the measurement store and the agent gets one
 * reply, so the next request on its kept-alive connection is read as a new request.
 */
public class WriteQueryStatRequestHandlerTest {

    private static final String URI = "/controller/instance/DBAGENT_MACHINE_ID/writeQueryStats";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryStatsReachTheStoreAndTheAgentGetsOneReply() throws Exception {
        IDBMonService dbMonService = mock(IDBMonService.class, RETURNS_DEEP_STUBS);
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

        QueryStatMeasurement measurement = new QueryStatMeasurement();
        measurement.setQueryId(7);
        measurement.setServerId(3);
        measurement.setTimestamp(1_000_000L);
        measurement.setValues(Collections.singletonMap(101, 10L));
        WriteQueryStatsRequest upload = new WriteQueryStatsRequest(new NoOpLogger(), "localhost", 8090, "DBAGENT_MACHINE_ID");
        upload.setAccountKey("account-key");
        upload.setQueryStatsMeasurements(new QueryStatMeasurement[] {measurement});

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        HttpServletResponse response = response(reply);
        new WriteQueryStatRequestHandler(context).handleRequest(URI, request(body(upload)), response);

        ArgumentCaptor<Collection<com.appdynamics.dbmon.api.dtos.QueryStatMeasurement>> stored = ArgumentCaptor.forClass(Collection.class);
        verify(dbMonService.measurementStore()).writeQueryStats(stored.capture());
        assertEquals(stored.getValue().size(), 1);
        assertEquals(stored.getValue().iterator().next().getQueryId(), 7L);
        ArgumentCaptor<Integer> length = ArgumentCaptor.forClass(Integer.class);
        verify(response).setContentLength(length.capture());
        assertEquals(reply.size(), (int) length.getValue());
        assertTrue(new String(reply.toByteArray(), StandardCharsets.ISO_8859_1).contains("Successfully wrote Write Query Stats"));
    }

    private static byte[] body(WriteQueryStatsRequest upload) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        upload.writeToResponse(response(bytes));
        return bytes.toByteArray();
    }

    private static HttpServletRequest request(byte[] body) throws Exception {
        HttpServletRequest http = mock(HttpServletRequest.class);
        when(http.getRequestURI()).thenReturn(URI);
        when(http.getContentLength()).thenReturn(body.length);
        when(http.getHeader("authorization")).thenReturn("Basic " + Base64.getEncoder()
                .encodeToString("singularity-agent@customer1:access-key".getBytes(StandardCharsets.UTF_8)));
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        when(http.getInputStream()).thenReturn(new ServletInputStream() {
            @Override public boolean isFinished() { return in.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(ReadListener listener) { }
            @Override public int read() { return in.read(); }
        });
        return http;
    }

    /** A response that counts as committed once bytes were written to it, as the container's does. */
    private static HttpServletResponse response(ByteArrayOutputStream written) throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(response.isCommitted()).thenAnswer(call -> written.size() > 0);
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener listener) { }
            @Override public void write(int b) { written.write(b); }
        });
        return response;
    }
}
