/*
 * Recursive node in which each pair may hold an array of child pairs of the same type. A whole
 * tree is therefore built from these objects and serialized together through the children arrays.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A named value captured from an intercepted method, with the values nested in it.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TreeNameValuePair implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    /**
     * Null until set, so code walking the tree should accept both a null and an empty array as a
     * leaf.
     */
    private TreeNameValuePair[] children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TreeNameValuePair[] getChildren() {
        return children;
    }

    public void setChildren(TreeNameValuePair[] children) {
        this.children = children;
    }
}
