/*
 * Extends a select option, which holds a name and a value, with a selected flag, a leaf flag and
 * an array of child options, so a tree is built by nesting instances through setChildren.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An option of a tree list, with its selection and expansion state and its child options.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TreeSelectOption extends SelectOption {

    private boolean selected;
    private boolean leaf;
    /**
     * Stays null until setChildren is called, since neither constructor sets it, and nothing here
     * ties it to the leaf flag.
     */
    private TreeSelectOption[] children;

    /**
     * Both flags start false and name, value and children start null.
     */
    public TreeSelectOption() {
    }

    public TreeSelectOption(String name, Object value, boolean selected, boolean leaf) {
        super(name, value);
        this.selected = selected;
        this.leaf = leaf;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public TreeSelectOption[] getChildren() {
        return children;
    }

    public void setChildren(TreeSelectOption[] children) {
        this.children = children;
    }
}
