/*
 * Holds a numeric filter parameter: a long value, an int step and a units string, registered with
 * the parent list parameter under the NUMBER parameter type so the filter code can tell it apart
 * from other list parameters.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A numeric filter parameter with its step and units.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class NumberParameter extends ListParameter {

    /**
     * The value is a long but the step is an int, so a step can never exceed the int range even
     * where the value does.
     */
    private long value;
    private int step;
    private String units;

    /**
     * Gives an empty name and leaves value and step at 0 and units null until the setters fill
     * them in.
     */
    public NumberParameter() {
        super("", ParameterTypes.NUMBER);
    }

    public NumberParameter(String name, long value, int step, String units) {
        super(name, ParameterTypes.NUMBER);
        this.value = value;
        this.step = step;
        this.units = units;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
