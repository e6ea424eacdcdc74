/*
 * A child select list parameter holds one chosen option, the name of a parent, and a set of tagged
 * options to pick from. It registers with the superclass under the CHILD_SELECT type. It also
 * keeps its own copy of the name, which its getter and setter read and write.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ChildSelectListParameter extends ListParameter {

    private String name;
    private SelectOption value;
    private String parent;
    private TaggedSelectOption[] options;

    /**
     * The no-arg constructor sets the name to the empty string and leaves value, parent and
     * options null.
     */
    public ChildSelectListParameter() {
        super("", ParameterTypes.CHILD_SELECT);
        this.name = "";
        this.value = null;
        this.parent = null;
        this.options = null;
		
    }

    public ChildSelectListParameter(String name, SelectOption value,  String parent,
                                    TaggedSelectOption[] options) {

        super(name, ParameterTypes.CHILD_SELECT);
		
        this.name = name;
        this.value = value;
        this.parent = parent;
        this.options = options;
		
    }

    /**
     * Overrides the inherited accessor so the name comes from this class's own field, not the one
     * passed to the superclass.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Writes only this class's name field.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public SelectOption getValue() {
        return value;
    }

    public void setValue(SelectOption value) {
        this.value = value;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public TaggedSelectOption[] getOptions() {
        return options;
    }

    public void setOptions(TaggedSelectOption[] options) {
        this.options = options;
    }
}
