package com.appdynamics.platform.services.entitystore.jdbi.configuration;

import com.appdynamics.platform.logging.AgentReportingHelper;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.ConnectionPool;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Builds the connection pools of the JDBI entity stores and reports their use.
 */
public final class JdbiDBConnectionPoolHelper {

    public static final String POOL_SIZE = "Pool Size";
    public static final String ACTIVE_CONNECTION = "Active Connection";
    public static final String IDLE_CONNECTION = "Idle Connection";

    private static final String MYSQL_DRIVER = "com.mysql.cj.jdbc.Driver";

    private JdbiDBConnectionPoolHelper() {
    }

    /**
     * A pool of minSize to maxSize connections to the configured database; the configuration
     * properties are added to the JDBC URL as query parameters and the schema, when set, is the
     * default catalog of the connections.
     */
    public static org.apache.tomcat.jdbc.pool.DataSource createDataSource(JdbiServicePersistenceConfiguration config) {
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
        org.apache.tomcat.jdbc.pool.DataSource dataSource = new org.apache.tomcat.jdbc.pool.DataSource(properties);
        try {
            dataSource.createPool();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the connection pool for " + config.getDbUrl(), e);
        }
        return dataSource;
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
        if (!(dataSource instanceof org.apache.tomcat.jdbc.pool.DataSource)) {
            return stats;
        }
        ConnectionPool pool = ((org.apache.tomcat.jdbc.pool.DataSource) dataSource).getPool();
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
}
