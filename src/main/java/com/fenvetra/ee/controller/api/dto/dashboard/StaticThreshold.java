/*
 * Holds a threshold's name, numeric value and integer color with bean accessors, and defines
 * equality and hashing over exactly those three fields.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

import java.util.Objects;

/**
 * A fixed value drawn on a graph as a line, with its name and color.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class StaticThreshold extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String name;
    private double value;
    private int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // StaticThreshold, even when its three fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StaticThreshold that = (StaticThreshold) o;
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0; superclass state takes no
        // part, so two objects that differ only in inherited fields compare equal.
        return Double.compare(value, that.value) == 0 && color == that.color && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, color);
    }
}
