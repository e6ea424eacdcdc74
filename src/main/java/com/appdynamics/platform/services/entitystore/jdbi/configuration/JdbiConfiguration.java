/*
 * Holds the connection settings of one relational entity store: URL, credentials, schema, extra
 * URL parameters, pool bounds and the validation query. JdbiDBConnectionPoolHelper reads them
 * through the JdbiServicePersistenceConfiguration subclass to build a Tomcat JDBC pool.
 */
package com.appdynamics.platform.services.entitystore.jdbi.configuration;

import com.appdynamics.platform.migrations.liquibase.BaseLiquibaseConfiguration;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * JDBC settings of an entity store kept in a relational database. The properties are added to the
 * JDBC URL as query parameters; the schema is upgraded with the Liquibase change log of its name.
 */
public class JdbiConfiguration extends EntityStorePersistenceConfiguration implements BaseLiquibaseConfiguration {


    /**
     * The pool runs this on every borrowed connection, since JdbiDBConnectionPoolHelper turns on
     * test-on-borrow.
     */
    public static final String DEFAULT_VALIDATION_QUERY = "SELECT 1";

    private String dbUrl;
    private String dbUser;
    private String dbPassword;
    /**
     * When null, the pool sets no default catalog.
     */
    private String schemaName;
    /**
     * Starts empty, so the helper returns the URL unchanged; a null map set later has the same
     * effect.
     */
    private Map<String, String> properties = new HashMap<>();
    /**
     * Used both as the pool's initial size and as its minimum idle count.
     */
    private int minSize = 1;
    /**
     * Used both as the maximum active count and the maximum idle count, so the pool never holds
     * more than this many connections.
     */
    private int maxSize = 10;
    private String validationQuery = DEFAULT_VALIDATION_QUERY;

    @Override
    public String getDbUrl() {
        return dbUrl;
    }

    @Override
    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    @Override
    public String getDbUser() {
        return dbUser;
    }

    @Override
    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public String getDbPassword() {
        return dbPassword;
    }

    @Override
    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    @Override
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }
}
