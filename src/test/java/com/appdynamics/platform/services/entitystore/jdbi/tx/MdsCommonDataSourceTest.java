/*
 * TestNG tests for the MdsCommonDataSource singleton and the pool helpers that report on it. Setup
 * initialises the shared pool from MySQL flags with equal min and max sizes. The first test opens
 * a handle, checks the pool counters, releases the handle and stops the pool. The other two tests
 * cover the schema-to-label mapping and the usage-report interval timer. Because the data source
 * is a process-wide singleton, stopping it in testHandleOperations affects anything that reads it
 * afterwards.
 */
package com.appdynamics.platform.services.entitystore.jdbi.tx;

import com.appdynamics.platform.services.config.Flags;
import com.appdynamics.platform.services.config.FlagsImpl;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiDBConnectionPoolHelper;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;

import io.dropwizard.db.ManagedDataSource;

import java.util.Map;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

public class MdsCommonDataSourceTest {
    protected DBI dbi;
    protected Handle handle;
    protected String validateQuery;
    /**
     * Used as both min and max pool size, so the pool should hold exactly 10 connections, and the
     * assertions below derive their expected counts from it.
     */
    protected int connections = 10; // test min / max connections scenarios
    protected ManagedDataSource ds;
    protected String schemaNameForCommonDs;
    protected String schemaName;

    /**
     * Protected so subclasses can target another catalog; it is used both to switch the
     * connection's catalog and as the schema label for KPI reporting.
     */
    protected String getSchema() {
        return "entitystore_test";
    }

    @AfterClass
    public void tearDown() {
    }

    @BeforeClass
    public void setUpMethod() {
        JdbiServicePersistenceConfiguration config = new JdbiServicePersistenceConfiguration();
        Flags flags = FlagsImpl.getInstance();
        config.setDbUser(flags.getMysqlUsername());
        config.setDbPassword(flags.getMysqlPassword());
        config.setDbUrl(flags.getMysqlJdbcUrl());
        config.setMinSize(connections);
        config.setMaxSize(connections);
        MdsCommonDataSource.getInstance().initCommonDataSource(config);
        validateQuery = config.getValidationQuery();
    }

    @Test
    public void testHandleOperations() {
        // With min equal to max, the pool is fully populated here, so before any handle is open
        // all 10 connections are idle.
        ds = MdsCommonDataSource.getInstance().getDataSource();
        dbi = new DBI(ds);
        assertTrue(dbi != null);

        boolean accessSchema = true;
        try {
            handle = dbi.open();
            // Any failure to open a handle or to switch to the test catalog is turned into a
            // failed assertion rather than an error.
            handle.getConnection().setCatalog(getSchema());
        } catch (Exception e) {
            accessSchema = false;
        }

        assertTrue(accessSchema);

        Map<String, Integer> stats = JdbiDBConnectionPoolHelper.getConnPoolStats(ds);
        Integer size = stats.get("Pool Size");
        assertNotNull(size);
        assertEquals(size.intValue(), connections);

        // One open handle holds one connection, so with 10 pooled the expected counts are 1 active
        // and 10 - 1 = 9 idle.
        Integer active = stats.get("Active Connection");
        assertNotNull(active);
        assertEquals(active.intValue(), 1);

        Integer idle = stats.get("Idle Connection");
        assertNotNull(idle);
        assertEquals(idle.intValue(), connections -1);

        stats = null;
        active = null;
        idle = null;

        try {
            // Runs the pool's validation query to confirm the handle is still usable after the
            // stats were read.
            handle.select(validateQuery);
        } catch (Exception e) {
            accessSchema = false;
        }
        // is conn still active
        assertTrue(accessSchema);

        // Closing the handle returns its connection, so the counts become 0 active and all 10
        // idle.
        dbi.close(handle);
        stats = JdbiDBConnectionPoolHelper.getConnPoolStats(ds);
        active = stats.get("Active Connection");
        assertNotNull(active);
        assertEquals(active.intValue(), 0);
        idle = stats.get("Idle Connection");
        assertNotNull(idle);
        assertEquals(idle.intValue(), connections);

        int kpis = JdbiDBConnectionPoolHelper.reportConnectionPoolStatKPIs(getSchema(), ds);
        // Three KPIs are reported for a live pool: active, idle and total.
        assertEquals(kpis, 3); // active, idle, total

        boolean stopDs = true;
        try {
            // After stopping, the singleton must hand back null for the data source; either a
            // non-null result or an exception fails the check.
            MdsCommonDataSource.getInstance().stopDataSource();
            if (MdsCommonDataSource.getInstance().getDataSource() != null) {
                stopDs = false;
            }

        } catch (Exception e) {
            stopDs = false;
        }
        assertTrue(stopDs);

        ds = MdsCommonDataSource.getInstance().getDataSource();

        // stats size will be 0 since conn is not initialized onDemand
        stats = JdbiDBConnectionPoolHelper.getConnPoolStats(ds);
        // With the pool stopped, the helper returns an empty stats map and reports 0 KPIs instead
        // of failing.
        assertEquals(stats.size(), 0);

        kpis = JdbiDBConnectionPoolHelper.reportConnectionPoolStatKPIs(getSchema(), ds);
        assertEquals(kpis, 0); // as useCount is lazy initialized

    }

