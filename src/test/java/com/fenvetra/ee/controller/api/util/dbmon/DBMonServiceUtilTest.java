package com.fenvetra.ee.controller.api.util.dbmon;

import static org.testng.Assert.assertEquals;

import com.appdynamics.dbmon.api.dtos.CustomJdbcConnectionProperty;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;

import org.testng.annotations.Test;

/**
 * A collector shown to the UI hides the passwords of its sub-collectors and the JDBC property
 * values flagged to be hidden, as it hides its own password.
 */
public class DBMonServiceUtilTest {

    @Test
    public void subConfigPasswordsAndFlaggedPropertyValuesAreRedacted() {
        DBMonitorConfig subConfig = new DBMonitorConfig();
        subConfig.setPassword("secret");
        DBMonitorConfig config = new DBMonitorConfig();
        config.setSubConfigs(new DBMonitorConfig[] {subConfig});
        config.setJdbcConnectionProperties(new CustomJdbcConnectionProperty[] {new CustomJdbcConnectionProperty("ssl.key", "secret", true)});

        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig shown = DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(config);

        assertEquals(shown.getSubConfigs()[0].getPassword(), DBMonServiceUtil.REDACTED_SECERET_DISPLAY_STRING);
        assertEquals(shown.getJdbcConnectionProperties()[0].getValue(), DBMonServiceUtil.REDACTED_SECERET_DISPLAY_STRING);
    }
}
