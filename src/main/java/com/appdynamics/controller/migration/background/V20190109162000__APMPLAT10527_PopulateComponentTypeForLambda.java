/*
 * Adds two component_type rows for the 'faas' product on platform 'aws-lambda', one for each
 * language in LANGUAGES, unless both already exist. prepare runs a bound SELECT for each language
 * and reports work to do if either language has no row. migrateNext inserts each row, taking its
 * id from the current value of the 'component_type' sequence row. It advances that sequence only
 * when the insert actually added a row, so the next insert gets a new id. The two private helpers
 * only build and bind the statements that prepare and migrateNext run.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Populate the new component_types for Lambda/java and Lambda/node.js
 */
public class V20190109162000__APMPLAT10527_PopulateComponentTypeForLambda implements IncrementalJdbcMigration {

    private static final String DESCRIPTION = "Populate Component Type table with product type info for Lambda";
    private static final String LAMBDA = "Lambda";

    private static final String WHITESPACE = " ";

    /**
     * prepare reads index 0 and index 1 directly, so adding a language here also needs a matching
     * check there; migrateNext already loops over every entry.
     */
    private static final String[] LANGUAGES = {"java", "node.js"};

    private static final String COMPONENT_TYPE_FAAS_PRODUCT_TYPE_SELECTOR =
            "SELECT * from component_type WHERE product_type = 'faas' AND platform = 'aws-lambda'"
                    + " AND language = ?";

    /**
     * INSERT IGNORE turns a duplicate-key conflict into 0 affected rows instead of an error. Both
     * languages get the same fixed agent_type, version 0, product type and platform; only name and
     * language are bound.
     */
    private static final String INSERT_FAAS_PRODUCT_TYPE =
            "INSERT IGNORE INTO component_type (id, name, agent_type, version, product_type, platform, language)"
                    + " VALUES ((SELECT seq_value FROM sequence WHERE seq_name='component_type'), ?,"
                    + " 'NODEJS_APP_AGENT', 0, 'faas', 'aws-lambda', ?)";

    private static final String UPDATE_SEQUENCE_COMPONENT_TYPE =
            "UPDATE sequence SET seq_value = seq_value + 1 WHERE seq_name = 'component_type'";


    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        boolean doMigration = false;
        try (ResultSet resultSet =
                     getSelectStatement(connection, COMPONENT_TYPE_FAAS_PRODUCT_TYPE_SELECTOR, LANGUAGES[0])
                             .executeQuery()) {
            // No existing row for the first language means the migration is needed.
            doMigration = !resultSet.next();
        }
        try (ResultSet resultSet =
                     getSelectStatement(connection, COMPONENT_TYPE_FAAS_PRODUCT_TYPE_SELECTOR, LANGUAGES[1])
                             .executeQuery()) {
            // The second query runs even when the first already found work; the flag ends true if
            // either language lacks a row.
            doMigration = doMigration || !resultSet.next();
        }
        return doMigration;
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        int totalRowCount = 0;
        for (String language : LANGUAGES) {
            int rowCount = 0;
            try (PreparedStatement insertStatement =
                         getInsertStatement(connection, INSERT_FAAS_PRODUCT_TYPE,
                                 LAMBDA + WHITESPACE + StringUtils.capitalize(language), language)) {
                rowCount = insertStatement.executeUpdate();
                totalRowCount += rowCount;

                // The sequence is bumped only after a row was really inserted, so an ignored
                // duplicate does not use up an id; the sequence update count is added to the total
                // as well.
                if (rowCount > 0) {
                    try (PreparedStatement updateStatement = connection.prepareStatement(UPDATE_SEQUENCE_COMPONENT_TYPE)) {
                        totalRowCount += updateStatement.executeUpdate();
                    }
                }
            }
        }
        // A full run that inserts both rows returns 4 (two inserts plus two sequence updates); if
        // both inserts are ignored it returns 0.
        return totalRowCount;
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }

    /**
     * The returned statement is owned by the caller, which must close it.
     */
    private PreparedStatement getSelectStatement(Connection connection, String selectSql, String language)
            throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(selectSql);
        preparedStatement.setString(1, language);
        return preparedStatement;
    }

    /**
     * Binds name to the first placeholder and language to the second, matching the column order of
     * INSERT_FAAS_PRODUCT_TYPE.
     */
    private PreparedStatement getInsertStatement(Connection connection, String insertSql, String name, String language)
            throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(insertSql);
        preparedStatement.setString(1, name);
        preparedStatement.setString(2, language);
        return preparedStatement;
    }
}
