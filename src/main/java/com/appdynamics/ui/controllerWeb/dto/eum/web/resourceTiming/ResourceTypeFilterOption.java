/*
 * Mutable bean for one resource type filter option, created either empty for setters or in one
 * step through the three-argument constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.resourceTiming;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A resource type filter option: shown name, original type and number of resources.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ResourceTypeFilterOption {

    private String name;
    private String type;
    /**
     * Primitive int defaulting to 0; nothing here keeps it in step with the resources it counts.
     */
    private int count;

    public ResourceTypeFilterOption() {
    }

    /**
     * Assigns the three values as given, without checks.
     */
    public ResourceTypeFilterOption(String name, String type, int count) {
        this.name = name;
        this.type = type;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
