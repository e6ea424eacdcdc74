package com.appdynamics.ui.controllerWeb.dto.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A threshold of a user experience metric: how it is defined (type) and its value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ThresholdsMetric {

    private String type;
    private long value;

    public ThresholdsMetric() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
