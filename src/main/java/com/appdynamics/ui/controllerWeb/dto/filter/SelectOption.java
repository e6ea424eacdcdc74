package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;
import java.util.Comparator;

/**
 * One option of a select list: the shown name and the value sent back.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SelectOption {

    private String name;
    private Object value;

    public SelectOption() {
    }

    public SelectOption(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Sorts the given array in place by name, ignoring case, nulls last, and returns it; the
     * returned array keeps the runtime type of the argument.
     */
    public static SelectOption[] sortSelectOptionArrayByName(SelectOption[] options) {
        if (options != null) {
            Arrays.sort(options, Comparator.comparing(SelectOption::getName,
                    Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        }
        return options;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
