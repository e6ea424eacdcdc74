/*
 * Runs the DB collector beans against a real MySQL-protocol server on localhost instead of mocks.
 * Before the class, a fresh database is created holding the dbmon_config and
 * dbmon_account_modification tables, copied from the controller schema script; after the class it
 * is dropped. Each test wires a DBMonServiceBean to a JDBI-backed config store for a fixed account
 * id and drives it through CollectorsUiServiceImpl, with the locators, permission checker and
 * licence manager mocked. The first test covers create, list, update and delete. The second checks
 * that updating a config as it was read keeps the stored passwords and JDBC property value.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.dbmon.api.dtos.CustomJdbcConnectionProperty;
import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.appdynamics.dbmon.resources.adapter.DBMonitorConfigAccountStoreImpl;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.services.collectors.CollectorsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.beans.dbmon.license.DBMonLicenseManager;
import com.fenvetra.ee.controller.beans.dbmon.license.LicenseUsageSnapshot;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.skife.jdbi.v2.DBI;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * A DB collector created through the collectors service and the bean that the collectors resource
 * calls, with a free licence granted by the licence manager (the test's mock), is stored in the
 * dbmon_config table of the controller's schema in the MariaDB of the DAO tests, then listed,
 * changed and deleted.
 */
public class DBMonitorConfigManagerBeanTest {

    /**
     * This is the throwaway database's name, used both in the SQL statements and, appended to URL,
     * for the JDBC connections.
     */
    private static final String SCHEMA = "dbmon_collector_test";
    /**
     * The URL names no database, so the connection can drop and create SCHEMA. Tests append SCHEMA
     * to reach it.
     */
    private static final String URL = "jdbc:mysql://localhost:3306/";

    @BeforeClass
    public void createTables() throws Exception {
        // These are the same credentials that each test's DBI uses later.
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            // Dropping first also clears a database left by a run that never reached dropTables.
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
            statement.execute("CREATE DATABASE " + SCHEMA);
            statement.execute("USE " + SCHEMA);
            String schema;
            // The script is read from the test class path. getResourceAsStream returns null if the
            // script is absent, which fails here.
            try (InputStream in = getClass().getResourceAsStream("/db/controller-schema.sql")) {
                schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // With DOTALL, the non-greedy match spans line breaks and ends at the first semicolon
            // after each CREATE TABLE. So only those two dbmon tables are copied, and each
            // statement must hold no earlier semicolon.
            Matcher table = Pattern.compile("CREATE TABLE dbmon_(config|account_modification) \\(.*?;", Pattern.DOTALL)
                    .matcher(schema);
            while (table.find()) {
                statement.execute(table.group());
            }
        }
    }

