/*
 * Holds the series colors of a widget as a single int array in a serializable bean.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * The colors given to the series of a widget, in order.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ColorPalette implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and the colors are raw ints with no range enforced.
     */
    private int[] colors;

    /**
     * Returns the array itself, so writing into the returned array changes the palette.
     */
    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
