/*
 * Runs JdbiDBServerStore against a MySQL-protocol server on localhost:3306 in a throwaway schema.
 * createTables drops and recreates the schema, then copies only the dbmon_server,
 * dbmon_server_backend and dbmon_account_modification CREATE TABLE statements from the controller
 * schema script. dropTables removes the schema after the class, and alwaysRun makes it run even
 * when tests fail. The test checks that create returns the existing id when a server name is
 * registered again.
 */
package com.appdynamics.dbmon.jdbi;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotEquals;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerRole;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.skife.jdbi.v2.DBI;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * A DB agent registers its servers at each start: the store keeps one row per server of a collector,
 * on the dbmon_ tables of the controller's schema in the MariaDB of the DAO tests.
 */
public class JdbiDBServerStoreTest {

    /**
     * The schema name is used both for the database and for the JDBI URL, so both stay in step.
     */
    private static final String SCHEMA = "dbmon_server_test";
    private static final String URL = "jdbc:mysql://localhost:3306/";

    private DBI dbi;

    @BeforeClass
    public void createTables() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            // Dropping first means each run starts empty even if an earlier run left the schema
            // behind.
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            statement.execute("CREATE DATABASE " + SCHEMA);
            // USE makes the copied CREATE TABLE statements land in the new schema rather than in a
            // default one.
            statement.execute("USE " + SCHEMA);
            String schema;
            // The script is read from the test classpath; if it is absent, in is null and
            // readAllBytes throws.
            try (InputStream in = getClass().getResourceAsStream("/db/controller-schema.sql")) {
                schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The lazy .*? with DOTALL takes each statement from CREATE TABLE to its first
            // semicolon, across lines, so it assumes no semicolon inside a table definition.
            Matcher table = Pattern.compile("CREATE TABLE dbmon_(server|server_backend|account_modification) \\(.*?;",
                    Pattern.DOTALL).matcher(schema);
            while (table.find()) {
                statement.execute(table.group());
            }
        }
        // JDBI opens its own connections to the new schema; the setup connection above is closed
        // by this point.
        dbi = new DBI(URL + SCHEMA, "controller", "controller");
    }

    @AfterClass(alwaysRun = true)
    public void dropTables() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
        }
    }

    @Test
    public void aServerRegisteredAgainKeepsItsIdAndNode() {
        JdbiDBServerStore store = new JdbiDBServerStore(dbi, new DBMonStoreEventBus(), () -> 2L);
        // Two different names must get two different ids.
        long first = store.create(server("db-a", 3));
        long second = store.create(server("db-b", 4));

        assertNotEquals(first, second);
        // Registering db-a again with node 5 returns its first id, and the node check below shows
        // the stored node stays 3.
        assertEquals(store.create(server("db-a", 5)), first);
        assertEquals(store.create(server("db-b", 4)), second);
        // Four creates but only two rows, because registering again adds none.
        assertEquals(store.getAll().size(), 2);
        assertEquals(store.getById(first).getNodeId(), 3L);
    }

    private static DBServer server(String name, long nodeId) {
        // Only the name and node vary; 7L, the role and the type are the same for every server
        // here.
        return new DBServer(name, nodeId, 7L, DBServerRole.STANDALONE, DBServerType.MYSQL, null, null);
    }
}
