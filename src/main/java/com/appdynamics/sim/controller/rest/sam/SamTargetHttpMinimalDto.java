/*
 * Mutable bean reduced to a target's numeric id and its name.
 */
package com.appdynamics.sim.controller.rest.sam;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An HTTP target of service availability monitoring, by id and name.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SamTargetHttpMinimalDto {

    /**
     * Primitive long, so an instance whose id was never set reports 0.
     */
    private long id;
    private String name;

    public SamTargetHttpMinimalDto() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
