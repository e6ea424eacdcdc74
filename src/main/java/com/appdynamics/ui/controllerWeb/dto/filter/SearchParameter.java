/*
 * A text search parameter holds either one value or an array of values, with a flag telling which
 * form is in use. Both constructors register the type TEXT. The single form leaves values null and
 * the flag false. The array form sets the flag true and value null.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SearchParameter extends ListParameter {

    private Object value;
    private Object[] values;
    /**
     * The setters never update this flag, so callers that change form must call
     * setHoldsMultipleValues as well.
     */
    private boolean holdsMultipleValues = false;

    /**
     * Leaves both value fields null and the flag false.
     */
    public SearchParameter() {}

    public SearchParameter(String name, Object value) {

        super(name, ParameterTypes.TEXT);
        this.value = value;
        this.values = null;
    }

    public SearchParameter(String name, Object[] values) {

        super(name, ParameterTypes.TEXT);
        this.holdsMultipleValues = true;
        this.value = null;
        this.values = values;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean holdsMultipleValues() {
        return holdsMultipleValues;
    }

    public void setHoldsMultipleValues(boolean holdsMultipleValues) {
        this.holdsMultipleValues = holdsMultipleValues;
    }

    public Object[] getValues() {
        return values;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }
}
