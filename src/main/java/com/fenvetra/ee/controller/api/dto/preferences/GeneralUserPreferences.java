/*
 * Holds general user settings as an array of name/value pairs stored as one preference value.
 */
package com.fenvetra.ee.controller.api.dto.preferences;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * General user settings, kept as name/value pairs. A new instance has no pairs.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class GeneralUserPreferences extends AUserPreferenceValue {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array, so the getter returns non-null until setPreferences is given null;
     * the setter keeps the array passed in.
     */
    private NameValuePair[] preferences = new NameValuePair[0];

    public NameValuePair[] getPreferences() {
        return preferences;
    }

    public void setPreferences(NameValuePair[] preferences) {
        this.preferences = preferences;
    }
}
