/*
 * Filter parameter whose type each constructor sets to ParameterTypes.BOOLEAN through the
 * ListParameter super call.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A yes/no filter parameter; unset means false.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BooleanParameter extends ListParameter {

    private boolean value;

    /**
     * Starts with an empty name and value false; the name can be set later through setName.
     */
    public BooleanParameter() {
        super("", ParameterTypes.BOOLEAN);
    }

    /**
     * Delegates with value false.
     */
    public BooleanParameter(String name) {
        this(name, false);
    }

    public BooleanParameter(String name, boolean value) {
        super(name, ParameterTypes.BOOLEAN);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
