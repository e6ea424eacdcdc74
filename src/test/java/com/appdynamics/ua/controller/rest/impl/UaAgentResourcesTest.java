/*
 * Before the class, this recreates a dedicated schema on a local database server, runs every
 * CREATE TABLE statement for a ua_ table found in the controller schema script, and opens a JDBI
 * DBI on that schema. After the class the schema is dropped, even if setup or a test failed. Each
 * test builds the agent, book and configuration resources on the shared DBI, using a
 * UaAgentSupport whose mocked request context reports a fixed account. It seeds configuration rows
 * with raw SQL and checks what the resources return. The tests use distinct accounts, agent names,
 * book names and configuration names.
 */
package com.appdynamics.ua.controller.rest.impl;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.ua.controller.db.agents.UaAgentDao;
import com.appdynamics.ua.controller.db.books.UaBookDao;
import com.appdynamics.ua.controller.db.configurations.UaConfigurationDao;
import com.appdynamics.ua.controller.rest.agents.UaAgentFullDto;
import com.appdynamics.ua.controller.rest.books.UaBookDto;
import com.appdynamics.ua.controller.rest.configurations.UaConfigurationDto;
import com.appdynamics.ua.controller.rest.impl.agents.UaAgentsAgentResource;
import com.appdynamics.ua.controller.rest.impl.books.UaBooksAgentResource;
import com.appdynamics.ua.controller.rest.impl.configurations.UaConfigurationsAgentResource;
import org.glassfish.jersey.internal.RuntimeDelegateImpl;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.RuntimeDelegate;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

/**
 * A universal agent registers under its name with the rule book it runs, and reads that book and
 * its account's configurations, through the agent resources on the ua_ tables of the controller's
 * schema in the MariaDB of the DAO tests.
 */
public class UaAgentResourcesTest {

    /**
     * The schema is dropped and recreated on every run, so rows from an earlier run never reach
     * the tests.
     */
    private static final String SCHEMA = "ua_agent_test";
    /**
     * The URL names no database so that statements can create and drop the schema; the DBI later
     * appends the schema name.
     */
    private static final String URL = "jdbc:mysql://localhost:3306/";
    private static final long ACCOUNT_ID = 2L;
    private static final long SECOND_ACCOUNT_ID = 3L;
    private static final long OTHER_ACCOUNT_ID = 4L;

    /**
     * This DBI is created once in createTables and shared by every test; it stays null until then.
     */
    private DBI dbi;

    @BeforeClass
    public void createTables() throws Exception {
        // the server's JAX-RS runtime builds the responses of the refusals
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            // The drop comes first so that a schema left by an aborted run cannot make the CREATE
            // fail.
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            statement.execute("CREATE DATABASE " + SCHEMA);
            // USE makes the CREATE TABLE statements below land in the new schema.
            statement.execute("USE " + SCHEMA);
            String schema;
            // The script must be on the test classpath; otherwise getResourceAsStream returns null
            // and readAllBytes throws.
            try (InputStream in = getClass().getResourceAsStream("/db/controller-schema.sql")) {
                schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The pattern matches from "CREATE TABLE ua_name (" lazily up to the first semicolon,
            // across lines because of DOTALL. For example, "CREATE TABLE ua_agent (\n id ...\n);"
            // becomes one statement. A semicolon inside a table definition would cut the statement
            // short, and a name followed by anything other than one space and "(" is not matched.
            Matcher table = Pattern.compile("CREATE TABLE ua_\\w+ \\(.*?;", Pattern.DOTALL).matcher(schema);
            // Each find resumes after the previous match, so every ua_ table is created once, in
            // script order.
            while (table.find()) {
                statement.execute(table.group());
            }
        }
        dbi = new DBI(URL + SCHEMA, "controller", "controller");
    }

