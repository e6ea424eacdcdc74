/*
 * A tree list parameter holds selected string values and tree-structured options, registered with
 * the superclass as TREE_LIST.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class TreeListParameter extends ListParameter {

    /**
     * Selections are plain strings while options are TreeSelectOption objects, so matching the two
     * is left to callers.
     */
    private String[] values;
    private TreeSelectOption[] options;

    /**
     * Leaves both arrays null.
     */
    public TreeListParameter() {}

    public TreeListParameter(String name, String[] values, TreeSelectOption[] options) {
        super(name, ParameterTypes.TREE_LIST);
        this.values = values;
        this.options = options;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public TreeSelectOption[] getOptions() {
        return options;
    }

    public void setOptions(TreeSelectOption[] options) {
        this.options = options;
    }
}
