/*
 * A numeric filter parameter holds one or two long values, a chosen comparator and the comparator
 * choices, plus display hints (step, units) and an enabled flag. Its constructors chain from the
 * fullest down to the name-only one, which calls the superclass with COMPARATIVE_NUMBER and clears
 * enabled. getFilterProperty turns the current state into a LONG FilterProperty for the named
 * property.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ComparativeNumberParameter extends ListParameter {

    private long value;
    private long secondValue;
    private int step;
    private String units;

    private SelectOption comparator;
    private SelectOption[] comparatorOptions;

    private boolean enabled;

    /**
     * Leaves every field at its Java default: zero values and step, null units and comparator,
     * enabled false; the superclass no-arg constructor runs.
     */
    public ComparativeNumberParameter() {

    }

    public ComparativeNumberParameter(String name) {
        super(name, ParameterTypes.COMPARATIVE_NUMBER);
        this.enabled = false;

    }

    /**
     * Chains to the name-only constructor, so enabled starts false and value and secondValue stay
     * 0 until set.
     */
    public ComparativeNumberParameter(String name, int step, String units, SelectOption[] comparatorOptions) {
        this(name);
        this.step = step;
        this.units = units;
        this.comparatorOptions = comparatorOptions;

    }

    public ComparativeNumberParameter (String name, long value, long secondValue, int step, String units, SelectOption comparator, SelectOption[] comparatorOptions) {
        this(name, step, units, comparatorOptions);
        this.value = value;
        this.secondValue = secondValue;
        this.comparator = comparator;

    }

    /**
     * The comparator must be set, and its value must be a String naming an operator, since it is
     * cast and passed to valueOf. For example, comparator "BETWEEN_MIN_AND_MAX", value 10 and
     * secondValue 50 set min 10 and max 50. Any other operator stores only value as the long
     * value, and secondValue is ignored.
     */
    public FilterProperty getFilterProperty (String propertyName) {

        FilterProperty filterProperty =  new FilterProperty();
        filterProperty.setPropertyName(propertyName);
        filterProperty.setPropertyType(NameValuePairType.LONG);
        filterProperty.setOperator(FilterPropertyOperator.valueOf((String) comparator.getValue()));

        // Only the between operator uses both bounds.
        if (filterProperty.getOperator().equals(FilterPropertyOperator.BETWEEN_MIN_AND_MAX)) {

            filterProperty.setMinValue(value);
            filterProperty.setMaxValue(secondValue);
        }
        else {
            filterProperty.setLongValue(value);

        }
        return filterProperty;

    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(long secondValue) {
        this.secondValue = secondValue;
    }

    public SelectOption getComparator() {
        return comparator;
    }

    public void setComparator(SelectOption comparator) {
        this.comparator = comparator;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SelectOption[] getComparatorOptions() {
        return comparatorOptions;
    }

    public void setComparatorOptions(SelectOption[] comparatorOptions) {
        this.comparatorOptions = comparatorOptions;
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
