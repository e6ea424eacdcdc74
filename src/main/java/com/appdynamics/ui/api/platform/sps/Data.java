package com.appdynamics.ui.api.platform.sps;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a security and privacy configuration report: the shown columns by name.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class Data {

    private Map<String, Object> values = new LinkedHashMap<>();

    public Data() {
    }

    public Data(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }
}
