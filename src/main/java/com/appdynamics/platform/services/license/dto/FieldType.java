/*
 * Three field kinds, ID, NAME and UNIQUE_HOST_ID, with no attached behavior.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum FieldType {
    ID, NAME, UNIQUE_HOST_ID
}
