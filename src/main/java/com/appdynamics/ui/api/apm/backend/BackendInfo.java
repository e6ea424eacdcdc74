/*
 * Holds one map from String keys to Integer counts, which stays null until it is assigned.
 */
package com.appdynamics.ui.api.apm.backend;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendInfo {
    /**
     * The field is public as well as exposed through accessors. The getter returns the live map,
     * so edits to it change this object.
     */
    public HashMap<String, Integer> backendTypeCount;

    public HashMap<String, Integer> getBackendTypeCount() {
        return backendTypeCount;
    }

    public void setBackendTypeCount(HashMap<String, Integer> backendTypeCount) {
        this.backendTypeCount = backendTypeCount;
    }
}
