/*
 * A single-select parameter holds one chosen option and the options to choose from. It registers
 * with the superclass as SELECT.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SelectListParameter extends ListParameter {

    private SelectOption value;
    private SelectOption[] options;

    /**
     * Leaves value and options null.
     */
    public SelectListParameter() {}

    public SelectListParameter(String name, SelectOption value, SelectOption[] options) {

        super(name, ParameterTypes.SELECT);
        this.value = value;
        this.options = options;
    }

    /**
     * Returns the stored SelectOption typed as Object, so callers must cast to use it as an
     * option.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(SelectOption value) {
        this.value = value;
    }

    public SelectOption[] getOptions() {
        return options;
    }

    public void setOptions(SelectOption[] options) {
        this.options = options;
    }
}
