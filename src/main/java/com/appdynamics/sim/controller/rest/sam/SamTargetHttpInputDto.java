/*
 * Mutable bean carrying a target's name, URL and method as plain strings, filled through the
 * no-argument constructor and setters.
 */
package com.appdynamics.sim.controller.rest.sam;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The values to create or change an HTTP target of service availability monitoring.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SamTargetHttpInputDto {

    private String name;
    private String url;
    /**
     * Held as free text; nothing here limits it to a set of HTTP method names, and it is null
     * until set.
     */
    private String method;

    public SamTargetHttpInputDto() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
