/*
 * Extends the inherited DBStatusInfo data with one DBMonitorConfig and the number of licenses it
 * uses, both exposed through plain bean accessors.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBStatusInfo;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBConfigListEntry extends DBStatusInfo {

    private DBMonitorConfig config;
    /**
     * A long that reads 0 until set, so an entry that was never set looks the same as one that
     * uses no licenses.
     */
    private long licensesUsed;

    public DBMonitorConfig getConfig() {
        return config;
    }

    public void setConfig(DBMonitorConfig config) {
        this.config = config;
    }

    public long getLicensesUsed() {
        return licensesUsed;
    }

    public void setLicensesUsed(long licensesUsed) {
        this.licensesUsed = licensesUsed;
    }
}
