/*
 * Wraps one string as a preference value so it fits wherever an AUserPreferenceValue is expected.
 */
package com.fenvetra.ee.controller.api.dto.preferences;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A preference value that is a single string.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class StringUserPreferenceValue extends AUserPreferenceValue {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
