/*
 * A text filter parameter holds one string value, a chosen comparator and the comparator choices,
 * registered with the superclass as COMPARATIVE_TEXT. getFilterProperty converts it into a STRING
 * FilterProperty for a given property name. The operator is taken from the comparator's value, and
 * the text becomes the only entry of the string-values array.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ComparativeTextParameter extends ListParameter {

    private String value;

    private SelectOption comparator;
    private SelectOption[] comparatorOptions;

    /**
     * Leaves value, comparator and options null; getFilterProperty would then fail on the null
     * comparator.
     */
    public ComparativeTextParameter() {}

    public ComparativeTextParameter(String name, String value,  SelectOption comparator, SelectOption[] comparatorOptions) {

        super(name, ParameterTypes.COMPARATIVE_TEXT);
        this.value = value;
        this.comparator = comparator;
        this.comparatorOptions = comparatorOptions;

    }

    /**
     * The comparator's value must be a String naming an operator for valueOf. The value is wrapped
     * in a one-element array even when null, so "abc" yields {"abc"} and null yields {null}.
     */
    public FilterProperty getFilterProperty (String propertyName) {

        FilterProperty filterProperty =  new FilterProperty();
        filterProperty.setPropertyName(propertyName);
        filterProperty.setPropertyType(NameValuePairType.STRING);
        filterProperty.setOperator(FilterPropertyOperator.valueOf((String) comparator.getValue()));
        filterProperty.setStringValues(new String[] {value});

        return filterProperty;

    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public SelectOption getComparator() {
        return comparator;
    }

    public void setComparator(SelectOption comparator) {
        this.comparator = comparator;
    }

    public SelectOption[] getComparatorOptions() {
        return comparatorOptions;
    }

    public void setComparatorOptions(SelectOption[] comparatorOptions) {
        this.comparatorOptions = comparatorOptions;
    }
}
