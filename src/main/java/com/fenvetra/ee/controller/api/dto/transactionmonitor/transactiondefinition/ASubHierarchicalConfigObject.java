/*
 * Gives an item of a hierarchical configuration a name, and carries that name along when the
 * inherited copy routine copies this object's state into another instance.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A named item of a hierarchical configuration.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class ASubHierarchicalConfigObject extends AHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies from this object into the given one, not the other way round: the parent's fields
     * first, then the name.
     */
    public void deepCopy(ASubHierarchicalConfigObject dto) {
        super.deepCopy(dto);
        dto.setName(name);
    }
}
