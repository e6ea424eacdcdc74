/*
 * Builds a fresh schema on a local database, copies only the sim_machine CREATE TABLE statement
 * out of the controller schema resource, and inserts one machine through SimMachineDao. It then
 * lists that machine through SimMachinesUserResource, whose account comes from a mocked request
 * context and whose SIM node comes from a mocked mapper. The finally block drops the schema
 * whether the assertions pass or fail.
 */
package com.appdynamics.sim.controller.rest.impl.machines;

import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.appdynamics.sim.controller.biz.machines.ISimMachineManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineBulkRestartManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartManager;
import com.appdynamics.sim.controller.db.machines.SimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.db.machines.SimMachineTypeDb;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import org.skife.jdbi.v2.DBI;
import org.testng.annotations.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

/**
 * Behind the licence check of a machine agent registration: the sim machine the registration
 * records is listed by the SIM machines of its account, on the sim_machine table of the
 * controller's schema in the MariaDB of the DAO tests.
 */
public class SimMachinesUserResourceTest {

    /**
     * The schema is dropped both before creation and in cleanup, so a schema left over from an
     * interrupted run cannot break the next run.
     */
    private static final String SCHEMA = "sim_machine_test";
    private static final String URL = "jdbc:mysql://localhost:3306/";
    private static final long ACCOUNT_ID = 2L;
    private static final long MACHINE_INSTANCE_ID = 11L;
    private static final long SIM_NODE_ID = 21L;

    @Test
    public void recordedMachineIsListedWithItsSimNode() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            statement.execute("CREATE DATABASE " + SCHEMA);
            statement.execute("USE " + SCHEMA);
            String schema;
            try (InputStream in = getClass().getResourceAsStream("/db/controller-schema.sql")) {
                schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // DOTALL lets the match span lines, and the reluctant .*? stops at the first semicolon
            // after "CREATE TABLE sim_machine (".
            Matcher table = Pattern.compile("CREATE TABLE sim_machine \\(.*?;", Pattern.DOTALL).matcher(schema);
            // If the table is not found, group() throws IllegalStateException, so a renamed table
            // fails here.
            table.find();
            statement.execute(table.group());

            // The DAO connects by URL to the new schema, not through the connection used for
            // setup.
            SimMachineDao dao = new SimMachineDao(new DBI(URL + SCHEMA, "controller", "controller"));
            SimMachineEntity recorded = new SimMachineEntity();
            recorded.setAccountId(ACCOUNT_ID);
            recorded.setHostId("host-1");
            recorded.setName("host-1");
            recorded.setType(SimMachineTypeDb.PHYSICAL);
            recorded.setMachineInstanceId(MACHINE_INSTANCE_ID);
            // The generated id returned by insert is the key for the mapper stub and the
            // assertions.
            long id = dao.insert(recorded);

            IControllerRequestContextService requestContext = mock(IControllerRequestContextService.class);
            // The listed machines must belong to account 2, the account the row was recorded with.
            when(requestContext.getCurrentAccountId()).thenReturn(ACCOUNT_ID);
            ISimMachineIdToNodeIdMapper nodes = mock(ISimMachineIdToNodeIdMapper.class);
            // Stubbed only for account 2 and exactly the set {id}; any other arguments get
            // Mockito's empty-map default, and no SIM node id is found.
            when(nodes.getSimNodeIdsForSimMachineIds(ACCOUNT_ID, Collections.singleton(id)))
                    .thenReturn(Collections.singletonMap(id, SIM_NODE_ID));
            SimMachinesUserResource machines = new SimMachinesUserResource(dao, mock(ISimMachineManager.class),
                    mock(SimMachineRestartManager.class), mock(SimMachineBulkRestartManager.class), nodes, requestContext);

            // Only "LITE", "PHYSICAL", 0 and -1 are passed; every other filter is null.
            List<SimMachineFullUserDto> listed = machines.getMachines(null, null, null, "LITE", null, "PHYSICAL", 0, -1);
            assertEquals(listed.size(), 1);
            assertEquals(listed.get(0).getId(), id);
            assertEquals(listed.get(0).getHostId(), "host-1");
            assertEquals(listed.get(0).getType(), SimMachineTypeDto.PHYSICAL);
            // Nothing on the inserted entity was set for SIM enablement, yet the listed machine
            // must report it as enabled.
            assertTrue(listed.get(0).isSimEnabled());
            assertEquals(listed.get(0).getSimNodeId(), SIM_NODE_ID);
            // The row can also be found by its machine instance id.
            assertEquals(dao.findByMachineInstanceId(MACHINE_INSTANCE_ID).getId(), id);
        } finally {
            // A new connection is opened because the first one is closed by the try-with-resources
            // before finally runs.
            try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
                 Statement statement = connection.createStatement()) {
                statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            }
        }
    }
}
