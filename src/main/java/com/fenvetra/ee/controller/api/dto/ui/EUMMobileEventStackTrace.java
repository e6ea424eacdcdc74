/*
 * Groups a named thread's EUMMobileEventStackFrame beans, in array order, with an importance flag.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One thread's stack trace of a mobile crash.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileEventStackTrace {
    private String name;
    /**
     * False unless set. It is separate from the per-frame flag, and nothing here derives one from
     * the other.
     */
    private boolean important;
    /**
     * Null until set; the array is shared by reference.
     */
    private EUMMobileEventStackFrame[] stackFrames;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public EUMMobileEventStackFrame[] getStackFrames() {
        return stackFrames;
    }

    public void setStackFrames(EUMMobileEventStackFrame[] stackFrames) {
        this.stackFrames = stackFrames;
    }
}
