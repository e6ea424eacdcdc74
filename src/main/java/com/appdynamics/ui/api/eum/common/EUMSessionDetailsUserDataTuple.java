/*
 * Holds one user data entry of a session's details as three public strings (name, data type and
 * value), which are read and written directly without accessors.
 */
package com.appdynamics.ui.api.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSessionDetailsUserDataTuple {
    public String name;
    public String dataType;
    public String value;
}
