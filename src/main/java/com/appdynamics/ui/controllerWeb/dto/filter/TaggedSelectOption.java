package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A select option with a tag, e.g. the "|" separated codes of the parent options it belongs to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TaggedSelectOption extends SelectOption {

    private String tag;

    public TaggedSelectOption() {
    }

    public TaggedSelectOption(String name, Object value, String tag) {
        super(name, value);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