    /**
     * alwaysRun drops the database even when setup or a test fails.
     */
    @AfterClass(alwaysRun = true)
    public void dropTables() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "controller", "controller");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + SCHEMA);
        }
    }

    @Test
    public void collectorCreatedWithAFreeLicenceIsStoredListedUpdatedAndDeleted() throws Exception {
        DBMonServiceBean service = new DBMonServiceBean();
        service.dbMonServiceLocator = mock(DBMonServiceLocator.class);
        DBI dbi = new DBI(URL + SCHEMA, "controller", "controller");
        set(DBMonServiceBean.class, service, "dbmonConfigStore", new DBMonitorConfigAccountStoreImpl(dbi, new DBMonStoreEventBus(), 2L));
        // The licence snapshot is stubbed for account 2 only, the same id the store and request
        // context use.
        DBMonLicenseManager licences = mock(DBMonLicenseManager.class);
        when(licences.getLicenseUsageSnapshot(2L)).thenReturn(new LicenseUsageSnapshot(1, 0));
        IControllerRequestContextService requestContext = mock(IControllerRequestContextService.class);
        when(requestContext.getCurrentAccountId()).thenReturn(2L);
        // A spy lets getRequestContextService be replaced while everything else runs for real.
        // doReturn stubs it without calling the real method.
        DBMonitorConfigManagerBean bean = spy(new DBMonitorConfigManagerBean());
        doReturn(requestContext).when(bean).getRequestContextService();
        set(DBMonitorConfigManagerBean.class, bean, "dbMonService", service);
        set(DBMonitorConfigManagerBean.class, bean, "dbLicenseMgr", licences);
        // The UI service reaches the service and manager bean only through the locator, so both
        // are stubbed to the instances built here.
        DbMonUiServiceLocator locator = mock(DbMonUiServiceLocator.class);
        when(locator.getDBMonService()).thenReturn(service);
        when(locator.getDBMonitorConfigManager()).thenReturn(bean);
        DbMonPermissionChecker permissions = mock(DbMonPermissionChecker.class);
        // Granting collector creation lets createDbConfiguration proceed.
        when(permissions.canCreateDBCollector()).thenReturn(true);
        CollectorsUiServiceImpl collectors = new CollectorsUiServiceImpl(locator, permissions, licences);
        DBMonitorConfig config = new DBMonitorConfig();
        config.setName("orders");
        config.setType(DBServerType.MYSQL);
        config.setHostname("db1");
        config.setEnabled(true);

        // created carries the id the store assigned, which the update and delete then use.
        DBMonitorConfig created = collectors.createDbConfiguration(config);
        DBMonitorConfig[] listed = bean.getAllDBMonitorConfigs();
        // The host is changed on the returned object, so the update sends the stored id with the
        // new host.
        created.setHostname("db2");
        collectors.updateDbConfiguration(created);
        DBMonitorConfig[] updated = bean.getAllDBMonitorConfigs();
        collectors.batchDeleteDbConfigurationByIds(new long[] {created.getId()});

        // The values are gathered into one list, so a single assertion reports every mismatch
        // together.
        assertEquals(Arrays.asList(listed.length, listed[0].getId(), listed[0].getName(), listed[0].getHostname(),
                updated[0].getHostname()), Arrays.asList(1, created.getId(), "orders", "db1", "db2"));
        // Converting the array to a list lets an empty result equal an empty list.
        assertEquals(Arrays.asList(bean.getAllDBMonitorConfigs()), Collections.emptyList());
    }

    @Test
    public void collectorSentBackAsReadKeepsItsStoredSecrets() throws Exception {
        DBMonServiceBean service = new DBMonServiceBean();
        service.dbMonServiceLocator = mock(DBMonServiceLocator.class);
        // This store works for account 3, while the first test uses account 2.
        DBMonitorConfigAccountStoreImpl store = new DBMonitorConfigAccountStoreImpl(
                new DBI(URL + SCHEMA, "controller", "controller"), new DBMonStoreEventBus(), 3L);
        set(DBMonServiceBean.class, service, "dbmonConfigStore", store);
        DbMonUiServiceLocator locator = mock(DbMonUiServiceLocator.class);
        when(locator.getDBMonService()).thenReturn(service);
        // This is the storage-level DTO from the dbmon api package, not the controller DTO the UI
        // service returns, hence the full names.
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig subConfig = new com.appdynamics.dbmon.api.dtos.DBMonitorConfig();
        subConfig.setPassword("subSecret");
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig config = new com.appdynamics.dbmon.api.dtos.DBMonitorConfig();
        config.setName("orders");
        config.setPassword("secret");
        config.setSubConfigs(new com.appdynamics.dbmon.api.dtos.DBMonitorConfig[] {subConfig});
        config.setJdbcConnectionProperties(new CustomJdbcConnectionProperty[] {new CustomJdbcConnectionProperty("ssl.key", "keySecret", true)});
        // Writing straight through the store sets the secrets without passing them through the UI
        // service.
        long id = store.create(config);
        // The permission checker and licence manager are null, so the test passes only if reading
        // and updating never dereference them.
        CollectorsUiServiceImpl collectors = new CollectorsUiServiceImpl(locator, null, null);

        // What the read returns is sent back to the update with only its name changed.
        DBMonitorConfig read = collectors.getDbConfiguration(id);
        read.setName("orders2");
        collectors.updateDbConfiguration(read);
        // The storage DTO is read directly, so the assertion checks what was kept, not what the UI
        // shows.
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig stored = store.getById(id);

        assertEquals(Arrays.asList(stored.getName(), stored.getPassword(), stored.getSubConfigs()[0].getPassword(),
                stored.getJdbcConnectionProperties()[0].getValue()), Arrays.asList("orders2", "secret", "subSecret", "keySecret"));
    }

    /**
     * owner is the class that declares the field, which may be a superclass of target's class.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