    @Test
    public void testFilterSchemaName() {

        // When the common data source's schema name equals the schema, the label is the generic
        // "Common Data Source".
        schemaName = "mds_topology";
        schemaNameForCommonDs = schemaName;

        String name = JdbiDBConnectionPoolHelper.filterSchemaName(schemaNameForCommonDs, schemaName);
        assertEquals(name, "Common Data Source");

        // simulate mds topology Ds
        schemaNameForCommonDs = null; // depends on type of service if on common Ds then != null else not
        // With no common schema name, known schemas map to labels: "mds_topology" gives "Topology"
        // and "mds_license" gives "License".
        name = JdbiDBConnectionPoolHelper.filterSchemaName(schemaNameForCommonDs, schemaName);
        assertEquals(name, "Topology");

        // simulate mds user mgt
        schemaName = "mds_license";
        name = JdbiDBConnectionPoolHelper.filterSchemaName(schemaNameForCommonDs, schemaName);
        assertEquals(name, "License");

        schemaName = getSchema();
        name = JdbiDBConnectionPoolHelper.filterSchemaName(schemaNameForCommonDs, schemaName);
        // A schema with no known label yields null.
        assertNull(name);

    }

    @Test
    public void testCommonDSUsageReportTimer() {
        // The interval is 5 * 1000 = 5000 ms. Sleeping 6000 ms after the priming call puts the
        // next "License" call past the interval, which returns true.
        long oneSec = 1000;
        long interval = 5*oneSec;
        String dummyService = "EntitySearchService";

        // started active
        boolean results = JdbiDBConnectionPoolHelper.overAnInterval("License", interval);
        // sleeping for inactive
        try {
            Thread.sleep(interval + oneSec);
        } catch (Exception e) {}

        // started active - 1st active hit on common ds
        results = JdbiDBConnectionPoolHelper.overAnInterval("License", interval);
        assertTrue(results);

        // sleep < 1min
        try {
            Thread.sleep(oneSec); // same service sleep 1 sec
        } catch (Exception e) {}

        // started active - 2nd hit on common ds within 1 sec
        results = JdbiDBConnectionPoolHelper.overAnInterval("License", interval);
        // A repeat call after only 1000 ms is still inside the 5000 ms window, so it returns
        // false.
        assertFalse(results);

        results = JdbiDBConnectionPoolHelper.overAnInterval(dummyService, interval);
        // A first call for a different service name is expected to return false.
        assertFalse(results);

    }

}
