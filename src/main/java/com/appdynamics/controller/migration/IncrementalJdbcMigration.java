package com.appdynamics.controller.migration;

import java.sql.Connection;

/**
 * A java migration that is processed in batches.
 *
 * We need to deal with:
 *  - {@link IncrementalJdbcMigration#prepare(Connection)}. See javadocs for why
 *  - {@link IncrementalJdbcMigration#migrateNext(Connection)}. Batch processing needs to take place while
 *    {@link IncrementalJdbcMigrationExecutor.EnabledStatusProvider#isEnabled()} is checked between
 */

public interface IncrementalJdbcMigration extends JavaMigrationInfoProvider {

    /**
     * The executor calls prepare once, then calls migrateNext repeatedly with a commit after each
     * call. cleanup runs only if prepare returned true and the batch loop ended normally; it is
     * skipped on failure or shutdown.
     */
    String getDescription();

    /**
     * Prepare for the migration. If there is anything to do, then do it and returns true to indicate that the
     * migration should proceed. If there is nothing to do, then return false to indicate that the migration is
     * finished.
     *
     * {@link IncrementalJdbcMigrationExecutor.EnabledStatusProvider#isEnabled()} is not checked while prepare runs,
     * so if determining whether there is anything to do involves iterating through a lot of data it could go a long
     * time before returning.
     *
     * @param connection the connection to use for additional database queries. It is also possible to use another
     * connection from the connection source.
     *
     * @return true if there is anything to do, false if the migration is done
     */
    boolean prepare(Connection connection) throws Exception;

    /**
     *
     * Migrate the next batch of data.
     *
     * @param connection the connection to use for additional database queries. It is also possible to use another
     * connection from the connection source.
     *
     * @return zero, a negative value, or the number of items processed. If the return value is zero or a negative
     * value, the migration is deemed to be complete.
     *
     * @throws Exception if some migration problem prevented it from completing.
     */
    int migrateNext(Connection connection) throws Exception;

    /**
     * Any cleanup required after the migration in order to free up connections to the pool. This could involve
     * committing any open transactions and closing cursors and its statements.
     * @throws Exception if the cleanup failed.
     */
    void cleanup(Connection connection) throws Exception;


}
