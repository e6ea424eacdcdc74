/*
 * Holds one database server type paired with a map from String keys to Long values. Both fields
 * stay null until their setters run, and the getter returns the same map object the setter
 * received.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.HashMap;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class DBDashboardWaitStateData {

    private DBServerType dbServerType;
    /**
     * No map is created here, so getWaitStateMap returns null on a fresh instance. A caller that
     * sets a map and then changes it also changes what this object reports.
     */
    private HashMap<String, Long> waitStateMap;

    public DBDashboardWaitStateData() {
    }

    public DBServerType getDbServerType() {
        return dbServerType;
    }

    public void setDbServerType(DBServerType dbServerType) {
        this.dbServerType = dbServerType;
    }

    public HashMap<String, Long> getWaitStateMap() {
        return waitStateMap;
    }

    public void setWaitStateMap(HashMap<String, Long> waitStateMap) {
        this.waitStateMap = waitStateMap;
    }

}
