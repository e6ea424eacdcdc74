package com.fenvetra.ee.controller.api.dto.preferences;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.io.Serializable;

/**
 * Base of every value stored in a user preference. The value is kept as XML, so subclasses hold plain fields.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AUserPreferenceValue implements Serializable {
    private static final long serialVersionUID = 1L;
}
