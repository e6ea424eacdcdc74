/*
 * Rescales the stored sequence value for policy_aggregation_scope_state_v2 by dividing it by 100
 * and rounding up, read and written through SequenceNumberUpgradeUtility. prepare loads the value
 * into currentSequenceNumber, and migrateNext computes from that field. prepare must therefore run
 * first on the same instance. When the key is missing, prepare returns false and the field keeps
 * its default of 0.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

public class V20181220022500__ALERT2746_UpdatePolicyAggregationScopeStateV2SequenceNumber implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "ALERT-2746 - Change allocation size of policy_aggregation_scope_state_v2 from 1 to 100 and appropriately" +
            "decrease the sequence number by dividing by 100";
    public static final String SEQUENCE_KEY_NAME = "policy_aggregation_scope_state_v2";

    /**
     * Written only by prepare, and read by migrateNext.
     */
    private long currentSequenceNumber;

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<Long> currentValue = SequenceNumberUpgradeUtility.getSequenceValue(SEQUENCE_KEY_NAME, connection);
        boolean present = currentValue.isPresent();
        if (present) {
            currentSequenceNumber = currentValue.get();
        }
        return present;
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        long updatedSequenceNumber;
        //If there is no remainder just simply divide
        if (currentSequenceNumber % 100 == 0) {
            updatedSequenceNumber = currentSequenceNumber / 100;
        } else {
            //There is a remainder and we should ensure that the sequence still increment so increment by 1
            updatedSequenceNumber = (currentSequenceNumber / 100) + 1;
        }
        SequenceNumberUpgradeUtility.setSequenceValue(Optional.of(updatedSequenceNumber), SEQUENCE_KEY_NAME, connection);
        // Returns 0 whatever was written; no row count is reported.
        return 0;
    }

    @Override
    public void cleanup(Connection connection) throws SQLException {

    }
}
