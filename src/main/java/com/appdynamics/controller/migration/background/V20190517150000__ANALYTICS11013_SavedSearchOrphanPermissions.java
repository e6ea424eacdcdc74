/*
 * Deletes rows of mds_rbac.legacy_permission whose entity_type is ANALYTICS_DASHBOARD and whose
 * entity_id matches no row of controller.analytics_saved_search. prepare counts such rows and
 * reports whether there is work, migrateNext removes them all in one statement and returns the
 * deleted count, and cleanup does nothing.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class V20190517150000__ANALYTICS11013_SavedSearchOrphanPermissions implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "ANALYTICS-11013: Cleanup orphan permissions belonging to analytics saved searches";

    /**
     * Finds orphans with NOT EXISTS and must select the same rows as the delete query below, or
     * prepare and migrateNext will disagree about what is left.
     */
    private static final String VERIFY_IF_ORPHAN_SAVED_SEARCH_PERMISSIONS_EXIST =
        "SELECT  count(*)\n"
            + "FROM mds_rbac.legacy_permission as perm\n"
            + "WHERE \n"
            + "  perm.entity_type = 'ANALYTICS_DASHBOARD' \n"
            + "  AND NOT EXISTS (\n"
            + "    SELECT id \n"
            + "    FROM controller.analytics_saved_search as saved_search\n"
            + "    WHERE perm.entity_id = saved_search.id\n"
            + " )";

    /**
     * A multi-table DELETE with a LEFT JOIN, where a permission with no matching saved search gets
     * a NULL id on the joined side, which the IS NULL filter keeps.
     */
    private static final String DELETE_ORPHAN_SAVED_SEARCH_PERMISSIONS =
        "DELETE mds_rbac.legacy_permission\n"
            + "FROM mds_rbac.legacy_permission\n"
            + "         LEFT JOIN controller.analytics_saved_search\n"
            + "                   ON mds_rbac.legacy_permission.entity_id = controller.analytics_saved_search.id\n"
            + "WHERE mds_rbac.legacy_permission.entity_type = 'ANALYTICS_DASHBOARD'\n"
            + "  AND controller.analytics_saved_search.id IS NULL";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        try(Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(VERIFY_IF_ORPHAN_SAVED_SEARCH_PERMISSIONS_EXIST);) {
            // A COUNT(*) with no GROUP BY yields exactly one row, so the result of next() is not
            // checked.
            resultSet.next();
            int numberOfOrphians = resultSet.getInt(1);
            return numberOfOrphians > 0;
        }
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        try(Statement statement = connection.createStatement()) {
            // Removes every orphan in one statement and returns the number of deleted rows.
            return statement.executeUpdate(DELETE_ORPHAN_SAVED_SEARCH_PERMISSIONS);
        }
    }

    @Override
    public void cleanup(Connection connection) {

    }
}
