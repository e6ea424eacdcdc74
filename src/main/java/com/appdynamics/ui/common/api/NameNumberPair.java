/*
 * Holds a name and a long value as a mutable bean; the no-argument constructor leaves the name
 * null and the value 0 until the setters fill them.
 */
package com.appdynamics.ui.common.api;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A name with a numeric value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class NameNumberPair {

    private String name;
    private long value;

    public NameNumberPair() {
    }

    /**
     * Sets both fields at once; the name may be null.
     */
    public NameNumberPair(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
