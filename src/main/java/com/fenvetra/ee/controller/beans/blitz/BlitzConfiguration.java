/*
 * Mutable holder for the Blitz read and write switches plus one embedded BlitzClientConfiguration;
 * the defaults are MySQL writes on, Blitz reads off and dual reads off.
 */
package com.fenvetra.ee.controller.beans.blitz;

import com.appdynamics.blitz.shared.config.BlitzClientConfiguration;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;

@AS3CodeGen(exclude = true)
public class BlitzConfiguration {
    private boolean blitzReadEnabled = false;

    public BlitzClientConfiguration getBlitzClientConfiguration() {
        return blitzClientConfiguration;
    }

    /**
     * Final and created with the object, so every getBlitzClientConfiguration call returns this
     * same instance, and changes a caller makes to it are seen by every holder of this
     * configuration.
     */
    private final BlitzClientConfiguration blitzClientConfiguration = new BlitzClientConfiguration();
    private boolean mysqlWriteEnabled = true;
    private boolean dualReadEnabled = false;

    public boolean isMysqlWriteEnabled() {
        return mysqlWriteEnabled;
    }

    public void setMysqlWriteEnabled(boolean mysqlWriteEnabled) {
        this.mysqlWriteEnabled = mysqlWriteEnabled;
    }

    public boolean isBlitzReadEnabled() {
        return blitzReadEnabled;
    }

    public void setBlitzReadEnabled(boolean blitzReadEnabled) {
        this.blitzReadEnabled = blitzReadEnabled;
    }

    public boolean isDualReadEnabled() {
        return dualReadEnabled;
    }

    public void setDualReadEnabled(boolean dualReadEnabled) {
        this.dualReadEnabled = dualReadEnabled;
    }
}
