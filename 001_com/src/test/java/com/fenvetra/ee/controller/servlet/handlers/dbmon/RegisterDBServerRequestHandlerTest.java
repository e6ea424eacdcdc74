package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.body;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.context;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.initializeInjector;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.payload;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.request;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.response;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBServerRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;

import java.io.ByteArrayOutputStream;
import java.util.Map;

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
    public void serversAreAnsweredByTheirIdsAndARefusedOneByZero() throws Exception {
        IDBMonService dbMonService = mock(IDBMonService.class, RETURNS_DEEP_STUBS);
        when(dbMonService.dbServerStore().create(any())).thenReturn(5L)
                .thenThrow(new IllegalStateException("refused")).thenReturn(6L);
        Context context = context(Map.of(IDBMonService.class, dbMonService));
        initializeInjector(Map.of());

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

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new RegisterDBServerRequestHandler(context).handleRequest(URI, request(URI, body(register)), response(reply));

        assertEquals((long[]) payload(reply).get("DB_SERVER_ID"), new long[] {5L, 0L, 6L});
    }
}
