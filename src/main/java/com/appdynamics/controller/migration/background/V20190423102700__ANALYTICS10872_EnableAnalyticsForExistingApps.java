/*
 * Turns on agentless analytics for the applications of every account except the one named
 * 'system', and records per account whether new applications should get analytics automatically.
 * prepare consults ControllerFlags and allows the run only if both agentless analytics and
 * application auto-enable are on. migrateNext loads all account ids first, then for each account
 * checks whether any of its applications already has an enabled analytics config. If one does, it
 * only stores CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS as false; otherwise it stores true and queues
 * an UPDATE enabling every application config of that account, with both writes sent as JDBC
 * batches.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Auto enable Agentless Analytics for existing instrumented applications after upgrade.
 */
public class V20190423102700__ANALYTICS10872_EnableAnalyticsForExistingApps implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "ANALYTICS-10872 [TACS GA] Auto enable analytics for existing apps after Controller upgrade";
    /**
     * Excludes only the account named 'system'; every other account is visited.
     */
    private static final String FETCH_ACCOUNT_IDS = "SELECT id FROM account WHERE name != 'system'";
    /**
     * Returns a row when at least one APPLICATION-level config of the account, joined through the
     * mapping and hierarchical config tables, is enabled; only whether a row exists is used.
     */
    private static final String VERIFY_ANALYTICS =
            "SELECT 1 FROM " +
                    "     application app, " +
                    "     analytics_dynamic_service_config as adsc, " +
                    "     analytics_dynamic_service_hierarchical_config adshc, " +
                    "     analytics_dynamic_service_config_mapping adscm" +
                    " WHERE " +
                    "     adscm.analytics_dynamic_service_config_id = adsc.id " +
                    "     AND adshc.id = adscm.analytics_config_id " +
                    "     AND app.id = adshc.entity_id " +
                    "     AND adshc.entity_type = 'APPLICATION' " +
                    "     AND app.account_id = ? " +
                    "     AND adsc.enabled = true";
    /**
     * A MySQL multi-table UPDATE that enables every analytics config mapped through a hierarchical
     * config to any application of the given account.
     */
    private static final String ENABLE_ANALYTICS =
            "UPDATE ( " +
                    "     analytics_dynamic_service_config AS adsc " +
                    "         INNER JOIN analytics_dynamic_service_config_mapping AS adscm " +
                    "             ON adscm.analytics_dynamic_service_config_id = adsc.id " +
                    "         INNER JOIN analytics_dynamic_service_hierarchical_config AS adshc " +
                    "             ON adshc.id = adscm.analytics_config_id " +
                    "         INNER JOIN application AS app " +
                    "             ON app.id = adshc.entity_id) SET adsc.enabled = true " +
                    "WHERE " +
                    "     adshc.entity_type = 'APPLICATION' " +
                    "     AND app.account_id = ?";
    /**
     * Upsert, so a rerun keeps the account's existing value instead of failing on the duplicate key.
     */
    private static final String INSERT_AUTO_ENABLE_ANALYTICS_CONFIG_FOR_ACCOUNT =
            "INSERT INTO " +
                    "       account_configuration_property " +
                    "       (account_configuration_id, name, value) VALUES " +
                    "       (?, 'CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS', ?) ON DUPLICATE KEY UPDATE value = value";
    /**
     * Static, so setBatchSize changes the size for every instance, not only the one it is called
     * on; 500 applies until then.
     */
    private static int batch_size = 500;

    @VisibleForTesting
    public void setBatchSize(int size) {
        batch_size = size;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        ControllerFlags.DTO flags = ControllerFlags.getInstance();
        // If either flag is off the migration is skipped and no account is touched.
        return flags.isAgentlessAnalyticsFeatureEnabled() && flags.isAutoEnableApplicationAnalytics();
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        // Ids are collected and this cursor is closed before the per-account statements run on the
        // same connection.
        List<Long> accountIds = new ArrayList<>();
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(FETCH_ACCOUNT_IDS)) {
            while (resultSet.next()) {
                accountIds.add(resultSet.getLong("id"));
            }
        }
        int affectedRows = 0;
        try (PreparedStatement verifyAnalyticsStmt = connection.prepareStatement(VERIFY_ANALYTICS);
             PreparedStatement enableAnalyticsStmt = connection.prepareStatement(ENABLE_ANALYTICS);
             PreparedStatement autoEnableAnalyticsAccountConfigStmt = connection.prepareStatement(INSERT_AUTO_ENABLE_ANALYTICS_CONFIG_FOR_ACCOUNT)) {
            int enableAnalyticsBatchCount = 0;
            int accountConfigBatchCount = 0;
            Iterator<Long> accountIdIterator = accountIds.iterator();
            while (accountIdIterator.hasNext()) {
                Long accountId = accountIdIterator.next();
                verifyAnalyticsStmt.setLong(1, accountId);
                boolean enableAnalytics;
                try (ResultSet resultSet = verifyAnalyticsStmt.executeQuery()) {
                    // Any row means the account already has analytics on for some application, so
                    // its application configs are left as they are.
                    enableAnalytics = resultSet.next();
                }
                autoEnableAnalyticsAccountConfigStmt.setLong(1, accountId);
                if (enableAnalytics) {
                    // Accounts that already use analytics get the property as "false"; because of
                    // the upsert, an account that already has the property keeps its value.
                    autoEnableAnalyticsAccountConfigStmt.setString(2, Boolean.FALSE.toString());
                    autoEnableAnalyticsAccountConfigStmt.addBatch();
                } else {
                    // Accounts with no enabled application config get "true", and their
                    // application configs are queued for enabling.
                    autoEnableAnalyticsAccountConfigStmt.setString(2, Boolean.TRUE.toString());
                    autoEnableAnalyticsAccountConfigStmt.addBatch();
                    enableAnalyticsStmt.setLong(1, accountId);
                    enableAnalyticsStmt.addBatch();
                    ++enableAnalyticsBatchCount;
                    // Flushes at each multiple of batch_size or when no account follows, then
                    // resets the counter; e.g. with batch_size 2 and three such accounts, the
                    // third being last, the batch runs after the second and again after the third,
                    // and all counts go into affectedRows.
                    if (enableAnalyticsBatchCount % batch_size == 0 || !accountIdIterator.hasNext()) {
                        int[] countArray = enableAnalyticsStmt.executeBatch();
                        for (int count : countArray) {
                            affectedRows += count;
                        }
                        enableAnalyticsBatchCount = 0;
                    }
                    // This counter is read before the current account is counted, so at 0, as for
                    // the first account, the property batch is sent at once.
                    if (accountConfigBatchCount % batch_size == 0 || !accountIdIterator.hasNext()) {
                        autoEnableAnalyticsAccountConfigStmt.executeBatch();
                        accountConfigBatchCount = 0;
                    }
                }
                // Counted on both branches, since every account adds one property row.
                ++accountConfigBatchCount;
            }
            // Sends what the in-loop flushes left, for example when the final account already had
            // analytics and so never reached the flush checks.
            if (enableAnalyticsBatchCount != 0) {
                for (int count : enableAnalyticsStmt.executeBatch()) {
                    affectedRows += count;
                }
            }
            if (accountConfigBatchCount != 0) {
                autoEnableAnalyticsAccountConfigStmt.executeBatch();
            }
        }
        // Only rows changed by ENABLE_ANALYTICS are counted; the property inserts do not add to
        // the result.
        return affectedRows;
    }

    @Override
    public void cleanup(Connection connection) {

    }
}
