package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A field and value that select the events of a milestone for drill down.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeEventDrillDownFilter {

    private String field;
    private String value;

    public BizOutcomeEventDrillDownFilter() {
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
