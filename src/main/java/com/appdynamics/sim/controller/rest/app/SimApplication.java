package com.appdynamics.sim.controller.rest.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The application that holds the server infrastructure monitoring tiers and nodes of an account.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimApplication {

    private long id;
    private String name;

    public SimApplication() {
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
