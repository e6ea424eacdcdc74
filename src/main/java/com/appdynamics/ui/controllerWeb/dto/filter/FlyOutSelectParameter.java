/*
 * A fly-out select parameter holds the selected icon options, the options to choose from, and an
 * optional alternate option set with a label string and a fly-out title. It registers with the
 * superclass as FLY_OUT_SELECT. The six-argument constructor chains to the four-argument one and
 * then fills in the alternate fields. Values, options and title are therefore always set the same
 * way, whichever constructor runs.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class FlyOutSelectParameter extends ListParameter {

    private IconSelectOption[] values;
    private IconSelectOption[] options;
    /**
     * Null unless the six-argument constructor or its setter supplies it.
     */
    private IconSelectOption[] alternateOptions;
    private String alternateOptionsString;
    private String flyoutTitle;

    /**
     * Leaves all fields null.
     */
    public FlyOutSelectParameter() {}

    /**
     * Leaves alternateOptions and alternateOptionsString null.
     */
    public FlyOutSelectParameter(String name, IconSelectOption[] values, IconSelectOption[] options, String flyoutTitle) {

        super(name, ParameterTypes.FLY_OUT_SELECT);
        this.values = values;
        this.options = options;
        this.flyoutTitle = flyoutTitle;
    }

    /**
     * Delegates the shared fields first, so the superclass gets the name and FLY_OUT_SELECT type
     * exactly once.
     */
    public FlyOutSelectParameter(String name, IconSelectOption[] values, IconSelectOption[] options,
                                 IconSelectOption[] alternateOptions, String alternateOptionsString, String flyoutTitle) {
        this(name, values, options, flyoutTitle);
        this.alternateOptions = alternateOptions;
        this.alternateOptionsString = alternateOptionsString;
    }

    public IconSelectOption[] getValues() {
        return values;
    }

    public void setValues(IconSelectOption[] values) {
        this.values = values;
    }

    public IconSelectOption[] getOptions() {
        return options;
    }

    public void setOptions(IconSelectOption[] options) {
        this.options = options;
    }

    public IconSelectOption[] getAlternateOptions() {
        return alternateOptions;
    }

    public void setAlternateOptions(IconSelectOption[] alternateOptions) {
        this.alternateOptions = alternateOptions;
    }

    public String getAlternateOptionsString() {
        return alternateOptionsString;
    }

    public void setAlternateOptionsString(String alternateOptionsString) {
        this.alternateOptionsString = alternateOptionsString;
    }

    public String getFlyoutTitle() {
        return flyoutTitle;
    }

    public void setFlyoutTitle(String flyoutTitle) {
        this.flyoutTitle = flyoutTitle;
    }
}
