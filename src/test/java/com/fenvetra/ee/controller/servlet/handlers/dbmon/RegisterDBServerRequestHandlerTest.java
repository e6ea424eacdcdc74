/*
 * Drives RegisterDBServerRequestHandler with a deep-stubbed IDBMonService whose server store hands
 * out ids. The first test sends three servers that already have node ids. The store's second
 * create call throws, and the reply array must hold 5, 0 and 6 in the order sent. The second test
 * sends one server without a node and one with node 43. The first gets machine 8 and node 42 made
 * through the machine and component managers, and the second is stored with 43 unchanged.
 */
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
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBServerRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A DB agent registers its servers in one request: each is created in the store and answered by
 * its id in the order sent; one the store refuses is answered 0 and the others still register. A
 * server keeps the node it is sent with, and one sent without gets a node made for it.
 */
public class RegisterDBServerRequestHandlerTest {

    /**
     * The URI carries the literal text DBAGENT_MACHINE_ID where other agent URIs carry a number.
     */
    private static final String URI = "/controller/instance/DBAGENT_MACHINE_ID/registerDBServer";

    /**
     * Resets the static injector holder after each test.
     */
    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    public void serversAreAnsweredByTheirIdsAndARefusedOneByZero() throws Exception {
        // Deep stubs let dbServerStore() return a mock store whose create can be stubbed and
        // verified without wiring the store separately.
        IDBMonService dbMonService = mock(IDBMonService.class, RETURNS_DEEP_STUBS);
        // Consecutive answers: the first create returns 5, the second throws, and the third and
        // any later call return 6.
        when(dbMonService.dbServerStore().create(any())).thenReturn(5L)
                .thenThrow(new IllegalStateException("refused")).thenReturn(6L);
        Context context = context(Map.of(IDBMonService.class, dbMonService));
        initializeInjector(Map.of());

        // Each server carries a node id (10, 11, 12), so the handler needs no machine or node
        // managers and none are put in the Context.
        DBServer[] servers = new DBServer[3];
        for (int i = 0; i < servers.length; i++) {
            servers[i] = new DBServer();
            servers[i].setName("server" + i);
            servers[i].setNodeId(10 + i);
            servers[i].setRole(DBServerRole.STANDALONE);
            servers[i].setType(DBServerType.MYSQL);
        }
        RegisterDBServerRequest register = new RegisterDBServerRequest(new NoOpLogger());
        register.setAccountKey("account-key");
        register.setDTOs(servers);

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new RegisterDBServerRequestHandler(context).handleRequest(URI, request(URI, body(register)), response(reply));

        // The refused second server shows up as 0 in the middle, and the third is still created,
        // so one failure does not abort the rest.
        assertEquals((long[]) payload(reply).get("DB_SERVER_ID"), new long[] {5L, 0L, 6L});
    }

    @Test
    public void aServerSentWithoutANodeIsStoredWithTheNodeMadeForItAndOneWithANodeKeepsIt() throws Exception {
        IDBMonService dbMonService = mock(IDBMonService.class, RETURNS_DEEP_STUBS);
        IMachineInstanceManagerInternal machines = mock(IMachineInstanceManagerInternal.class);
        MachineInstance machine = new MachineInstance();
        machine.setId(8L);
        // The handler is expected to create the machine from the server name and the literal
        // "os.name"; other arguments would get null from the mock.
        when(machines.createMachineDupsOK("db-a", "os.name")).thenReturn(machine);
        IApplicationComponentManagerInternal nodes = mock(IApplicationComponentManagerInternal.class);
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setId(42L);
        // Tier "dbmon:7" comes from config id 7, and the node name "dbmon:7|db-a" joins it with
        // the server name. Machine 8 comes from the stub above, and the returned node is 42.
        when(nodes.registerApplicationComponentNode("Database Monitoring", "dbmon:7", "dbmon:7|db-a", "dbmon:7|db-a", 8L,
                null, AgentType.DB_COLLECTOR, null, null)).thenReturn(node);
        Context context = context(Map.of(IDBMonService.class, dbMonService, IMachineInstanceManagerInternal.class, machines,
                IApplicationComponentManagerInternal.class, nodes));
        initializeInjector(Map.of());

        DBServer[] servers = new DBServer[2];
        for (int i = 0; i < servers.length; i++) {
            servers[i] = new DBServer();
            servers[i].setName(i == 0 ? "db-a" : "db-b");
            // Both servers share config id 7, but only db-a goes through node registration, since
            // db-b is given a node id below.
            servers[i].setConfigId(7L);
            servers[i].setRole(DBServerRole.STANDALONE);
            servers[i].setType(DBServerType.MYSQL);
        }
        // A server that already carries node 43 must be stored with it.
        servers[1].setNodeId(43L);
        RegisterDBServerRequest register = new RegisterDBServerRequest(new NoOpLogger());
        register.setAccountKey("account-key");
        register.setDTOs(servers);

        new RegisterDBServerRequestHandler(context).handleRequest(URI, request(URI, body(register)),
                response(new ByteArrayOutputStream()));

        ArgumentCaptor<com.appdynamics.dbmon.api.dtos.DBServer> stored =
                ArgumentCaptor.forClass(com.appdynamics.dbmon.api.dtos.DBServer.class);
        // The stored objects are the dbmon API DBServer type, not the DBServer the agent sent, so
        // the handler converts each one; the captor keeps them in call order.
        verify(dbMonService.dbServerStore(), times(2)).create(stored.capture());
        // The first stored server has node 42, the id the node manager returned for db-a.
        assertEquals(stored.getAllValues().get(0).getNodeId(), 42L);
        assertEquals(stored.getAllValues().get(1).getNodeId(), 43L);
    }
}
