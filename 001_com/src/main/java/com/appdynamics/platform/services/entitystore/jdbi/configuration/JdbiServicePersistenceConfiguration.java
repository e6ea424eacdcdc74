package com.appdynamics.platform.services.entitystore.jdbi.configuration;

import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * JDBC settings of an entity store kept in a relational database. The properties are added to the
 * JDBC URL as query parameters.
 */
public class JdbiServicePersistenceConfiguration extends EntityStorePersistenceConfiguration {

    public static final String DEFAULT_VALIDATION_QUERY = "SELECT 1";

    private String dbUrl;
    private String dbUser;
    private String dbPassword;
    private String schemaName;
    private Map<String, String> properties = new HashMap<>();
    private int minSize = 1;
    private int maxSize = 10;
    private String validationQuery = DEFAULT_VALIDATION_QUERY;

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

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