    /**
     * alwaysRun drops the schema even when setup or a test fails.
     */
    @AfterClass(alwaysRun = true)
    public void dropTables() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
        }
    }

    @Test
    public void registeredAgentReadsItsBookAndItsAccountsConfigurations() throws Exception {
        // One support object for account 2 is shared by all three resources, so they all act for
        // the same account.
        UaAgentSupport support = supportOf(ACCOUNT_ID);
        UaAgentsAgentResource agents = new UaAgentsAgentResource(dbi, new UaAgentDao(dbi), support);
        UaBooksAgentResource books = new UaBooksAgentResource(dbi, new UaBookDao(dbi), new UaAgentDao(dbi), support);
        UaConfigurationsAgentResource configurations =
                new UaConfigurationsAgentResource(dbi, new UaConfigurationDao(dbi), support);
        try (Handle handle = dbi.open()) {
            // The config and referred_rule_books columns hold JSON text, which the read path must
            // turn back into a map and a list, as the final assertions check.
            handle.execute("INSERT INTO ua_configuration (account_id, version, name, model, config, referred_rule_books)"
                    + " VALUES (?, 1, 'linux', 'host', '{\"interval\":\"60\"}', '[\"linux-book\"]')", ACCOUNT_ID);
        }

        // The DTO carries agent id 0, and the returned agent must have a positive id, so the id is
        // assigned on registration.
        UaAgentFullDto registered = agents.registerAgent("host-1", new UaAgentFullDto(0, "1.0", "linux-book", "linux"));
        UaBookDto book = new UaBookDto();
        book.setComments("disk rules");
        book.setRules(Collections.<Map<String, Object>>singletonList(Collections.<String, Object>singletonMap("when", "disk > 90")));
        // Registering the same book name twice raises its version from 1 to 2.
        assertEquals(books.registerBook("linux-book", book).getVersion(), 1);
        assertEquals(books.registerBook("linux-book", book).getVersion(), 2);

        assertEquals(registered.getName(), "host-1");
        assertEquals(registered.getBookName(), "linux-book");
        assertTrue(registered.getAgentId() > 0);
        // The current books for host-1 must be the single latest version 2 of linux-book, with its
        // rules unchanged.
        List<UaBookDto> current = books.getCurrentBooks("host-1", null);
        assertEquals(current.size(), 1);
        assertEquals(current.get(0).getName(), "linux-book");
        assertEquals(current.get(0).getVersion(), 2);
        assertEquals(current.get(0).getRules(), book.getRules());
        UaConfigurationDto configuration = configurations.getConfiguration("linux");
        assertEquals(configuration.getConfig(), Collections.singletonMap("interval", "60"));
        assertEquals(configuration.getReferredRuleBooks(), Collections.singletonList("linux-book"));
        // Account 2 sees exactly the one configuration seeded for it.
        assertEquals(configurations.listConfigurations().size(), 1);
    }

    @Test
    public void anotherAccountSeesNeitherTheAgentsBooksNorConfigurations() throws Exception {
        UaAgentSupport own = supportOf(SECOND_ACCOUNT_ID);
        // host-2, its book and the windows configuration all belong to account 3.
        new UaAgentsAgentResource(dbi, new UaAgentDao(dbi), own)
                .registerAgent("host-2", new UaAgentFullDto(0, "1.0", "windows-book", "windows"));
        new UaBooksAgentResource(dbi, new UaBookDao(dbi), new UaAgentDao(dbi), own).registerBook("windows-book", new UaBookDto());
        try (Handle handle = dbi.open()) {
            handle.execute("INSERT INTO ua_configuration (account_id, version, name, model, config, referred_rule_books)"
                    + " VALUES (?, 1, 'windows', 'host', '{}', '[]')", SECOND_ACCOUNT_ID);
        }

        UaAgentSupport other = supportOf(OTHER_ACCOUNT_ID);
        UaConfigurationsAgentResource configurations =
                new UaConfigurationsAgentResource(dbi, new UaConfigurationDao(dbi), other);
        // Another account asking for host-2's books gets an empty list, not an error.
        assertTrue(new UaBooksAgentResource(dbi, new UaBookDao(dbi), new UaAgentDao(dbi), other)
                .getCurrentBooks("host-2", null).isEmpty());
        assertTrue(configurations.listConfigurations().isEmpty());
        // Another account's configuration name is answered with 404, like a name that does not
        // exist.
        assertEquals(expectThrows(WebApplicationException.class, () -> configurations.getConfiguration("windows"))
                .getResponse().getStatus(), 404);
    }

    /**
     * Each call builds a fresh request-context mock, so supports for different accounts never
     * share state.
     */
    private static UaAgentSupport supportOf(long accountId) throws Exception {
        IControllerRequestContextService requestContextService = mock(IControllerRequestContextService.class);
        when(requestContextService.getCurrentAccountId()).thenReturn(accountId);
        return new UaAgentSupport(requestContextService);
    }
}
