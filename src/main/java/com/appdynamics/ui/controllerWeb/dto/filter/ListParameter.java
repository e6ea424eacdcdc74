package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Base of the filter parameters: a label (or message key) and the parameter type from ParameterTypes.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ListParameter {

    private String name;
    private String type;

    public ListParameter() {
    }

    public ListParameter(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
