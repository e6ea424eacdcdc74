/*
 * Holds a name string and a value string, with an id and a version number.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiNameValuePair {
    public long id;
    public int version;
    public String name;
    public String value;
}
