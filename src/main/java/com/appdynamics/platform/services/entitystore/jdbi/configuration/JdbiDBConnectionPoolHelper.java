package com.appdynamics.platform.services.entitystore.jdbi.configuration;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.codahale.metrics.MetricRegistry;

import io.dropwizard.db.ManagedPooledDataSource;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.ConnectionPool;
import org.apache.tomcat.jdbc.pool.DataSourceProxy;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Builds the connection pools of the JDBI entity stores and reports their use.
 */
public final class JdbiDBConnectionPoolHelper {

    public static final String POOL_SIZE = "Pool Size";
    public static final String ACTIVE_CONNECTION = "Active Connection";
    public static final String IDLE_CONNECTION = "Idle Connection";

    private static final String MYSQL_DRIVER = "com.mysql.cj.jdbc.Driver";

    private static final String COMMON_DATA_SOURCE_NAME = "Common Data Source";

    /**
     * Display names of the schemas whose pool use is reported.
     */
    private static final Map<String, String> SCHEMA_DISPLAY_NAMES = new LinkedHashMap<>();

    static {
        SCHEMA_DISPLAY_NAMES.put("mds_topology", "Topology");
        SCHEMA_DISPLAY_NAMES.put("mds_license", "License");
    }

    /**
     * Service name to the time (epoch milliseconds) its pool use was last reported.
     */
    private static final Map<String, Long> LAST_REPORT_TIMES = new ConcurrentHashMap<>();

    private JdbiDBConnectionPoolHelper() {
    }

    /**
     * A pool of minSize to maxSize connections to the configured database; the configuration
     * properties are added to the JDBC URL as query parameters and the schema, when set, is the
     * default catalog of the connections.
     */
    public static org.apache.tomcat.jdbc.pool.DataSource createDataSource(JdbiServicePersistenceConfiguration config) {
        org.apache.tomcat.jdbc.pool.DataSource dataSource = new org.apache.tomcat.jdbc.pool.DataSource(poolProperties(config));
        try {
            dataSource.createPool();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the connection pool for " + config.getDbUrl(), e);
        }
        return dataSource;
    }

    /**
     * The same pool as createDataSource, as a managed data source that can be started and stopped.
     */
    public static ManagedPooledDataSource createManagedDataSource(JdbiServicePersistenceConfiguration config) {
        ManagedPooledDataSource dataSource = new ManagedPooledDataSource(poolProperties(config), new MetricRegistry());
        try {
            dataSource.createPool();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the connection pool for " + config.getDbUrl(), e);
        }
        return dataSource;
    }

    private static PoolProperties poolProperties(JdbiServicePersistenceConfiguration config) {
        PoolProperties properties = new PoolProperties();
        properties.setUrl(buildUrl(config));
        properties.setDriverClassName(MYSQL_DRIVER);
        properties.setUsername(config.getDbUser());
        properties.setPassword(config.getDbPassword());
        properties.setInitialSize(config.getMinSize());
        properties.setMinIdle(config.getMinSize());
        properties.setMaxIdle(config.getMaxSize());
        properties.setMaxActive(config.getMaxSize());
        properties.setValidationQuery(config.getValidationQuery());
        properties.setTestOnBorrow(true);
        if (config.getSchemaName() != null) {
            properties.setDefaultCatalog(config.getSchemaName());
        }
        return properties;
    }

    private static String buildUrl(JdbiServicePersistenceConfiguration config) {
        String url = config.getDbUrl();
        Map<String, String> params = config.getProperties();
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringJoiner query = new StringJoiner("&");
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.add(param.getKey() + "=" + param.getValue());
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Size, active and idle connection counts of the pool; empty when the data source is not a
     * started pool.
     */
    public static Map<String, Integer> getConnPoolStats(DataSource dataSource) {
        Map<String, Integer> stats = new LinkedHashMap<>();
        if (!(dataSource instanceof DataSourceProxy)) {
            return stats;
        }
        ConnectionPool pool = ((DataSourceProxy) dataSource).getPool();
        if (pool == null || pool.isClosed()) {
            return stats;
        }
        stats.put(POOL_SIZE, pool.getSize());
        stats.put(ACTIVE_CONNECTION, pool.getActive());
        stats.put(IDLE_CONNECTION, pool.getIdle());
        return stats;
    }

    /**
     * Reports the pool statistics as metrics under "JVM|Connection Pools|&lt;name&gt;|" and returns the
     * number of metrics reported.
     */
    public static int reportConnectionPoolStatKPIs(String name, DataSource dataSource) {
        Map<String, Integer> stats = getConnPoolStats(dataSource);
        for (Map.Entry<String, Integer> stat : stats.entrySet()) {
            AgentReportingHelper.reportObservedMetric("JVM|Connection Pools|" + name + "|" + stat.getKey(), stat.getValue());
        }
        return stats.size();
    }

    /**
     * The name the pool of a schema is reported under: "Common Data Source" for a service on the
     * common data source (its common schema name is set), the display name of a known schema
     * otherwise, and null for any other schema.
     */
    public static String filterSchemaName(String schemaNameForCommonDs, String schemaName) {
        if (schemaNameForCommonDs != null) {
            return COMMON_DATA_SOURCE_NAME;
        }
        return schemaName == null ? null : SCHEMA_DISPLAY_NAMES.get(schemaName);
    }

    /**
     * Whether more than interval milliseconds have passed since the service last reported; the
     * first call of a service only records the time and returns false. A true result starts the
     * next interval.
     */
    public static boolean overAnInterval(String serviceName, long interval) {
        long now = System.currentTimeMillis();
        Long last = LAST_REPORT_TIMES.putIfAbsent(serviceName, now);
        if (last == null || now - last <= interval) {
            return false;
        }
        return LAST_REPORT_TIMES.replace(serviceName, last, now);
    }
}
