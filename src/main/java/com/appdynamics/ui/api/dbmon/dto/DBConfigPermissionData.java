/*
 * Carries one permission flag, exposed as the canCreateDBConfig bean property through the
 * isCanCreateDBConfig and setCanCreateDBConfig pair, and false until set.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DBConfigPermissionData {
    private boolean canCreateDBConfig;

    public boolean isCanCreateDBConfig() {
        return canCreateDBConfig;
    }

    public void setCanCreateDBConfig(boolean canCreateDBConfig) {
        this.canCreateDBConfig = canCreateDBConfig;
    }
}
