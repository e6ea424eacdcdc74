/*
 * Switches ui.flash.enabled off. prepare returns true only when the setting exists and its text is
 * not exactly "false", so a missing row stays missing; migrateNext writes "false" through
 * GlobalConfigUpgradeUtility and returns 0 whatever the write changed.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.util.Optional;

/**
 * Disable flash.  Set controller config parameter ui.flash.enabled to false
 */
public class V20190514174100__UIADMIN1505_DisableFlash implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "UIADMIN-1505 Disable flash. Set controller config parameter ui.flash.enabled to false";
    private static final String SETTING_NAME = "ui.flash.enabled";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection conn) throws Exception {
        Optional<String> flashEnabledConfigVal = GlobalConfigUpgradeUtility.getConfigValue(SETTING_NAME, conn);
        if (flashEnabledConfigVal.isPresent()) {
            String flashEnabedVal = flashEnabledConfigVal.get();
            // The comparison is case-sensitive, so a stored "FALSE" or "False" is rewritten to
            // "false".
            return !flashEnabedVal.equals("false");
        }
        return false;
    }

    @Override
    public int migrateNext(Connection conn) throws Exception {
        GlobalConfigUpgradeUtility.setConfigValue(Optional.of("false"), SETTING_NAME, conn);
        return 0;
    }

    @Override
    public void cleanup(Connection connection) {

    }
}
