/*
 * Raises error.application.diagnostic.data.delete.limit from 10000 to 20000, but only while the
 * stored text is exactly "10000". Both the read in prepare and the conditional write in
 * migrateNext go through GlobalConfigUpgradeUtility instead of a local SQL helper.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

public class V20190215153000__METADATA5688_UpdateErrorAddPurgingLimit implements IncrementalJdbcMigration {

    private static final String DESCRIPTION =
            "METADATA-5688: set value of MAX Error ADD delete limit from 10K to 20K";

    private static final String PREVIOUS_VALUE = "10000";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<String> deleteLimit =
                GlobalConfigUpgradeUtility.getConfigValue("error.application.diagnostic.data.delete.limit", connection);
        // A missing entry or any value other than "10000" means there is nothing to do.
        return deleteLimit.isPresent() && deleteLimit.get().equals(PREVIOUS_VALUE);
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        // The new value "20000" is passed before the expected old value; the result is the count
        // the utility returns.
        return GlobalConfigUpgradeUtility.updateConfigValue("error.application.diagnostic.data.delete.limit",
                Integer.toString(20000), PREVIOUS_VALUE, connection);
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }

}
