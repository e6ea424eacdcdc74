/*
 * A multi-select parameter holds an array of chosen options alongside the full option array. It
 * registers with the superclass as MULTI_SELECT.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MultiSelectListParameter extends ListParameter {

    private SelectOption[] values;
    private SelectOption[] options;

    /**
     * Leaves both arrays null.
     */
    public MultiSelectListParameter() {}

    /**
     * The parameter named value fills the values field; arrays are stored as given, not copied.
     */
    public MultiSelectListParameter(String name, SelectOption[] value, SelectOption[] options) {

        super(name, ParameterTypes.MULTI_SELECT);
        this.values = value;
        this.options = options;
    }

    public SelectOption[] getValues() {
        return values;
    }

    public void setValues(SelectOption[] values) {
        this.values = values;
    }

    public SelectOption[] getOptions() {
        return options;
    }

    public void setOptions(SelectOption[] options) {
        this.options = options;
    }
}
