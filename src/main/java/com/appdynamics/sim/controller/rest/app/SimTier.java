/*
 * A mutable bean with a no-argument constructor that holds a tier's id and name. The id is a
 * primitive long, so an unset id reads as 0 rather than null.
 */
package com.appdynamics.sim.controller.rest.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A tier of the server infrastructure monitoring application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimTier {

    private long id;
    private String name;

    public SimTier() {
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
